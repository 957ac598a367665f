/*
 * View holder that adds nothing to its base and binds the given item view as it is.
 */
package app.home.viewholder;

import android.view.View;

import app.base.BaseViewHolder;

public class EmptyViewHolder extends BaseViewHolder {
  public EmptyViewHolder(View itemView) {
    super(itemView);
  }
}

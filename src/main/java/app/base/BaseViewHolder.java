/*
 * RecyclerView holder that stores the position it is given and then calls the onBind hook, so
 * subclasses bind with the position already set.
 */
package app.base;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder {
    private int position;

    public BaseViewHolder(View itemView) {
        super(itemView);

    }

    protected void onBind() {
    }

    public int getBoundPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
        onBind();
    }
}

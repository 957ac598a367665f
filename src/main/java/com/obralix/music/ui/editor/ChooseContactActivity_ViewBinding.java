/*
 * Wires ChooseContactActivity's annotated fields and handlers to views found under the source
 * view, and undoes that wiring in unbind. One TextWatcher on the search field forwards each change
 * to both onTextChanged and afterTextChanged, in that order. The delete button's clicks pass
 * through a DebouncingOnClickListener to onClick. The views are kept in fields so unbind can
 * detach their listeners after clearing the activity's fields.
 */
package com.obralix.music.ui.editor;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.base.BaseActivity_ViewBinding;

public class ChooseContactActivity_ViewBinding extends BaseActivity_ViewBinding {
  private ChooseContactActivity target;

  private View view573;

  private TextWatcher view573TextWatcher;

  private View view574;

  public ChooseContactActivity_ViewBinding(final ChooseContactActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // findRequiredView throws if the id is absent, and its message names the field and methods
    // that needed it.
    view = Utils.findRequiredView(source, R.id.search_filter, "field 'mEditText', method 'onTextChanged', and method 'afterTextChanged'");
    target.mEditText = Utils.castView(view, R.id.search_filter, "field 'mEditText'", AutoCompleteTextView.class);
    view573 = view;
    view573TextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onTextChanged(p0, p1, p2, p3);
        // castParam casts the CharSequence to Editable. The activity's afterTextChanged runs
        // inside this callback, while the watcher's own afterTextChanged does nothing.
        target.afterTextChanged(Utils.castParam(p0, "onTextChanged", 0, "afterTextChanged", 0, Editable.class));
      }
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }
      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(view573TextWatcher);
    target.mLayoutSearch = Utils.findRequiredViewAsType(source, R.id.layout_search, "field 'mLayoutSearch'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_delete_search, "field 'mDeleteBtn' and method 'onClick'");
    target.mDeleteBtn = Utils.castView(view, R.id.btn_delete_search, "field 'mDeleteBtn'", ImageView.class);
    view574 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.tool_bar, "field 'mToolbar'", Toolbar.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.list, "field 'mListView'", ListView.class);
  }

  @Override
  public void unbind() {
    ChooseContactActivity target = this.target;
    // target is nulled first, so a second unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEditText = null;
    target.mLayoutSearch = null;
    target.mDeleteBtn = null;
    target.mToolbar = null;
    target.mListView = null;

    ((TextView) view573).removeTextChangedListener(view573TextWatcher);
    view573TextWatcher = null;
    view573 = null;
    view574.setOnClickListener(null);
    view574 = null;

    // The superclass bindings are cleared last, after this class's own.
    super.unbind();
  }
}

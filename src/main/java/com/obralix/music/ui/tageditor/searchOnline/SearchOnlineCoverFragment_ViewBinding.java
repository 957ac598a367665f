/*
 * Wires the fragment's toolbar, list, empty-state view, notes text, loading bar and two action
 * buttons from the inflated layout. Both buttons call onButtonInternetResultsClicked through
 * debouncing click listeners. unbind clears every field, detaches both listeners, and then lets
 * the base binding clear its own bindings.
 */
package com.obralix.music.ui.tageditor.searchOnline;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.auto.link.textview.AutoLinkTextView;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.base.BaseFragment_ViewBinding;
import com.obralix.music.ui.custom.EmptyAdView;

public class SearchOnlineCoverFragment_ViewBinding extends BaseFragment_ViewBinding {
  private SearchOnlineCoverFragment target;

  /**
   * These hold the button views themselves, so unbind can remove their click listeners after the
   * fragment's fields have been nulled.
   */
  private View internetResultsClickListener;
  private View editPhraseClickListener;

  public SearchOnlineCoverFragment_ViewBinding(SearchOnlineCoverFragment target, View source) {
    super(target, source);
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.rvPhoto = Utils.findRequiredViewAsType(source, R.id.rvPhoto, "field 'rvPhoto'", RecyclerView.class);
    target.emptyAdView = Utils.findRequiredViewAsType(source, R.id.empty_ad_view, "field 'emptyAdView'", EmptyAdView.class);
    target.tvNote = Utils.findRequiredViewAsType(source, R.id.tvNotes, "field 'tvNote'", AutoLinkTextView.class);
    target.loading = Utils.findRequiredView(source, R.id.loading_bar, "field 'loading'");
    // The string passed here names the field and the method, and it is used in the error raised
    // when the view is missing from the layout.
    View view = Utils.findRequiredView(source, R.id.bt_edit_search_phrase, "field 'btEditSearchPhrase' and method 'onButtonInternetResultsClicked'");
    target.btEditSearchPhrase = view;
    editPhraseClickListener = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButtonInternetResultsClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_internet_results, "field 'btInternetResults' and method 'onButtonInternetResultsClicked'");
    target.btInternetResults = view;
    internetResultsClickListener = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButtonInternetResultsClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    SearchOnlineCoverFragment target = this.target;
    // Clearing target first makes a second unbind throw instead of nulling fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.rvPhoto = null;
    target.emptyAdView = null;
    target.tvNote = null;
    target.loading = null;
    target.btEditSearchPhrase = null;
    target.btInternetResults = null;

    // Removing the listeners stops the detached views from calling back into the fragment.
    editPhraseClickListener.setOnClickListener(null);
    editPhraseClickListener = null;
    internetResultsClickListener.setOnClickListener(null);
    internetResultsClickListener = null;

    // The base binding is cleared last, after this class's fields and listeners.
    super.unbind();
  }
}

/*
 * Binds ActivityShapeOfImage to its layout in the ButterKnife manner. The super constructor binds
 * the base activity's fields first. Then each annotated field is looked up by id in the source
 * view, and the back and save views are wired to their click methods. unbind clears every field
 * and click listener, then lets the base binding clear its own.
 */
package com.obralix.music.ui.player;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.base.BaseActivity_ViewBinding;

public class ActivityShapeOfImage_ViewBinding extends BaseActivity_ViewBinding {
  /**
   * Non-null from construction until unbind; the null then marks the binding as cleared, so a
   * second unbind throws.
   */
  private ActivityShapeOfImage target;

  /**
   * Kept so unbind can detach the click listener from the back view.
   */
  private View viewBack;

  /**
   * Kept so unbind can detach the click listener from the save view.
   */
  private View viewSave;

  public ActivityShapeOfImage_ViewBinding(final ActivityShapeOfImage target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // Each lookup throws when the view is missing or has another type; the quoted description
    // names the field in that error.
    target.layoutOption = Utils.findRequiredViewAsType(source, R.id.layout_option, "field 'layoutOption'", RadioGroup.class);
    target.rdSquare = Utils.findRequiredViewAsType(source, R.id.rd_square, "field 'rdSquare'", RadioButton.class);
    target.rdRoundShape = Utils.findRequiredViewAsType(source, R.id.rd_round_shape, "field 'rdRoundShape'", RadioButton.class);
    target.rdRotateRound = Utils.findRequiredViewAsType(source, R.id.rd_rotate_round, "field 'rdRotateRound'", RadioButton.class);
    target.content_main = Utils.findRequiredView(source, R.id.cl_content_main, "field 'content_main'");
    target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'ivAvatar'", ImageView.class);
    target.mCardView = Utils.findRequiredViewAsType(source, R.id.cardView, "field 'mCardView'", CardView.class);
    target.tvSongTitle = Utils.findRequiredViewAsType(source, R.id.tv_song_title, "field 'tvSongTitle'", TextView.class);
    target.tvSongArtist = Utils.findRequiredViewAsType(source, R.id.tv_item_song_artist, "field 'tvSongArtist'", TextView.class);
    target.tv_item_song_next = Utils.findRequiredViewAsType(source, R.id.tv_item_song_next, "field 'tv_item_song_next'", TextView.class);
    target.frBottomNativeAds = Utils.findRequiredViewAsType(source, R.id.fr_bottom_native_ads, "field 'frBottomNativeAds'", ViewGroup.class);
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onBackButtonClicked'");
    viewBack = view;
    // The debouncing listener ignores a second click that arrives before the first has been
    // handled, so finish runs once per burst of taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_save, "method 'onSaveButtonClicked'");
    viewSave = view;
    // Debounced in the same way, so a double tap does not save and post the change event twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSaveButtonClicked();
      }
    });
  }

  @Override
  public void unbind() {
    ActivityShapeOfImage target = this.target;
    // Clearing target first makes any later unbind call fail here instead of touching released
    // views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layoutOption = null;
    target.rdSquare = null;
    target.rdRoundShape = null;
    target.rdRotateRound = null;
    target.content_main = null;
    target.ivAvatar = null;
    target.mCardView = null;
    target.tvSongTitle = null;
    target.tvSongArtist = null;
    target.tv_item_song_next = null;
    target.frBottomNativeAds = null;

    viewBack.setOnClickListener(null);
    viewBack = null;
    viewSave.setOnClickListener(null);
    viewSave = null;

    // The base binding is cleared last, after this class's own fields and listeners.
    super.unbind();
  }
}

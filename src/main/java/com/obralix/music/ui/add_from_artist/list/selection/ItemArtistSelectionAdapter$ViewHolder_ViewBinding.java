/*
 * Wires the row views of ItemArtistSelectionAdapter.ViewHolder to their layout ids and releases
 * them again. The constructor looks up each view in the inflated row and stores it on the holder.
 * unbind drops every reference and may run only once per binding.
 */
package com.obralix.music.ui.add_from_artist.list.selection;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.auto.link.textview.AutoLinkTextView;
import com.obralix.music.mp3.mp3player.R;

public class ItemArtistSelectionAdapter$ViewHolder_ViewBinding implements Unbinder {

    private ItemArtistSelectionAdapter.ViewHolder target;

    /**
     * Each lookup uses the album row ids, so the row layout must contain all seven views. A
     * missing or wrongly typed view makes ButterKnife throw, and the quoted field name appears in
     * the message. The divider is looked up as a plain View with no cast.
     */
    public ItemArtistSelectionAdapter$ViewHolder_ViewBinding(ItemArtistSelectionAdapter.ViewHolder target, View source) {
        this.target = target;

        target.ivItemArtistArt = Utils.findRequiredViewAsType(source, R.id.iv_item_album_art, "field 'ivItemArtistArt'", ImageView.class);
        target.tvItemArtistName = Utils.findRequiredViewAsType(source, R.id.tv_item_album_name, "field 'tvItemArtistName'", AutoLinkTextView.class);
        target.tvItemArtistInfo = Utils.findRequiredViewAsType(source, R.id.tv_item_album_info, "field 'tvItemArtistInfo'", TextView.class);
        target.ibItemArtistMore = Utils.findRequiredViewAsType(source, R.id.iv_album_more, "field 'ibItemArtistMore'", ImageButton.class);
        target.vDivLine = Utils.findRequiredView(source, R.id.v_div_line, "field 'vDivLine'");
        target.checkBox = Utils.findRequiredViewAsType(source, com.utility.R.id.checkbox, "field 'checkBox'", CheckBox.class);
        target.ivItemType = Utils.findRequiredViewAsType(source, R.id.iv_item_type, "field 'ivItemType'", AppCompatImageView.class);
    }

    @Override
    public void unbind() {
        ItemArtistSelectionAdapter.ViewHolder target = this.target;
        // A second unbind call fails here instead of clearing an already cleared holder again.
        // Nulling target first marks the binding as spent.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivItemArtistArt = null;
        target.tvItemArtistName = null;
        target.tvItemArtistInfo = null;
        target.ibItemArtistMore = null;
        target.vDivLine = null;
        target.checkBox = null;
        target.ivItemType = null;
    }
}

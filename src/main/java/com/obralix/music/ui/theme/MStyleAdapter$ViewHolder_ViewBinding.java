/*
 * Binds the accent circle of an MStyleAdapter row to the holder's field and clears it on unbind.
 */
package com.obralix.music.ui.theme;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obralix.music.mp3.mp3player.R;

public class MStyleAdapter$ViewHolder_ViewBinding implements Unbinder {
    private MStyleAdapter.ViewHolder target;

    public MStyleAdapter$ViewHolder_ViewBinding(MStyleAdapter.ViewHolder target, View view) {
        this.target = target;

        // Taken as a plain View because only its background is used, for tinting.
        target.cirAccent = Utils.findRequiredView(view, R.id.v_accent, "field 'cirAccent'");
    }

    @Override
    public void unbind() {
        MStyleAdapter.ViewHolder target = this.target;
        // A second unbind throws, since the first one set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.cirAccent = null;
    }
}

/*
 * Binds the name and the two underline views of a PrevTabsAdapter tab to the holder's fields, and
 * clears them on unbind.
 */
package com.obralix.music.ui.theme;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obralix.music.mp3.mp3player.R;

public class PrevTabsAdapter$ViewHolder_ViewBinding implements Unbinder {
    /**
     * The holder being bound; it is null once unbind has run.
     */
    private PrevTabsAdapter.ViewHolder target;

    public PrevTabsAdapter$ViewHolder_ViewBinding(PrevTabsAdapter.ViewHolder target, View view) {
        this.target = target;

        // Each lookup throws if its id is missing from the tab view. The lines are plain Views
        // because only their visibility and background color are used.
        target.tvTabName = Utils.findRequiredViewAsType(view, R.id.tv_prev_tab_name, "field 'tvTabName'", TextView.class);
        target.lineUnselect = Utils.findRequiredView(view, R.id.line_prev_tab_unselect, "field 'lineUnselect'");
        target.lineSelect = Utils.findRequiredView(view, R.id.line_prev_tab_select, "field 'lineSelect'");
    }

    @Override
    public void unbind() {
        PrevTabsAdapter.ViewHolder target = this.target;
        // Only the first unbind succeeds; later calls throw.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvTabName = null;
        target.lineUnselect = null;
        target.lineSelect = null;
    }
}

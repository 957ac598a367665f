/*
 * A view holder for the theme adapter that is built with no item view and passes null to its base
 * class.
 */
package com.obralix.music.ui.theme;

import app.base.BaseViewHolder;

public class AppThemeAdapter$ViewHolder extends BaseViewHolder {
    protected AppThemeAdapter$ViewHolder() {
        super(null);
    }
}

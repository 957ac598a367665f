package com.obralix.music.ui.video.models.events

/**
 * popupName defaults to an empty string, so callers may omit it entirely.
 */
data class GeneralClickEvent(
    override val screenName: String,
    override val buttonName: String,
    override val popupName: String = ""
) : ClickBtnEv

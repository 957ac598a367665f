/*
 * Implements ClickBtnEv by returning its private screen, button and popup names.
 */
package com.obralix.music.ui.video.models.events

data class GeneralClickEvent(
    private val screenName: String,
    private val buttonName: String,
    private val popupName: String = ""
) : ClickBtnEv {
    override fun getScreenName() = screenName
    override fun getButtonName() = buttonName
    override fun getPopupName() = popupName
}

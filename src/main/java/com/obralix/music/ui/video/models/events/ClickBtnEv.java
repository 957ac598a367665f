/*
 * Contract for a click event, naming its screen, popup and button.
 */
package com.obralix.music.ui.video.models.events;

public interface ClickBtnEv {

    String getScreenName();

    String getPopupName();

    String getButtonName();

}

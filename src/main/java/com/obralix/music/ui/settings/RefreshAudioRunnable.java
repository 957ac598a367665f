/*
 * Posted to a handler to make the fragment's audio sub view refresh its battery item, doing
 * nothing when that view is not bound.
 */
package com.obralix.music.ui.settings;

import com.obralix.music.ui.settings.subView.AudioSettingSubView;

/**
 * Refreshes the audio settings sub view of the fragment.
 */
class RefreshAudioRunnable implements Runnable {

    final SettingsFragment2 fragment;

    RefreshAudioRunnable(SettingsFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        AudioSettingSubView containerAudio = fragment.containerAudio;
        // The field is null whenever the fragment's views are unbound, so a delayed run after the
        // view is gone is skipped.
        if (containerAudio != null) {
            containerAudio.refreshBatteryItemVisibility();
        }
    }
}

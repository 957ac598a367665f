/*
 * View contract the library presenter calls for scan readiness, permission prompts and song
 * refreshes.
 */
package app.ui.home;

import app.base.LazyView;

public interface MainListView extends LazyView {
    boolean isReadyToScan();

    void showPermissionRationale();

    void onPermissionGranted();

    void onSongsRefreshed();

    boolean isScanning();
}

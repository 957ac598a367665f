/*
 * Listener hooks for music playback and service changes: modes, position, play state, queue, media
 * store, metadata and connection.
 */
package callbacks;

public interface Callback {
  void onAutoNextModeChanged();
  void onShuffleModeChanged();
  void onPlayingPositionChanged();
  void onPlayStateChanged();
  void onQueueChanged();
  void onMediaStoreChanged();
  void onRepeatModeChanged();
  void onQueueChangedEmpty();
  void onMusicServiceDisconnected();
  void onMusicServiceConnected();
  void onMetaChanged();
}

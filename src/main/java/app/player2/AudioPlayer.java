package app.player2;

import app.audio.AudioEffects;

/**
 * Playback contract; one PlayerListener, set via setPlayerListener, receives completion,
 * play-state changes and errors.
 */
public interface AudioPlayer {
  boolean isPrepared();

  int getTrackAt(int position);

  void setPlayerListener(PlayerListener playerListener);

  AudioEffects getCurrentSource();

  float getVolume();

  int getCurrentPosition();

  int getDuration();

  int getAudioSessionId();

  boolean setPlaybackSpeed(float speed);

  void prepare();

  boolean isPlaying();

  void load(String source);

  AudioEffects getPlaylist();

  void setVolume(float volume);

  boolean pause();

  void release();

  boolean setDataSource(String source);

  boolean start();

  /**
   * Callbacks for playback completion, play/pause state changes and errors.
   */
  interface PlayerListener {
    void onCompletion();
    void onStateChanged(boolean playing);
    void onError();
  }
}

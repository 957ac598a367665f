/*
 * Declares what a playback engine offers: loading a current and a next source, start, pause, seek,
 * volume and speed, position and duration queries, audio effects for both tracks, and release.
 */
package app.player2;

import audio.AudioEffects;

/**
 * Playback contract; one PlayerListener, set via setCallbacks, receives completion,
 * play-state changes and errors.
 */
public interface AudioPlayer {
  boolean isInitialized();

  int seek(int position);

  void setCallbacks(PlayerListener playerListener);

  AudioEffects getAudioEffects();

  float getSpeed();

  int getPosition();

  int getDuration();

  int getAudioSessionId();

  boolean setVolume(float volume);

  void notifyNearEnd();

  boolean isPlaying();

  void setNextDataSource(String source);

  AudioEffects getNextAudioEffects();

  void setSpeed(float speed);

  boolean pause();

  void release();

  boolean setDataSource(String source);

  boolean start();

  /**
   * Callbacks cover advancing to the next source, switches between playing and paused, and the end
   * of a track.
   */
  interface PlayerListener {
    void onTrackWentToNext();
    void onStateChanged(boolean playing);
    void onTrackEnded();
  }
}

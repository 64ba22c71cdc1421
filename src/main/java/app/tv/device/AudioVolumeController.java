/*
 * Adapts the Android AudioManager music stream to the PlayerVolume interface, so reading, setting
 * and muting the volume all act on STREAM_MUSIC.
 */
package app.tv.device;

import android.media.AudioManager;

import app.player.PlayerVolume;

public class AudioVolumeController implements PlayerVolume {

  private final AudioManager audioManager;

  public AudioVolumeController(AudioManager audioManager) {
    this.audioManager = audioManager;
  }

  @Override
  public int getMaxVolume() {
    return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
  }

  @Override
  public void setVolumeLevel(int level) {
    // Level is in the stream's own scale, from 0 up to getMaxVolume(); flags of 0 change the
    // volume without showing the system volume panel.
    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, level, 0);
  }

  @Override
  public int getVolume() {
    return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
  }

  @Override
  public void setMuted(boolean muted) {
    // Mutes the stream when true and unmutes it when false.
    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, (muted ? AudioManager.ADJUST_MUTE : AudioManager.ADJUST_UNMUTE), 0);
  }

}

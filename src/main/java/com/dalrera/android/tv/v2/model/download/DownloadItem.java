/*
 * Read-only view of one download: quality, playback, progress against total, state and profile.
 */
package com.dalrera.android.tv.v2.model.download;

import com.dalrera.android.tv.v2.model.Playback;

public interface DownloadItem {

  QualityLevel getQuality();

  Playback getDevice();

  int getProgress();

  int getTotal();

  DownloadState getState();

  DownloadProfile getProfile();
}

/*
 * Deprecated counterpart of DownloadItem, built on DownloadQuality, DownloadStatus and a plain
 * String profile.
 */
package com.dalrera.android.tv.v2.model.download;

import com.dalrera.android.tv.v2.model.Playback;

@Deprecated
public interface LegacyDownloadItem {

  DownloadQuality getQuality();

  Playback getDevice();

  int getProgress();

  int getTotal();

  DownloadStatus getState();

  String getProfile();
}

package com.welvelia.android.sfrplay.exoplayer_v1.persistence.entity;

import android.arch.persistence.room.Entity;
import com.dalrera.android.tv.v2.model.download.Download;

/**
 * Stored row of a download (table download, one row per content and profile).
 */
@Entity(tableName = "download", primaryKeys = {"id", "profile"})
public class DownloadItemEntity extends Download {
}

/*
 * Deprecated contract for managing offline downloads of content: queueing or starting them,
 * pausing and resuming, deleting, and choosing the network policy and storage. Most state is
 * exposed as LiveData, so screens observe counts, size, progress, items and expirations rather
 * than polling for them. Nested types carry the values these methods exchange: policy, storage and
 * connectivity enums, a progress snapshot, two checked exceptions, an Expiration built through its
 * builder, and ContentQuality offers for a content. Because it extends Connectable, an
 * implementation is connected and disconnected by whoever holds it.
 */
package com.dalrera.android.tv.v2.provider;

import android.arch.lifecycle.LiveData;
import android.support.annotation.NonNull;

import com.dalrera.android.tv.v2.model.Playback;
import com.dalrera.android.tv.v2.model.content.Content;
import com.dalrera.android.tv.v2.model.content.ContentCatalog;
import com.dalrera.android.tv.v2.model.content.ContentCollection;
import com.dalrera.android.tv.v2.model.download.DownloadQuality;
import com.dalrera.android.tv.v2.model.download.DownloadStatus;
import com.dalrera.android.tv.v2.model.download.LegacyDownloadItem;

import java.util.Date;
import java.util.List;

/**
 * A provider letting developers manage downloads.
 */
@Deprecated
public interface DownloadProvider extends Provider, Connectable {

    /**
     * @return LiveData of total number of downloads
     */
    LiveData<Integer> observeCount();

    /**
     * @return LiveData of total size of downloads
     */
    LiveData<Integer> observeSize();


    /**
     * @return download status
     */
    DownloadStatus getDownloadStatus(Content content, String contentId);

    void pauseAll();

    void resumeAll();

    /**
     * The download policy allow to define if we allow to download on any type of connection
     * or only over Wifi.
     *
     */
    void setNetworkPolicy(@NonNull DownloadPolicy policy);

    DownloadPolicy getNetworkPolicy();

    ConnectivityStatus getConnectivityStatus();

    /**
     * put the download manager in pause state
     * @param paused
     */
    void setPaused(boolean paused);

    /**
     * @return the download status
     */
    DownloadStatus getStatus(Content content);

    /**
     * @return the playback configuration of the downloaded content
     */
    Playback getPlayback(Content content);

    /**
     * Delete a downloaded item
     */
    void delete(final Content content);

    /**
     * Passed to setStorage so the caller hears of the storage change through onComplete.
     */
    interface Callback {
        void onComplete();
    }

    void setStorage(@NonNull StorageType storageType, Callback callback);

    StorageType getStorage();

    /**
     * Observe the download in progress about a given content.
     */
    LiveData<LegacyDownloadItem> observeDownload(Content content) throws DownloadException;

    /**
     * Observe a download item about a given content.
     */
    LiveData<LegacyDownloadItem> observeItem(Content content);

    /**
     * Observe list of all download item.
     */
    LiveData<List<? extends LegacyDownloadItem>> observeAllDownloads();

    /**
     * Observe list of download in progress.
     */
    LiveData<List<? extends LegacyDownloadItem>> observeDownloading();

    LiveData<List<LegacyDownloadItem>> observeDownloadsOf(String ownerId);

    Expiration getContentExpiration(Content content) throws NotFoundException;

    LiveData<Expiration> observeContentExpiration(Content content);

    LiveData<Expiration> observeExpiration(final Content content);

    LiveData<List<ContentQuality>> observeQualities(Content content);

    boolean canDownload();

    Expiration getExpiration(Content content, String ownerId) throws NotFoundException;

    LiveData<DownloadProgress> observeProgress();

    LiveData<LegacyDownloadItem> observeCurrentDownload();

    /**
     * Unlike both startDownload overloads, this returns no LiveData, so callers follow the queued
     * item through observeDownload, observeDownloading or observeProgress.
     */
    void queueDownload(Content videoContent, ContentCollection contentCollection,
                       ContentQuality selectedQuality) throws DownloadException;


    LiveData<LegacyDownloadItem> startDownload(Content content, ContentCollection parentContent,
                                               Content contentParent, DownloadQuality desiredQuality)
            throws DownloadException;

    LiveData<LegacyDownloadItem> startDownload(Content content,
                                               DownloadQuality downloadQuality)
            throws DownloadException;

    void saveCatalog(ContentCatalog catalog);

    void saveCollection(ContentCollection contentCollection);

    /**
     * Value handled by setNetworkPolicy and getNetworkPolicy; WIFI_ONLY restricts downloads to
     * Wifi, while ALL accepts any connection.
     */
    enum DownloadPolicy {
        WIFI_ONLY, ALL
    }

    enum StorageType {
        INTERNAL, SDCARD
    }

    /**
     * Returned by getConnectivityStatus; only OK means nothing blocks downloading, and the third
     * value names the mobile-network-with-mobile-download-off case.
     */
    enum ConnectivityStatus {
        OK,
        NO_CONNECTIVITY,
        MOBILE_NETWORD_AND_MOBILE_DOWNLOAD_OFF
    }

    /**
     * Mutable snapshot with public fields in which each numeric value has a matching preformatted
     * text field for display; percent is an int, whereas the other numbers are doubles.
     */
    class DownloadProgress {
        public int percent;
        public double progress;
        public double speed;
        public double total;
        public double eta;

        public String progressText;
        public String speedText;
        public String totalText;
        public String etaText;
    }

    /**
     * Checked exception with no fields, so the failure is told only by its type.
     */
    class DownloadException extends Exception {
    }

    class NotFoundException extends Exception {
    }

    /**
     * Holds an optional end date; it can only be made through builder(), since its constructor is
     * private.
     */
    class Expiration {
        /**
         * Stays null until ExpirationBuilder.setDate assigns it, and isValid treats null as not
         * valid.
         */
        protected Date date;

        private Expiration() {

        }

        public static ExpirationBuilder builder() {
            return new ExpirationBuilder();
        }

        public Date getDate() {
            return date;
        }

        @Override
        public String toString() {
            return "";
        }

        /**
         * @return true if el contenu est toujours valable
         */
        public boolean isValid() {
            // A date one hour from now gives true; a null date, a date in the past or one equal to
            // the current instant gives false.
            return date != null && date.after(new Date());
        }

        /**
         * Fills one Expiration in place; build hands back that same instance, so calling setDate
         * after build changes an Expiration already built.
         */
        public static class ExpirationBuilder implements com.dalrera.android.tv.v2.model.Builder<Expiration> {
            private Expiration expiration;

            protected ExpirationBuilder() {
                expiration = new Expiration();
            }

            public ExpirationBuilder setDate(Date date) {
                expiration.date = date;
                return this;
            }

            /**
             * Lets callers check that a date was set before they build; build itself does not
             * check it.
             */
            public boolean isInitialized() {
                return expiration.date != null;
            }

            public Expiration build() {
                return expiration;
            }
        }
    }

    /**
     * One download quality offered for a content, with its size and download time; the fields are
     * public and mutable.
     */
    class ContentQuality {
        public DownloadQuality quality;
        public int sizeInMo;
        public int downloadTimeInS;

        /**
         * Sets both sizeInMo and downloadTimeInS to -1.
         */
        public ContentQuality(DownloadQuality quality) {
            this(quality, -1, -1);
        }

        public ContentQuality(DownloadQuality quality, int sizeInMo, int downloadTimeInS) {
            this.quality = quality;
            this.sizeInMo = sizeInMo;
            this.downloadTimeInS = downloadTimeInS;
        }

        @Override
        public String toString() {
            return "ContentQuality{" +
                    "quality=" + quality +
                    ", sizeInMo=" + sizeInMo +
                    ", downloadTimeInS=" + downloadTimeInS +
                    '}';
        }
    }

}

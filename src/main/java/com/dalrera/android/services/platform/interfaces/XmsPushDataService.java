/*
 * Callers register an OnSuccessListener through addOnCompleteListener on a worker thread and
 * receive the provider and its token. Incoming Parcelable messages go to getXmsRemoteMessage,
 * which yields a RemoteMessage or null. RemoteMessage is a holder built once, with all its fields
 * final.
 */
package com.dalrera.android.services.platform.interfaces;

import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.dalrera.android.services.platform.model.PushProvider;

import java.util.Map;

/**
 * Push service of one provider (Firebase or HMS): hands out its token and turns its own messages
 * into the provider-neutral {@link RemoteMessage}.
 */
public interface XmsPushDataService {

    /**
     * Receives the push token once the provider has given one.
     */
    interface OnSuccessListener {
        void onSuccess(@NonNull PushProvider provider, @NonNull String token);
    }

    @WorkerThread
    void addOnCompleteListener(@NonNull OnSuccessListener successListener);

    /**
     * @return the message, or null when the parcelable is not one of this provider's messages
     */
    @Nullable
    RemoteMessage getXmsRemoteMessage(@NonNull Parcelable parcelable);

    /**
     * A push message whatever its provider: its data and ids.
     */
    class RemoteMessage {
        /**
         * The map is stored as passed, not copied, so later changes made by its creator show
         * through getData.
         */
        @NonNull
        private final Map<String, String> data;
        @Nullable
        private final String collapseKey;
        @Nullable
        private final String from;
        @Nullable
        private final String messageId;

        /**
         * Only data must be non-null; the three ids may be null when the message lacks them.
         */
        public RemoteMessage(@NonNull Map<String, String> data, @Nullable String collapseKey, @Nullable String from, @Nullable String messageId) {
            this.data = data;
            this.collapseKey = collapseKey;
            this.from = from;
            this.messageId = messageId;
        }

        @NonNull
        public Map<String, String> getData() {
            return data;
        }

        @Nullable
        public String getCollapseKey() {
            return collapseKey;
        }

        @Nullable
        public String getFrom() {
            return from;
        }

        @Nullable
        public String getMessageId() {
            return messageId;
        }
    }
}

/*
 * Stand-in for firebase-messaging's RemoteMessage (not served): a push message's data map and
 * ids, parcelable so that it can travel in a Bundle. Only the members the program calls.
 */
package com.google.firebase.messaging;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage implements Parcelable {

    private final Map<String, String> data;
    private final String collapseKey;
    private final String from;
    private final String to;
    private final String messageId;

    private RemoteMessage(Map<String, String> data, String collapseKey, String from, String to, String messageId) {
        this.data = data;
        this.collapseKey = collapseKey;
        this.from = from;
        this.to = to;
        this.messageId = messageId;
    }

    public Map<String, String> getData() {
        return data;
    }

    public String getCollapseKey() {
        return collapseKey;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public String getMessageId() {
        return messageId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> e : data.entrySet()) {
            bundle.putString(e.getKey(), e.getValue());
        }
        dest.writeBundle(bundle);
        dest.writeString(collapseKey);
        dest.writeString(from);
        dest.writeString(to);
        dest.writeString(messageId);
    }

    public static final Creator<RemoteMessage> CREATOR = new Creator<RemoteMessage>() {
        @Override
        public RemoteMessage createFromParcel(Parcel source) {
            Bundle bundle = source.readBundle(RemoteMessage.class.getClassLoader());
            Map<String, String> data = new HashMap<>();
            if (bundle != null) {
                for (String key : bundle.keySet()) {
                    data.put(key, bundle.getString(key));
                }
            }
            return new RemoteMessage(data, source.readString(), source.readString(), source.readString(), source.readString());
        }

        @Override
        public RemoteMessage[] newArray(int size) {
            return new RemoteMessage[size];
        }
    };

    /** Builds a message addressed to the given destination. */
    public static class Builder {
        private final String to;
        private final Map<String, String> data = new HashMap<>();
        private String messageId;
        private String collapseKey;

        public Builder(String to) {
            // Any destination is kept, even an empty one; the real Builder rejects an empty
            // destination with IllegalArgumentException.
            this.to = to;
        }

        public Builder setData(Map<String, String> data) {
            this.data.clear();
            if (data != null) {
                this.data.putAll(data);
            }
            return this;
        }

        public Builder setMessageId(String messageId) {
            this.messageId = messageId;
            return this;
        }

        public Builder setCollapseKey(String collapseKey) {
            this.collapseKey = collapseKey;
            return this;
        }

        public RemoteMessage build() {
            return new RemoteMessage(new HashMap<>(data), collapseKey, null, to, messageId);
        }
    }
}

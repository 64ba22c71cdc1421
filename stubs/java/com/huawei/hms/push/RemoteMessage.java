/*
 * Stand-in for Huawei push's RemoteMessage (not served): a push message's data map and ids.
 * Only the members the program calls.
 */
package com.huawei.hms.push;

import java.util.Collections;
import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data;
    private final String collapseKey;
    private final String from;
    private final String messageId;

    public RemoteMessage(Map<String, String> data, String collapseKey, String from, String messageId) {
        this.data = data != null ? data : Collections.<String, String>emptyMap();
        this.collapseKey = collapseKey;
        this.from = from;
        this.messageId = messageId;
    }

    public Map<String, String> getDataOfMap() {
        return data;
    }

    public String getCollapseKey() {
        return collapseKey;
    }

    public String getFrom() {
        return from;
    }

    public String getMessageId() {
        return messageId;
    }
}

package com.dalrera.android.services.alerting.ip;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.IntDef;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringDef;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.google.firebase.messaging.RemoteMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Locale;
import java.util.Map;

@Keep
public class AlertData {

    // Attribute definition ============================================================================================================================================================================

    private static final String KEY_BASE_BUTTON1_DEF = "btn1.";
    private static final String KEY_BASE_BUTTON2_DEF = "btn2.";
    private static final String KEY_BASE_BUTTON3_DEF = "btn3.";

    private static final String KEY_SUFFIX_BUTTON_LABEL = "label";
    private static final String KEY_SUFFIX_BUTTON_ICON = "icon";
    private static final String KEY_SUFFIX_BUTTON_ACTION = "action_url";

    public static final String KEY_ID = "push_id";
    private static final String KEY_ID_OLD = "view";

    public static final String KEY_CAMPAIGN_ID = "campaign_id";

    public static final String KEY_TYPE = "type";
    public static final String KEY_TYPE_FOREGROUND = "type_foreground";

    public static final String KEY_WEBVIEW_URI = "webview_url";

    public static final String KEY_MSG = "body_text";
    private static final String KEY_MSG_OLD = "alert";

    public static final String KEY_MSG_HTML = "body_html";

    public static final String KEY_URL = "default_action_url";
    private static final String KEY_URL_OLD = "url";

    public static final String KEY_SOUND = "sound";
    public static final String KEY_BADGE = "badge";

    public static final String KEY_NOTIFICATION_TITLE = "title";
    public static final String KEY_LARGE_ICON_URI = "icon_url";
    private static final String KEY_BIG_PICTURE_URI = "image_url";
    private static final String KEY_VISIBILITY_LEVEL = "visibility_level";

    public static final String KEY_SUN_VERSION = "sun_push_version";

    private static final String KEY_REMOTE_MESSAGE = "fcmRemoteMessage";

    public static final String KEY_END_TIME = "endtime";

    @SuppressWarnings("SpellCheckingInspection")
    public static final String URI_ACTION_LAUNCH_INTENT = "/_launchintent/";

    @SuppressWarnings("SpellCheckingInspection")
    public static final String URI_ACTION_OPEN_APPLICATION = "/_openapp/";

    @SuppressWarnings("SpellCheckingInspection")
    public static final String URI_ACTION_OPEN_BROWSER = "/_openbrowser/";

    @SuppressWarnings("SpellCheckingInspection")
    public static final String URI_ACTION_DELETE = "/_delete";

    @SuppressWarnings("SpellCheckingInspection")
    public static final String URI_ACTION_CLOSE = "/_close";

    @SuppressWarnings("SpellCheckingInspection")
    public static final String URI_ACTION_OPEN_PLAYER = "/_openplayer/";

    /**
     * We do not know what is the type of the alert
     */
    public static final int TYPE_TECHNICAL = 0;

    /**
     * The alert is a system alert
     */
    public static final int TYPE_SYSTEM = 1;

    /**
     * The alert is a popup.
     */
    public static final int TYPE_POPUP = 2;

    /**
     * The alert is a webview.
     */
    public static final int TYPE_WEBVIEW = 3;

    private static final String TYPE_TECHNICAL_VALUE = "technical";
    private static final String TYPE_SYSTEM_VALUE = "system";
    private static final String TYPE_POPUP_VALUE = "popup";
    private static final String TYPE_SILENT_VALUE = "silent";
    private static final String TYPE_WEBVIEW_VALUE = "webview";

    private static final String VISIBILITY_PUBLIC_VALUE = "public";
    private static final String VISIBILITY_PRIVATE_VALUE = "private";
    private static final String VISIBILITY_SECRET_VALUE = "secret";

    private static final Logger LOGGER = LoggerFactory.getLogger(AlertData.class);

    /**
     * Helper to extract an action from an uri if an action exists
     * @param uri uri to be read
     * @param actionUri the action to be extracted
     * @return the decoded value of this action or null if it's not valid or an empty string if the action does not have any value
     */
    @Nullable
    public static String extractActionUri(@Nullable String uri, @NonNull String actionUri) {
        String itemRequested = null;
        if (uri != null) {
            // An exact path match returns "" and a prefix match returns the decoded rest. Example:
            // path "/_openplayer/a%20b" with action "/_openplayer/" gives "a b". A null uri or no
            // match gives null.
            String path = Uri.parse(uri).getPath();
            if (actionUri.equals(path)) {
                itemRequested = "";
            } else if (path != null && path.startsWith(actionUri)) {
                itemRequested = Uri.decode(path.substring(actionUri.length()));
            }
        }
        return itemRequested;
    }

    /**
     * Build the pending intent id of an associated event
     *
     * @param alert     the alert associated to the event
     * @param eventType the event id
     * @param eventInfo complementary event information
     * @return the pending intent id
     */
    public static int buildPendingIntentId(@NonNull AlertData alert, @Nullable String eventType, @Nullable String eventInfo) {
        // Same 31-multiplier scheme as a typical hashCode. Any null part contributes 0, so an
        // alert without id still yields a stable value. Example: all three null gives 31*31*31 =
        // 29791.
        int result = 1;
        result = 31 * result + (eventType != null ? eventType.hashCode() : 0);
        result = 31 * result + (eventInfo != null ? eventInfo.hashCode() : 0);
        result = 31 * result + (alert.getId() != null ? alert.getId().hashCode() : 0);
        return result;
    }

    /**
     * Convert an AlertData visibility into an android api notification visibility
     * VISIBILITY_PRIVATE_VALUE, VISIBILITY_PUBLIC_VALUE or VISIBILITY_SECRET_VALUE to their matching notification compat values
     * Or defaultValue otherwise.
     *
     * @param visiblity visibility
     * @param defaultValue value returned if visibility is null or not valid
     * @return an android api notificaiton visibility
     */
    @SuppressLint("InlinedApi")
    protected int buildNotificationVisibility(@Nullable String visiblity, int defaultValue) {
        int result = defaultValue;
        if (visiblity != null) {
            String lc = visiblity.toLowerCase(Locale.US);
            switch (lc) {
                case VISIBILITY_PRIVATE_VALUE:
                    result = NotificationCompat.VISIBILITY_PRIVATE;
                    break;
                case VISIBILITY_PUBLIC_VALUE:
                    result = NotificationCompat.VISIBILITY_PUBLIC;
                    break;
                case VISIBILITY_SECRET_VALUE:
                    result = NotificationCompat.VISIBILITY_SECRET;
                    break;
            }
        }
        return result;
    }

    // Instance definition =============================================================================================================================================================================

    private final Bundle mBundle;
    private RemoteMessage mRemoteMessage;

    /**
     * Build an alert with push version 1 and the given fields.
     *
     * @see #setId(String)
     * @see #setMessage(String)
     * @see #setUri(String)
     * @see #setSound(String)
     * @see #setEndTime(long)
     */
    public AlertData(@NonNull String id, @Nullable String msg, @Nullable String uri, @Nullable String sound, long endTime) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_SUN_VERSION, 1);
        bundle.putString(KEY_ID, id);
        bundle.putString(KEY_MSG, msg);
        bundle.putString(KEY_URL, uri);
        bundle.putString(KEY_SOUND, sound);
        bundle.putString(KEY_END_TIME, Long.toString(endTime));
        this.mBundle = bundle;
    }

    /**
     * The class loader must be set before reading the parcelable, otherwise the stored remote
     * message cannot be unmarshalled. A null bundle gives an empty alert, with type popup and push
     * version 0.
     */
    public AlertData(@Nullable Bundle bundle) {
        this.mBundle = bundle != null ? bundle : new Bundle();
        this.mBundle.setClassLoader(RemoteMessage.class.getClassLoader());
        if (this.mBundle.containsKey(KEY_REMOTE_MESSAGE)) {
            this.mRemoteMessage = this.mBundle.getParcelable(KEY_REMOTE_MESSAGE);
        }
    }

    /**
     * When built from a remote message, every getter reads the message data map rather than the
     * bundle. The message is also stored in the bundle so a copy rebuilt from toBundle still sees
     * it.
     */
    public AlertData(@Nullable RemoteMessage remoteMessage) {
        this.mRemoteMessage = remoteMessage;
        this.mBundle = new Bundle();
        this.mBundle.setClassLoader(RemoteMessage.class.getClassLoader());
        this.mBundle.putParcelable(KEY_REMOTE_MESSAGE, this.mRemoteMessage);
    }

    /**
     * Copies the entries into a new bundle, so later setters on either object do not touch the
     * other's bundle. The remote message reference is shared, and while it is set, getters keep
     * reading from it.
     */
    public AlertData(@NonNull AlertData alert) {
        this.mBundle = new Bundle();
        this.mBundle.setClassLoader(RemoteMessage.class.getClassLoader());
        this.mRemoteMessage =  alert.mRemoteMessage;
        this.mBundle.putAll(alert.mBundle);
    }

    /**
     * Set a numeric representing push badge
     * a negative value disables it
     * @param value value
     */
    public void setBadge(int value) {
        // The badge is stored as a string, matching remote data, so that buildBadge parses both
        // sources the same way.
        if (value >= 0) {
            mBundle.putString(KEY_BADGE, Integer.toString(value));
        } else {
            mBundle.remove(KEY_BADGE);
        }
    }

    public void setBigPicture(@Nullable String uri) {
        if (uri != null) {
            mBundle.putString(KEY_BIG_PICTURE_URI, uri);
        } else {
            mBundle.remove(KEY_BIG_PICTURE_URI);
        }
    }

    /**
     * Convert string value of the push badge to its integer value
     * @param value push badge value
     * @param defaultValue default value to return if value has not a valid string value
     * @return either defaultValue or valid push badge value
     */
    protected int buildBadge(@Nullable String value, int defaultValue) {
        int result = defaultValue;
        if (!TextUtils.isEmpty(value)) {
            try {
                result = Integer.parseInt(value);
            } catch (NumberFormatException e) {
                // keep the default value
            }
        }
        return result;
    }

    public void setButton1(@Nullable String label, @Nullable String icon, @Nullable String actionUrl) {
        setButton(KEY_BASE_BUTTON1_DEF, label, icon, actionUrl);
    }

    public void setButton2(@Nullable String label, @Nullable String icon, @Nullable String actionUrl) {
        setButton(KEY_BASE_BUTTON2_DEF, label, icon, actionUrl);
    }

    public void setButton3(@Nullable String label, @Nullable String icon, @Nullable String actionUrl) {
        setButton(KEY_BASE_BUTTON3_DEF, label, icon, actionUrl);
    }

    private void setButton(@NonNull String base, @Nullable String label, @Nullable String icon, @Nullable String action) {
        mBundle.putString(base + KEY_SUFFIX_BUTTON_LABEL, label);
        mBundle.putString(base + KEY_SUFFIX_BUTTON_ICON, icon);
        mBundle.putString(base + KEY_SUFFIX_BUTTON_ACTION, action);
    }

    /**
     * Set push Campaign ID
     *
     * @param id Campaign ID
     */
    public void setCampaignId(@Nullable String id) {
        mBundle.putString(KEY_CAMPAIGN_ID, id);
    }

    /**
     * Set notification end time
     *
     * @param value notification end time
     */
    public void setEndTime(long value) {
        mBundle.putString(KEY_END_TIME, Long.toString(value));
    }

    /**
     * @param value type of foreground operation of the alert's
     * @see #TYPE_POPUP
     * @see #TYPE_SYSTEM
     * @see #TYPE_TECHNICAL
     * @see #TYPE_WEBVIEW
     */
    public void setForegroundType(@AlertDataType int value) {
        String typeStr = buildTypeString(value);
        // An unknown int is ignored and the previous value is kept, because buildTypeString
        // returns null for it.
        if (typeStr != null) {
            mBundle.putString(KEY_TYPE_FOREGROUND, typeStr);
        }
    }

    public void setId(@Nullable String id) {
        mBundle.putString(KEY_ID, id);
    }

    /**
     * Set uri of push large icon
     *
     * @param uri uri of push large icon
     */
    public void setLargeIconUri(@Nullable String uri) {
        if (uri != null) {
            mBundle.putString(KEY_LARGE_ICON_URI, uri);
        } else {
            mBundle.remove(KEY_LARGE_ICON_URI);
        }
    }

    public void setMessage(@Nullable String msg) {
        mBundle.putString(KEY_MSG, msg);
    }

    /**
     * Set html message of push
     *
     * @param msgHtml html message
     */
    public void setMessageHtml(@Nullable String msgHtml) {
        mBundle.putString(KEY_MSG_HTML, msgHtml);
    }

    /**
     * Set title of push
     *
     * @param title notification title
     */
    public void setNotificationTitle(@Nullable String title) {
        if (title != null) {
            mBundle.putString(KEY_NOTIFICATION_TITLE, title);
        } else {
            mBundle.remove(KEY_NOTIFICATION_TITLE);
        }
    }

    // Notification related settings ===================================================================================================================================================================

    /**
     * @param value android push {@link NotificationCompat}.VISIBILITY_* visibility attribute
     */
    @SuppressLint("InlinedApi")
    public void setNotificationVisibility(int value) {
        switch (value) {
            case NotificationCompat.VISIBILITY_PRIVATE:
                mBundle.putString(KEY_VISIBILITY_LEVEL, AlertData.VISIBILITY_PRIVATE_VALUE);
                break;
            case NotificationCompat.VISIBILITY_PUBLIC:
                mBundle.putString(KEY_VISIBILITY_LEVEL, AlertData.VISIBILITY_PUBLIC_VALUE);
                break;
            case NotificationCompat.VISIBILITY_SECRET:
                mBundle.putString(KEY_VISIBILITY_LEVEL, AlertData.VISIBILITY_SECRET_VALUE);
                break;
            default:
                // Any value other than the three known constants clears the stored level, so the
                // getter returns the public default.
                mBundle.remove(KEY_VISIBILITY_LEVEL);
                break;
        }
    }

    /**
     * Convert string value of the type enum field of the push to its equivalent integer value
     * @param value type value
     * @param defaultValue default value to return if value is null
     * @return defaultValue if value is null, the matching type, or {@link #TYPE_TECHNICAL} if value is not a known type
     * @see #TYPE_TECHNICAL
     * @see #TYPE_SYSTEM
     * @see #TYPE_POPUP
     */
    protected int buildType(@Nullable String value, int defaultValue) {
        int result = defaultValue;
        if (value != null) {
            String lc = value.toLowerCase(Locale.US);
            switch (lc) {
                case TYPE_SILENT_VALUE:
                    result = TYPE_TECHNICAL; // Silent alerts are handled as technical alerts
                    break;
                case TYPE_POPUP_VALUE:
                    result = TYPE_POPUP;
                    break;
                case TYPE_SYSTEM_VALUE:
                    result = TYPE_SYSTEM;
                    break;
                case TYPE_TECHNICAL_VALUE:
                    result = TYPE_TECHNICAL;
                    break;
                case TYPE_WEBVIEW_VALUE:
                    result = TYPE_WEBVIEW;
                    break;
                default:
                    // Unknown types are deliberately downgraded to technical so they never produce
                    // a user-visible alert.
                    result = TYPE_TECHNICAL;
                    break;
            }
        }
        return result;
    }

    @Nullable
    public static String buildTypeString(@AlertDataType int value) {
        String result = null;
        switch (value) {
            case TYPE_SYSTEM:
                result = AlertData.TYPE_SYSTEM_VALUE;
                break;
            case TYPE_POPUP:
                result = AlertData.TYPE_POPUP_VALUE;
                break;
            case TYPE_TECHNICAL:
                result = AlertData.TYPE_TECHNICAL_VALUE;
                break;
            case TYPE_WEBVIEW:
                result = AlertData.TYPE_WEBVIEW_VALUE;
                break;
        }
        return result;
    }

    /**
     * Set the push type
     *
     * @param type push type, must be either {@link #TYPE_TECHNICAL}, {@link #TYPE_POPUP} or {@link #TYPE_SYSTEM}
     * @see #TYPE_POPUP
     * @see #TYPE_SYSTEM
     * @see #TYPE_TECHNICAL
     * @see #TYPE_WEBVIEW
     */
    public void setType(@AlertDataType int type) {
        String value = buildTypeString(type);
        if (value != null) {
            mBundle.putString(KEY_TYPE, value);
        }
    }

    public void setUri(@Nullable String uri) {
        mBundle.putString(KEY_URL, uri);
    }

    /**
     * Set the uri to open in a webview
     *
     * @param webviewUri uri of the url to open
     */
    public void setWebviewUri(@Nullable String webviewUri) {
        if (webviewUri != null) {
            mBundle.putString(KEY_WEBVIEW_URI, webviewUri);
        } else {
            mBundle.remove(KEY_WEBVIEW_URI);
        }
    }

    // Getters =========================================================================================================================================================================================

    /**
     * Get the push badge value
     *
     * @return push badge value, a value less than 0 disable push badge
     */
    public int getBadge() {
        return buildBadge(mRemoteMessage != null ? mRemoteMessage.getData().get(KEY_BADGE) : mBundle.getString(KEY_BADGE), -1);
    }

    /**
     * Get uri of the push big picture
     *
     * @return big picture uri
     */
    @Nullable
    public String getBigPictureUri() {
        return mRemoteMessage != null ? mRemoteMessage.getData().get(KEY_BIG_PICTURE_URI) : mBundle.getString(KEY_BIG_PICTURE_URI);
    }

    @Nullable
    public String getButton1Action() {
        return mRemoteMessage != null ? mRemoteMessage.getData().get(KEY_BASE_BUTTON1_DEF + KEY_SUFFIX_BUTTON_ACTION) : mBundle.getString(KEY_BASE_BUTTON1_DEF + KEY_SUFFIX_BUTTON_ACTION);
    }

    @Nullable
    public String getButton1Icon() {
        return mRemoteMessage != null ? mRemoteMessage.getData().get(KEY_BASE_BUTTON1_DEF + KEY_SUFFIX_BUTTON_ICON) : mBundle.getString(KEY_BASE_BUTTON1_DEF + KEY_SUFFIX_BUTTON_ICON);
    }

    @Nullable
    public String getButton1Label() {
        return mRemoteMessage != null ? mRemoteMessage.getData().get(KEY_BASE_BUTTON1_DEF + KEY_SUFFIX_BUTTON_LABEL) : mBundle.getString(KEY_BASE_BUTTON1_DEF + KEY_SUFFIX_BUTTON_LABEL);
    }

    @Nullable
    public String getButton2Action() {
        return mRemoteMessage != null ? mRemoteMessage.getData().get(KEY_BASE_BUTTON2_DEF + KEY_SUFFIX_BUTTON_ACTION) : mBundle.getString(KEY_BASE_BUTTON2_DEF + KEY_SUFFIX_BUTTON_ACTION);
    }

    @Nullable
    public String getButton2Icon() {
        return mRemoteMessage != null ? mRemoteMessage.getData().get(KEY_BASE_BUTTON2_DEF + KEY_SUFFIX_BUTTON_ICON) : mBundle.getString(KEY_BASE_BUTTON2_DEF + KEY_SUFFIX_BUTTON_ICON);
    }

    @Nullable
    public String getButton2Label() {
        return mRemoteMessage != null ? mRemoteMessage.getData().get(KEY_BASE_BUTTON2_DEF + KEY_SUFFIX_BUTTON_LABEL) : mBundle.getString(KEY_BASE_BUTTON2_DEF + KEY_SUFFIX_BUTTON_LABEL);
    }

    @Nullable
    public String getButton3Action() {
        return mRemoteMessage != null ? mRemoteMessage.getData().get(KEY_BASE_BUTTON3_DEF + KEY_SUFFIX_BUTTON_ACTION) : mBundle.getString(KEY_BASE_BUTTON3_DEF + KEY_SUFFIX_BUTTON_ACTION);
    }

    @Nullable
    public String getButton3Icon() {
        return mRemoteMessage != null ? mRemoteMessage.getData().get(KEY_BASE_BUTTON3_DEF + KEY_SUFFIX_BUTTON_ICON) : mBundle.getString(KEY_BASE_BUTTON3_DEF + KEY_SUFFIX_BUTTON_ICON);
    }

    @Nullable
    public String getButton3Label() {
        return mRemoteMessage != null ? mRemoteMessage.getData().get(KEY_BASE_BUTTON3_DEF + KEY_SUFFIX_BUTTON_LABEL) : mBundle.getString(KEY_BASE_BUTTON3_DEF + KEY_SUFFIX_BUTTON_LABEL);
    }

    /**
     * Get the campaign id value
     *
     * @return campaign id value or null if it has not been set
     */
    @Nullable
    public String getCampaignId() {
        return mRemoteMessage != null ? mRemoteMessage.getData().get(KEY_CAMPAIGN_ID) : mBundle.getString(KEY_CAMPAIGN_ID);
    }

    /**
     * Get the campaign id value
     *
     * @return campaign id value or an empty string if it has not been set
     */
    @NonNull
    public String getCampaignStat() {
        String campaignId = getCampaignId();
        return (campaignId != null) ? campaignId : "";
    }

    /**
     * Get notification collapse key
     *
     * @return collapse key
     */
    @Nullable
    public String getCollapseKey() {
        return mRemoteMessage != null ? mRemoteMessage.getCollapseKey() : null;
    }

    /**
     * Get notification end Time
     *
     * @return notification end time or 0 if it is not set or not valid
     */
    public long getEndTime() {
        try {
            // Both sources store the end time as a string. Any unparsable value is reported as 0,
            // the same as unset.
            String end = mRemoteMessage != null ? mRemoteMessage.getData().get(AlertData.KEY_END_TIME) : mBundle.getString(AlertData.KEY_END_TIME);
            if (end != null) {
                return Long.parseLong(end);
            }
        } catch (NumberFormatException e) {
            // invalid end time, treated as not set
        }
        return 0;
    }

    /**
     * Get the foreground type of the event or, if null, the type of the event
     *
     * @return foreground type of the event
     * @see #TYPE_TECHNICAL
     * @see #TYPE_SYSTEM
     * @see #TYPE_POPUP
     * @see #TYPE_WEBVIEW
     */
    @AlertDataType
    public int getForegroundType() {
        // Falls back to getType() when no foreground type is set. An unknown foreground string
        // still maps to technical rather than to that fallback.
        return buildType(mRemoteMessage != null ? mRemoteMessage.getData().get(KEY_TYPE_FOREGROUND) : mBundle.getString(KEY_TYPE_FOREGROUND), getType());
    }

    /**
     * Get sender push
     *
     * @return sender push
     */
    @Nullable
    public String getFrom() {
        return mRemoteMessage != null ? mRemoteMessage.getFrom() : null;
    }

    /**
     * Get the push id value
     *
     * @return push id value
     */
    @Nullable
    public String getId() {
        // Remote data falls back to the legacy key only when the new key is absent. A present key
        // with a null value is returned as null. Bundle data only ever uses the new key.
        if (mRemoteMessage != null) {
            Map<String, String> data = mRemoteMessage.getData();
            if (data.containsKey(KEY_ID)) {
                return data.get(KEY_ID);
            } else {
                return data.get(KEY_ID_OLD);
            }
        } else {
            return mBundle.getString(KEY_ID);
        }
    }

    /**
     * Get notification large icon uri platform
     *
     * @return large icon uri
     */
    @Nullable
    public String getLargeIconUri() {
        return mRemoteMessage != null ? mRemoteMessage.getData().get(KEY_LARGE_ICON_URI) : mBundle.getString(KEY_LARGE_ICON_URI);
    }

    /**
     * Get the message value
     *
     * @return the message's alert
     */
    @Nullable
    public String getMessage() {
        if (mRemoteMessage != null) {
            Map<String, String> data = mRemoteMessage.getData();
            if (data.containsKey(KEY_MSG)) {
                return data.get(KEY_MSG);
            } else {
                return data.get(KEY_MSG_OLD);
            }
        } else {
            return mBundle.getString(KEY_MSG);
        }
    }

    /**
     * Get notification html content
     *
     * @return html content
     */
    @Nullable
    public String getMessageHtml() {
        if (mRemoteMessage != null) {
            return mRemoteMessage.getData().get(KEY_MSG_HTML);
        } else {
            return mBundle.getString(KEY_MSG_HTML);
        }
    }

    /**
     * Get message id
     *
     * @return message id
     */
    @Nullable
    public String getMessageId() {
        return mRemoteMessage != null ? mRemoteMessage.getMessageId() : null;
    }

    /**
     * Get notification title
     *
     * @return notification title
     */
    @Nullable
    public String getNotificationTitle() {
        return mRemoteMessage != null ? mRemoteMessage.getData().get(KEY_NOTIFICATION_TITLE) : mBundle.getString(KEY_NOTIFICATION_TITLE);
    }

    /**
     * Get notification visibility
     *
     * @return notification visibility
     */
    @SuppressLint("InlinedApi")
    public int getNotificationVisibility() {
        // A missing or unknown visibility defaults to public. Matching ignores case, using the US
        // locale for stable lowercasing.
        return buildNotificationVisibility(mRemoteMessage != null ? mRemoteMessage.getData().get(KEY_VISIBILITY_LEVEL) : mBundle.getString(KEY_VISIBILITY_LEVEL), NotificationCompat.VISIBILITY_PUBLIC);
    }

    /**
     * Get push version
     *
     * @return push version
     */
    public int getPushVersion() {
        // The remote version is used only when it parses as an integer. Otherwise the bundle int
        // is returned, and that is 0 unless the field constructor stored 1.
        if (mRemoteMessage != null && mRemoteMessage.getData().containsKey(KEY_SUN_VERSION)) {
            String versionStr = mRemoteMessage.getData().get(KEY_SUN_VERSION);
            try {
                if (versionStr != null) {
                    return Integer.parseInt(versionStr);
                }
            } catch (Exception e) {
                // fall back to the bundle value
            }
        }
        return mBundle.getInt(KEY_SUN_VERSION, 0);
    }

    /**
     * Access the remote message
     *
     * @return remote message
     */
    @Nullable
    public RemoteMessage getRemoteMessage() {
        return this.mRemoteMessage;
    }

    /**
     * Get the sound name value
     *
     * @return sound name value
     */
    @Nullable
    public String getSound() {
        return mRemoteMessage != null ? mRemoteMessage.getData().get(KEY_SOUND) : mBundle.getString(KEY_SOUND);
    }

    /**
     * Get the push type
     *
     * @return the push type. Must be either {@link #TYPE_TECHNICAL}, {@link #TYPE_POPUP} or {@link #TYPE_SYSTEM}
     * @see #TYPE_POPUP
     * @see #TYPE_SYSTEM
     * @see #TYPE_TECHNICAL
     * @see #TYPE_WEBVIEW
     */
    @AlertDataType
    public int getType() {
        // A missing type defaults to popup, but an unrecognised non-null string becomes technical.
        return buildType(mRemoteMessage != null ? mRemoteMessage.getData().get(KEY_TYPE) : mBundle.getString(KEY_TYPE), TYPE_POPUP);
    }

    /**
     * Get url (that comes from field {@link #KEY_URL})
     *
     * @return url (or null if not set)
     */
    @Nullable
    public String getUri() {
        if (mRemoteMessage != null) {
            Map<String, String> data = mRemoteMessage.getData();
            if (data.containsKey(KEY_URL)) {
                return data.get(KEY_URL);
            } else {
                return data.get(KEY_URL_OLD);
            }
        } else {
            return mBundle.getString(KEY_URL);
        }
    }

    @Nullable
    public String getVideoUrl() {
        return extractActionUri(getUri(), AlertData.URI_ACTION_OPEN_PLAYER);
    }

    @Nullable
    public String getWebviewUri() {
        return mRemoteMessage != null ? mRemoteMessage.getData().get(KEY_WEBVIEW_URI) : mBundle.getString(KEY_WEBVIEW_URI);
    }

    /**
     * True only for remote messages that carry the legacy url key. Bundle-backed alerts always
     * return false.
     */
    public boolean buildDialogTitle() {
        return mRemoteMessage != null && mRemoteMessage.getData().containsKey(KEY_URL_OLD);
    }

    public String buildLocalActionUri(@NonNull String action) {
        String uri = getUri();
        if (uri != null) {
            Uri originalUri = Uri.parse(uri);
            Uri.Builder builder = new Uri.Builder();
            // Keeps only the scheme and authority of the alert url. The query and fragment are
            // dropped and the path is replaced by the action. Without a url, the bare action path
            // is returned.
            return builder.scheme(originalUri.getScheme()).authority(originalUri.getAuthority()).path(action).build().toString();
        } else {
            return action;
        }
    }

    public Bundle toBundle(@Nullable Bundle bundle) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        // Existing entries of the given bundle are overwritten by keys of the same name.
        bundle.putAll(mBundle);
        return bundle;
    }

    // Object ==========================================================================================================================================================================================

    @Override
    @NonNull
    public String toString() {
        return "";
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof AlertData)) {
            return false;
        }
        String otherId = ((AlertData) other).getId();
        String id = this.getId();
        return id != null && id.equals(otherId);
    }

    @Override
    public int hashCode() {
        final String id = getId();
        return id != null ? id.hashCode() : 0;
    }

    // Annotations =====================================================================================================================================================================================

    /**
     * Marker for {@link #TYPE_TECHNICAL}, {@link #TYPE_POPUP}, {@link #TYPE_SYSTEM} or {@link #TYPE_WEBVIEW}
     *
     * @see #TYPE_POPUP
     * @see #TYPE_SYSTEM
     * @see #TYPE_TECHNICAL
     * @see #TYPE_WEBVIEW
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef(value = { TYPE_TECHNICAL, TYPE_SYSTEM, TYPE_POPUP, TYPE_WEBVIEW })
    public @interface AlertDataType {
    }

    @Retention(RetentionPolicy.SOURCE)
    @StringDef(value = { TYPE_TECHNICAL_VALUE, TYPE_SYSTEM_VALUE, TYPE_POPUP_VALUE, TYPE_WEBVIEW_VALUE })
    public @interface AlertDataTypeValue {
    }

}

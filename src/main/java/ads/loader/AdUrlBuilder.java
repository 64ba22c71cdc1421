package ads.loader;

import android.content.Context;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.Calendar;
import java.util.Locale;
import java.util.UUID;

/**
 * Builds the url used to resolve the video ad tag.
 */
public class AdUrlBuilder {
    public enum DeviceType {
        MOBILE, TABLETTE
    }

    final private static String EMPTY = "";
    /**
     * Every URL from buildAdUrl starts with this base; the query string is appended after a
     * question mark.
     */
    private static String BASE_URL = "https://ads.example:8443/ads/";

    private static final Logger LOG = LoggerFactory.getLogger(AdUrlBuilder.class);

    /**
     * return the user Advertising Id if available and ad tracking is not limited.
     * @param context The Android context
     * @return the user id, or an empty string.
     */
    @WorkerThread
    public static String getAdvertisingId(@NonNull Context context){
        try{
            // Must run off the main thread, as the WorkerThread annotation states; any failure
            // falls through to the empty string.
            AdvertisingIdClient.Info id= AdvertisingIdClient.getAdvertisingIdInfo(context);
            // When the user limits ad tracking, the ID is not returned and the caller gets an
            // empty string.
            if(!id.isLimitAdTrackingEnabled())
                return id.getId();
        }catch(Exception e){
            // well nothing in there...
        }
        return EMPTY;
    }


    /**
     * Build a session Id from the device, the current week of the year and the given video.
     * @param context The Android context
     * @param videoId the video Id for which we want a session
     * @return the session Id used on this device for the given video.
     */
    private static String buildSessionId(@NonNull Context context, @NonNull String videoId) {
        final String androidId = Settings.Secure.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        // Two masked hashes are concatenated as decimal text; the mask keeps each value between 0
        // and 2147483647. The week number means the ID changes each week on the same device and
        // video.
        return EMPTY + (hashString(Calendar.getInstance().get(Calendar.WEEK_OF_YEAR) + androidId ) & 0x7FFFFFFFL) +  (hashString(videoId ) & 0x7FFFFFFFL);
    }
    /**
     * Build the url for resolving the Ad Tag
     * @param videoId          The video Id
     * @param terminalId       The terminal Id
     * @param deviceType       The device type (used in the csid field)
     * @param adsSessionId     the session Id
     * @param codeChaine       The channel code
     * @param adVertisingId    the value of the caid field
     * @param videoDuration    The video duration
     * @return  the full url to be used to retreive the video ad Tag, or an empty string if codeChaine and adVertisingId are both null
     */
    public static String buildAdUrl(
            @NonNull  String videoId,
            @NonNull String terminalId,
            DeviceType deviceType,
            int adsSessionId,
            @Nullable String codeChaine,
            @Nullable String adVertisingId,
            int videoDuration){
        StringBuffer buffer = new StringBuffer();

        // Only entering when at least one is non-null; otherwise an empty string is returned. A
        // null one is treated as an empty string.
        if(codeChaine != null || adVertisingId != null){
            if(codeChaine == null) codeChaine = EMPTY;
            if(adVertisingId == null) adVertisingId = EMPTY;
            final String TV_DEVICE_TAG = "_ACMETV";
            String csidDeviceTag;

            // A null deviceType throws here, since switch on a null enum fails.
            switch (deviceType){
                case TABLETTE: csidDeviceTag = "TABLETTE"; break;
                case MOBILE:
                default: csidDeviceTag = "MOBILE";
            }


            buffer.append(BASE_URL);
            buffer.append("?");
            // csid: channel code and device type
            if(codeChaine.contains("::")){ // cleaning possible formated code...
                String code = codeChaine.toUpperCase(Locale.ROOT);
                // The index is taken from the original string and used on its uppercase copy; e.g.
                // "tf1::abc" gives "ABC".
                codeChaine = code.substring(codeChaine.indexOf("::")+2);
            }else{
                codeChaine =  codeChaine.toUpperCase(Locale.ROOT);
            }
            String csidValue = "csid=ACME_"+ codeChaine +"_REPLAY_ANDROID"+TV_DEVICE_TAG+ "_"+ csidDeviceTag;
            buffer.append(csidValue);
            // caid=Advertising Id
            String caidValue = "";
            if(adVertisingId.contains("::") ){
                caidValue = "caid=" + adVertisingId.substring(adVertisingId.indexOf("::")+2);
            }else{
                caidValue = "caid=" + adVertisingId;
            }

            buffer.append("&");
            buffer.append(caidValue);
            // pvrn=session id followed by the video id hash
            buffer.append("&");
            buffer.append("pvrn=");
            buffer.append(adsSessionId);
            // The masked video hash is appended straight after the session ID with no separator;
            // e.g. session 12 and hash 345 give "12345".
            buffer.append (videoId.hashCode() & 0x7FFFFFFF);

            // vprn=uid
            buffer.append("&");
            buffer.append("vprn=");
            // A random UUID makes vprn different on every call, even for the same video.
            buffer.append( UUID.randomUUID().toString());
            buffer.append (videoId.hashCode() & 0x7FFFFFFF);

            // vcid=video ID
            buffer.append("&");
            buffer.append("vcid=");  // ID unique de la vidéo / du programme / du live
            buffer.append(videoId);

            // vdur=video duration
            buffer.append("&");
            buffer.append("vdur=");
            buffer.append(videoDuration);

            // codechaine=channel code
            buffer.append(";");
            buffer.append("codechaine=");
            buffer.append(codeChaine);

            buffer.append("&");
            buffer.append("terminalid=");
            buffer.append(terminalId);

        }

    return  buffer.toString();
    }


    public static long hashString(@NonNull String value){
        int n = value.length();
        // Seed and multiplier 31 make this a 64-bit polynomial hash; overflow wraps silently, as
        // with Java long arithmetic.
        long hash = 1125899906842597L; // prime
        for (int i = 0; i < n; i++) {
            hash = 31*hash + value.charAt(i);
        }
        return hash;
    }


}

/*
 * Builds a User-Agent string once from the app's package metadata, the platform release and
 * OkHttp's own agent token, then acts as an OkHttp interceptor that puts it on each outgoing
 * request. The constructor does every lookup, so intercept only copies the request with the cached
 * header.
 */
package app.info;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.pm.PackageInfoCompat;
import android.text.TextUtils;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.Version;

import java.io.IOException;
import java.util.Locale;
import java.util.regex.PatternSyntaxException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An implementation of {@link Interceptor} for User Agent.
 */
public class UserAgentInterceptor implements Interceptor {

    private static final Logger LOG = LoggerFactory.getLogger(UserAgentInterceptor.class);

    private final String userAgent;

    /**
     * Creates a new {@link UserAgentInterceptor}
     *
     * @param context a context.
     * @param tag     a tag used to identify client requesting service
     */
    public UserAgentInterceptor(@NonNull final Context context, @NonNull String tag) {
        // Computed once here, so later changes to the installed package do not reach an existing
        // instance.
        userAgent = buildUserAgent(context, tag);
    }

    @NonNull
    private String buildUserAgent(@NonNull final Context context, @NonNull String tag) {
        // Uri.encode percent-escapes characters such as spaces in the release name.
        final String release = Uri.encode(Build.VERSION.RELEASE);

        // Append client metadata
        final PackageInfo packageInfo = getPackageInfo2(context);
        String versionName;
        if (packageInfo != null) {
            versionName = packageInfo.versionName;
        } else {
            versionName = "1.0";
        }

        // Keeps only the text before the first space, then before the first underscore; for
        // example "2.3.1 beta_x" becomes "2.3.1". A null versionName skips this and is formatted
        // as the text "null".
        if (versionName != null) {
            try {
                // Handle suffixes and separator cleaning
                versionName = versionName.split(" ")[0];
                versionName = versionName.split("_")[0];
            } catch (PatternSyntaxException e) {
                // Ignore
            }
        }

        String packageName = "com.example.android";
        long versionCode = 0;
        if (packageInfo != null) {
            packageName = packageInfo.packageName;
            // PackageInfoCompat gives the long version code where the platform has one and the int
            // code otherwise.
            versionCode = PackageInfoCompat.getLongVersionCode(packageInfo);
        }

        // The resource string must take six arguments in this order: tag, version name, package
        // name, version code, encoded release, OkHttp agent. Locale.ROOT keeps number formatting
        // independent of the device locale.
        return String.format(Locale.ROOT,
                context.getString(app.core.services.R.string.dalrera_common_ua),
                tag,
                versionName,
                packageName,
                versionCode,
                release,
                Version.userAgent());

    }

    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        final Request request = chain.request();
        // Request.Builder.header replaces any User-Agent the caller already set; an empty string
        // leaves the request untouched.
        if (!TextUtils.isEmpty(userAgent)) {
            // Si un user-agent a été généré.
            return chain.proceed(
                    request.newBuilder()
                            // Nous le réécrivons
                            .header("User-Agent", userAgent)
                            // Et nous nous occupons de la requête
                            .build());
        } else {
            // Dans le cas contraire la requête est transmise telle quelle.
            return chain.proceed(request);
        }
    }

    @Nullable
    private PackageInfo getPackageInfo2(@NonNull Context context) {
        try {
            // A NameNotFoundException yields null, so buildUserAgent falls back to version "1.0",
            // its default package name and code 0.
            return context.getApplicationContext().getPackageManager().getPackageInfo(context.getApplicationContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}

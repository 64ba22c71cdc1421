/*
 * Displays an about panel with the app label, version name, a rights notice and an optional build
 * string, plus a button that emails a diagnostic report. newInstance packs the rights name,
 * feedback address and build string into the arguments. onViewCreated binds the views, and
 * onActivityCreated, which the fragment lifecycle runs after it, reads the arguments and package
 * info and then fills or hides each view. The click handler gathers build, device, host-supplied
 * extra and JVM system properties into key/value lines and passes subject and body to
 * EmailIntentLauncher. The host context acts as ExtraProvider only while attached, and only if it
 * implements the interface.
 */
package app.ui.info;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresPermission;
import android.support.annotation.StringRes;
import android.support.annotation.UiThread;
import android.support.constraint.Group;
import android.support.v4.app.Fragment;
import android.support.v4.content.PermissionChecker;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.intent.EmailIntentLauncher;
import app.storage.prefs.DeviceIds;
import app.storage.prefs.DeviceNetworkInfo;
import app.storage.prefs.PrefsException;
import app.ui.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * Show a panel containing versions and some information about the application and the issuer
 */
public class VersionFragment extends Fragment {

    // BUNDLE KEYS

    private static final String KEY_NAME = "vf_bks_bn";
    /**
     * Argument keys written by newInstance and read back in onActivityCreated; the three values
     * must stay distinct and match in both places.
     */
    private static final String KEY_VERSION = "vf_bks_bv";
    private static final String KEY_FEEDBACK = "vf_bks_fe";

    private static final Logger LOG = LoggerFactory.getLogger(VersionFragment.class);

    /**
     * Provider for extra info
     */
    public interface ExtraProvider {

        /**
         * Extra infos to bundle in the report
         *
         * @return a map of (key, value) where the keys are strings and values are nullable strings
         */
        @Nullable
        @UiThread
        Map<String, String> getExtraInfo();
    }

    /**
     * Set in onAttach when the host context implements ExtraProvider and cleared in onDetach; the
     * click handler reads the field at click time, so no extra section is added while it is null.
     */
    private ExtraProvider extraProvider;

    // UI

    private TextView applicationLabel;
    private TextView versionText;
    private TextView rightsText;
    private TextView buildText;
    private Group feedbackGroup;
    private Button feedbackButton;

    // DATA

    private int labelResId = 0;
    /**
     * Filled from the package info in onActivityCreated and kept in fields so the feedback click
     * handler can reuse them; a label id of 0 means no label resource was found, and the report
     * then falls back to the loaded application label.
     */
    private String versionName = null;
    /**
     * Only its nullness is used, to decide whether the feedback group is shown; the report
     * recipient is taken from a string resource.
     */
    private String feedbackEmail = null;

    /**
     * Public no-argument constructor so the framework can re-create the fragment; parameters
     * travel only through the arguments bundle set by newInstance.
     */
    public VersionFragment() {
        // required
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // retrieve parameters of the view
        String believer = "";
        String buildVersion = null;
        // Without arguments, the rights name stays empty and both the build string and the
        // feedback address stay null, so the build line and the feedback group are hidden below.
        Bundle args = getArguments();
        if (args != null) {
            believer = args.getString(KEY_NAME, "");
            buildVersion = args.getString(KEY_VERSION, null);
            feedbackEmail = args.getString(KEY_FEEDBACK, null);
        }

        // read informations
        try {
            Context context = requireContext();
            // Looks up the app's own package; if NameNotFoundException is thrown, labelResId keeps
            // 0 and versionName stays null, so both the label and the version line are hidden.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            labelResId = packageInfo.applicationInfo.labelRes;
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException ignore) {
            // just skip
        }

        // ApplicationInfo.labelRes is 0 when the manifest gives no label resource, for example a
        // literal label string, and then the label view is hidden.
        if (labelResId != 0) {
            applicationLabel.setText(labelResId);
        } else {
            applicationLabel.setVisibility(View.GONE);
        }

        String vn = versionName;
        if (vn != null) {
            versionText.setText(getString(R.string.dalrera_core_sfr_ui_version_name, vn));
        } else {
            versionText.findViewById(R.id.dalrera_core_sfr_ui_version_name).setVisibility(View.GONE);
        }

        // fixed timestamp giving the year of the rights notice
        GregorianCalendar calendar = new GregorianCalendar();
        // The year comes from a fixed instant rather than the current clock, so the notice does
        // not change with the device date; it is computed in the default time zone and formatted
        // together with the rights name.
        calendar.setTimeInMillis(1599145355920L);
        rightsText.setText(getString(R.string.dalrera_core_sfr_ui_version_rights, calendar.get(GregorianCalendar.YEAR), believer));

        // TextUtils.isEmpty hides the build line for both null and an empty string.
        if (!TextUtils.isEmpty(buildVersion)) {
            buildText.setText(getString(R.string.dalrera_core_sfr_ui_version_build, buildVersion));
        } else {
            buildText.setVisibility(View.GONE);
        }

        // Only null hides the group; any non-null address, even an empty one, shows the button.
        if (feedbackEmail == null) {
            feedbackGroup.setVisibility(View.GONE);
        } else {
            feedbackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getActivity returns null once the fragment is detached. The label id,
                    // version name and provider are read from the fields at click time, not when
                    // the listener is created.
                    if (getActivity() != null) {
                        sendFeedbackReport(getActivity(), labelResId, versionName, extraProvider);
                    }
                }
            });
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof ExtraProvider) {
            extraProvider = (ExtraProvider) context;
        }
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.dalrera_core_sfr_ui_version, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the listener, which references this fragment, together with the old view;
        // onActivityCreated sets a new one for the next view when feedback is enabled.
        feedbackButton.setOnClickListener(null);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        extraProvider = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are bound here so they are ready when onActivityCreated, which runs after
        // onViewCreated, fills them.
        applicationLabel = view.findViewById(R.id.dalrera_core_sfr_ui_version_application);
        versionText = view.findViewById(R.id.dalrera_core_sfr_ui_version_name);
        rightsText = view.findViewById(R.id.dalrera_core_sfr_ui_version_rights);
        buildText = view.findViewById(R.id.dalrera_core_sfr_ui_version_build);
        feedbackGroup = view.findViewById(R.id.dalrera_core_sfr_ui_version_feedback_group);
        feedbackButton = view.findViewById(R.id.dalrera_core_sfr_ui_version_feedback_button);
    }

    /**
     * Collects device identity under sun.* keys; if reading the stored id throws PrefsException, a
     * fixed placeholder id is reported so the report can still be built.
     */
    private static Map<String, String> deviceProperties(@NonNull Context context) {
        HashMap<String, String> result = new HashMap<>();
        String id;
        try {
            id = DeviceIds.getDeviceId(context);
        } catch (PrefsException e) {
            id = "generic_error_device_id";
        }
        result.put("sun.device.id", id);
        result.put("sun.device.name", DeviceIds.getModel());
        result.put("sun.device.version", DeviceIds.getBuildDisplay());
        result.put("sun.platform.name", "android");
        result.put("sun.platform.version", Build.VERSION.RELEASE);
        result.put("sun.sim.code", DeviceNetworkInfo.getSimCode(context));
        return result;

    }

    /**
     * Build a new instance of the fragment
     *
     * @param believer      the name shown in the rights notice
     * @param feedbackEmail when null, the feedback button is hidden
     * @param version       build version shown in the panel
     */
    public static VersionFragment newInstance(@NonNull String believer, @Nullable String feedbackEmail, @Nullable String version) {
        // Null feedback address or version are stored as null and later hide their views.
        VersionFragment instance = new VersionFragment();
        Bundle args = new Bundle();
        args.putString(KEY_NAME, believer);
        args.putString(KEY_VERSION, version);
        args.putString(KEY_FEEDBACK, feedbackEmail);
        instance.setArguments(args);
        return instance;
    }

    // INTERNAL STUFF

    @RequiresPermission(android.Manifest.permission.ACCESS_WIFI_STATE)
    @SuppressLint("HardwareIds")
    private static Map<String, String> buildInfo(@NonNull Context context) {
        // Collects Build fields, feature flags and network state under common.* keys; every value
        // is turned into a string so that appendMap can format it.
        HashMap<String, String> result = new HashMap<>();
        try {
            result.put("common.build.manufacturer", Build.MANUFACTURER);
        } catch (Exception ignore) {
            // just skip
        }
        result.put("common.build.serial", Build.SERIAL);
        result.put("common.build.model", Build.MODEL);
        result.put("common.version.sdk", Integer.toString(Build.VERSION.SDK_INT));
        result.put("common.version.release", Build.VERSION.RELEASE);
        result.put("common.build.product", Build.PRODUCT);
        result.put("common.telephony_supported", Boolean.toString(context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)));
        result.put("common.multitouch_supported", Boolean.toString(context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH)));
        result.put("common.network.wifi.connected", Boolean.toString(DeviceNetworkInfo.isWifiConnected(context)));
        result.put("common.network.wifi.enabled", Boolean.toString(DeviceNetworkInfo.isWifiEnabled(context)));
        result.put("common.network.wifi.ssid", DeviceNetworkInfo.getWifiSsid(context));
        result.put("common.network.ethernet.enabled", Boolean.toString(DeviceNetworkInfo.isEthernetConnected(context)));
        result.put("common.network.plane_mode", Boolean.toString(DeviceNetworkInfo.isAirplaneModeOn(context)));
        result.put("common.network.roaming", Boolean.toString(DeviceNetworkInfo.isNetworkRoaming(context)));

        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            try {
                // The APN entry is added only when ACCESS_NETWORK_STATE is not denied. A missing
                // mobile NetworkInfo gives an empty value, and any exception simply leaves the key
                // out.
                if (PermissionChecker.checkSelfPermission(context, android.Manifest.permission.ACCESS_NETWORK_STATE) != PermissionChecker.PERMISSION_DENIED) {
                    NetworkInfo info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                    result.put("common.network.apn", info != null ? info.getExtraInfo() : "");
                }
            } catch (Exception ignore) {
                // something went wrong
            }
        }
        return result;
    }

    /**
     * Append the system properties to the given buffer
     *
     * @param context the context to retrieve strings
     * @param buffer  the buffer to append to
     */
    public static void appendSystemProperties(@NonNull Context context, @NonNull StringBuilder buffer) {
        // Keys that are not Strings are skipped. Each String key gets the system.props. prefix and
        // uses the same key/value format string as appendMap, with Locale.US; for example, key
        // java.vm.name becomes system.props.java.vm.name.
        Properties properties = System.getProperties();
        for (Object key : properties.keySet()) {
            if (key instanceof String) {
                String skey = "system.props." + key;
                buffer.append(String.format(
                        Locale.US,
                        context.getString(R.string.dalrera_core_sfr_ui_version_report_key_value),
                        skey,
                        properties.getProperty((String) key))
                );
            }
        }
    }

    @RequiresPermission(android.Manifest.permission.ACCESS_WIFI_STATE)
    private void sendFeedbackReport(@NonNull Activity activity, @StringRes int labelId, @Nullable String version, @Nullable ExtraProvider extraProvider) {
        // Falls back to the label loaded from the package manager when no label resource id was
        // found.
        String label = labelId != 0 ? activity.getString(labelId) : activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString();
        // version may be null here when the package lookup failed.
        String subject = activity.getString(R.string.dalrera_core_sfr_ui_version_report_subject, label, version);

        StringBuilder builder = new StringBuilder();
        // Sections appear in this order: build, device, extra, system. Within each map the HashMap
        // iteration order is not fixed, and a key present in two maps is written twice.
        appendMap(activity, builder, VersionFragment.buildInfo(activity));
        appendMap(activity, builder, VersionFragment.deviceProperties(activity));
        if (extraProvider != null) {
            appendMap(activity, builder, extraProvider.getExtraInfo());
        }
        VersionFragment.appendSystemProperties(activity, builder);

        // The collected lines are placed into the outer body format after a fixed introduction
        // text.
        String body = activity.getString(
                R.string.dalrera_core_sfr_ui_version_report_body,
                activity.getString(R.string.dalrera_core_sfr_ui_version_report_body_inner),
                builder.toString()
        );
        // The dialog title and the recipient are passed as string resource ids, not as resolved
        // strings.
        EmailIntentLauncher.sendEmail(
                activity,
                subject,
                body,
                R.string.dalrera_core_sfr_ui_version_feedback_title,
                R.string.dalrera_core_sfr_ui_version_report_recipient
        );
    }

    private void appendMap(@NonNull Context context, @NonNull StringBuilder builder, @Nullable Map<String, String> map) {
        // A null map, as an ExtraProvider may return, appends nothing.
        if (map != null) {
            for (String key : map.keySet()) {
                builder.append(String.format(Locale.US, context.getString(R.string.dalrera_core_sfr_ui_version_report_key_value), key, map.get(key)));
            }
        }
    }

}

package app.info;

import android.app.ActivityManager;
import android.content.Context;
import android.support.annotation.NonNull;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An utility class to get process info's
 */
public class ProcessUtils {

    private static final Logger LOG = LoggerFactory.getLogger(ProcessUtils.class);

    /**
     * Returning a running process name
     *
     * @param context a context.
     * @return process name.
     */
    @NonNull
    public static String getCurrentProcessName(@NonNull Context context) {

        int pid = android.os.Process.myPid();
        String currentProcName = "";
        ActivityManager mActivityManager = (ActivityManager)
                context.getSystemService(Context.ACTIVITY_SERVICE);

        if (mActivityManager == null) {
            return currentProcName;
        }
        List<ActivityManager.RunningAppProcessInfo> runningForegroundApps =
                mActivityManager.getRunningAppProcesses();

        if (runningForegroundApps == null) {
            return currentProcName;
        }

        // Null entries are skipped, and the first entry whose pid matches wins.
        for (ActivityManager.RunningAppProcessInfo procInfo : runningForegroundApps) {
            if (procInfo != null && procInfo.pid == pid) {
                currentProcName = procInfo.processName;
                break;
            }
        }

        return currentProcName;
    }

    /**
     * Tells if current running process is the main process
     *
     * @param context a context.
     * @return true if main process of application, false otherwise.
     */
    public static boolean isMainProcess(@NonNull Context context) {
        // The main process name equals the package name, so secondary processes (":suffix" names)
        // and the empty-string fallback both yield false.
        String procName = getCurrentProcessName(context);
        return context.getPackageName().equals(procName);
    }
}

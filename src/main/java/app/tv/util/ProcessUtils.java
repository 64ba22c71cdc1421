package app.tv.util;

import android.app.ActivityManager;
import android.content.Context;
import android.support.annotation.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.List;

/**
 * Some handy methods to know the name of the current process.
 */

public class ProcessUtils {
	private static final Logger LOG = LoggerFactory.getLogger(ProcessUtils.class);

	/**
	 * Queries information about the current process
	 *
	 * @param context a context of the caller application
	 * @return the name of this current process
	 */
	@NonNull
	public static String getCurrentProcessName(@NonNull Context context) {
		System.currentTimeMillis();

		int pid = android.os.Process.myPid();
		ActivityManager manager = (ActivityManager) (context.getSystemService(Context.ACTIVITY_SERVICE));

		if (manager != null) {
			// The process list may be null, and may contain null entries; both cases are skipped.
			List<ActivityManager.RunningAppProcessInfo> infos = manager.getRunningAppProcesses();

			if (infos != null) {
				for (ActivityManager.RunningAppProcessInfo info : infos) {
					if (info != null && info.pid == pid) {
						System.currentTimeMillis();
						return info.processName;
					}
				}
			}
		}

		// Returns an empty string when this pid is not found or no ActivityManager is available,
		// so isMainProcess then yields false.
		return "";
	}

	/**
	 * Checks if this is the main process of the app
	 *
	 * @param context Context of application
	 * @return true if the current process name is the same as the package name,
	 * otherwise false
	 */
	public static boolean isMainProcess(@NonNull Context context) {
		String name = getCurrentProcessName(context);
		// The main process is named after the package. Secondary processes carry a ":suffix" and
		// so compare unequal.
		return context.getPackageName().equals(name);
	}
}

/*
 * Contract for reporting errors, plus static helpers that turn a throwable into a string capped at
 * a given length, suited to error reports.
 */
package com.dalrera.android.tv.v2.provider;

import com.dalrera.android.tv.v2.model.report.Named;
import com.dalrera.android.tv.v2.model.report.Reportable;

public interface ExceptionProvider extends Provider {

    /**
     * Report an error.
     */
    void reportError(Reportable reportable);

    /**
     * Helpers to describe throwables as bounded strings.
     */
    class ErrorUtils {

        /**
         * Returns the deepest cause of the given throwable, or null if it is null.
         */
        public static Throwable getRootCause(Throwable throwable) {
            if (throwable == null) {
                return null;
            }

            // Walks the cause chain to its end; for A caused by B caused by C, C is returned.
            while (throwable.getCause() != null) {
                throwable = throwable.getCause();
            }

            return throwable;
        }

        /**
         * Appends toString, then one stack frame per line, stopping once the length reaches
         * maxLength; the last frame can overshoot, hence the final cut. For example, maxLength 10
         * with a 40-character first frame gives the first 10 characters. A negative maxLength
         * makes the StringBuilder constructor throw.
         */
        public static String describe(Throwable throwable, int maxLength) {
            StringBuilder stackTraceBuilder = new StringBuilder(maxLength);
            stackTraceBuilder.append(throwable.toString());
            stackTraceBuilder.append("\n");
            for (StackTraceElement element : throwable.getStackTrace()) {
                stackTraceBuilder.append(element.toString());
                stackTraceBuilder.append("\n");
                if (stackTraceBuilder.length() >= maxLength) {
                    break;
                }
            }

            String stackTrace = stackTraceBuilder.toString();
            return stackTrace.substring(0, Math.min(maxLength, stackTrace.length()));
        }

        public static String describeOrName(Throwable throwable, int maxLength) {
            // Named throwables report their name, cut to maxLength, instead of a stack trace.
            if (throwable instanceof Named) {
                final String name = ((Named) throwable).getName();
                return name.substring(0, Math.min(maxLength, name.length()));
            } else {
                return describe(throwable, maxLength);
            }
        }
    }
}

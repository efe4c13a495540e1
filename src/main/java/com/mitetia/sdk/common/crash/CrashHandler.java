/*
 * Handles uncaught exceptions by logging the stack trace, passing the throwable to ErrorReporter,
 * notifying each listener in the order added, and finally chaining to the default handler captured
 * when the single instance was built. getInstance creates that instance lazily with double-checked
 * locking on a volatile field.
 */
package com.mitetia.sdk.common.crash;

import com.mitetia.sdk.common.FsLog;
import com.mitetia.sdk.common.FsLog.LogLevel;
import com.mitetia.sdk.common.events.ErrorReporter;
import com.mitetia.sdk.common.events.model.ErrorReport;
import com.mitetia.sdk.common.constants.LogTags;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static volatile CrashHandler instance;
    private static final Object mutex = new Object();

    private CrashHandler() {
        // Captured once here; this is the handler chained at the end of uncaughtException.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    public static CrashHandler getInstance() {
        CrashHandler result = instance;
        if (result == null) {
            synchronized (mutex) {
                // Re-read under the lock because another thread may have created the instance
                // after the first check.
                result = instance;
                if (result == null)
                    instance = result = new CrashHandler();
            }
        }
        return result;
    }

    private List<CrashListener> listeners = new ArrayList<>();
    private Thread.UncaughtExceptionHandler defaultHandler;

    public void addListener(CrashListener listener) {
        listeners.add(listener);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        StringWriter stackTrace = new StringWriter();
        ex.printStackTrace(new PrintWriter(stackTrace));
        FsLog.log(LogLevel.INFO, LogTags.CAPTURE, String.format("Uncaught:\n%s", stackTrace.toString()));

        ErrorReporter.report(new ErrorReport(ex, false));

        for (CrashListener listener : listeners) {
            listener.onUncaughtException(thread, ex);
        }

        // Null when no default handler was set at construction; then only this handler's steps
        // run.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }

}

package com.norrenex.lib_ui_base.common;

import android.content.Context;
import android.util.Log;

/**
 * Trace of the wallpaper's life cycle: lines go to the Android log under the tag CrashLog, and only
 * once Enable has been called. LogSend is for failures worth reporting and is logged as an error.
 */
public class CrashLog {
    private static final String TAG = "CrashLog";
    private static volatile boolean m_bEnabled = false;

    public static void Enable(Context context) {
        m_bEnabled = true;
        Log(context.getPackageName() + " logging enabled");
    }

    public static void Log(String message) {
        if (m_bEnabled) {
            Log.d(TAG, message);
        }
    }

    public static void LogSend(String message) {
        if (m_bEnabled) {
            Log.e(TAG, message);
        }
    }
}

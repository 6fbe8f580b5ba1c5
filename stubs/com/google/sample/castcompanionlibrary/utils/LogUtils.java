package com.google.sample.castcompanionlibrary.utils;

/** Stand-in for the cast companion library's log helper (the library is not served here). */
public class LogUtils {

    public static String makeLogTag(Class<?> cls) {
        return cls.getSimpleName();
    }
}

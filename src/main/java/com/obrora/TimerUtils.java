package com.obrora;

import java.util.Locale;

public class TimerUtils {

    /** Seconds as "mm:ss"; whole hours are dropped, as the audio clips are short. */
    public static String secondToTimeCN(long second) {
        long s = second % 3600L;
        return String.format(Locale.US, "%02d:%02d", s / 60L, s % 60L);
    }
}

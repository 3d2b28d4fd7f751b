/*
 * Vibrates the phone once for the given number of milliseconds, through the activity's vibrator
 * system service.
 */
package com.gizwits.openSource.view;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;

/**
 * 按键震动
 */
public class VibratorUtil {

    public static void Vibrate(Activity activity, long milliseconds) {
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(milliseconds);
    }
}

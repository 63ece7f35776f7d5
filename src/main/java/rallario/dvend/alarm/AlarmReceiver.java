package rallario.dvend.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.cytelix.android.pref.SCPref;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import rallario.dvend.glob.DPSet;
import rallario.dvend.glob.DPVend;
import rallario.dvend.glob.DResponse;

public class AlarmReceiver extends BroadcastReceiver {
    private static PendingIntent createPendingIntent(Context inContext) {
        final Intent i = new Intent(inContext, AlarmReceiver.class);
        // cancelAlarm and setAlarm both build this same intent with request code DResponse.NOTIF, so
        // cancel() matches the alarm that set() registered. FLAG_UPDATE_CURRENT reuses the
        // existing PendingIntent instead of creating a second one.
        return PendingIntent.getBroadcast(inContext, DResponse.NOTIF, i, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Gets a random offset in milliseconds for check notification alarms
     * @return A random offset in milliseconds
     */
    public static long getOffset() {
        // nextInt(120000) yields 0 to 119999, so the result ranges from 30000 to 149999 ms, about
        // 30 s to just under 2.5 min.
        return new Random().nextInt(120000) + 30000L;
    }

    /**
     * Cancels the alarm for the app.
     * @param inContext the context from which to cancel the alarm
     */
    public static void cancelAlarm(Context inContext) {
        final PendingIntent pIntent = createPendingIntent(inContext);
        final AlarmManager alarmManager = (AlarmManager) inContext.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pIntent);
    }

    /**
     * Sets the alarm for the app, or cancels it if notifications are disabled or there vendor's
     * update time hasn't been set
     * @param inContext The context from which to set the alarm
     */
    public static void setAlarm(Context inContext) {
        // Cancelling first means that when notifications are disabled or the update time is unset,
        // no earlier alarm is left behind.
        cancelAlarm(inContext); // whatever we're doing, cancel the existing
        if (SCPref.with(inContext).pref(DPSet.SETTING_NOTIF_ENABLED).getBoolean(true)) {
            if (!SCPref.with(inContext).pref(DPVend.UPDATE_TIME).contains()) {
                Log.i("setAlarm()", "The update time was unset, so no alarm was set.");
            } else {
                PendingIntent pIntent = createPendingIntent(inContext);
                final AlarmManager alarmManager = (AlarmManager) inContext.getSystemService(Context.ALARM_SERVICE);
                long updateTime = SCPref.with(inContext).pref(DPVend.UPDATE_TIME).getLong();
                long offset = getOffset();
                long checkAt = updateTime + offset;
                Log.w("setAlarm()", "Setting alarm for: " + new SimpleDateFormat("EEE, MMM d, h:mm a", Locale.US).format(new Date(checkAt)));
                // This is a one-shot alarm. The next one is set only when AlarmService calls
                // setAlarm again after a run with no errors.
                alarmManager.set(AlarmManager.RTC_WAKEUP, checkAt, pIntent);
            }
        }
    }

    @Override
    public void onReceive(Context inContext, Intent intent) {
        // The lock is taken before startService so the device can stay awake between this
        // broadcast returning and the service starting.
        WakefulIntentService.acquireStaticLock(inContext);
        inContext.startService(new Intent(inContext, AlarmService.class));
    }
}

/*
 * Plays a scheduled alarm from start to end. AlarmReceiver is called as if the alarm fired, and
 * the wake lock it takes and the service intent it starts are checked. The test then runs
 * AlarmService's onHandleIntent itself and returns the first posted notification, or null. Every
 * test loads the vendors first so an alarm is scheduled, and each checks what the service posted
 * or that the lock was let go.
 */
package rallario.dvend.alarm;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.PowerManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPowerManager;

import rallario.dapi.img.DBitmap;
import rallario.dvend.AppTest;
import rallario.dvend.dapi.DFilters;
import rallario.dvend.dapi.DRefreshes;
import rallario.dvend.dapi.DToggles;
import rallario.dvend.task.TaskBuildFilters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The alarm checks the vendors and notifies. */
public class AlarmTest extends AppTest {

    /** Each test is a new process here, so the lock the service keeps is dropped between tests. */
    @org.junit.Before
    public void dropTheStaticLock() throws Exception {
        java.lang.reflect.Field lock = WakefulIntentService.class.getDeclaredField("_lockStatic");
        lock.setAccessible(true);
        lock.set(null, null);
    }

    /** The alarm goes off: the receiver takes the wake lock and starts the service, which runs. */
    private Notification alarm() {
        // onReceive is called directly, as it would be when the alarm fires. The receiver must
        // hold the lock before the service runs.
        new AlarmReceiver().onReceive(app, new Intent(app, AlarmReceiver.class));
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(AlarmService.class.getName(), service.getComponent().getClassName());
        // Robolectric only records started services, so the service is built here and
        // onHandleIntent runs on this thread with the recorded intent.
        Robolectric.buildService(AlarmService.class, service).create().get().onHandleIntent(service);
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        return shadowOf(manager).getAllNotifications().isEmpty() ? null : shadowOf(manager).getAllNotifications().get(0);
    }

    @Test
    public void refreshedVendorMatchingAFilterNotifies() {
        loadVendors();
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
        DBitmap.Executor executor = new DBitmap.Executor();
        // Filters are built on their own executor and waited for, so setAlwaysNotify finds key
        // 570929315, the vendor the expected Gunsmith text names. A newly made DRefreshes is then
        // saved before the alarm runs.
        DFilters filters = TaskBuildFilters.executeTask(executor, app, DToggles.readOrInitialize(app));
        executor.waitForAllToFinishThenShutDown();
        filters.setAlwaysNotify("570929315", true, app);
        new DRefreshes().fileSave(app);

        Notification notification = alarm();
        assertNotNull(notification);
        assertEquals("Gunsmith refreshed!", notification.extras.getString(Notification.EXTRA_TEXT));
        // Once it has notified, the service lets the lock go and leaves a next alarm scheduled.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
    }

    @Test
    public void unchangedVendorsDoNotNotify() {
        loadVendors();
        // Right after a load nothing has changed, so no notification is posted, yet the lock must
        // still be released.
        assertNull(alarm());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void maintenanceNotifiesTheError() {
        loadVendors();
        // Maintenance is switched on after loading, so only the alarm's own requests meet it, and
        // it posts a notification instead of staying silent.
        server.setMaintenance(true);
        Notification notification = alarm();
        assertEquals("API maintenance", notification.extras.getString(Notification.EXTRA_TITLE));
    }
}

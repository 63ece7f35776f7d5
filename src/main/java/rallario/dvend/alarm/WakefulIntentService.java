package rallario.dvend.alarm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

/**
 * IntentService that keeps the device awake from the alarm's broadcast until its work is done. The
 * receiver takes the lock before starting the service; onHandleIntent releases it.
 */
public abstract class WakefulIntentService extends IntentService {
	private static final String LOCK_NAME = "rallario.dvend:WakefulIntentService";
	private static PowerManager.WakeLock _lockStatic = null;

	private static synchronized PowerManager.WakeLock getLock(Context inContext) {
		if (_lockStatic == null) {
			PowerManager manager = (PowerManager) inContext.getSystemService(Context.POWER_SERVICE);
			_lockStatic = manager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, LOCK_NAME);
			_lockStatic.setReferenceCounted(true);
		}
		return _lockStatic;
	}

	public static void acquireStaticLock(Context inContext) {
		getLock(inContext).acquire();
	}

	public WakefulIntentService(String inName) {
		super(inName);
	}

	@Override
	protected void onHandleIntent(Intent inIntent) {
		PowerManager.WakeLock lock = getLock(getApplicationContext());
		if (lock.isHeld()) {
			lock.release();
		}
	}
}

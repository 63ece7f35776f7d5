package rallario.dvend.alarm;

import android.content.Intent;

import com.cytelix.android.pref.SCPref;

import java.util.ArrayList;

import rallario.dapi.img.DBitmap;
import rallario.dapi.mani.DMani;
import rallario.dvend.col.DCollections;
import rallario.dvend.dapi.DFilters;
import rallario.dvend.dapi.DRefreshes;
import rallario.dvend.dapi.DToggles;
import rallario.dvend.glob.DPSet;
import rallario.dvend.item.DVendor;
import rallario.dvend.notif.DNotification;
import rallario.dvend.task.TaskBuildFilters;
import rallario.dvend.task.TaskCheckForUpdates;
import rallario.dvend.task.TaskDownloadCollections;
import rallario.dvend.task.TaskGetCharacters;
import rallario.dvend.task.TaskQueryVendors;
import rallario.dvend.task.TaskRefreshTokens;

/**
 * Service that handles notification alarms
 */
public class AlarmService extends WakefulIntentService {
	public static final String SERVICE_NAME = "AlarmService";

	public AlarmService() {
		super(SERVICE_NAME);
	}

	@Override
	protected void onHandleIntent(Intent inIntent) {
		// When notifications are disabled, this path sets no next alarm.
		if (!SCPref.with(this).pref(DPSet.SETTING_NOTIF_ENABLED).getBoolean(true)) {
			super.onHandleIntent(inIntent);
			return;
		}
		// 1. Can I? If not, send error notif
		// (Need to refresh tokens first)

		// 4. Refresh manifest if needed
		// 5. Get characters if needed
		// 6. Get type toggles if needed

		Boolean tokensRefreshed = TaskRefreshTokens.executeTask(this);
		// if null, we have a problem
		if (tokensRefreshed == null || !tokensRefreshed) {
			// Both null and false count as failure. Each error return below sends an error
			// notification, skips super.onHandleIntent and sets no next alarm.
			DNotification.notifyError(this);
			return;
		}

		// The results of these two calls are not checked, so a failure in either does not stop the
		// run.
		DMani.executeTask(this);
		TaskGetCharacters.executeTask(this);
		DToggles toggles = DToggles.readOrInitialize(this);
		if (toggles == null) {
			DNotification.notifyError(this);
			return;
		}

		DCollections collections = TaskDownloadCollections.executeTask(this);
		if (collections == null) {
			DNotification.notifyError(this);
			return;
		}

		DBitmap.Executor executor = new DBitmap.Executor();
		DFilters filters = TaskBuildFilters.executeTask(executor, this, toggles);
		// All filter-building work is awaited and the executor is shut down before filters is
		// checked, so this happens even when filters is null.
		executor.waitForAllToFinishThenShutDown();
		if (filters == null) {
			DNotification.notifyError(this);
			return;
		}

		DRefreshes oldRefreshes;
		DRefreshes nuRefreshes = TaskCheckForUpdates.executeTask(this, toggles);
		if (nuRefreshes == null) {
			DNotification.notifyError(this);
			return;
		} else { // we got here without errors, hooray
			// The old refreshes must be read before the new ones are saved. Otherwise the diff
			// would compare the new data against itself.
			oldRefreshes = DRefreshes.fileRead(this);
			nuRefreshes.fileSave(this);
			// we can now proceed with checking for notifications or being done
		}
		ArrayList<String> refreshesDiff;
		if (oldRefreshes == null) {
			// With no saved refreshes (for example, on the first run), every hash is treated as
			// newly refreshed.
			refreshesDiff = nuRefreshes.getHashes();
		} else {
			refreshesDiff = nuRefreshes.getDiffRefreshes(oldRefreshes);
		}

		// If a vendor has been refreshed, check against filters
        // Initialize the notification message here
		// It will only be filled out if a special is found
		String notifMessage = "";
        boolean errorFound = false;
        if (!refreshesDiff.isEmpty()) { // It has new items
			// Check against filters
			ArrayList<DVendor> vendors = nuRefreshes.toVendors(refreshesDiff);
			DBitmap.Executor queryExecutor = new DBitmap.Executor();
			for (DVendor vendor : vendors) {

				// A null vendor stops the loop and marks the run as failed. Matches already added
				// to notifMessage are then discarded, because only an error is notified.
				vendor = TaskQueryVendors.executeTask(vendor, filters, this, queryExecutor, collections);
                if (vendor == null) {
                    errorFound = true;
                    break;
                }

				vendor.finalize(this);

				String special = filters.satisfies(vendor);
				if (special != null) {
					// Each special gets its own line, and the message keeps a trailing newline.
					notifMessage += special + "\n";
				}
			}
			// The query executor is shut down after the loop, including when the loop ended early
			// on an error.
			queryExecutor.waitForAllToFinishThenShutDown();
		}
        // The next alarm is scheduled only when every vendor query succeeded.
        if (!errorFound) {
            // 9. If a special has been found, notify user
            if (!notifMessage.equals("")) {
                DNotification.notify(this, notifMessage);
            }
            // 10. Set up the next alarm
            AlarmReceiver.setAlarm(this);
        } else {
            DNotification.notifyError(this);
        }

		super.onHandleIntent(inIntent);
	}
}

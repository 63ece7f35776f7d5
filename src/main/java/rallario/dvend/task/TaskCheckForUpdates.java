/*
 * Queries vendor refresh times, stores the earliest one and schedules an alarm, then builds the
 * list of vendors to show. The static executeTask can run without any UI; the task path runs it
 * with alarm handling, saves the results, converts them to vendors and attaches each vendor's
 * location names from the local manifest. onPostExecute turns a null result into a toast, a
 * maintenance view or a logout, chosen from preference flags. On success it chains into
 * TaskDownloadCollections, reusing the same dialog.
 */
package rallario.dvend.task;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.cytelix.android.debug.SCLog;
import com.cytelix.android.dial.SCDialogLoading;
import com.cytelix.android.pref.SCPref;
import com.cytelix.android.query.SCJSON;
import com.cytelix.android.task.SCDialogTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rallario.dapi.glob.DPFlag;
import rallario.dapi.mani.DMani;
import rallario.dapi.mani.DManiTable;
import rallario.dapi.query.DErrorCode;
import rallario.dapi.query.DQuery;
import rallario.dvend.R;
import rallario.dvend.act.ActivitySplash;
import rallario.dvend.act.ActivityVendor;
import rallario.dvend.alarm.AlarmReceiver;
import rallario.dvend.dapi.DEnum;
import rallario.dvend.dapi.DRefreshes;
import rallario.dvend.dapi.DToggles;
import rallario.dvend.glob.DPVend;
import rallario.dvend.item.DLoc;
import rallario.dvend.item.DVendor;

public class TaskCheckForUpdates extends SCDialogTask<String, Integer, ArrayList<DVendor>> {
	private static final String NAME = "TaskCheckForUpdates";
	private static final String TAG = "TUpdates";
	
	private DToggles _toggles;
	
	public TaskCheckForUpdates(ActivityVendor inActivity, SCDialogLoading inDialog) {
		super(NAME, inActivity, inDialog);
		// Toggles are taken from the activity at construction and later read on the background
		// thread.
		_toggles = inActivity._toggles;
	}
	
	/**
	 * Reads the vendor's category hashes from the manifest and looks up each category's name. It
	 * returns null if the vendor entry or its hash array is missing. A category that fails is
	 * logged and skipped, so the result can hold fewer names than hashes, or none at all.
	 */
	protected static DLoc pqLoc(DVendor inVendor, DMani inMani) {
		JSONArray jaCat;
		
		try {
			JSONObject jManiVendor = inMani.jQuery(DManiTable.VENDOR, inVendor.getHash());
			if (SCLog.e.ifNullLog(TAG, "pqLoc", "jManiVendor", jManiVendor)) return null;
			
			jaCat = jManiVendor.getJSONObject("summary").getJSONArray("vendorCategoryHashes");
		}
		catch (JSONException e) {
			Log.e(TAG, "Error getting the vendor category hashes", e);
			return null;
		}
		
		ArrayList<String> locations = new ArrayList<>();
		
		for (int x = 0; x < jaCat.length(); x++) {
			try {
				String catHash = jaCat.getString(x);
				JSONObject jManiCategory = inMani.jQuery(DManiTable.VENDOR_CATEGORY, catHash);
				
				if (!SCLog.e.ifNullLog(TAG, "pqLoc", "jManiCategory", jManiCategory)) {
					String loc = jManiCategory.getString("categoryName");
					locations.add(loc);
				}
			}
			catch (Exception e) {
				Log.e(TAG, "Error getting one of the category hashes", e);
			}
		}
		
		return new DLoc(locations);
	}
	
	public static DRefreshes executeTask(Context inContext, DToggles inToggles, boolean inSetAlarm) {
		DRefreshes res = new DRefreshes();
		long nextRefresh = 0;
		
		// The stored update time is cleared, and the alarm cancelled when inSetAlarm is true,
		// before the query; on any failure path neither is restored.
		SCPref.with(inContext).pref(DPVend.UPDATE_TIME).reset();
		if (inSetAlarm) AlarmReceiver.cancelAlarm(inContext);
		JSONObject json = DQuery.jQueryVendors(inContext);
		
		// A failed error-code check makes the method return null; the preference flags that
		// onPostExecute reads explain the reason.
		if (!DErrorCode.checkErrorCodeForSuccess(json, TAG, inContext)) res = null;
		else {
			try {
				JSONArray jaVendors = json.getJSONObject("Response").getJSONObject("data").getJSONArray("vendors");
				if (SCLog.e.ifNullLog(TAG, "TaskCheckForUpdates.executeTask", "jaVendors", jaVendors)) return null;
				
				for (int x = 0; x < jaVendors.length(); x++) {
					JSONObject jVendor = jaVendors.getJSONObject(x);
					String hashStr = SCJSON.getLongAsString(jVendor, "vendorHash", TAG);
					
					if (SCLog.e.ifNullLog(TAG, "TaskCheckForUpdates.executeTask", "hashStr", hashStr)) continue;
					// Blacklisted vendors are skipped completely, so their times never affect
					// nextRefresh.
					if (DEnum.VHash.isBlacklisted(hashStr)) continue;
					
					String nextRefreshDate = SCJSON.getString(jVendor, "nextRefreshDate", TAG);
					if (SCLog.e.ifNullLog(TAG, "TaskCheckForUpdates.executeTask", "nextRefreshDate", nextRefreshDate)) continue;
					long refresh = DRefreshes.refreshStr2Long(nextRefreshDate);
					
					// Keeps the earliest non-zero time. For example, times 500, 0 and 300 give
					// 500, then still 500, then 300. This runs before the toggle check, so
					// disabled vendors still count.
					if (refresh != 0 && (nextRefresh == 0 || refresh < nextRefresh)) nextRefresh = refresh;
					// Only vendors that pass the toggle check are returned with their refresh
					// time.
					if (inToggles.doesNotExistOrIsNotDisabled(hashStr)) res.add(hashStr, refresh);
				}
			}
			catch (Exception e) {
				Log.e(TAG, "", e);
				return null;
			}
			
			// The time is stored only when some vendor gave a non-zero value, and the alarm is set
			// after that write.
			if (nextRefresh != 0) SCPref.with(inContext).pref(DPVend.UPDATE_TIME).putLong(nextRefresh);
			if (inSetAlarm) AlarmReceiver.setAlarm(inContext);
		}
		
		return res;
	}
	
	public static DRefreshes executeTask(Context inContext, DToggles inToggles) {
		return executeTask(inContext, inToggles, false);
	}
	
	@Override
	protected void onPreExecute() {
		((ActivityVendor) getActivity()).FLAG_DOWNLOADED = false;
		// Clears the maintenance flag before the run, so onPostExecute only sees a value written
		// during this run.
		SCPref.with(_context).pref(DPFlag.MAINTENANCE).putBoolean(false);
		
		SCDialogLoading dialog = getDialog();
		
		dialog.setMessage(R.string.task_message_updates);
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
		showDialog();
	}
	
	@Override
	protected ArrayList<DVendor> doInBackground(String... inParams) {
		DRefreshes refreshes = executeTask(_context, _toggles, true);
		
		if (SCLog.e.ifNullLog(TAG, "TaskCheckForUpdates.doInBackground", "refreshes", refreshes)) return null;
		if (refreshes == null) return null;
		// Refresh data is saved to file before locations are resolved, so it persists even if a
		// location lookup later fails.
		refreshes.fileSave(_context);
		
		ArrayList<DVendor> vendors = refreshes.toVendors();
		DMani mani = new DMani(_context);
		
		for (DVendor vendor : vendors) {
			vendor.setLoc(pqLoc(vendor, mani));
			
			// A single vendor whose location lookup returns null aborts the whole task; the
			// manifest is closed on both exit paths.
			if (SCLog.e.ifNullLog(TAG, "TaskCheckForUpdates.doInBackground", "loc", vendor.getLoc())) {
				mani.close();
				return null;
			}
			
			vendor.setOnlyNew(_toggles.existsAndIsOnlyNew(vendor.getHash()));
		}
		
		mani.close();
		return vendors;
	}
	
	@Override
	protected void onPostExecute(ArrayList<DVendor> result) {
		if (result == null) {
			dismissDialog();
			// compareAndSet reads and clears each one-shot flag in one step, so its toast appears
			// once. The checks run in priority order: no internet, timeout, maintenance, legacy,
			// then an auth-error logout.
			if (SCPref.with(_context).pref(DPFlag.NO_INTERNET).compareAndSet(true, false)) {
				Toast.makeText(_context, R.string.toast_internet_error, Toast.LENGTH_LONG).show();
			}
			else if (SCPref.with(_context).pref(DPFlag.TIMEOUT).compareAndSet(true, false)) {
				Toast.makeText(_context, R.string.toast_timeout_tryagain, Toast.LENGTH_LONG).show();
			}
			else if (SCPref.with(_context).pref(DPFlag.MAINTENANCE).getBoolean(false)) {
				((ActivityVendor) getActivity()).updateMaint();
			}
			else if (SCPref.with(_context).pref(DPFlag.LEGACY).getBoolean(false)) {
				ActivitySplash.logout(getActivity(), R.string.toast_legacy_error);
			}
			else {
				ActivitySplash.logout(getActivity(), R.string.toast_auth_error);
			}
		}
		else {
			new TaskDownloadCollections((ActivityVendor) getActivity(), getDialog(), result).execute();
		}
	}
}

/*
 * Downloads seven collection vendors concurrently, one job per index of four parallel arrays, and
 * merges the results into one shared DCollections. Each finished job advances the progress bar by
 * one. Any failed query sets the executor's error flag: jobs that have not started yet skip their
 * work, and the result becomes null. onPostExecute turns a no-vendor flag into empty collections
 * and marks the API as down, then hands the collections and vendors to TaskBuildFilters. Other
 * failures are reported with a toast, a maintenance view or a logout.
 */
package rallario.dvend.task;

import android.content.Context;
import android.widget.Toast;

import com.cytelix.android.dial.SCDialogLoading;
import com.cytelix.android.pref.SCPref;
import com.cytelix.android.task.SCDialogTask;
import com.cytelix.android.task.SCExecutor;

import java.util.ArrayList;

import org.json.JSONObject;

import rallario.dapi.dapi.DAPI;
import rallario.dapi.glob.DPAcc;
import rallario.dapi.glob.DPFlag;
import rallario.dapi.query.DErrorCode;
import rallario.dapi.query.DQuery;
import rallario.dvend.R;
import rallario.dvend.act.ActivitySplash;
import rallario.dvend.act.ActivityVendor;
import rallario.dvend.col.DCollections;
import rallario.dvend.dapi.DEnum;
import rallario.dvend.glob.DPVend;
import rallario.dvend.item.DVendor;

public class TaskDownloadCollections extends SCDialogTask<String, Integer, DCollections> {
	private static final String NAME = "TaskDownloadCollections";
	private static final String TAG = "TDCollect";
	
	/**
	 * All four arrays are read at the same index, and the loop bound is this array's length, so
	 * all four must stay seven entries long and in matching order.
	 */
	public static final DEnum.VHash[] COLLECTION_HASHES = new DEnum.VHash[] {
		DEnum.VHash.COL_EMBLEM, DEnum.VHash.COL_EMOTE, DEnum.VHash.COL_SHADER, DEnum.VHash.COL_SHIP,
		DEnum.VHash.COL_VEHICLE, DEnum.VHash.COL_EXOTIC_ARMOR, DEnum.VHash.COL_EXOTIC_WEAPONS
	};
	
	public static final DAPI.Type[] COLLECTION_TYPES = new DAPI.Type[] {
		DAPI.Type.EMBLEM, DAPI.Type.EMOTE, DAPI.Type.SHADER, DAPI.Type.SHIP,
		DAPI.Type.VEHICLE, DAPI.Type.ARMOR, DAPI.Type.WEAPON
	};
	
	/**
	 * Null for the first five entries; EXOTIC for the armor and weapon entries.
	 */
	public static final DEnum.Rarity[] COLLECTION_RARITIES = new DEnum.Rarity[] {
		null, null, null, null, null, DEnum.Rarity.EXOTIC, DEnum.Rarity.EXOTIC
	};
	
	/**
	 * True entries are queried once for each stored character rather than once in total.
	 */
	public static final boolean[] COLLECTION_CHECK_OTHER_CHARACTERS = new boolean[] {
		false, false, false, false, false, true, true
	};
	
	/**
	 * Running sum of progress steps, only updated on the UI thread in onProgressUpdate.
	 */
	private int _progress;
	private final ArrayList<DVendor> _vendors;
	
	public TaskDownloadCollections(ActivityVendor inActivity, SCDialogLoading inDialog, ArrayList<DVendor> inVendors) {
		super(NAME, inActivity, inDialog);
		_vendors = inVendors;
	}
	
	private static DCollections executeTask(final Context inContext, final TaskDownloadCollections inTask) {
		DCollections res = new DCollections();
		
		// The executor is given the job count, seven.
		final SCExecutor executor = new SCExecutor(COLLECTION_HASHES.length);
		
		for (int colInd = 0; colInd < COLLECTION_HASHES.length; colInd++) {
			final int index = colInd;
			// Every job adds into this same instance.
			final DCollections collections = res;
			
			executor.submitAndAdd(new Runnable() {
				@Override
				public void run() {
					// The flag is read only when a job starts, so jobs already running finish
					// their queries even after another job fails.
					if (executor.FLAG_ERROR) return;
					
					String hash = COLLECTION_HASHES[index]._hash;
					DAPI.Type type = COLLECTION_TYPES[index];
					DEnum.Rarity rarity = COLLECTION_RARITIES[index];
					boolean checkAllChars = COLLECTION_CHECK_OTHER_CHARACTERS[index];
					
					if (checkAllChars) {
						// Character ids are stored as one ';'-separated string; for example,
						// "a;b;c" produces three vendor queries.
						String[] chars = SCPref.with(inContext).pref(DPAcc.CHAR_ID_ALL).getString("").split(";");
						JSONObject[] jsons = new JSONObject[chars.length];
						
						for (int x = 0; x < chars.length; x++) {
							jsons[x] = DQuery.jQueryVendor(inContext, hash, chars[x]);
							
							// The first failing character query sets the shared flag and drops all
							// responses this job has gathered.
							if (!DErrorCode.checkErrorCodeForSuccess(jsons[x], TAG, inContext)) {
								executor.FLAG_ERROR = true;
								return;
							}
						}
						
						collections.addCollection(type, rarity, jsons);
					}
					else {
						JSONObject jVendorQueryResult = DQuery.jQueryVendor(inContext, hash);
						
						if (!DErrorCode.checkErrorCodeForSuccess(jVendorQueryResult, TAG, inContext)) {
							executor.FLAG_ERROR = true;
							return;
						}
						
						collections.addCollection(type, rarity, jVendorQueryResult);
					}
					
					// The static public entry passes a null task, so progress is only published on
					// the dialog path.
					if (inTask != null) inTask.publishProgress(1);
				}
			});
		}
		
		// Blocks the background thread until every job has finished, so the error check below sees
		// all failures.
		executor.waitForAllToFinishThenShutDown();
		
		// One failed job is enough to discard every collection.
		if (executor.FLAG_ERROR) res = null;
		
		return res;
	}
	
	public static DCollections executeTask(Context inContext) {
		return executeTask(inContext, null);
	}
	
	@Override
	protected void onPreExecute() {
		SCPref.with(_context).pref(DPFlag.MAINTENANCE).putBoolean(false);
		
		SCDialogLoading dialog = getDialog();
		
		dialog.setMessage(R.string.task_message_collections);
		dialog.setDetail(R.string.task_message_collections);
		dialog.setIndeterminate(false);
		// The maximum equals the job count, so seven one-step updates fill the bar.
		dialog.setMax(COLLECTION_HASHES.length);
		dialog.setCancelable(false);
		dialog.setProgress(0);
		showDialog();
		
		_progress = 0;
	}
	
	@Override
	protected DCollections doInBackground(String... inParams) {
		return executeTask(_context, this);
	}
	
	@Override
	protected void onProgressUpdate(Integer... inProgress) {
		if (inProgress.length >= 1) {
			_progress += inProgress[0];
			SCDialogLoading dialog = getDialog();
			if (dialog != null && dialog.isShowing()) dialog.setProgress(_progress);
		}
	}
	
	@Override
	protected void onPostExecute(DCollections result) {
		// The NO_VENDOR flag is consumed here: empty collections replace the null result so the
		// chain continues, and the API is marked down. Every other outcome clears the API-down
		// flag.
		if (result == null && SCPref.with(_context).pref(DPFlag.NO_VENDOR).compareAndSet(true, false)) {
			result = new DCollections();
			Toast.makeText(_context, R.string.toast_no_collection_error, Toast.LENGTH_LONG).show();
			SCPref.with(_context).pref(DPVend.FLAG_API_DOWN).putBoolean(true);
		}
		else SCPref.with(_context).pref(DPVend.FLAG_API_DOWN).putBoolean(false);
		
		if (result == null) {
			dismissDialog();
			
			if (SCPref.with(_context).pref(DPFlag.NO_INTERNET).compareAndSet(true, false)) {
				Toast.makeText(_context, R.string.toast_internet_error_tryagain, Toast.LENGTH_LONG).show();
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
				// Unlike TaskCheckForUpdates, an unexplained failure only shows a toast and does
				// not log the user out.
				Toast.makeText(_context, R.string.toast_unknown_error_collections, Toast.LENGTH_LONG).show();
			}
		}
		else {
			// Success passes the collections and the vendor list from the previous task to the
			// filter-building task, using the same dialog.
			new TaskBuildFilters((ActivityVendor) getActivity(), getDialog(), result, _vendors).execute();
		}
	}
}

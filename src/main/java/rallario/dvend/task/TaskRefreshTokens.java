/*
 * Checks the stored access and refresh token expiry times on a background thread and, when needed,
 * renews the access token from the refresh token, all behind a non-cancelable loading dialog. The
 * Boolean result picks the next step. Null is a failure whose kind is read from flags in
 * preferences, and it can only come from the renewal call. False logs the user out. True starts
 * the follow-up task chosen at construction and hands it the same dialog.
 */
package rallario.dvend.task;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.cytelix.android.debug.SCLog;
import com.cytelix.android.dial.SCDialogLoading;
import com.cytelix.android.pref.SCPref;
import com.cytelix.android.task.SCDialogTask;

import rallario.dapi.glob.DPCode;
import rallario.dapi.glob.DPFlag;
import rallario.dvend.R;
import rallario.dvend.act.ActivitySplash;
import rallario.dvend.act.ActivityVendor;

public class TaskRefreshTokens extends SCDialogTask<Void, Void, Boolean> {

    /**
     * Values for _callNext; any value other than GET_CHARACTERS leads to the manifest download.
     */
    public static final int GET_CHARACTERS = 0;
    public static final int DOWNLOAD_MANIFEST = 1;

    private static final String NAME = "TaskRefreshTokens";
    private static final String TAG = "TaskReTokens";

    private final int _callNext;

    public TaskRefreshTokens(ActivityVendor inActivity, int inCallNext) {
        super(NAME, inActivity);
        _callNext = inCallNext;
    }

    /**
     * Returns false if either expiry is missing or the refresh token is about to expire, true if
     * the access token is still valid, and otherwise whatever the renewal call returns.
     */
    public static Boolean executeTask(Context inContext) {
        Boolean result = false;
        Long expireAccess = SCPref.with(inContext).pref(DPCode.ACCESS_EXPIRES).getLong();
        Long expireRefresh = SCPref.with(inContext).pref(DPCode.REFRESH_EXPIRES).getLong();
        if (!SCLog.e.ifNullLog(TAG, "TaskRefreshTokens.executeTask", "expireAccess", expireAccess, "expireRefresh", expireRefresh)
                && expireAccess != null && expireRefresh != null) {
            // Adds a ten-minute margin (600 * 1000 ms), so a token expiring within the next ten
            // minutes counts as already expired.
            long currentTime = System.currentTimeMillis() + 600 * 1000;

            Log.w("DEBUG", "expAcc: " + expireAccess.toString());
            Log.w("DEBUG", "  curr: " + Long.toString(currentTime));
            Log.w("DEBUG", "expRef: " + expireRefresh.toString());

            // Tested first so that a stale refresh token leads to logout even when the access
            // token is also stale.
            if (currentTime > expireRefresh) {
                result = false;
            } else if (currentTime > expireAccess) {
                result = DPCode.getAccessTokensFromRefreshToken(inContext);
            } else {
                result = true;
            }
        }
        return result;
    }

    @Override
    protected void onPreExecute() {
        // Cleared before the work starts so that a maintenance flag left by an earlier call is not
        // read in onPostExecute.
        SCPref.with(_context).pref(DPFlag.MAINTENANCE).putBoolean(false);
        SCDialogLoading dialog = getDialog();
        dialog.setMessage(R.string.task_refreshtokens_message);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        showDialog();
    }

    @Override
    protected Boolean doInBackground(Void... inputs) {
        return executeTask(_context);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (result == null) {
            dismissDialog();
            // Flags are tested in this order: no internet, timeout, maintenance, legacy.
            // compareAndSet clears the first two as it reads them, so each of those toasts appears
            // once per failure.
            if (SCPref.with(_context).pref(DPFlag.NO_INTERNET).compareAndSet(true, false))
                Toast.makeText(_context, R.string.toast_internet_error_tryagain, Toast.LENGTH_LONG).show();
            else if (SCPref.with(_context).pref(DPFlag.TIMEOUT).compareAndSet(true, false))
                Toast.makeText(_context, R.string.toast_timeout_tryagain, Toast.LENGTH_LONG).show();
            else if (SCPref.with(_context).pref(DPFlag.MAINTENANCE).getBoolean(false))
                ((ActivityVendor) getActivity()).updateMaint();
            else if (SCPref.with(_context).pref(DPFlag.LEGACY).getBoolean(false))
                ActivitySplash.logout(getActivity(), R.string.toast_legacy_error);
            else
                Toast.makeText(_context, R.string.toast_unknown_error_characters, Toast.LENGTH_LONG).show();
        } else if (!result) {
            dismissDialog();
            ActivitySplash.logout(getActivity(), "Your login session has expired, please log in again with Bungie");
        } else {
            // The dialog stays open here because it is passed on to the next task.
            if (_callNext == GET_CHARACTERS) {
                new TaskGetCharacters((ActivityVendor) getActivity(), getDialog()).execute();
            } else {
                new TaskDownloadManifest((ActivityVendor) getActivity(), getDialog()).execute();
            }
        }
    }
}

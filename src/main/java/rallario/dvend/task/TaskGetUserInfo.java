/*
 * Swaps a login authorization code for access tokens on the background thread while a
 * non-cancelable loading dialog is shown. A null message from doInBackground means success and
 * closes the login activity with RESULT_OK; any other message is passed to ActivitySplash.logout.
 */
package rallario.dvend.task;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.cytelix.android.dial.SCDialogLoading;
import com.cytelix.android.pref.SCPref;
import com.cytelix.android.task.SCDialogTask;

import rallario.dapi.glob.DPCode;
import rallario.dapi.glob.DPFlag;
import rallario.dvend.R;
import rallario.dvend.act.ActivityLogin;
import rallario.dvend.act.ActivitySplash;

public class TaskGetUserInfo extends SCDialogTask<String, Void, String>
{
    /* Constants */
    public static final String NAME = "TaskGetUserInfo";
    public static final String TAG = "TUserInfo";

    /**
     * Constructor
     *
     * @param inActivity The login activity the task runs in.
     */
    public TaskGetUserInfo(ActivityLogin inActivity) { super(NAME, inActivity); }

    @Override
    protected void onPreExecute()
    {
        SCPref.with(_context).pref(DPFlag.MAINTENANCE).putBoolean(false);

        SCDialogLoading dialog = getDialog();
        dialog.setMessage(R.string.task_message_login);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        showDialog();
    }
    @Override
    protected String doInBackground(String... inCode)
    {
        // The code must be passed as the first argument to execute; running the task with no
        // arguments throws here.
        String code = inCode[0];
        String message = null;

        // Comparing with Boolean.TRUE treats a null result the same as false, so both count as
        // failure.
        if(!Boolean.TRUE.equals(DPCode.getAccessTokensFromCode(code, _context)))
            message = "There was an error getting your tokens from your authorization code, please try again";
        else
        {
            Log.w("DEBUG", "ACCESS EXPIRES: " + SCPref.with(_context).pref(DPCode.ACCESS_EXPIRES).getLong());
            Log.w("DEBUG", "REFRESH EXPIRES: " + SCPref.with(_context).pref(DPCode.REFRESH_EXPIRES).getLong());
        }

        // Null is the success signal that onPostExecute checks.
        return message;
    }

    @Override
    protected void onPostExecute(String inMessage)
    {
        dismissDialog();

        if(inMessage != null)
            ActivitySplash.logout(getActivity(), inMessage);
        else
        {
            // The caller gets RESULT_OK with an empty Intent; the tokens themselves were already
            // stored by getAccessTokensFromCode.
            getActivity().setResult(Activity.RESULT_OK, new Intent());
            getActivity().finish();
        }
    }
}

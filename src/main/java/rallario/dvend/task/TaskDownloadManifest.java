package rallario.dvend.task;

import android.util.Log;
import android.widget.Toast;

import com.cytelix.android.dial.SCDialogLoading;
import com.cytelix.android.pref.SCPref;
import com.cytelix.android.task.SCDialogTask;

import rallario.dapi.glob.DPFlag;
import rallario.dapi.glob.DPMani;
import rallario.dapi.mani.DMani;
import rallario.dvend.R;
import rallario.dvend.act.ActivitySplash;
import rallario.dvend.act.ActivityVendor;
import rallario.dvend.act.ActivityWishlist;
import rallario.dvend.act.TPDialogTaskActivity;

/**
 * Downloads the manifest in the background behind a loading dialog, then starts the next task for
 * the activity it was launched from. A null result means failure, and the reason is read from
 * DPFlag prefs. TRUE means the manifest was updated. FALSE still starts the next task, just
 * without the version toast.
 */
public class TaskDownloadManifest extends SCDialogTask<String, Integer, Boolean>
{
    /* Constants */
    public static final String NAME = "TaskDownloadManifest";
    public static final String TAG = "TDLMani";

    /* Private Vars */
    private final String _sdCardDir;
    /**
     * Decides which class getActivity() is cast to in onPostExecute and which follow-up task runs.
     */
    private final CurrAct _currAct;

    /**
     * Constructor - Takes a dialog and a save directory
     *
     * @param inActivity Reference to the parent Activity. <b>Should never be null!</b>
     * @param inDialog   Reference to the alert dialog. Can be null to create one later.
     * @param inSDCardDir The SD Card Directory to save the Manifest to.
     * @param inCurrAct The current activity where the task is executing from.
     */
    private TaskDownloadManifest(TPDialogTaskActivity inActivity,
                                 SCDialogLoading inDialog,
                                 String inSDCardDir,
                                 CurrAct inCurrAct)
    {
        // The private constructors are reached only through public ones typed ActivityVendor or
        // ActivityWishlist. This keeps _currAct matched to the real activity class, which the
        // casts depend on.
        super(NAME, inActivity, inDialog);
        _sdCardDir = inSDCardDir;
        _currAct = inCurrAct;
    }

    /**
     * Constructor - Takes the SD Card Directory to save the Manifest to.
     *
     * @param inActivity Reference to the parent Activity. <b>Should never be null!</b>
     * @param inSDCardDir The SD Card Directory to save the Manifest to.
     * @param inCurrAct The current activity where the task is executing from.
     */
    private TaskDownloadManifest(TPDialogTaskActivity inActivity, String inSDCardDir, CurrAct inCurrAct)
    {
        super(NAME, inActivity);
        _sdCardDir = inSDCardDir;
        _currAct = inCurrAct;
    }

    /**
     * Constructor - Takes a dialog, can be null
     * @param inActivity Reference to the parent Activity. <b>Should never be null!</b>
     * @param inDialog Reference to the alert dialog. Can be null to create one later.
     * @param inSDCardDir The SD Card Directory to save the Manifest to.
     */
    public TaskDownloadManifest(ActivityVendor inActivity, SCDialogLoading inDialog, String inSDCardDir)
    {
        this(inActivity, inDialog, inSDCardDir, CurrAct.VENDOR);
    }
    /**
     * Constructor - Takes a dialog, can be null
     * @param inActivity Reference to the parent Activity. <b>Should never be null!</b>
     * @param inDialog Reference to the alert dialog. Can be null to create one later.
     * @param inSDCardDir The SD Card Directory to save the Manifest to.
     */
    public TaskDownloadManifest(ActivityWishlist inActivity, SCDialogLoading inDialog, String inSDCardDir)
    {
        this(inActivity, inDialog, inSDCardDir, CurrAct.WISHLIST);
    }

    /**
     * Constructor - Takes a dialog, will save to internal storage
     * @param inActivity Reference to the parent Activity. <b>Should never be null!</b>
     * @param inDialog Reference to the alert dialog. Can be null to create one later.
     */
    public TaskDownloadManifest(ActivityVendor inActivity, SCDialogLoading inDialog)
    {
        this(inActivity, inDialog, DMani.SAVETO_INTERNALMEMORY, CurrAct.VENDOR);
    }
    /**
     * Constructor - Takes a dialog, will save to internal storage
     * @param inActivity Reference to the parent Activity. <b>Should never be null!</b>
     * @param inDialog Reference to the alert dialog. Can be null to create one later.
     */
    public TaskDownloadManifest(ActivityWishlist inActivity, SCDialogLoading inDialog)
    {
        this(inActivity, inDialog, DMani.SAVETO_INTERNALMEMORY, CurrAct.WISHLIST);
    }

    /**
     * Constructor - Takes the SD Card Directory to save the Manifest to.
     * @param inActivity Reference to the parent Activity. <b>Should never be null!</b>
     * @param inSDCardDir The SD Card Directory to save the Manifest to.
     */
    public TaskDownloadManifest(ActivityVendor inActivity, String inSDCardDir)
    {
        this(inActivity, inSDCardDir, CurrAct.VENDOR);
    }
    /**
     * Constructor - Takes the SD Card Directory to save the Manifest to.
     * @param inActivity Reference to the parent Activity. <b>Should never be null!</b>
     * @param inSDCardDir The SD Card Directory to save the Manifest to.
     */
    public TaskDownloadManifest(ActivityWishlist inActivity, String inSDCardDir)
    {
        this(inActivity, inSDCardDir, CurrAct.WISHLIST);
    }

    /**
     * Constructor - Will save to internal storage
     * @param inActivity Reference to the parent Activity. <b>Should never be null!</b>
     */
    public TaskDownloadManifest(ActivityVendor inActivity)
    {
        this(inActivity, DMani.SAVETO_INTERNALMEMORY, CurrAct.VENDOR);
    }

    /**
     * Constructor - Will save to internal storage
     * @param inActivity Reference to the parent Activity. <b>Should never be null!</b>
     */
    public TaskDownloadManifest(ActivityWishlist inActivity)
    {
        this(inActivity, DMani.SAVETO_INTERNALMEMORY, CurrAct.WISHLIST);
    }

    @Override
    protected void onPreExecute()
    {
        // Clears a maintenance flag left over from an earlier run, so onPostExecute reports it
        // only when this run set it.
        SCPref.with(_context).pref(DPFlag.MAINTENANCE).putBoolean(false);

        // Used without a null check, so getDialog() must return a dialog here even when the
        // constructor got none.
        SCDialogLoading dialog = getDialog();
        dialog.setMessage(R.string.task_message_mani_check);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        showDialog();
    }
    @Override
    protected Boolean doInBackground(String... inStrings)
    {
        // Returns null on failure, with the cause left in DPFlag prefs for onPostExecute.
        return DMani.executeTask(_context, _sdCardDir, this);
    }
    @Override
    protected void onProgressUpdate(Integer... inMessageResID)
    {
        // Each progress value is treated as a string resource id. A missing or null first value is
        // only logged. The message changes only while the dialog is showing.
        if(inMessageResID.length >= 1 && inMessageResID[0] != null)
        {
            Log.i(TAG, "Progress: " + inMessageResID[0]);
            SCDialogLoading dialog = getDialog();
            if(dialog != null && dialog.isShowing())
                dialog.setMessage(inMessageResID[0].intValue());
        }
        else
            Log.e(TAG, "Message length less than 1 or message is null");
    }

    @Override
    protected void onPostExecute(Boolean inResult)
    {
        // Flags are checked in priority order: no internet, timeout, maintenance, legacy, then a
        // generic error. compareAndSet clears NO_INTERNET and TIMEOUT as they are read, so each is
        // reported once. MAINTENANCE and LEGACY are only read here.
        if(inResult == null)
        {
            dismissDialog();

            if(SCPref.with(_context).pref(DPFlag.NO_INTERNET).compareAndSet(true, false))
                Toast.makeText(_context, R.string.toast_internet_error_tryagain, Toast.LENGTH_LONG).show();
            else if(SCPref.with(_context).pref(DPFlag.TIMEOUT).compareAndSet(true, false))
                Toast.makeText(_context, R.string.toast_timeout_tryagain, Toast.LENGTH_LONG).show();
            else if(SCPref.with(_context).pref(DPFlag.MAINTENANCE).getBoolean(false))
            {
                // Only the vendor activity gets updateMaint(); the wishlist shows a toast instead.
                if (_currAct == CurrAct.VENDOR)
                    ((ActivityVendor) getActivity()).updateMaint();
                else
                    Toast.makeText(_context, R.string.toast_maintenance, Toast.LENGTH_LONG).show();
            }
            else if(SCPref.with(_context).pref(DPFlag.LEGACY).getBoolean(false))
                ActivitySplash.logout(getActivity(), R.string.toast_legacy_error);
            else
                Toast.makeText(_context, R.string.toast_unknown_error_manifest, Toast.LENGTH_LONG).show();

        }
        else
        {
            if(inResult)
            {
                // Shows "Version Missing" when no version pref is stored.
                String verNew = SCPref.with(_context).pref(DPMani.MANI_VERSION).getString("Version Missing");
                Toast.makeText(_context, "Manifest updated to version:\n" + verNew, Toast.LENGTH_LONG).show();
            }

            // On success the dialog is left open and handed to the next task, so one loading
            // dialog covers the whole chain.
            switch (_currAct)
            {
                case VENDOR:
                    new TaskCheckForUpdates((ActivityVendor) getActivity(), getDialog()).execute();
                    break;
                case WISHLIST:
                    new TaskGetWishes((ActivityWishlist) getActivity(), getDialog()).execute();
                    break;
                default:
                    break;
            }
        }
    }

    private enum CurrAct
    {
        VENDOR,
        WISHLIST
    }
}

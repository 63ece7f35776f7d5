/*
 * Builds the vendor screen's account list from two kinds of query: the current account's
 * memberships, then one account summary per membership, whose character entries become DChar
 * objects grouped into a DAcc per membership. executeTask does all of this on the background
 * thread, so any failed lookup or unparseable entry ends the whole run with null rather than
 * skipping that entry. After the list is built, the chosen account's identifiers are written to
 * preferences. On the UI thread, onPostExecute turns a null result into one message picked from
 * flags stored in preferences, shows a not-found toast for an empty result, and otherwise hands
 * the accounts to the activity and starts TaskDownloadManifest with the same dialog.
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

import rallario.dapi.glob.DPAcc;
import rallario.dapi.glob.DPFlag;
import rallario.dapi.img.DBitmap;
import rallario.dapi.query.DErrorCode;
import rallario.dapi.query.DQuery;
import rallario.dapi.user.DAcc;
import rallario.dapi.user.DAccs;
import rallario.dapi.user.DChar;
import rallario.dapi.user.DChars;
import rallario.dvend.R;
import rallario.dvend.act.ActivitySplash;
import rallario.dvend.act.ActivityVendor;

public class TaskGetCharacters extends SCDialogTask<String, String, DAccs>
{
    /*  Constants   */
    private static final String NAME                        = "TaskGetCharacters";
    private static final String TAG                         = "TGetChars";

    /**
     * Constructor
     *
     * @param inActivity The vendor activity the task runs in.
     * @param inDialog   Reference to the loading dialog.
     */
    public TaskGetCharacters(ActivityVendor inActivity, SCDialogLoading inDialog)
    {
        super(NAME, inActivity, inDialog);
    }

    /**
     * Returns null when the account query fails or the membership array is missing. It also
     * returns null when any membership or character entry cannot be read, even if earlier accounts
     * were built. It returns an empty DAccs when memberships parse but none yields characters, for
     * example when every membership is type 4.
     */
    public static DAccs executeTask(Context inContext)
    {
        DAccs accs = null;
        // The capacity of 2 is only a starting size; the list grows if there are more memberships.
        ArrayList<DAcc> res = new ArrayList<>(2);
        JSONObject jAccount = DQuery.jQueryCurrentAccount(inContext);
        // If this check fails, accs is still null and is what the method returns.
        if(DErrorCode.checkErrorCodeForSuccess(jAccount, TAG, inContext))
        {
            JSONArray jaMemberships = null;
            // A parse failure only logs the error and leaves jaMemberships null, so the null check
            // below decides what happens next.
            try { jaMemberships = jAccount.getJSONObject("Response").getJSONArray("destinyMemberships"); }
            catch (JSONException e) {Log.e(TAG, "JSON Error of some sort getting getting account info.", e); e.printStackTrace(); }
            if (!SCLog.e.ifNullLog(
                    TAG, "TaskGetCharacters.executeTask",
                    "jaMemberships", jaMemberships))
            {
                if (jaMemberships != null)
                {
                    for (int x = 0; x < jaMemberships.length(); x++)
                    {
                        ArrayList<DChar> chars = new ArrayList<>(3);
                        JSONObject jMembership = null;
                        try { jMembership = jaMemberships.getJSONObject(x); }
                        catch (JSONException e) {Log.e(TAG, "JSON Error of some sort getting getting account info.", e); e.printStackTrace(); }
                        // A single unreadable entry aborts the whole method, so accounts already
                        // collected in res are dropped.
                        if (SCLog.e.ifNullLog(
                                TAG, "TaskGetCharacters.executeTask",
                                "jMembership", jMembership))
                            return null;

                        // Both values are kept boxed so a missing field shows up as null in the
                        // check below; the type is later sent as a string, for example 2 becomes
                        // "2".
                        Integer uiMembershipType = SCJSON.getInt(jMembership, "membershipType", TAG);
                        String uiMembershipID = SCJSON.getString(jMembership, "membershipId", TAG);
                        if (SCLog.e.ifNullLog(
                                TAG, "TaskGetCharacters.executeTask",
                                "uiMembershipType", uiMembershipType,
                                "uiMembershipID", uiMembershipID))
                            return null;

                        // Memberships of type 4 are skipped
                        if(!uiMembershipType.equals(4))
                        {
                            // Runs one summary query per membership, so three usable memberships
                            // mean three extra requests.
                            JSONObject jAccountSummary = DQuery.jQueryAccountSummary(inContext, uiMembershipType.toString(), uiMembershipID);
                            if(DErrorCode.checkErrorCodeForSuccess(jAccountSummary, TAG, inContext))
                            {
                                if (!SCLog.e.ifNullLog(
                                        TAG, "TaskGetCharacters.executeTask",
                                        "jAccountSummary", jAccountSummary))
                                {
                                    if (jAccountSummary != null)
                                    {
                                        JSONArray jaChars = null;
                                        // Characters are read from Response.data.characters; a
                                        // missing level leaves jaChars null and the method returns
                                        // null.
                                        try { jaChars = jAccountSummary.getJSONObject("Response").getJSONObject("data").getJSONArray("characters"); }
                                        catch (JSONException e) {Log.e(TAG, "JSON Error of some sort getting getting account info.", e); e.printStackTrace(); }
                                        if (!SCLog.e.ifNullLog(
                                                TAG, "TaskGetCharacters.executeTask",
                                                "jaChars", jaChars))
                                        {
                                            if (jaChars != null)
                                            {
                                                // Each DChar gets this executor. The wait after the
                                                // loop keeps the account from being built until all
                                                // submitted work is done; a failed character shuts
                                                // it down too.
                                                DBitmap.Executor executor = new DBitmap.Executor();

                                                for (int y = 0; y < jaChars.length(); y++)
                                                {
                                                    JSONObject jChar, jCharBase, jCharLevelProg;
                                                    try
                                                    {
                                                        jChar = jaChars.getJSONObject(y);
                                                        jCharBase = jChar.getJSONObject("characterBase");
                                                        jCharLevelProg = jChar.getJSONObject("levelProgression");
                                                    }
                                                    catch (Exception e)
                                                    {
                                                        Log.e(TAG, "JSON Error of some sort getting single character.", e);
                                                        executor.waitForAllToFinishThenShutDown();
                                                        return null;
                                                    }
                                                    if (SCLog.e.ifNullLog(
                                                            TAG, "TaskGetCharacters.executeTask",
                                                            "jChar", jChar,
                                                            "jCharBase", jCharBase,
                                                            "jCharLevelProg", jCharLevelProg))
                                                    {
                                                        executor.waitForAllToFinishThenShutDown();
                                                        return null;
                                                    }

                                                    // All four fields must be present: any null one ends
                                                    // the method with null and drops every character
                                                    // already read.
                                                    String charID = SCJSON.getString(jCharBase, "characterId", TAG);
                                                    String icon = SCJSON.getString(jChar, "emblemPath", TAG);
                                                    Integer level = SCJSON.getInt(jCharLevelProg, "level", TAG);
                                                    Integer classType = SCJSON.getInt(jCharBase, "classType", TAG);
                                                    if (SCLog.e.ifNullLog(
                                                            TAG, "TaskGetCharacters.executeTask",
                                                            "charID", charID,
                                                            "icon", icon,
                                                            "level", level,
                                                            "classCode", classType))
                                                    {
                                                        Log.e(TAG, "JSON Error of some sort getting character info.");
                                                        executor.waitForAllToFinishThenShutDown();
                                                        return null;
                                                    }
                                                    chars.add(new DChar(executor, inContext, charID, icon, level, classType));
                                                }

                                                executor.waitForAllToFinishThenShutDown();

                                                // A membership that has no characters adds no DAcc,
                                                // so positions in res need not match positions in
                                                // jaMemberships.
                                                if (!chars.isEmpty())
                                                {
                                                    DChars dchars = new DChars(chars, 0);
                                                    res.add(new DAcc(dchars, uiMembershipType.toString(), uiMembershipID));
                                                }
                                            }
                                            else
                                                return null;
                                        }
                                        else
                                            return null;
                                    }
                                    else
                                        return null;
                                }
                                else
                                    return null;
                            }
                            else
                                return null;
                        }
                    }

                    if (!res.isEmpty())
                    {
                        // The saved account position is clamped: with a saved 2 but only one
                        // account in res, both the pref and accIndex are reset to 0, so res.get
                        // below stays in range.
                        int accIndex = SCPref.with(inContext).pref(DPAcc.ACC).getInt(0);
                        if (accIndex < 0 || accIndex >= res.size())
                        {
                            SCPref.with(inContext).pref(DPAcc.ACC).putInt(0);
                            accIndex = 0;
                        }
                        DAcc acc = res.get(accIndex);
                        // These four prefs are rewritten from the chosen account on every
                        // successful run, so they always match the account list just built.
                        SCPref.with(inContext).pref(DPAcc.CHAR_ID_ALL).putString(acc.mChars.getAllChars());
                        SCPref.with(inContext).pref(DPAcc.CHAR_ID).putString(acc.mChars.getCurrUser().getCharID());
                        SCPref.with(inContext).pref(DPAcc.MEM_TYPE).putString(acc.mType);
                        SCPref.with(inContext).pref(DPAcc.MEM_ID).putString(acc.mID);
                    }

                    // Built even when res is empty; onPostExecute tells that case apart from null
                    // through isEmpty.
                    accs = new DAccs(res);
                }
            }
        }
        return accs;
    }

    @Override
    protected void onPreExecute()
    {
        // Cleared before the run, so the MAINTENANCE check in onPostExecute is true only if the
        // flag is set again after this point.
        SCPref.with(_context).pref(DPFlag.MAINTENANCE).putBoolean(false);

        SCDialogLoading dialog = getDialog();
        dialog.setMessage(R.string.task_getchars_message);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        showDialog();
    }
    @Override
    protected DAccs doInBackground(String... inStrings)
    {
        // Runs the whole query chain on the background thread; the result goes to onPostExecute.
        return executeTask(_context);
    }
    @Override
    protected void onPostExecute(DAccs result)
    {
        // Only the first flag that matches produces a message. NO_INTERNET and TIMEOUT are reset
        // as they are reported through compareAndSet, while MAINTENANCE and LEGACY are only read.
        if(result == null)
        {
            dismissDialog();

            if(SCPref.with(_context).pref(DPFlag.NO_INTERNET).compareAndSet(true, false))
                Toast.makeText(_context, R.string.toast_internet_error_tryagain, Toast.LENGTH_LONG).show();
            else if(SCPref.with(_context).pref(DPFlag.TIMEOUT).compareAndSet(true, false))
                Toast.makeText(_context, R.string.toast_timeout_tryagain, Toast.LENGTH_LONG).show();
            else if(SCPref.with(_context).pref(DPFlag.MAINTENANCE).getBoolean(false))
                ((ActivityVendor) getActivity()).updateMaint();
            else if(SCPref.with(_context).pref(DPFlag.LEGACY).getBoolean(false))
                ActivitySplash.logout(getActivity(), R.string.toast_legacy_error);
            else
                Toast.makeText(_context, R.string.toast_unknown_error_characters, Toast.LENGTH_LONG).show();
        }
        else if(result.isEmpty())
        {
            // Failure and empty results dismiss the dialog here; a success leaves it showing for
            // the next task.
            dismissDialog();
            Toast.makeText(_context, R.string.toast_characters_not_found, Toast.LENGTH_LONG).show();
        }
        else
        {
            ((ActivityVendor) getActivity()).setAccs(result);
            ((ActivityVendor) getActivity()).updateLogo();

            // The manifest task gets the same dialog, so one loading dialog stays up while both
            // tasks run; it then starts TaskCheckForUpdates for the vendor screen.
            new TaskDownloadManifest((ActivityVendor) getActivity(), getDialog()).execute();
        }
    }
}

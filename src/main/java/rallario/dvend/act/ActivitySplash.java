package rallario.dvend.act;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.widget.Toast;

import com.cytelix.android.pref.SCPref;

import rallario.dapi.dapi.DFile;
import rallario.dapi.glob.DPAcc;
import rallario.dbill.glob.DPBill;
import rallario.dvend.R;
import rallario.dvend.alarm.AlarmReceiver;
import rallario.dvend.dapi.DToggles;
import rallario.dvend.glob.DGlobal;
import rallario.dvend.glob.DPSet;
import rallario.dvend.glob.DPVend;
import rallario.dvend.glob.DResponse;

//=============================================================================================
//=============================================================================================

/// Pseudo-Splash screen activity for non-modal login window, and random global startup
/// initializations.
public class ActivitySplash extends ActionBarActivity
{

    /**
     * Clears the session, stops the alarm, then restarts this activity so its onCreate routes
     * again; the calling activity is finished so back cannot return to it.
     */
    public static void logout(Activity inActivity, String inToastString)
    {
        // Clear local preferences
        DGlobal.resetPrefsOnLogout(inActivity);

        // Cancel reoccurring alarm thread
        AlarmReceiver.cancelAlarm(inActivity);

        // Toast the message if supplied
        if(inToastString != null)
        {
            Toast.makeText(inActivity, inToastString, Toast.LENGTH_LONG).show();
        }

        // Reboot the login activity
        Intent intent = new Intent(inActivity, ActivitySplash.class);
        inActivity.startActivity(intent);
        inActivity.finish();
    }
    public static void logout(Activity inActivity, int inToastStringResource)
    {
        // Simple pass-through
        logout(inActivity, inActivity.getResources().getString(inToastStringResource));
    }
    public static void logout(Activity inActivity)
    {
        // Simple pass-through
        logout(inActivity, (String) null);
    }

    //---------------------------------------------------------------------------------------------

    private void showLogin(Uri inURI)
    {
        Intent intent = new Intent(this, ActivityLogin.class);

        // Package the optional URI parameter, before sending off
        if(inURI != null)
            intent.putExtra("URI", inURI.toString());

        // The request code must match the one checked in onActivityResult, or the login result is
        // ignored.
        startActivityForResult(intent, DResponse.LOGIN);
    }

    //---------------------------------------------------------------------------------------------

    private void showVendors()
    {
        // Start the list activity, then finish ;
        Intent intent = new Intent(this, ActivityVendor.class);
        // If the vendor list is already in the task, activities above it are cleared and the
        // existing instance receives onNewIntent instead of being recreated.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        // Finishing removes the splash from the back stack.
        finish();
    }

    //---------------------------------------------------------------------------------------------
    // When the application version changes, the preferences file need to be looked at.

    private void checkVersionChange()
    {
        // Grab our package/version numbers from the APK file
        PackageInfo packageInfo;
        int versionCode;
        try
        {
            packageInfo = getPackageManager().getPackageInfo(this.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // On failure the stored version is left untouched, so no migration or "what's new"
            // flag runs this launch.
            Log.e("onPreVersion41Change()", "Error getting the package info", e);
            return;
        }

        // Grab our version stored in the preference
        int ourVersionCode = -1;
        try
        {
            // -1 means no version was ever stored, as on a fresh install.
            ourVersionCode = SCPref.with(this).pref(DPVend.APP_VERSION).getInt(-1);
        }
        catch (ClassCastException e)
        {
            // A stored value of another type is ignored, keeping the version unknown
        }

        // Check our version numbers
        SCPref.with(this).pref(DPVend.FLAG_DISPLAY_WHATSNEW).initBoolean(true);
        // A fresh install also enters here (-1 differs from any real code), clearing old
        // preferences and setting the "what's new" flag, but skipping the migrations below.
        if(ourVersionCode != versionCode)
        {
            // Remove any old preferences from previous versions
            DGlobal.clearOldPrefs(this);

            // Version differences require different functionality
            boolean doLogOut = false;
            // The thresholds are checked independently in ascending order, so an upgrade from 60
            // runs all four steps, from 84 only the filter rebuild and the log out, from 86 only
            // the log out.
            if(ourVersionCode > 0)
            {
                if(ourVersionCode  < 63)
                    onPreVersion63Change();
                if(ourVersionCode  < 80)
                    DToggles.fileDelete(this);
                if(ourVersionCode  < 85)
                    SCPref.with(this).pref(DPVend.FLAG_REBUILD_FILTERS).putBoolean(true);
                if(ourVersionCode  < 87)
                    doLogOut = true;
            }

            // Then finally update our new version into the preferences
            SCPref.with(this).pref(DPVend.APP_VERSION).putInt(versionCode);
            SCPref.with(this).pref(DPVend.FLAG_DISPLAY_WHATSNEW).putBoolean(true);

            // Log out only after update variable, so user is not logged into a bad update
            if(doLogOut)
                ActivitySplash.logout(this, "The most recently downloaded update required a one-time log out");
        }
    }

    private void onPreVersion63Change()
    {
        // All files are invalid
        DFile.clearEntireCache(this);
        for (String file : this.fileList())
        {
            // The last test has no dot, so any name ending in "data" is deleted.
            if (file.endsWith(".filter") || file.endsWith(".vendor") || file.endsWith("data"))
            {
                this.deleteFile(file);
            }
        }
    }

    //---------------------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Permit everything on the main thread for the client library
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        // Disables StrictMode checks on the main thread, including network access.
        StrictMode.setThreadPolicy(policy);

        // Initialize default preferences from XML (Only if undefined, see documentation)
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);

        // Reset the loading icon type to the default for users who have not donated
        if(DPBill.hasUserDonated(this) == false)
        {
            // Non-donors get the default icon written back on every launch, overriding any choice
            // stored earlier.
            SCPref.with(this).pref(DPSet.SETTING_LOADING_ICON).putString(this.getResources().getString(R.string.setting_loading_icon_default));
        }

        // Handle preferences loading on version change; a forced log out has already restarted
        // the splash, which routes on its own
        checkVersionChange();
        if(isFinishing())
            return;

        // Get the URI passed in, if any
        Intent intent = getIntent();
        // Null when the activity was started without data; it is only forwarded to login.
        Uri uri = intent.getData();

        // Draw login window if no session exists, leading to vendor list,
        // Otherwise straight to the vendor list
        if(SCPref.with(this).pref(DPAcc.MEM_ID).contains() == false)
            showLogin(uri);
        else
            showVendors();
    }

    //---------------------------------------------------------------------------------------------

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A successful login leads to the vendor list, otherwise the app closes
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code is ignored here.
        if(requestCode == DResponse.LOGIN)
        {
            if(resultCode == Activity.RESULT_OK)
            {
                showVendors();
            }
            else
            {
                // A cancelled or failed login ends the splash instead of leaving an empty screen.
                finish();
            }
        }
    }

    //---------------------------------------------------------------------------------------------

}

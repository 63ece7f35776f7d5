/*
 * Settings screen built on the donation-aware base fragment: overrideOnCreate loads the preference
 * XML, limits the loading-icon choice to users who have donated, and wires the clear-image-cache
 * entry to a confirmation dialog before the cache is cleared.
 */
package rallario.dvend.frag;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.widget.Toast;

import com.cytelix.android.dial.SCDialogs;

import rallario.dapi.img.DBitmap;
import rallario.dbill.frag.DonateSettingsFragment;
import rallario.dbill.glob.DPBill;
import rallario.dvend.R;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class FragmentSettings extends DonateSettingsFragment
{
    @SuppressWarnings("deprecation")
    @Override
    public void overrideOnCreate(Bundle savedInstanceState)
    {
        // The preferences must be loaded first, since the findPreference lookups below would
        // otherwise return null.
        addPreferencesFromResource(R.xml.preferences);

        boolean userHasDonated = DPBill.hasUserDonated(getActivity());

        Resources res = getResources();

        ListPreference prefLoadingIcon =
                (ListPreference) getPreferenceScreen().findPreference(res.getString(R.string.setting_loading_icon));
        // For non-donors the choice is disabled, and its stored value is reset to the default
        // every time this screen is built, with a summary asking for a donation.
        prefLoadingIcon.setEnabled(userHasDonated);
        if(!userHasDonated)
        {
            prefLoadingIcon.setValue(res.getString(R.string.setting_loading_icon_default));
            prefLoadingIcon.setSummary(res.getString(R.string.setting_loading_icon_summary_donate));
        }

        Preference clearImageCachePref =
                getPreferenceScreen().findPreference(res.getString(R.string.setting_clearimagecache));
        clearImageCachePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference inPreference)
            {
                // The cache is cleared and the toast shown only from the dialog's confirm button;
                // returning true marks the click as handled.
                SCDialogs.Confirm.build(
                        getActivity(),
                        R.string.clearcache_title,
                        R.string.clearcache_message,
                        R.mipmap.ic_launcher,
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface inDialog, int inID)
                            {
                                DBitmap.clearBitmapCache(getActivity());
                                Toast.makeText(getActivity(), R.string.clearcache_success, Toast.LENGTH_LONG).show();
                            }
                        }).create().show();
                return true;
            }
        });
    }
}

/*
 * Lets a subclass build its preference screen in overrideOnCreate, then appends a donate category
 * holding one entry that opens the host activity's donate dialog.
 */
package rallario.dbill.frag;

import android.annotation.TargetApi;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import rallario.dbill.R;
import rallario.dbill.act.DonateSettingsActivity;

/**
 * Preference fragment that appends a donate category to the screen
 * set up by the subclass in {@link #overrideOnCreate(Bundle)}.
 */
@TargetApi(11)
public abstract class DonateSettingsFragment extends PreferenceFragment
{
    public abstract void overrideOnCreate(Bundle savedInstanceState);

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Runs before getPreferenceScreen, so the subclass must set a screen here; without one,
        // the addPreference call below has no screen.
        overrideOnCreate(savedInstanceState);

        Resources res = getResources();

        PreferenceScreen screen = this.getPreferenceScreen();

        PreferenceCategory donate = new PreferenceCategory(getActivity());
        donate.setTitle(res.getString(R.string.cat_donate_title));
        // The category joins the screen before its child is added, since a preference group needs
        // a preference manager before it can take children.
        screen.addPreference(donate);

        Preference set_donate = new Preference(getActivity());
        set_donate.setTitle(res.getString(R.string.setting_donate_title));
        set_donate.setSummary(res.getString(R.string.setting_donate_summary));
        set_donate.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            // The host activity must be a DonateSettingsActivity or the cast fails; returning true
            // marks the click as handled.
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                ((DonateSettingsActivity) getActivity()).showDonateDialog();
                return true;
            }
        });
        donate.addPreference(set_donate);
        
        setPreferenceScreen(screen);
    }
}

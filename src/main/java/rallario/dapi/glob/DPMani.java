/*
 * Maps the manifest version and file name to preference keys drawn from string resources.
 */
package rallario.dapi.glob;

import android.content.Context;

import com.cytelix.android.pref.SCPref;

import rallario.dapi.R;

public enum DPMani
implements SCPref.SCPreference
    {
    /**
     * Both constants are marked false, so resetLogout leaves the stored manifest details in place
     * across logout.
     */
    MANI_VERSION(R.string.mani_version, false),
    MANI_FILENAME(R.string.mani_filename, false);

    public final int _keyRes;
    public final boolean _resetOnLogout;

    DPMani(final int inKeyRes, final boolean inResetOnLogout)
        {
        _keyRes = inKeyRes;
        _resetOnLogout = inResetOnLogout;
        }

    @Override
    public String getKey(final Context inContext)
        {
        // As in the other preference enums, the key is looked up from resources on each call.
        return inContext.getResources().getString(_keyRes);
        }

    public static void resetLogout(final Context inContext)
        {
        for (DPMani pref : DPMani.values())
            if(pref._resetOnLogout)
                SCPref.with(inContext).pref(pref).reset();
        }
    }

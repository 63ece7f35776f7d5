/*
 * Maps each status flag to a preference key from a string resource; all six are marked for reset,
 * so resetLogout clears every one on logout.
 */
package rallario.dapi.glob;

import android.content.Context;

import com.cytelix.android.pref.SCPref;

import rallario.dapi.R;

public enum DPFlag
implements SCPref.SCPreference
    {
    NO_INTERNET(R.string.flag_nointernet, true),
    MAINTENANCE(R.string.flag_maintenance, true),
    LEGACY(R.string.flag_legacy, true),
    TIMEOUT(R.string.flag_timeout, true),
    NO_VENDOR(R.string.flag_novendor, true),
    FLAG_REDOWNLOAD_MANIFEST(R.string.flag_redownloadmanifest, true);

    public final int _keyRes;
    public final boolean _resetOnLogout;

    DPFlag(final int inKeyRes, final boolean inResetOnLogout)
        {
        _keyRes = inKeyRes;
        _resetOnLogout = inResetOnLogout;
        }

    @Override
    public String getKey(final Context inContext)
        {
        return inContext.getResources().getString(_keyRes);
        }

    public static void resetLogout(final Context inContext)
        {
        // Walks every constant in declaration order and resets only those whose flag is true.
        for (final DPFlag pref : DPFlag.values())
            if(pref._resetOnLogout)
                SCPref.with(inContext).pref(pref).reset();
        }
    }

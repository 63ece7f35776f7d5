/*
 * Maps each stored account value to a preference key read from a string resource, and clears those
 * values on logout. Each constant pairs its key resource with a reset flag; resetLogout walks
 * every constant and resets the flagged ones, which here is all five.
 */
package rallario.dapi.glob;

import android.content.Context;

import com.cytelix.android.pref.SCPref;

import rallario.dapi.R;

public enum DPAcc
implements SCPref.SCPreference
    {
    MEM_TYPE(R.string.user_memtype, true),
    MEM_ID(R.string.user_memid, true),
    CHAR_ID(R.string.user_charid, true),
    CHAR_ID_ALL(R.string.user_charid_all, true),
    ACC(R.string.user_acc, true);

    public final int _keyRes;
    public final boolean _resetOnLogout;

    //  ____                 _                  _
    // / ___|___  _ __  ___| |_ _ __ _   _  ___| |_ ___  _ __
    //| |   / _ \| '_ \/ __| __| '__| | | |/ __| __/ _ \| '__|
    //| |__| (_) | | | \__ \ |_| |  | |_| | (__| || (_) | |
    // \____\___/|_| |_|___/\__|_|   \__,_|\___|\__\___/|_|
    //
    DPAcc(final int inKeyRes, final boolean inResetOnLogout)
        {
        _keyRes = inKeyRes;
        _resetOnLogout = inResetOnLogout;
        }
    //   ___                              _
    //  / _ \__   _____ _ __ _ __ _   _  __| | ___  ___
    // | | | \ \ / / _ \ '__| '__| | | |/ _` |/ _ \/ __|
    // | |_| |\ V /  __/ |  | |  | |_| | (_| |  __/\__ \
    //  \___/  \_/ \___|_|  |_|   \__,_|\__,_|\___||___/
    //
    @Override
    public String getKey(final Context inContext)
        {
        // The key is resolved from resources on each call, so a Context is needed rather than a
        // cached string.
        return inContext.getResources().getString(_keyRes);
        }

    public static void resetLogout(final Context inContext)
        {
        for(final DPAcc pref : DPAcc.values())
            {
            // A constant flagged false would keep its stored value across logout.
            if(pref._resetOnLogout)
                SCPref.with(inContext).pref(pref).reset();
            }
        }

    }

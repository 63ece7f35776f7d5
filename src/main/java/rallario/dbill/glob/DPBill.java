/*
 * Defines the preference keys for five donation tiers and answers whether any tier is recorded as
 * bought. Each key is resolved from a string resource rather than written in code.
 */
package rallario.dbill.glob;

import android.content.Context;

import com.cytelix.android.pref.SCPref;

import rallario.dbill.R;

/**
 * One preference per donation tier, written by DBill's billing listeners.
 */
public enum DPBill
implements SCPref.SCPreference
    {
    PURCHASED_SMALL(R.string.purchased_small),
    PURCHASED_MEDSMALL(R.string.purchased_medsmall),
    PURCHASED_MED(R.string.purchased_med),
    PURCHASED_MEDLARGE(R.string.purchased_medlarge),
    PURCHASED_LARGE(R.string.purchased_large);

    public final int _keyRes;

    DPBill(final int inKeyRes)
        {
        _keyRes = inKeyRes;
        }

    @Override
    public String getKey(final Context inContext)
        {
        // A Context is needed because the key text is read from resources. Changing one of these
        // string resources changes which stored value that tier reads.
        return inContext.getResources().getString(_keyRes);
        }

    /**
     * True when any tier is stored as purchased.
     */
    public static boolean hasUserDonated(final Context inContext)
        {
        for(final DPBill pref : DPBill.values())
            {
            // A tier that was never written counts as not bought, through the false default. The
            // loop returns at the first true.
            if(SCPref.with(inContext).pref(pref).getBoolean(false))
                return true;
            }
        return false;
        }
    }

package rallario.dvend.glob;

import android.content.Context;

import com.cytelix.android.pref.SCPref;

import java.util.HashSet;

import rallario.dapi.glob.DPAcc;
import rallario.dapi.glob.DPCode;
import rallario.dapi.glob.DPFlag;
import rallario.dapi.glob.DPMani;

/**
 * Holds only static constants and helpers; it is abstract, so it cannot be instantiated.
 */
public abstract class DGlobal {
	/** Encoded key used for billing */
	public static final String BILLING_KEY = "WzU8p]ZauD9UTWP.qpbnrz-8PKB6a]ZYP0nX,;+UQMZ3mXAWR6W?NXCCz;L92r19S7sr+Rm5W1XNcaqTn.r:B2TQSCBX1A,WY?=:<^l.ucdT`_ddVbdTmdX\\\\cb>ZbdT`d23\\W-sp4<>z7b==Vp@9lZA4A/r[4QL@6d\\+8ToMCsq,99aW@?OQ`LNX\\\\c\\;dWc>:4+>>M>+58WpXDa0\\6L]ln[pnBDzb@6r7Ql?lCzv^\\WPd.\\adTdcOcMm71_`WXOBS:65SY6CR]6AD1p.v;r@=SNb+dVXnnQXnp;20O/BXCyO]W_Uk+CN4P6`6c;nQR@l@;s^K@pyV6kL3^A_rW4NLpOB?\\WRQ;0;J40BoO;+L3<[,1TyXMAto[Q1@4QUS@AV8WUk2c";

    /** Flag for enabling or disabling debug logging messages in certain classes */
    public static final boolean DEBUG = false;
    
	/** Name for the folder in SD */
	public static final String SD_DIR = "TowerPlus";
	
	/**
	 * Resets certain global preferences on logout so that they don't show when a different user has logged in
	 * @param inContext The context to use when retrieving the preferences
	 */
	public static void resetPrefsOnLogout (Context inContext) {
        // Each enum resets only the entries built with the logout flag set to true. Entries with
        // false keep their values across a user change.
        DPCode.resetLogout(inContext);
        DPAcc.resetLogout(inContext);
        DPFlag.resetLogout(inContext);
        DPMani.resetLogout(inContext);
        DPSet.resetLogout(inContext);
        DPVend.resetLogout(inContext);
	}
	
	/**
	 * Clears old preferences that take up space on the user's device
	 * @param inContext The application context to use when clearing the preferences
	 */
	public static void clearOldPrefs (Context inContext) {
		// Only keys listed in these enums survive. A new preference enum must be added to this
		// list, or its stored values are erased on every call.
		SCPref.SCPrefContext pref = SCPref.with(inContext);
		// Keys of all current preferences
		HashSet<String> iKeyList = pref.accumulateKeys(pref.getKeys(DPCode.values()), pref.getKeys(DPAcc.values()), pref.getKeys(DPFlag.values()),
		                                               pref.getKeys(DPMani.values()), pref.getKeys(DPSet.values()), pref.getKeys(DPVend.values()),
		                                               pref.getKeys(DPFile.values()));
		
		// Clear everything except current keys
		pref.clearExcept(iKeyList, true);
	}
	
	/** The shared key for vendor UI pref item detail */
	public static final String KEY_ITEM_DETAIL = "Item.Detail.Key";
	/** The shared key for vendor UI pref item detail index' */
	public static final String KEY_ITEM_INDEX = "Item.Detail.Index.Key";
	/** The shared key for vendor detail */
	public static final String KEY_VENDOR_DETAIL = "Vendor.Detail.Key";
	/** The shared key for is bounty */
	public static final String KEY_IS_BOUNTY = "Is.Bounty.Key";
	/** The shared key for if the filters need to be updated */
	public static final String KEY_UPDATED = "Updated.Key";
	/** The shared key for the saved filters */
	public static final String KEY_FILTERS = "Filters.Key";
	/** The shared key for a indiviual filter */
	public static final String KEY_FILTER = "Filter.Key";
	/** The shared key for the saved toggles */
	public static final String KEY_TOGGLES = "Toggles.Key";
	/** The shared key for the saved category index */
	public static final String KEY_CAT_INDEX = "Category.Index.Key";
	/** The shared key for if the talents have been saved */
	public static final String KEY_TALENT_HASH = "Talent.Hash.Key";
}

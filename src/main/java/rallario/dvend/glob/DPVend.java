package rallario.dvend.glob;

import android.content.Context;

import com.cytelix.android.pref.SCPref;

import rallario.dvend.R;

/** Enum of vendor preferences */
public enum DPVend implements SCPref.SCPreference {
	/** STRING - The last time that the Vendor API was updated */
	UPDATE_TIME (R.string.info_updatetime, true),
	/** INT - Flag indiciating that the API is down */
	FLAG_API_DOWN (R.string.flag_apidown, true),
	/** INT - Flag indiciating that the app changes were seen */
	FLAG_DISPLAY_WHATSNEW (R.string.flag_displaywhatsnew, false),
	/** INT - Flag indiciating that the app changes require filters to be rebuilt */
	FLAG_REBUILD_FILTERS (R.string.flag_rebuildfilters, false),
	/** INT - The version of the app last seen */
	APP_VERSION (R.string.info_appversion, false),
	;

	public final int _keyRes;
	@Override
	public String getKey (Context inContext) { return inContext.getResources().getString(_keyRes); }
	
	/**
	 * Only UPDATE_TIME and FLAG_API_DOWN pass true. Logout clears them, while the what's-new,
	 * rebuild-filters and app-version values stay.
	 */
	public final boolean _resetOnLogout;
	
	private DPVend (int inKeyRes, boolean inResetOnLogout) {
		_keyRes = inKeyRes;
		_resetOnLogout = inResetOnLogout;
	}

	/** Reset certain preferences on logout of a bungie account */
	public static void resetLogout (Context inContext) {
		// A fresh SCPref handle is obtained for each entry that is reset.
		for (DPVend inPref : values()) {
			if (inPref._resetOnLogout) SCPref.with(inContext).pref(inPref).reset();
		}
	}
}

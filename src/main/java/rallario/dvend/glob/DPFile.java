package rallario.dvend.glob;

import android.content.Context;

import com.cytelix.android.pref.SCPref;

import rallario.dvend.R;

/** Enum of unique file preferences */
public enum DPFile implements SCPref.SCPreference {
	/** STRING - The unique file id that allows files to uniquely considered (logout) */
	UNIQUE_FILE_ID (R.string.unique_file_name, false),
	;

	/**
	 * The key string is read from resources on each getKey call. Renaming the string resource
	 * moves the preference to a new key and orphans the old value.
	 */
	public final int _keyRes;
	@Override
	public String getKey (Context inContext) { return inContext.getResources().getString(_keyRes); }
	
	public final boolean _resetOnLogout;
	
	private DPFile (int inKeyRes, boolean inResetOnLogout) {
		_keyRes = inKeyRes;
		_resetOnLogout = inResetOnLogout;
	}

	/** Reset certain preferences on logout of a bungie account */
	public static void resetLogout (Context inContext) {
		for (DPFile inPref : values()) {
			// UNIQUE_FILE_ID passes false, so this loop resets nothing until an entry with true is
			// added.
			if (inPref._resetOnLogout) SCPref.with(inContext).pref(inPref).reset();
		}
	}
}

package rallario.dvend.glob;

import android.content.Context;

import com.cytelix.android.pref.SCPref;

import rallario.dvend.R;

/** Enum of certain default settings */
public enum DPSet implements SCPref.SCPreference {
	/** BOOL - Flag for whether or not to show costs in items as colors or just as text */
	SETTING_COSTS_DISPLAY (R.string.setting_costs_display, false),
	/** BOOL - Flag for whether or not the coloring highlights red below a max */
	SETTING_COSTS_RED (R.string.setting_costs_red, false),
	/** STRING - The setting for the value to display when calculating percentages */
	SETTING_CUSTOM_DISPLAYPERCENT (R.string.setting_custom_displaypercent, false),
	/** STRING - The setting for the name of the user's custom emblem */
	SETTING_CUSTOM_EMBLEM (R.string.setting_custom_emblem, false),
	/** STRING - The setting for the icon to show during loading */
	SETTING_LOADING_ICON (R.string.setting_loading_icon, false),
	/** BOOL - Flag for whether or not notifications are enabled */
	SETTING_NOTIF_ENABLED (R.string.setting_notif_enabled, false),
	/** BOOL - Flag for whether or not notifications vibrate */
	SETTING_NOTIF_VIBRATE (R.string.setting_notif_vibrate, false),
	/** BOOL - Flag for whether or not notifications make a sound */
	SETTING_NOTIF_SOUND (R.string.setting_notif_sound, false),
	/** BOOL - Flag for whether or not error notifications are enabled */
	SETTING_NOTIF_ERROR_ENABLED (R.string.setting_notif_error_enabled, false),
	/**
	 * New settings go above this semicolon. Each must name its key resource and say whether logout
	 * clears it.
	 */
	;

	public final int _keyRes;
	@Override
	public String getKey (Context inContext) { return inContext.getResources().getString(_keyRes); }
	
	/**
	 * Every setting passes false, so settings persist across logout. Pass true for a setting that
	 * must not carry over to another user.
	 */
	public final boolean _resetOnLogout;
	
	private DPSet (int inKeyRes, boolean inResetOnLogout) {
		_keyRes = inKeyRes;
		_resetOnLogout = inResetOnLogout;
	}

	/** Reset certain preferences on logout of a bungie account */
	public static void resetLogout (Context inContext) {
		// The loop body runs only for entries flagged true. With none flagged, logout leaves all
		// settings untouched.
		for (DPSet inPref : values()) {
			if (inPref._resetOnLogout) SCPref.with(inContext).pref(inPref).reset();
		}
	}
}

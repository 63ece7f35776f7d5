/*
 * Reads typed values from an org.json JSONObject without letting JSONException escape. Each value
 * type funnels into one ...Def method. That method tries the JSONObject getter and, if it throws,
 * returns the caller's default instead. It logs the exception message at info level only when a
 * tag is given. The shorter overloads pass a null tag or a null default, so a missing or
 * unconvertible key yields null, and the ...As... methods convert that result between text and
 * numbers.
 */
package com.cytelix.android.query;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/** Simple class for getting data from JSONObjects. */
public abstract class SCJSON {
	public static String getStringDef(JSONObject j, String s, String dft,
			String errortag) {
		try {
			// The parameter doubles as the result: it is overwritten only when the lookup
			// succeeds, so a failed lookup returns the caller's default unchanged.
			dft = j.getString(s);
		} catch (JSONException e) {
			// A null tag keeps failures silent.
			if (errortag != null)
				Log.i(errortag, e.getMessage());
		}

		return dft;
	}

	public static String getStringDef(JSONObject j, String s, String dft) {
		return getStringDef(j, s, dft, null);
	}

	public static String getString(JSONObject j, String s, String errortag) {
		return getStringDef(j, s, null, errortag);
	}

	public static String getString(JSONObject j, String s) {
		return getStringDef(j, s, null, null);
	}

	public static Integer getStringAsInt(JSONObject j, String s, String errortag) {
		String m = getString(j, s, errortag);
		// Only an absent value gives null; a present but non-numeric string such as "abc" makes
		// parseInt throw NumberFormatException, which is not caught here.
		return m == null ? null : Integer.parseInt(m);
	}

	public static Integer getStringAsInt(JSONObject j, String s) {
		return getStringAsInt(j, s, null);
	}

	public static Long getStringAsLong(JSONObject j, String s, String errortag) {
		String m = getString(j, s, errortag);
		return m == null ? null : Long.parseLong(m);
	}

	public static Long getStringAsLong(JSONObject j, String s) {
		return getStringAsLong(j, s, null);
	}

	public static Integer getIntDef(JSONObject j, String s, Integer dft,
			String errortag) {
		try {
			dft = j.getInt(s);
		} catch (JSONException e) {
			if (errortag != null)
				Log.i(errortag, e.getMessage());
		}

		return dft;
	}

	public static Integer getIntDef(JSONObject j, String s, Integer dft) {
		return getIntDef(j, s, dft, null);
	}

	public static Integer getInt(JSONObject j, String s, String errortag) {
		return getIntDef(j, s, null, errortag);
	}

	public static Integer getInt(JSONObject j, String s) {
		return getIntDef(j, s, null, null);
	}

	public static String getIntAsString(JSONObject j, String s, String errortag) {
		Integer m = getInt(j, s, errortag);
		// For example, a stored 42 becomes "42", while an absent key stays null rather than the
		// text "null".
		return m == null ? null : m.toString();
	}

	public static String getIntAsString(JSONObject j, String s) {
		return getIntAsString(j, s, null);
	}

	public static Long getLongDef(JSONObject j, String s, Long dft,
			String errortag) {
		try {
			dft = j.getLong(s);
		} catch (JSONException e) {
			if (errortag != null)
				Log.i(errortag, e.getMessage());
		}

		return dft;
	}

	public static Long getLongDef(JSONObject j, String s, Long dft) {
		return getLongDef(j, s, dft, null);
	}

	public static Long getLong(JSONObject j, String s, String errortag) {
		return getLongDef(j, s, null, errortag);
	}

	public static Long getLong(JSONObject j, String s) {
		return getLongDef(j, s, null, null);
	}

	public static String getLongAsString(JSONObject j, String s, String errortag) {
		Long m = getLong(j, s, errortag);
		return m == null ? null : m.toString();
	}

	public static String getLongAsString(JSONObject j, String s) {
		return getLongAsString(j, s, null);
	}
}

package com.cytelix.android.tools;

public abstract class SCTools {
	/**
	 * Checks whether lhs equals any of the given values.
	 *
	 * @param lhs The value to compare.
	 * @param rhs The values to compare against.
	 * @return true if lhs equals any of rhs.
	 */
	public static <Type> boolean equalsAny(Type lhs, Type... rhs) {
		// Empty rhs gives false. A null lhs throws NullPointerException once rhs has an element.
		boolean found = false;
		for (Type r : rhs)
			if (lhs.equals(r)) {
				found = true;
				break;
			}
		return found;
	}

	public static boolean startsWithAny(String lhs, String... rhs) {
		// Same rules as equalsAny: a null lhs throws with any prefix given.
		boolean found = false;
		for (String r : rhs)
			if (lhs.startsWith(r)) {
				found = true;
				break;
			}
		return found;
	}

}

/*
 * Defines two constant tables. VHash pairs each vendor hash, held as a decimal string, with a flag
 * saying whether vendors with that hash are blacklisted. Lookups scan every constant and log a
 * warning for hashes they don't know. Rarity pairs a display name with an icon and two color
 * resource ids, and finds constants by that name.
 */
package rallario.dvend.dapi;

import android.util.Log;

import java.io.Serializable;

import rallario.dvend.R;
import rallario.dvend.item.DVendor;

public abstract class DEnum
{
	/**
	 * Named flags so each VHash row reads as blacklisted or not, rather than as a bare true or
	 * false.
	 */
	private static final boolean IS_BLACK = true;
	private static final boolean NOT_BLACK = false;

	/**
	 * Hashes are matched as exact strings, so a value that differs only in formatting, such as one
	 * with a leading zero, won't match its constant.
	 */
	public enum VHash
	{
		// Blacksmiths
		GUNSMITH					("570929315", NOT_BLACK),
		SHIPWRIGHT					("459708109", NOT_BLACK),
		OUTFITTER					("134701236", NOT_BLACK),
		SPEAKER						("2680694281", NOT_BLACK),

		// Location Vendors
		VAN_TITAN					("1990950", NOT_BLACK),
		VAN_HUNTER					("3003633346", NOT_BLACK),
		VAN_WARLOCK					("1575820975", NOT_BLACK),
		CRUC_QUARTER				("3658200622", NOT_BLACK),
		CRYPT_TOWER					("4269570979", NOT_BLACK),
		HOUSE_JUDGEMENT				("1998812735", NOT_BLACK),
		VAN_SCOUT					("2190824860", NOT_BLACK),
		IRON_LORD					("2648860054", NOT_BLACK),
		CRYPT_REEF					("1303406887", NOT_BLACK),
		CRYPT_TEMPLE				("2190824863", NOT_BLACK),
		DISCIPLE_OSIRIS				("1889676839", NOT_BLACK),
		AGENT_OF_THE_NINE			("2796397637", NOT_BLACK),
		BOUNTY_TRACKER				("1527174714", NOT_BLACK),
		QUEENS_WRATH				("1410745145", NOT_BLACK),
		IRON_BANNER_TEMPLE			("2610555297", NOT_BLACK),
		CRUC_HANDLER				("3746647075", NOT_BLACK),
		VAN_QUARTER					("2668878854", NOT_BLACK),

		FAC_DO						("3611686524", NOT_BLACK),
		FAC_FWC						("1821699360", NOT_BLACK),
		FAC_NM						("1808244981", NOT_BLACK),

		ERIS_MORN                   ("174528503", NOT_BLACK),
		EVERVERSE                   ("3917130357", NOT_BLACK),

		// Blacklist
		IRON_BANNER_TOWER			("242140165", IS_BLACK),
		POST_TOWER					("2021251983", IS_BLACK),
		POST_REEF					("2762206170", IS_BLACK),
		VAULT						("892630493", IS_BLACK),

		// Collections vendors
		COL_SHADER					("2420628997", IS_BLACK),
		COL_SHIP					("2244880194", IS_BLACK),
		COL_VEHICLE					("44395194", IS_BLACK),
		COL_EMBLEM					("3301500998", IS_BLACK),
		COL_EMOTE					("614738178", IS_BLACK),
		COL_EXOTIC_WEAPONS			("1460182514", IS_BLACK),
		COL_EXOTIC_ARMOR			("3902439767", IS_BLACK);


		public final String _hash;
		public final boolean _isBlacklisted;

		VHash(final String inHash, final boolean inIsBlacklisted)
		{
			_hash = inHash;
			_isBlacklisted = inIsBlacklisted;
		}

		/**
		 * Linear scan in declaration order that returns the first exact string match. An unknown
		 * hash, or null, logs a warning and returns null.
		 */
		public static VHash findByHash(final String inHash)
		{
			for (VHash vr : values())
			{
				if (vr._hash.equals(inHash))
				{
					return vr;
				}
			}

			Log.w("findByHash()", "Unknown vendor hash is: " + inHash);

			return null;
		}

		/**
		 * Unknown hashes count as not blacklisted. For example, "123" matches no constant, so vr
		 * is null and the result is false. Only a known hash whose constant was built with
		 * IS_BLACK gives true.
		 */
		public static boolean isBlacklisted(final String inHash)
		{
			VHash vr = findByHash(inHash);
			return (vr != null) && (vr._isBlacklisted);
		}

		/**
		 * Delegates on the vendor's hash, so inVendor must not be null.
		 */
		public static boolean isBlacklisted(final DVendor inVendor)
		{
			return isBlacklisted(inVendor.getHash());
		}
	} // End of VHash

	/**
	 * BASIC and COMMON share the same icon and colors and differ only in their names. Enum
	 * comparison follows declaration order, from BASIC lowest to EXOTIC highest.
	 */
	public enum Rarity implements Serializable, Comparable<Rarity>
	{
		BASIC		("Basic",     R.drawable.ic_rarity_c, R.color.rarity_common,     R.color.rarity_bright_common),
		COMMON		("Common",    R.drawable.ic_rarity_c, R.color.rarity_common,     R.color.rarity_bright_common),
		UNCOMMON	("Uncommon",  R.drawable.ic_rarity_u, R.color.rarity_uncommon,   R.color.rarity_bright_uncommon),
		RARE		("Rare",      R.drawable.ic_rarity_r, R.color.rarity_rare,       R.color.rarity_bright_rare),
		LEGENDARY	("Legendary", R.drawable.ic_rarity_l, R.color.rarity_legendary,  R.color.rarity_bright_legendary),
		EXOTIC		("Exotic",    R.drawable.ic_rarity_e, R.color.rarity_exotic,     R.color.rarity_bright_exotic);

		/**
		 * _name is the text matched by isRarity and findByName and returned by toString. The other
		 * three fields are Android resource ids.
		 */
		public final String _name;
		public final int _icon;
		public final int _color;
		public final int _colorBright;

		Rarity(final String inRarity, final int inIcon, final int inColor, final int inColorBright)
		{
			_name = inRarity;
			_icon = inIcon;
			_color = inColor;
			_colorBright = inColorBright;
		}

		/**
		 * Exact, case-sensitive comparison, so "common" does not match COMMON.
		 */
		public boolean isRarity(final String inRarity)
		{
			return _name.equals(inRarity);
		}

		/**
		 * Null input returns null. A non-null name that matches no constant, such as "Mythic",
		 * logs a warning and falls back to BASIC, so "no rarity" and "unrecognized rarity" give
		 * different results.
		 */
		public static Rarity findByName(final String inRarity)
		{
			if (inRarity != null)
			{
				for (Rarity r : values())
				{
					if (r._name.equals(inRarity))
					{
						return r;
					}
				}
				Log.w("findByName()", "Unknown rarity is: " + inRarity);
				return BASIC;
			}
			return null;
		}

		/**
		 * Returns the display name, not the constant name, so String.valueOf(Rarity.COMMON) gives
		 * "Common".
		 */
		@Override
		public String toString()
		{
			return _name;
		}
	} // End of Rarity

} // End of DEnum

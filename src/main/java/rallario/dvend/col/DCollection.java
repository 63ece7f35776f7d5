package rallario.dvend.col;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.cytelix.android.debug.SCLog;
import com.cytelix.android.query.SCJSON;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rallario.dapi.dapi.DAPI;
import rallario.dvend.dapi.DEnum;
import rallario.dvend.item.DItem;

/**
 * DVend representation of user's unlocked collections for a specific item type
 */
public class DCollection implements Serializable, Parcelable {
	/**
	 * Items whose itemStatus equals this value are left out of the unlocked set. Every other
	 * status counts as unlocked.
	 */
	private static final int NOT_UNLOCKED = 8;
	private static final String TAG = "DCollection";
	private final DAPI.Type _type;
	private final DEnum.Rarity _rarity; // may be null, if no rarity to consider (like for guns)
	private final HashSet<String> _hashesUnlocked;

	/**
	 * Constructor creates a collection from a set of hashes that have been unlocked
	 * @param inType     the type of item this collection covers
	 * @param inRarity   the rarity of item this collection limits to
	 * @param inHashesUnlocked the set of hashes that have been unlocked
	 */
	public DCollection(DAPI.Type inType, DEnum.Rarity inRarity, HashSet<String> inHashesUnlocked) {
		_type           = inType;
		_rarity         = inRarity;
		// The set is stored as given, not copied. Calls to addUnlocked therefore also change the
		// caller's set.
		_hashesUnlocked = inHashesUnlocked;
	}

	/**
	 * Constructor creates a collection from a set of vendor queries that have a list of items with
	 * an item status
	 * @param inType            the type of item this collection covers
	 * @param inRarity          the rarity of item this collection limits to
	 * @param inJVendorQueryResult one or more vendor query results
	 */
	public DCollection(DAPI.Type inType, DEnum.Rarity inRarity, JSONObject... inJVendorQueryResult) {
		HashSet<String> hashes = new HashSet<>();
		// Hashes from all results are merged, and duplicates collapse. A null or malformed result
		// contributes nothing, and passing zero results gives an empty collection.
		for (JSONObject json : inJVendorQueryResult) {
			HashSet<String> parsed = parseVendorQueryForUnlocked(json);
			hashes.addAll(parsed);
		}

		_type           = inType;
		_rarity         = inRarity;
		_hashesUnlocked = hashes;

		// The type may be null here, but writeToParcel reads _type._name, so a collection with a
		// null type cannot be parcelled.
		Log.w("DEBUG", "Item Type: " + ((inType     == null) ? ("null") : (inType._name)));
		Log.w("DEBUG", "   Rarity: " + ((inRarity   == null) ? ("null") : (inRarity._name)));
		Log.w("DEBUG", "  # JSONs: " + inJVendorQueryResult.length);
		Log.w("DEBUG", " # Hashes: " + _hashesUnlocked.size());
	}

	/**
	 * Constructor creates a collection from a set of instantly unlocked hashes
	 * @param inType           the type of item this collection covers
	 * @param inHashesUnlocked the set of instantly unlocked hashes
	 */
	public DCollection(DAPI.Type inType, HashSet<String> inHashesUnlocked) {
		this(inType, null, inHashesUnlocked);
	}

	/**
	 * Constructor creates a collection from a vendor query, which may have multiple
	 * unlocked hashes that were not instantly unlocked
	 * @param inType            the type of item this collection covers
	 * @param inJVendorQueryResult the api response of the vendor query
	 */
	public DCollection(DAPI.Type inType, JSONObject inJVendorQueryResult) {
		// This passes a null rarity, so a collection built from a single query applies to items of
		// every rarity.
		this(inType, parseVendorQueryForUnlocked(inJVendorQueryResult));
	}

	/**
	 * Constructor creates a collection from a vendor query, which may have multiple
	 * unlocked hashes that were not instantly unlocked
	 * @param inTypeName        the type name of item this collection covers
	 * @param inJVendorQueryResult the api response of the vendor query
	 */
	public DCollection(String inTypeName, JSONObject inJVendorQueryResult) {
		this(DAPI.Type.findByName(inTypeName), inJVendorQueryResult);
	}

	/**
	 * Constructor creates a collection from a parcel of one on the current version
	 * @param inParcel the parcel from which to create the object
	 */
	public DCollection(Parcel inParcel) {
		// The read order must match writeToParcel exactly: type name, then rarity name or the
		// literal "null", then the hash list.
		_type = DAPI.Type.findByName(inParcel.readString());
		String rarity = inParcel.readString();
		// The literal "null" is the marker that writeToParcel uses for "no rarity".
		_rarity = rarity.equals("null") ? null : DEnum.Rarity.findByName(rarity);
		ArrayList<String> hashList = new ArrayList<>();
		// readStringList fills the list that is passed in.
		inParcel.readStringList(hashList);
		_hashesUnlocked = new HashSet<>(hashList);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel outParcel, int i) {
		outParcel.writeString(_type._name);
		outParcel.writeString((_rarity == null) ? ("null") : (_rarity._name));
		// The iteration order of a HashSet is not fixed. That does not matter because the
		// constructor reads the list back into a set.
		outParcel.writeStringList(new ArrayList<>(_hashesUnlocked));
	}
	public static final Parcelable.Creator<DCollection> CREATOR = new Parcelable.Creator<DCollection>() {
		@Override
		public DCollection createFromParcel(Parcel source) {
			return new DCollection(source);
		}

		@Override
		public DCollection[] newArray(int size) {
			return new DCollection[size];
		}
	};

	/**
	 * Gets whether or not the collection is empty
	 * @return whether or not the collection is empty
	 */
	public boolean isEmpty() {
		return _hashesUnlocked.isEmpty();
	}

	/**
	 * Returns the type of this collection
	 * @return the type of this collection
	 */
	public DAPI.Type getType() {
		return _type;
	}

	/**
	 * Returns the rarity of this collection
	 * @return the rarity of this collection
	 */
	public DEnum.Rarity getRarity() {
		return _rarity;
	}

	/**
	 * Returns the hashes that are unlocked
	 * @return the hashes that are unlocked
	 */
	public HashSet<String> getHashesUnlocked() {
		// The live set is returned. Changing it changes this collection.
		return _hashesUnlocked;
	}

	/**
	 * Returns true if and only if the item indicated by the item hash is unlocked
	 * @param inItemHash the item to check
	 * @return true if and only if the item indicated by the item hash is unlocked
	 */
	public boolean isUnlocked(String inItemHash) {
		return _hashesUnlocked.contains(inItemHash);
	}

	/**
	 * Returns true if and only if the item indicated by the item hash is unlocked
	 * @param inItem the item to check
	 * @return true if and only if the item indicated by the item hash is unlocked
	 */
	public boolean isUnlocked(DItem inItem) {
		// inItem must not be null.
		return isUnlocked(inItem.getHash());
	}

	/**
	 * Returns true if and only if the item indicated by the item hash is not unlocked
	 * @param inItemHash the item to check
	 * @return true if and only if the item indicated by the item hash is not unlocked
	 */
	public boolean isLocked(String inItemHash) {
		return !isUnlocked(inItemHash);
	}

	/**
	 * Returns true if and only if the item indicated by the item hash is not unlocked
	 * @param inItem the item to check
	 * @return true if and only if the item indicated by the item hash is not unlocked
	 */
	public boolean isLocked(DItem inItem) {
		return isLocked(inItem.getHash());
	}

	/**
	 * Adds an unlocked item to this collection
	 * @param inItemHash the hash of the item that is unlocked
	 * @return this modified collection
	 */
	public DCollection addUnlocked(String inItemHash) {
		_hashesUnlocked.add(inItemHash);
		return this;
	}

	/**
	 * Parses a vendor query for unlocked items and returns the unique item hashes of the unlocked items
	 * @param inJVendorQueryResult the api response of the vendor query
	 * @return a set containing the unique item hashes of the unlocked items
	 */
	public static HashSet<String> parseVendorQueryForUnlocked(JSONObject inJVendorQueryResult) {
		// A null input gives the same empty set as a query with nothing unlocked, so callers
		// cannot tell the two apart.
		if (inJVendorQueryResult == null) {
			Log.e(TAG, "The input vendor query result was null");
			return new HashSet<>();
		}

		HashSet<String> res = new HashSet<>();
		try {
			JSONArray jaItems = inJVendorQueryResult
					.getJSONObject("Response")
					.getJSONObject("data")
					.getJSONArray("saleItemCategories");
			for (int x = 0; x < jaItems.length(); x++) {
				JSONArray jaCatItems = jaItems.getJSONObject(x).getJSONArray("saleItems");
				for (int y = 0; y < jaCatItems.length(); y++) {
					JSONObject jItem = jaCatItems.getJSONObject(y);

					Integer status = SCJSON.getInt(jItem, "itemStatus", TAG);
					// Entries without a readable status are skipped rather than counted as
					// unlocked.
					if (SCLog.e.ifNullLog(TAG, "DCollection.parseVendorQueryForNotUnlocked", "status", status)) {
						continue;
					}

					if (status.equals(NOT_UNLOCKED)) {
						continue;
					}

					// Hashes are stored as the string form of a long, so isUnlocked lookups must
					// use the same form.
					String hash = SCJSON.getLongAsString(jItem.getJSONObject("item"), "itemHash", TAG);
					if (SCLog.e.ifNullLog(TAG, "DCollection.parseVendorQueryForNotUnlocked", "hash", hash)) {
						continue;
					}

					res.add(hash);
				}
			}

		} catch (JSONException e) {
			// A structural error anywhere in the response discards every hash gathered so far and
			// returns an empty set, not a partial one.
			Log.e(TAG, "JSON Exception while getting not unlocked hashes", e);
			return new HashSet<>();
		}

		return res;
	}
}

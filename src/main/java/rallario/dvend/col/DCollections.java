package rallario.dvend.col;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONObject;

import rallario.dapi.dapi.DAPI;
import rallario.dvend.dapi.DEnum;

/**
 * DVend representation of user's unlocked collections for multiple item types
 */
public class DCollections implements Serializable, Parcelable {
	/**
	 * The map is keyed by type name, and each name holds one collection. Armor and weapon lookups
	 * use the group keys "Armor" and "Weapon" (see isLocked).
	 */
	final HashMap<String, DCollection> _colMap;

	/**
	 * Main constructor that creates an empty collections
	 */
	public DCollections() {
		_colMap = new HashMap<>();
	}

	/**
	 * Constructor that creates a collection via a parcel of one on the current version
	 */
	public DCollections(Parcel inParcel) {
		// The read order mirrors writeToParcel: the entry count, then a key followed by its inline
		// collection for each entry.
		int size = inParcel.readInt();
		_colMap = new HashMap<>(size);
		for (int x = 0; x < size; x++) {
			String key = inParcel.readString();
			DCollection value = DCollection.CREATOR.createFromParcel(inParcel);
			_colMap.put(key, value);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel outParcel, int i) {
		outParcel.writeInt(_colMap.size());
		for (Map.Entry<String, DCollection> entry : _colMap.entrySet()) {
			outParcel.writeString(entry.getKey());
			// Each collection is written inline into the same parcel, so DCollection.CREATOR reads
			// it back right after its key.
			entry.getValue().writeToParcel(outParcel, i);
		}
	}
	public static final Parcelable.Creator<DCollections> CREATOR = new Parcelable.Creator<DCollections>() {
		@Override
		public DCollections createFromParcel(Parcel source) {
			return new DCollections(source);
		}

		@Override
		public DCollections[] newArray(int size) {
			return new DCollections[size];
		}
	};

	/**
	 * Gets whether or not the collections is empty
	 * @return whether or not the collections is empty
	 */
	public boolean isEmpty() {
		return _colMap.isEmpty();
	}

	/**
	 * Returns true if and only if the item is locked according to the collections
	 * @param inItemType   the type of the item to look for
	 * @param inItemRarity the rarity of the item to look for (may be null, if it does not
	 *                     warrant a rarity)
	 * @param inItemHash   the hash of the item to look for
	 * @return true if and only if the item is locked according to the collections
	 */
	public boolean isLocked(String inItemType, DEnum.Rarity inItemRarity, String inItemHash) {
		String type = inItemType;
		DAPI.Type t = DAPI.Type.findByName(type);
		if (t != null) {
			// Armor and weapon subtypes collapse to a group key. They only match a collection
			// stored under exactly "Armor" or "Weapon".
			if (t.isArmor()) {
				type = "Armor";
			} else if (t.isWeapon()) {
				type = "Weapon";
			}
		}

		// An unknown type keeps its raw name. When no collection exists or the rarities differ,
		// the item is reported as not locked.
		if (_colMap.containsKey(type)) {
			DCollection col = _colMap.get(type);
			DEnum.Rarity colRarity = col.getRarity();
			// A collection with a null rarity applies to every item rarity. Otherwise the rarities
			// must be the same enum constant.
			if (colRarity == null || colRarity == inItemRarity) {
				return col.isLocked(inItemHash);
			}
		}
		return false;
	}

	/**
	 * Adds a single collection to this collections, and returns the modified collections
	 * @param inCollection the collection to add
	 * @return the modified collections
	 */
	public synchronized DCollections addCollection(DCollection inCollection) {
		// A collection whose type name is already present replaces the earlier one, so two
		// rarities of the same type cannot be kept together. Collections download on several
		// threads at once, so adds take turns.
		_colMap.put(inCollection.getType()._name, inCollection);
		return this;
	}

	/**
	 * Adds a single collection to the collections, and returns the modified collections
	 * @param inItemType       the type of the collection to add
	 * @param inRarity         the rarity of the item this collection limits to
	 * @param inHashesUnlocked the hashes of the items unlocked in the collection
	 * @return the modified collections
	 */
	public DCollections addCollection(DAPI.Type inItemType, DEnum.Rarity inRarity, HashSet<String> inHashesUnlocked) {
		return addCollection(new DCollection(inItemType, inRarity, inHashesUnlocked));
	}

	/**
	 * Adds a single collection to the collections, and returns the modified collections
	 * @param inItemType           the type of the collection to add
	 * @param inRarity             the rarity of the item this collection limits to
	 * @param inJVendorQueryResult the json responses for the query
	 * @return the modified collections
	 */
	public DCollections addCollection(DAPI.Type inItemType, DEnum.Rarity inRarity, JSONObject... inJVendorQueryResult) {
		return addCollection(new DCollection(inItemType, inRarity, inJVendorQueryResult));
	}
}

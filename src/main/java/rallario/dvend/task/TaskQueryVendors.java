/*
 * Downloads vendor data for a list of vendors, builds vendors, categories, items, costs, stats and
 * talents from each server response plus local manifest lookups, and hands the finished list to
 * the vendor activity. doInBackground submits one job per vendor to a pool. For a vendor not
 * already loaded, the job calls executeTask, which queries the server, opens a DMani, runs
 * pqManiVendor and then pqVendor, and closes the manifest. pqVendor passes each category to
 * pqItems, which gets costs from pqCosts, talents from pqTalents and weapon stats from pqStats,
 * while parsing armor stats itself. Bitmap loads are queued on a shared Executor during parsing
 * and awaited after every vendor job ends, with _downloaded counting progress in both phases. One
 * failed vendor makes the whole task return null, and onPostExecute picks an error message from
 * stored preference flags.
 */
package rallario.dvend.task;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.cytelix.android.debug.SCLog;
import com.cytelix.android.dial.SCDialogLoading;
import com.cytelix.android.pref.SCPref;
import com.cytelix.android.query.SCJSON;
import com.cytelix.android.task.SCDialogTask;
import com.cytelix.android.task.SCExecutor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rallario.dapi.dapi.DItemType;
import rallario.dapi.dapi.Debug;
import rallario.dapi.glob.DPFlag;
import rallario.dapi.img.DBitmap;
import rallario.dapi.img.DBitmap.Executor;
import rallario.dapi.mani.DMani;
import rallario.dapi.mani.DManiTable;
import rallario.dapi.query.DErrorCode;
import rallario.dapi.query.DQuery;
import rallario.dvend.R;
import rallario.dvend.act.ActivitySplash;
import rallario.dvend.act.ActivityVendor;
import rallario.dvend.col.DCollections;
import rallario.dvend.dapi.DEnum;
import rallario.dvend.dapi.DFilters;
import rallario.dvend.filt.Filter;
import rallario.dvend.item.DCategory;
import rallario.dvend.item.DCost;
import rallario.dvend.item.DItem;
import rallario.dvend.item.DStat;
import rallario.dvend.item.DTalent;
import rallario.dvend.item.DVendor;

/**
 * The result is the list of vendors after download, or null when any vendor fails.
 */
public class TaskQueryVendors
extends SCDialogTask<String, String, ArrayList<DVendor>> {
private static final String NAME = "TaskQueryVendors";

private static final String TAG = "TQVendors";

/**
 * Holds a filter per vendor hash and may be null; pqVendor reads it only for vendors that refresh.
 */
private final DFilters _filters;
/**
 * Vendors to show: entries already loaded pass through unchanged, the rest are downloaded. Its
 * size sets the dialog maximum and the pool size.
 */
private final ArrayList<DVendor> _vendors;
/**
 * Collection state used by pqItems to decide whether an item is still locked.
 */
private final DCollections _collections;

/**
 * Shared progress counter. It counts finished vendors first, then is reset to zero and counts
 * finished images. Vendor jobs increment it under the result list's lock.
 */
private int _downloaded;
/**
 * Number of queued bitmap futures, used as the dialog maximum during the image phase.
 */
private int _numImages;


public TaskQueryVendors(ActivityVendor inActivity,
		ArrayList<DVendor> inVendors,
		SCDialogLoading inDialog,
		DCollections inCollections,
		DFilters inFilters) {
	super(NAME,
		  inActivity,
		  inDialog);

	// The list, collections and filters are kept by reference, so the same objects seen by the
	// caller are read by the background jobs.
	_vendors = inVendors;
	_filters = inFilters;
	_collections = inCollections;
}


///////////////////////////////////////////////////////////////////////
//	COSTS
///////////////////////////////////////////////////////////////////////
protected static ArrayList<DCost> pqCosts(JSONArray inJACosts,
		Context inContext,
		Executor inExecutor,
		DMani inMani) {
	// Builds one cost per entry of the cost array. Entries whose fields or manifest record are
	// missing are dropped, so the result can be shorter than the input or empty.
	ArrayList<DCost> res = new ArrayList<DCost>();
	for (int x = 0; x < inJACosts.length(); x++) {
		try {
			JSONObject json = inJACosts.getJSONObject(x);
			if (json != null) {
				// The item hash, read as a string, is the key into the manifest's inventory item
				// table, whose icon becomes the cost image.
				String hash = SCJSON.getLongAsString(json, "itemHash", TAG);
				Integer value = SCJSON.getInt(json, "value", TAG);
				JSONObject jMani = inMani.jQuery(DManiTable.INVENTORY_ITEM, hash);
				if (SCLog.e.ifNullLog(TAG, "pqCosts",
									  "hash", hash,
									  "value", value,
									  "jMani", jMani)) {
					continue;
				}
				String icon = SCJSON.getString(jMani, "icon", TAG);
				if (SCLog.e.ifNullLog(TAG, "pqCosts",
									  "icon", icon)) {
					continue;
				}
				// Cost icons are requested at 32 by 32 through the executor passed in, the same
				// one whose futures doInBackground later waits on.
				DBitmap bitmap = new DBitmap(inExecutor,
						inContext,
						DBitmap.appendURL(icon),
						32, 32);
				DCost cost = new DCost(hash, value, bitmap);
				res.add(cost);
			}
		} catch (JSONException e) {
			// A malformed entry is logged and skipped; the remaining entries are still processed.
			Log.e("Cost.pqVendor()", "" + e.getMessage());
		}
	}

	return res;
}


///////////////////////////////////////////////////////////////////////
//	ITEMS
///////////////////////////////////////////////////////////////////////
protected static ArrayList<DItem> pqItems(JSONArray inJACatItems,
		Filter inFilter,
		Context inContext,
		Executor inExecutor,
		DMani inMani,
		DCollections inCollections,
		boolean inOnlyNew) {
	// Each sale entry runs through a chain of guards, and a failing guard skips only that entry. A
	// JSONException anywhere also skips the entry and prints its JSON.
	ArrayList<DItem> res = new ArrayList<DItem>();
	for (int x = 0; x < inJACatItems.length(); x++) {
		JSONObject jCurr = null;
		try {
			jCurr = inJACatItems.getJSONObject(x);
			if (SCLog.e.ifNullLog(TAG, "pqItems",
						"jCurr", jCurr)) {
				continue;
			}
			// org.json getJSONArray and getJSONObject throw when the key is missing, so a missing
			// costs or item field lands in the catch below.
			JSONArray jaCosts = jCurr.getJSONArray("costs");
			JSONObject jItem = jCurr.getJSONObject("item");
			if (SCLog.e.ifNullLog(TAG, "pqItems",
						"jaCosts", jaCosts,
						"jItem", jItem)) {
				continue;
			}
			String itemHash = SCJSON.getLongAsString(jItem, "itemHash", TAG);
			JSONObject jMani = inMani.jQuery(DManiTable.INVENTORY_ITEM, itemHash);
			String itemRarityDJSON = SCJSON.getString(jMani, "tierTypeName", TAG);
			if (SCLog.e.ifNullLog(TAG, "pqItems",
						"itemHash", itemHash,
						"jMani", jMani,
						"itemRarityDJSON", itemRarityDJSON)) {
				continue;
			}
			Integer canPurchaseInt = SCJSON.getInt(jCurr, "itemStatus", TAG);
			String talentGridHash = SCJSON.getLongAsString(jItem, "talentGridHash", TAG);
			String itemName = SCJSON.getString(jMani, "itemName", TAG);
			// The description is optional and defaults to an empty string, so it is left out of
			// the null guard.
			String itemDesc = SCJSON.getStringDef(jMani, "itemDescription", "");

			if (SCLog.e.ifNullLog(TAG, "pqItems",
								  "canPurchaseInt", canPurchaseInt,
								  "talentGridHash", talentGridHash,
								  "itemName", itemName)) {
				continue;
			}

			String itemTypeName = SCJSON.getString(jMani, "itemTypeName", TAG);
			Integer itemTypeID = SCJSON.getInt(jMani, "itemType", TAG);
			String itemBucketHash = SCJSON.getString(jMani, "bucketTypeHash", TAG);

			if (SCLog.e.ifNullLog(TAG, "pqItems",
							  "itemTypeName", itemTypeName,
							  "itemTypeID", itemTypeID,
							  "itemBucketHash", itemBucketHash)) {

				// Logs the item name and hash so that an item with missing type fields can be
				// traced.
				Log.e(TAG, "Item: " + itemName + "(Hash: " + itemHash + ")");
				continue;
			}

			DEnum.Rarity itemRarity = DEnum.Rarity.findByName(itemRarityDJSON);
			DItemType itemType = new DItemType(itemTypeName, itemTypeID, itemBucketHash);

			// notUnlocked is true while the collection still lists the item as locked.
			boolean notUnlocked = inCollections.isLocked(itemTypeName, itemRarity, itemHash);
			// In only-new mode, unlocked items are dropped but bounties are always kept. For
			// example, an unlocked bounty passes, an unlocked non-bounty is skipped, and any
			// locked item passes.
			if (inOnlyNew && !notUnlocked && !itemType.isBounty()) {
				continue;
			}

			String itemIconDJSON = SCJSON.getString(jMani, "icon", TAG);
			String itemSecondaryIconDJSON = SCJSON.getString(jMani, "secondaryIcon", TAG);

			if (SCLog.e.ifNullLog(TAG, "pqItems",
					"itemIconDJSON", itemIconDJSON,
					"itemSecondaryIconDJSON", itemSecondaryIconDJSON)) {
				continue;
			}

			// Only an itemStatus of 0 counts as purchasable; for example, 0 gives true and 8 gives
			// false.
			boolean canPurchase = canPurchaseInt.equals(0);
			String itemIcon = DBitmap.appendURL(itemIconDJSON);
			String itemSecondaryIcon = DBitmap.appendURL(itemSecondaryIconDJSON);
			DBitmap itemBitmap = new DBitmap(inExecutor, inContext, itemIcon);
			// Only emblems get a secondary bitmap; every other item keeps null here.
			DBitmap itemSecondaryBitmap = null;
			if (itemType.isEmblem())
				itemSecondaryBitmap = new DBitmap(inExecutor, inContext, itemSecondaryIcon);

			// Costs are parsed only for items that passed every earlier guard, so cost icons are
			// queued only for items that are kept.
			ArrayList<DCost> itemCosts = pqCosts(jaCosts, inContext, inExecutor, inMani);

			DItem item = new DItem(itemHash,
					talentGridHash,
					canPurchase,
					notUnlocked,
					itemCosts,
					itemName,
					itemDesc,
					itemType,
					itemRarity,
					itemBitmap,
					itemSecondaryBitmap);

			// Talents are parsed only when the item reports having them and its first word is not
			// Reforge; for example, a name starting with "Reforge " skips the talent grid.
			if (item.hasTalents() && !itemName.split(" ")[0].equals("Reforge")) {
				item = pqTalents(item, jItem.getJSONArray("nodes"), inContext, inExecutor, inMani);
			}

			// A missing primaryStat on an item that expects one is only logged, and the item is
			// still built.
			boolean hasPrimaryStat = jItem.has("primaryStat");
			if (!hasPrimaryStat && item.hasPrimaryStat(false)) {
				Log.e(TAG, "Item that should have primary stat does not have a primary stat");
				Log.e(TAG, "Item: " + item.getName() + " (Hash: " + item.getHash() + ")");
			}
			// Each of the four armor stats starts as a default DStat and is replaced by a parsed
			// stat of the same kind, so stats absent from the response keep their defaults.
			if (item.hasArmorStats(false)) {
				DStat.StatArmor statArmor;
				JSONArray jaStats = jItem.getJSONArray("stats");
				JSONObject jStatsMani = jMani.getJSONObject("stats");
				JSONObject jPrimaryStat = null;
				DStat stat;

				if (hasPrimaryStat)
					jPrimaryStat = jItem.getJSONObject("primaryStat");
				// A null stats array or manifest stats object skips the whole item, not just its
				// stats.
				if ((jaStats == null) || (jStatsMani == null))
					continue;

				DStat intellect = new DStat(DStat.StatArmor.INTELLECT);
				DStat discipline = new DStat(DStat.StatArmor.DISCIPLINE);
				DStat strength = new DStat(DStat.StatArmor.STRENGTH);
				DStat light = new DStat(DStat.StatArmor.LIGHT);

				// Index -1 stands for the primary stat, read before the regular stats. Without a
				// primary stat that index is skipped. With a primary stat and two stats, y takes
				// -1, 0 and 1.
				for (int y = -1; y < jaStats.length(); y++) {
					if (!hasPrimaryStat && y < 0)
						continue;
					JSONObject jStat;
					if (y < 0)
						jStat = jPrimaryStat;
					else
						jStat = jaStats.getJSONObject(y);
					stat = DStat.pStatArmor(jStat, jStatsMani, item.getName());
					if (SCLog.e.ifNullLog(TAG, "pqItems",
										  "stat", stat))
						continue;
					if (stat == null)
						continue;

					// The stat's hash picks the slot it fills. A later stat of the same kind
					// overwrites an earlier one, including the primary stat read at -1.
					statArmor = DStat.StatArmor.findByHash(stat.getHash());
					if (SCLog.e.ifNullLog(TAG, "pqItems",
										  "statArmor", statArmor))
						continue;
					if (statArmor == null)
						continue;

					switch (statArmor) {
					case INTELLECT:
						intellect = stat;
						break;
					case DISCIPLINE:
						discipline = stat;
						break;
					case STRENGTH:
						strength = stat;
						break;
					case LIGHT:
						light = stat;
						break;
					default:
						break;
					}
				}
				item.setArmorStats(light, intellect, discipline, strength);
			} else if (item.hasWeaponStats()) {
				// Weapon stats come from the manifest through pqStats. Light comes from the
				// primary stat, or is a default LIGHT stat when the response has none.
				item = pqStats(item, inMani);

				DStat stat;
				if (!hasPrimaryStat) {
				 	stat = new DStat(DStat.StatArmor.LIGHT);
				} else {
					JSONObject jStatsMani = jMani.getJSONObject("stats");
					JSONObject jPrimaryStat = jItem.getJSONObject("primaryStat");
					stat = DStat.pStat(jPrimaryStat,
							jStatsMani,
							"Light",
							item.getName());
				}
				// A null light stat skips the whole item.
				if (SCLog.e.ifNullLog(TAG, "pqItems",
									  "stat", stat))
					continue;
				if (stat == null)
					continue;
				item.setLight(stat);
			}

			// With a filter, the item is marked as satisfying it when satisfies returns non-null.
			// Without one, the item's flag stays as it was constructed.
			if (inFilter != null)
				item.setSatisfiesFilters(inFilter.satisfies(item) != null);

			res.add(item);
		} catch (JSONException e) {
			// A parse error skips only this entry, and the entry is printed when it was read.
			Log.i(TAG, e.getMessage());
			if (jCurr != null)
				Debug.printJSON(jCurr);
		}
	}

	return res;
}


/**
 * Fills the item's stat list from the manifest's stats object for the item hash, not from the
 * vendor response, and looks up each stat name in the stat table. A missing manifest record throws
 * into the catch, which logs and keeps any stats already added. The list is sorted in every case,
 * and the same item object is returned.
 */
protected static DItem pqStats(DItem inItem,
		DMani inMani) {
	String hash;
	Integer value;
	Integer minimum;
	Integer maximum;

	try {
		String name;
		JSONObject jStats;
		JSONObject jStat;
		JSONObject jManiStat;

		jStats = inMani.jQuery(DManiTable.INVENTORY_ITEM, inItem.getHash());
		if (SCLog.e.ifNullLog(TAG, "pqStats",
							  "jStats", jStats))
			throw new Exception("Error getting jaStats in pqStats");
		jStats = jStats.getJSONObject("stats");
		if (SCLog.e.ifNullLog(TAG, "pqStats",
							  "jStats", jStats))
			throw new Exception("Error getting jaStats in pqStats");

		// Non-object values in the stats object are skipped, so only stat records are read.
		for (Iterator<?> keys = jStats.keys(); keys.hasNext();) {
			String key = (String)keys.next();
			if (!(jStats.get(key) instanceof JSONObject))
				continue;

			jStat = jStats.getJSONObject(key);
			if (SCLog.e.ifNullLog(TAG, "pqStats",
								  "jStat", jStat))
				continue;

			// The item name serves as the helper's log tag, so lookup failures name the item.
			hash = SCJSON.getString(jStat, "statHash", inItem.getName());
			value = SCJSON.getInt(jStat, "value", inItem.getName());
			minimum = SCJSON.getInt(jStat, "minimum", inItem.getName());
			maximum = SCJSON.getInt(jStat, "maximum", inItem.getName());
			if (SCLog.e.ifNullLog(TAG, "pqStats",
								  "hash", hash,
								  "value", value,
								  "minimum", minimum,
								  "maximum", maximum))
				continue;
			if (hash.equals("2391494160"))
				continue; // this stat is skipped

			jManiStat = inMani.jQuery(DManiTable.STAT, hash);
			if (SCLog.e.ifNullLog(TAG, "pqStats",
								  "jManiStat", jManiStat))
				continue;

			name = SCJSON.getString(jManiStat, "statName", inItem.getName());
			if (SCLog.e.ifNullLog(TAG, "pqStats",
								  "name", name))
				continue;
			// Stats whose manifest name is empty are not added.
			if (name.equals(""))
				continue;

			// Writes straight into the item's own list, so the returned item and the argument are
			// the same object.
			inItem._stats.add(new DStat(hash, name, value, minimum, maximum));
		}
	} catch (Exception e) {
		Log.i(TAG, "No Stats; Item: " + inItem.getName(), e);
	}
	// Sorting uses DStat's natural order and also runs after a failure.
	Collections.sort(inItem._stats);
	return inItem;
}


/**
 * Adds talents by pairing each node of the vendor response with the manifest grid node at the same
 * index. The response node's stepIndex picks which step of that grid node applies. A failed lookup
 * skips one node, while an exception ends the loop but keeps the talents already added. The list
 * is then sorted and the same item is returned.
 */
protected static DItem pqTalents(DItem inItem,
		JSONArray inJANodes,
		Context inContext,
		Executor inExecutor,
		DMani inMani) {
	Integer stepIndex;
	Integer row;
	Integer col;
	JSONObject jStep;
	JSONObject jNode;
	JSONArray jaSteps;

	String nodeStepName;
	String nodeStepDesc;
	String nodeStepIcon;
	JSONArray jaExlusiveWithNodes;
	boolean corrupted;

	try {
		// The grid is found by the item's talent grid hash. Without it, the item is returned with
		// no talents added.
		JSONObject jManiGrid = inMani.jQuery(DManiTable.TALENT_GRID, inItem.getHashTalent());
		if (SCLog.e.ifNullLog(TAG, "pqTalents",
							  "jManiGrid", jManiGrid))
			return inItem;
		JSONArray jaGridNodes = jManiGrid.getJSONArray("nodes");
		if (SCLog.e.ifNullLog(TAG, "pqTalents",
							  "jaGridNodes", jaGridNodes)) {
			Log.e(TAG, "jaGridNodes was null");
			return inItem;
		}

		for (int x = 0; x < inJANodes.length(); x++) {
			stepIndex = SCJSON.getInt(inJANodes.getJSONObject(x), "stepIndex", TAG);
			// Nodes are matched by position, so response node x reads grid node x, and both arrays
			// must share the same order.
			jNode = jaGridNodes.getJSONObject(x);
			if (SCLog.e.ifNullLog(TAG, "pqTalents",
								  "stepIndex", stepIndex,
								  "jNode", jNode))
				continue;

			row = SCJSON.getInt(jNode, "row", TAG);
			col = SCJSON.getInt(jNode, "column", TAG);
			if (SCLog.e.ifNullLog(TAG, "pqTalents",
							      "row", row,
								  "col", col))
				continue;

			// Nodes with a negative column are not shown as talents.
			if (col < 0)
				continue;
			jaSteps = jNode.getJSONArray("steps");
			// An out-of-range stepIndex makes org.json throw, which ends the whole loop through
			// the catch.
			jStep = jaSteps.getJSONObject(stepIndex);
			if (SCLog.e.ifNullLog(TAG, "pqTalents",
								  "jStep", jStep))
				continue;
			nodeStepName = SCJSON.getString(jStep, "nodeStepName", TAG);
			if (SCLog.e.ifNullLog(TAG, "pqTalents",
								  "nodeStepName", nodeStepName))
				continue;
			if (nodeStepName.equals(""))
				continue;

			// A step named Twist Fate is kept only on exotic items.
			corrupted = nodeStepName.equals("Twist Fate");
			if (corrupted && (inItem.getRarity() != DEnum.Rarity.EXOTIC))
				continue;

			String[] nodeStepNameSplit = nodeStepName.split(" ", 0);
			if (nodeStepNameSplit.length < 1)
				continue;
			// Steps whose first word is Upgrade or Reforge are dropped; for example, "Upgrade
			// Damage" is skipped.
			if (nodeStepNameSplit[0].equals("Upgrade"))
				continue;
			if (nodeStepNameSplit[0].equals("Reforge"))
				continue;

			nodeStepDesc = SCJSON.getString(jStep, "nodeStepDescription", TAG);
			nodeStepIcon = SCJSON.getString(jStep, "icon", TAG);
			if (SCLog.e.ifNullLog(TAG, "pqTalents",
								  "nodeStepDesc", nodeStepDesc,
							  	  "nodeStepIcon", nodeStepIcon))
				continue;
			jaExlusiveWithNodes = jNode.getJSONArray("exlusiveWithNodes");
			if (SCLog.e.ifNullLog(TAG, "pqTalents",
							      "jaExlusiveWithNodes", jaExlusiveWithNodes))
				continue;
			// Any entry in exlusiveWithNodes marks the talent as exclusive; an empty array gives
			// false.
			boolean isExclusive = jaExlusiveWithNodes.length() != 0;

			DTalent talent = new DTalent(inExecutor,
					inContext,
					nodeStepName,
					nodeStepDesc,
					nodeStepIcon,
					isExclusive);
			// Row and column come from the manifest grid node, not from the response.
			talent.setRowCol(row, col);
			inItem._talents.add(talent);
		}
	} catch (Exception e) {
		Log.i(TAG, "No Talents; Item: " + inItem.getName(), e);
	}
	Collections.sort(inItem._talents);
	return inItem;
	}


///////////////////////////////////////////////////////////////////////
//	VENDORS
///////////////////////////////////////////////////////////////////////
protected static DVendor pqManiVendor(DVendor inVendor,
		Context inContext,
		Executor inExecutor,
		DMani inMani) {
	// Any failure in the manifest lookup leaves jMani null, so name, description and icon are then
	// left unchanged.
	JSONObject jMani;

	try {
		jMani = inMani.jQuery(DManiTable.VENDOR, inVendor.getHash());
		if (!SCLog.e.ifNullLog(TAG, "pqManiVendor", "jMani", jMani))
			jMani = jMani.getJSONObject("summary");
	} catch (Exception e) {
		Log.e(TAG, "", e);
		jMani = null;
	}

	if (!SCLog.e.ifNullLog(TAG, "pqManiVendor", "jMani", jMani)) {
		// A missing name falls back to "Vendor" and a missing description to an empty string. The
		// icon is set only when present, and it loads through the shared executor.
		String name = SCJSON.getString(jMani, "vendorName", TAG);
		if (SCLog.e.ifNullLog(TAG, "pqManiVendor", "name", name))
			inVendor.setName("Vendor");
		else
			inVendor.setName(name);

		String desc = SCJSON.getString(jMani, "vendorDescription", TAG);
		if (SCLog.e.ifNullLog(TAG, "pqManiVendor", "desc", desc))
			inVendor.setDesc("");
		else
			inVendor.setDesc(desc);

		String icon = SCJSON.getString(jMani, "vendorIcon", TAG);
		if (!SCLog.e.ifNullLog(TAG, "pqManiVendor", "icon", icon))
			inVendor.setBitmapURL(inExecutor, inContext, DBitmap.appendURL(icon));
	}

	return inVendor;
}


protected static DVendor pqVendor(DVendor inVendor,
		JSONObject inJVendor,
		DFilters inFilters,
		Context inContext,
		Executor inExecutor,
		DMani inMani,
		DCollections inCollections) {
	// A filter is looked up only for vendors that refresh. For other vendors it stays null, so
	// their items are not checked and the vendor flag is not changed here.
	Filter filter = null;
	if (inVendor.doesRefresh()) {
		if (inFilters != null)
			filter = inFilters._fMap.get(inVendor.getHash());
		if (filter != null)
			inVendor.setSatisfiesFilters(filter._alwaysNotifyWhenRefreshed);
		else
			Log.w(TAG, "Filter was null");
	}

	JSONArray jaCats = null;
	try {
		// Categories sit at Response.data.saleItemCategories. If any level is missing, the vendor
		// is returned with only its manifest data.
		jaCats = inJVendor.getJSONObject("Response")
				.getJSONObject("data")
				.getJSONArray("saleItemCategories");
	} catch (Exception e) {
		Log.i(TAG, "", e);
	}
	if (SCLog.e.ifNullLog(TAG, "pqVendor", "jaItems", jaCats))
		return inVendor.updateVendorType();
	if (jaCats == null)
		return inVendor.updateVendorType();

	for (int x = 0; x < jaCats.length(); x++) {
		JSONObject jCat = null;
		JSONArray jaCatItems = null;
		try {
			// A category without saleItems is logged, the full vendor JSON is printed, and the
			// category is skipped.
			jCat = jaCats.getJSONObject(x);
			jaCatItems = jCat.getJSONArray("saleItems");
		} catch (JSONException e) {
			Log.i(TAG, "" + e.getMessage());
			Debug.printJSON(inJVendor);
		}
		if (SCLog.e.ifNullLog(TAG, "pqVendor",
					"jCat", jCat,
					"jaCatItems", jaCatItems)) {
			continue;
		}

		String categoryTitle = SCJSON.getString(jCat, "categoryTitle", TAG);
		if (SCLog.e.ifNullLog(TAG, "pqVendor", "categoryTitle", categoryTitle))
			continue;

		// The vendor's only-new setting is passed down so that pqItems can drop unlocked items.
		ArrayList<DItem> items = pqItems(jaCatItems, filter, inContext, inExecutor, inMani, inCollections, inVendor.isOnlyNew());

		// The loop is skipped once the vendor already satisfies filters. Otherwise the first
		// satisfying item sets the flag and stops it; for items false, true, false it stops at the
		// second. setSatisfiesFilters returns the vendor, so the flag is re-read in the same
		// expression.
		if ((filter != null) && !inVendor.getSatisfiesFilters()) {
			for (DItem item : items)
				if (inVendor.setSatisfiesFilters(item.getSatisfiesFilters()).getSatisfiesFilters())
					break;
		}

		DCategory cat = new DCategory(categoryTitle, items);
		// Categories that come out empty are not added to the vendor.
		if (cat.isEmpty())
			continue;

		inVendor._categories.add(cat);
	}
	// Every return path ends with updateVendorType.
	return inVendor.updateVendorType();
}


/**
 * Downloads and parses one vendor and updates the same object. It returns null when the query
 * reports failure or anything throws, which doInBackground treats as a failed vendor.
 */
public static DVendor executeTask(DVendor inVendor,
		DFilters inFilters,
		Context inContext,
		Executor inExecutor,
		DCollections inCollections) {
	Log.i(TAG, "Downloading " + inVendor.getHash());
	DVendor res;
	try {
		JSONObject jVendor = DQuery.jQueryVendor(inContext, inVendor.getHash());
		if (!DErrorCode.checkErrorCodeForSuccess(jVendor, TAG, inContext)) {
			res = null;
		} else {
			// Each call opens its own manifest and closes it after parsing.
			DMani mani = new DMani(inContext);

			// pqManiVendor runs first, so the vendor has its name and icon before its items are
			// parsed.
			res = pqVendor(pqManiVendor(inVendor, inContext, inExecutor, mani), jVendor, inFilters, inContext, inExecutor, mani, inCollections);

			mani.close();
		}
	} catch (Exception e) {
		Log.i(TAG, "Error downloading vendor", e);
		res = null;
	}


	return res;
}

@Override
protected void onPreExecute() {
	// Clears the maintenance flag before the run, so onPostExecute does not act on a value left
	// over from an earlier run.
	SCPref.with(_context).pref(DPFlag.MAINTENANCE).putBoolean(false);

	SCDialogLoading dialog = getDialog();
	dialog.setMessage(R.string.task_message_vendors);
	dialog.setDetail(R.string.task_detail_vendors);
	dialog.setIndeterminate(false);
	// Progress is determinate, with one step per vendor during the download phase.
	dialog.setMax(_vendors.size());
	dialog.setCancelable(false);
    dialog.setProgress(0);

    showDialog();
}

@Override
protected ArrayList<DVendor> doInBackground(String... inDiff) {
	final int numVendors = _vendors.size();
	final ArrayList<DVendor> res = new ArrayList<DVendor>(numVendors);

	// The counter restarts for the vendor phase.
	_downloaded = 0;
	final Executor executorBitmap = new Executor();
	// The pool is sized to the number of vendors.
	final SCExecutor executorVendor = new SCExecutor(_vendors.size());
	for (final DVendor vendor : _vendors) {
		executorVendor.submitAndAdd(new Runnable() {
			@Override
			public void run() {
				// Once a job has failed, jobs that start later return at once.
				if (executorVendor.FLAG_ERROR)
					return;

				DVendor runVendor = vendor;

				if (!runVendor.isLoaded()) {
					Log.i(TAG, "Vendor not loaded: " + runVendor.getHash());
					runVendor = executeTask(runVendor, _filters, _context, executorBitmap, _collections);
				} else
					Log.i(TAG, "Vendor was loaded: " + runVendor.getHash());

				if (runVendor == null) {
					Log.e(TAG, "Vendor was erroneous: " + vendor.getHash());
					executorVendor.FLAG_ERROR = true;
				} else {
					// The counter increment, progress report and list add happen under one lock so
					// concurrent jobs do not lose counts. The result order follows completion
					// order, not input order.
					synchronized (res) {
						++_downloaded;
						publishProgress(runVendor.getName());
						res.add(runVendor);
					}
				}
			}
		});
	}
	// Blocks until every vendor job has finished.
	executorVendor.waitForAllToFinishThenShutDown();

	// One failed vendor discards the whole result.
	if (executorVendor.FLAG_ERROR)
		return null;

	// The image phase starts with the counter reset and the maximum set to the number of queued
	// bitmaps.
	_numImages = executorBitmap.getNumFutures();
	_downloaded = 0;

	publishProgress("Retrieving Images...");
	executorBitmap.waitForAllToFinishThenShutDown(new SCExecutor.OnFinishedCallback() {
		@Override
		public void onFutureFinish() {
			// Runs once per finished bitmap future and advances the image progress.
			++_downloaded;
			publishProgress("Retrieving Images...");
		}
	});

	return res;
}

@Override
protected void onProgressUpdate(String... inVendorName) {
	// A vendor without a name is shown as "Vendor".
	if (inVendorName[0] == null)
		inVendorName[0] = "Vendor";

	// The "Retrieving Images..." string is also the signal for the image phase; any other string
	// is a vendor name.
	if (!inVendorName[0].equals("Retrieving Images..."))
		Log.i(TAG, "Progress: " + Integer.toString(_downloaded));

	SCDialogLoading dialog = getDialog();
	// Progress is dropped when the dialog is gone or hidden.
	if ((dialog == null) || !dialog.isShowing())
		return;

	if (inVendorName[0].equals("Retrieving Images...")) {
		// Switches the maximum from the vendor count to the image count.
		dialog.setMax(_numImages);
		dialog.setDetail("Retrieving Images...");
	} else {
		dialog.setDetail(String.format(_res.getString(R.string.task_detail_vendoradded), inVendorName[0]));
	}
	// Shows the shared counter for whichever phase is running.
	dialog.setProgress(_downloaded);
}

@Override
protected void onPostExecute(ArrayList<DVendor> result) {
	// On failure the flags are checked in order: no internet, timeout, maintenance, legacy, then
	// an unknown error. compareAndSet clears the first two as it reads them, while maintenance and
	// legacy are only read.
	if (result == null) {
		dismissDialog();
		if (SCPref.with(_context).pref(DPFlag.NO_INTERNET).compareAndSet(true, false))
			Toast.makeText(_context, R.string.toast_internet_error_tryagain, Toast.LENGTH_LONG).show();
		else if (SCPref.with(_context).pref(DPFlag.TIMEOUT).compareAndSet(true, false))
			Toast.makeText(_context, R.string.toast_timeout_tryagain, Toast.LENGTH_LONG).show();
		else if (SCPref.with(_context).pref(DPFlag.MAINTENANCE).getBoolean(false))
			((ActivityVendor)getActivity()).updateMaint();
		else if (SCPref.with(_context).pref(DPFlag.LEGACY).getBoolean(false))
			ActivitySplash.logout(getActivity(), R.string.toast_legacy_error);
		else
			Toast.makeText(_context, R.string.toast_unknown_error_vendors, Toast.LENGTH_LONG).show();
	} else {
		((ActivityVendor)getActivity()).clearVendors();
		// Vendors replace the activity's previous list, which was cleared just above. finalize
		// runs for each vendor not marked loaded before it is added with its toggle.
		for (DVendor vendor : result) {
			if (!vendor.isLoaded())
				vendor.finalize(_context);
			((ActivityVendor)getActivity()).addVendor(vendor).addToggle(vendor);
		}

		((ActivityVendor)getActivity()).FLAG_DOWNLOADED = true;
		((ActivityVendor)getActivity()).setAdapters();
		((ActivityVendor)getActivity()).displayWhatsNewIfNewVersion();
		((ActivityVendor)getActivity()).displayAPIDownIfDown();
		// The dialog is dismissed only after the activity has been refreshed.
		dismissDialog();
	}
}
} //TaskQueryVendors

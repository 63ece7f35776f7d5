/*
 * Holds one vendor: its hash, refresh time, name, description, icon, location and a list of item
 * categories, plus flags for whether it is loaded, passes filters, sells items or bounties, or
 * shows only new entries. A loader fills it through the chained setters and then calls finalize to
 * mark it loaded. updateVendorType derives the item and bounty flags from the categories, and
 * split and the is*Vendor checks read those flags, so it must run first. The same state travels
 * through a Parcel in a fixed field order, and vendors sort by location and then by a grouped sort
 * name.
 */
package rallario.dvend.item;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import rallario.dapi.img.DBitmap;
import rallario.dvend.dapi.DEnum;
import rallario.dvend.dapi.DRefreshes;

public class DVendor implements DBitmap.HasBitmap, Comparable<DVendor>, Parcelable {
    protected String _hash;
    protected long _refresh;
    protected String _name;
    protected String _desc;
    protected DBitmap _bitmap;
    public ArrayList<DCategory> _categories;

    private boolean _isLoaded;
    private boolean _satisfiesFilters;
    private DLoc _loc;
    private boolean _hasItems;
    private boolean _hasBounties;
    private boolean _onlyNew;

    /**
     * Parses the refresh string through DRefreshes after the other constructor has reset every
     * field, so a string that fails to parse only changes _refresh.
     */
    public DVendor(String inHash, String inRefresh) {
        this(inHash, 0L);
        setRefresh(inRefresh);
    }
    public DVendor(String inHash, long inRefresh) {
        _hash = inHash;
        _refresh = inRefresh;

        _name = null;
        _desc = null;
        _bitmap = null;
        _loc = null;
        _categories = new ArrayList<>();
        _isLoaded = false;
        _satisfiesFilters = false;
        _hasItems = false;
        _hasBounties = false;
        _onlyNew = false;
    }

    /**
     * Shallow copy through copyVendor: the category list, bitmap and location objects are shared
     * with inRHS, not duplicated.
     */
    public DVendor(final DVendor inRHS) {
        copyVendor(inRHS);
    }
    /**
     * Reads fields in exactly the order writeToParcel writes them; adding or reordering a field in
     * one method without the other shifts every later read.
     */
    public DVendor(Parcel inParcel) {
        _hash = inParcel.readString();
        _refresh = inParcel.readLong();
        _name = inParcel.readString();
        _desc = inParcel.readString();
        _bitmap = inParcel.readParcelable(DBitmap.class.getClassLoader());
        _categories = new ArrayList<>();
        inParcel.readTypedList(_categories, DCategory.CREATOR);
        _isLoaded = inParcel.readInt() == 1;
        _satisfiesFilters = inParcel.readInt() == 1;
        _loc = DLoc.CREATOR.createFromParcel(inParcel);
        _hasItems = inParcel.readInt() == 1;
        _hasBounties = inParcel.readInt() == 1;
        _onlyNew = inParcel.readInt() == 1;
    }

    @Override
    public int describeContents() { return 0; }
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(_hash);
        out.writeLong(_refresh);
        out.writeString(_name);
        out.writeString(_desc);
        // A vendor without an icon has no bitmap
        out.writeParcelable(_bitmap, flags);
        out.writeTypedList(_categories);
        out.writeInt(_isLoaded ? 1 : 0);
        out.writeInt(_satisfiesFilters ? 1 : 0);
        // Location is written inline, not through writeParcelable, so the reader calls
        // DLoc.CREATOR directly with no class marker.
        _loc.writeToParcel(out, flags);
        out.writeInt(_hasItems ? 1 : 0);
        out.writeInt(_hasBounties ? 1 : 0);
        out.writeInt(_onlyNew ? 1 : 0);
    }
    public static final Parcelable.Creator<DVendor> CREATOR = new Parcelable.Creator<DVendor>() {
        @Override
        public DVendor createFromParcel(Parcel in) {
            return new DVendor(in);
        }
        @Override
        public DVendor[] newArray(int size) {
            return new DVendor[size];
        }
    };

    /**
     * Assigns references, so afterwards both vendors point to the same _categories list and edits
     * through one show in the other.
     */
    public DVendor copyVendor(final DVendor inRHS) {
        _hash = inRHS._hash;
        _refresh = inRHS._refresh;
        _name = inRHS._name;
        _desc = inRHS._desc;
        _categories = inRHS._categories;
        _bitmap = inRHS._bitmap;
        _isLoaded = inRHS._isLoaded;
        _satisfiesFilters = inRHS._satisfiesFilters;
        _loc = inRHS._loc;
        _hasItems = inRHS._hasItems;
        _hasBounties = inRHS._hasBounties;
        _onlyNew = inRHS._onlyNew;
        return this;
    }

    /**
     * Builds a key that groups related vendors when sorted: a name that contains but does not
     * start with "Vanguard" gets the prefix "Vanguard_", and the three faction names, matched
     * case-insensitively, get "Faction_". Other names, including those already starting with
     * "Vanguard", come back unchanged.
     */
    public static String getVendorSortName(String inVendorName) {
        if(inVendorName.contains("Vanguard") && !inVendorName.startsWith("Vanguard"))
            inVendorName = "Vanguard_" + inVendorName;
        else if(inVendorName.equalsIgnoreCase("Dead Orbit")
                || inVendorName.equalsIgnoreCase("New Monarchy")
                || inVendorName.equalsIgnoreCase("Future War Cult"))
            inVendorName = "Faction_" + inVendorName;
        return inVendorName;
    }

    public String getHash() { return _hash; }
    public long getRefresh() { return _refresh; }
    public String getName() { return _name; }
    public String getDesc() { return _desc; }
    public DBitmap getDBitmap() { return _bitmap; }
    public boolean getSatisfiesFilters() { return _satisfiesFilters; }
    /**
     * Treats _refresh as epoch milliseconds and formats it in the US locale, for example "Tue, Mar
     * 3, 9:00 AM".
     */
    public String getRefreshDateStr() { return new SimpleDateFormat("EEE, MMM d, h:mm a", Locale.US).format(new Date(_refresh)); }
    public DLoc getLoc() { return _loc; }
    public String getLocStrShort() { return _loc.strShort(); }
    public String getLocStrShortP() { return _loc.strShortP(); }
    public String getLocStrLong() { return _loc.strLong(); }
    public String getLocStrLongP() { return _loc.strLongP(); }
    /**
     * Total item count summed over all categories; it is recounted on each call, so getItem's loop
     * costs one pass per category per call.
     */
    public int getNumItems() {
        int res = 0;
        for(DCategory cat : _categories) res += cat.getNumItems();
        return res;
    }
    /**
     * Maps a flat index across all categories to one item by subtracting each category's size
     * until the index fits. With categories of 3 and 2 items, index 4 skips the first (4-3=1) and
     * returns item 1 of the second. An index at or past the total returns null.
     */
    public DItem getItem(int inIndex) {
        DItem item = null;
        if(inIndex < getNumItems())
            catLoop: for(DCategory cat : _categories) {
                if(inIndex >= cat.getNumItems()) inIndex -= cat.getNumItems();
                else {
                    item = cat._items.get(inIndex);
                    break catLoop;
                }
            }
        return item;
    }
    public boolean hasItems() { return _hasItems; }
    public boolean hasBounties() { return _hasBounties; }
    /**
     * A refresh value of 0 means the vendor has no refresh time.
     */
    public boolean doesRefresh() { return (_refresh != 0); }
    private String getSortName() { return getVendorSortName(_name); }

    public boolean hashMatches(String inHash) { return _hash != null && _hash.equals(inHash); }
    public boolean hashMatches(DEnum.VHash inVendorHashEnum) { return _hash != null && _hash.equals(inVendorHashEnum._hash); }
    public boolean isLoaded() { return _isLoaded; }
    public boolean isEmpty() {
        boolean res = true;
        for(DCategory cat : _categories) if(!cat.isEmpty()) { res = false; break; }
        return res;
    }
    public boolean isOnlyNew() { return _onlyNew; }
    /**
     * Recomputes _hasItems and _hasBounties from the current categories; call it after changing
     * categories, because split and the four is*Vendor checks read only these flags.
     */
    public DVendor updateVendorType() {
        _hasItems = false;
        _hasBounties = false;
        for(DCategory cat : _categories) {
            _hasItems = _hasItems || cat.hasItems();
            _hasBounties = _hasBounties || cat.hasBounties();
        }
        return this;
    }
    /**
     * The four checks below split every vendor into exactly one case by the two flags.
     */
    public boolean isNeitherVendor() { return !_hasItems && !_hasBounties; }
    public boolean isItemVendor() { return _hasItems && !_hasBounties; }
    public boolean isBountyVendor() { return !_hasItems && _hasBounties; }
    public boolean isBothVendor() { return _hasItems && _hasBounties; }

    public DVendor setHash(String inHash) {
        _hash = inHash;
        return this;
    }
    public DVendor setRefresh(long inRefresh) {
        _refresh = inRefresh;
        return this;
    }
    public DVendor setRefresh(String inRefresh) {
        _refresh = DRefreshes.refreshStr2Long(inRefresh);
        return this;
    }
    public DVendor setName(String inName) {
        _name = inName;
        return this;
    }
    public DVendor setDesc(String inDesc) {
        _desc = inDesc;
        return this;
    }
    public DVendor setSatisfiesFilters(boolean inSatisfiesFilters) {
        _satisfiesFilters = inSatisfiesFilters;
        return this;
    }
    public DVendor setBitmapURL(DBitmap.Executor inExecutor, Context inContext, String inBitmapURL) {
        _bitmap = new DBitmap(inExecutor, inContext, inBitmapURL);
        return this;
    }
    public DVendor setLoc(DLoc inLoc) {
        _loc = inLoc;
        return this;
    }
    public DVendor setLoc(String... inLocations) {
        _loc = new DLoc(inLocations);
        return this;
    }
    public DVendor setIsLoaded(boolean inIsLoaded) {
        _isLoaded = inIsLoaded;
        return this;
    }
    public DVendor setHasItems(boolean inHasItems) {
        _hasItems = inHasItems;
        return this;
    }
    public DVendor setHasBounties(boolean inHasBounties) {
        _hasBounties = inHasBounties;
        return this;
    }
    /**
     * Marks the vendor as loaded.
     */
    public DVendor finalize(Context inContext) {
        _isLoaded = true;
        return this;
    }
    public DVendor setOnlyNew(boolean inOnlyNew) {
        _onlyNew = inOnlyNew;
        return this;
    }
    /**
     * Builds a vendor with only the regular items (true) or only the bounties (false). The copy
     * gets a fresh category list so the source is untouched, and categories left empty are
     * dropped. If the matching flag is false, the result has no categories at all. The copy keeps
     * both flags from the source unchanged.
     */
    public DVendor split(boolean trueForItemFalseForBounty) {
        DVendor res = new DVendor(this);
        res._categories = new ArrayList<>(_categories.size());
        if((trueForItemFalseForBounty && res.hasItems()) || (!trueForItemFalseForBounty && res.hasBounties())) {
            for (DCategory cat : _categories) {
                DCategory catNew = new DCategory(cat._name);
                for (DItem item : cat._items)
                    if ((trueForItemFalseForBounty && !item.getType().isBounty())
                      || (!trueForItemFalseForBounty && item.getType().isBounty())) catNew._items.add(item);
                if (!catNew.isEmpty()) res._categories.add(catNew);
            }
        }
        return res;
    }

    @Override
    public void updateBitmaps(DBitmap.Executor inExecutor, Context inContext, boolean inJustRead, boolean inOnlyUpdateIfNull) {
        // Refreshes every category's images first, then the vendor icon, which is skipped when
        // there is none.
        for(DCategory category : _categories) category.updateBitmaps(inExecutor, inContext, inJustRead, inOnlyUpdateIfNull);
        if(_bitmap != null) _bitmap.updateBitmap(inExecutor, inContext, inJustRead, inOnlyUpdateIfNull);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DVendor && ((DVendor) o)._hash.equals(_hash);
    }
    @Override
    public int hashCode() { return _hash.hashCode(); }
    @Override
    public int compareTo(@NonNull DVendor inVendor) {
        int locComp = inVendor._loc.compareTo(_loc);
        if(locComp == 0) locComp = getSortName().compareTo(inVendor.getSortName());
        return locComp;
    }
}

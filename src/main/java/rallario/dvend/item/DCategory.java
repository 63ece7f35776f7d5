/*
 * Groups a named list of items, reports whether it holds regular items, bounties or nothing at
 * all, and forwards bitmap updates to every item. The list passed to the two-argument constructor
 * is kept as it is. The copy constructor builds a new list holding the same item objects, so the
 * items stay shared. The parcel form is the name followed by the typed item list, read back
 * through the item creator in the same order.
 */
package rallario.dvend.item;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import rallario.dapi.img.DBitmap;

public class DCategory implements DBitmap.HasBitmap, Parcelable {

    public DCategory(String inName) {
        _name = inName;
        _items = new ArrayList<>();
    }
    public DCategory(String inName, ArrayList<DItem> inItems) {
        _name = inName;
        _items = inItems;
    }
    /*
     * Copy constructor:
     */
    public DCategory(DCategory inRHS) {
        //Scalars:
        _name = inRHS._name;

        // New list, same elements: adding or removing items in the copy leaves the source list
        // untouched, but a change made to an item shows in both.
        _items = new ArrayList<>(inRHS._items);
    }
    /****************************************************************/
    /** Implement Parcelable                                       **/
    /****************************************************************/
    public DCategory(Parcel inParcel) {
        // Unpack raw data:
        _name    = inParcel.readString();

        _items = new ArrayList<>();
        inParcel.readTypedList(_items, DItem.CREATOR);
    }
    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(_name);
        parcel.writeTypedList(_items);
    }
    public static final Creator<DCategory> CREATOR = new Creator<DCategory>() {
        @Override
        public DCategory createFromParcel(Parcel in) {
            return new DCategory(in);
        }
        @Override
        public DCategory[] newArray(int size) {
            return new DCategory[size];
        }
    };

    public boolean isEmpty() {
        return _items.isEmpty();
    }

    /**
     * Looks for any entry that is not a bounty, so a category holding only bounties returns false
     * here even though isEmpty is also false.
     */
    public boolean hasItems() {
        for(DItem item : _items) {
            if(!item.isBounty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stops at the first bounty found; an empty list returns false.
     */
    public boolean hasBounties() {
        for(DItem item : _items) {
            if(item.isBounty()) {
                return true;
            }
        }
        return false;
    }

    public int getNumItems() {
        return _items.size();
    }

    /****************************************************************/
    /** Data members:                                              **/
    /****************************************************************/
    public final String _name;
    public final ArrayList<DItem> _items;
    /****************************************************************/
    /** Inherit DBitmap.HasBitmap:                                 **/
    /****************************************************************/
    @Override
    public void updateBitmaps(DBitmap.Executor inExecutor,
                              Context inContext,
                              boolean inJustRead,
                              boolean inOnlyUpdateIfNull) {
        // Each item passes the same arguments on to its own bitmaps, costs and talents.
        for(DItem item : _items) {
            item.updateBitmaps(inExecutor, inContext, inJustRead, inOnlyUpdateIfNull);
        }
    }
}

/*
 * Holds one vendor's notification filter as a list of categories, and turns a refreshed item into
 * a message by asking each category in turn. satisfies joins the non-null strings the categories
 * return and gives null when none match. The filter is saved to and read from a file named after
 * the vendor hash through DFile. After a read, bitmaps are refreshed down the category and talent
 * chain. It is also sent through a Parcel, whose field order the constructor and writeToParcel
 * must share. compareTo orders filters by category count, then vendor location, then vendor sort
 * name.
 */
package rallario.dvend.filt;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import java.io.Serializable;
import java.util.ArrayList;

import rallario.dapi.dapi.DFile;
import rallario.dapi.img.DBitmap;
import rallario.dvend.item.DItem;
import rallario.dvend.item.DLoc;
import rallario.dvend.item.DVendor;

public class Filter implements FilterInterface, Serializable, DFile.HasFile<Filter>, DBitmap.HasBitmap, Comparable<Filter>, Parcelable
{
    /***********************************************************************************************
     * VARIABLES
     **********************************************************************************************/

    public final String _vendorName;
    /**
     * Keys the storage file through getFilename, so hash "abc" is saved as "abc.filter"; two
     * filters with the same hash share one file.
     */
    public final String _vendorHash;
    public final DLoc _vendorLoc;
    public final ArrayList<FilterCategory> _cats;
    /**
     * When true, satisfies checks no category, so it returns null for every item; it is parcelled
     * as 1 or 0.
     */
    public boolean _alwaysNotifyWhenRefreshed;

    /***********************************************************************************************
     * CONSTRUCTORS
     **********************************************************************************************/

    public Filter(final String inVendorName, final String inVendorHash, final DLoc inVendorLoc)
    {
        _vendorName = inVendorName;
        _vendorHash = inVendorHash;
        _vendorLoc = inVendorLoc;
        _cats = new ArrayList<FilterCategory>();
        _alwaysNotifyWhenRefreshed=false;
    }

    /***********************************************************************************************
     * CONSTRUCTORS
     **********************************************************************************************/

    public Filter(final Parcel inParcel)
    {
        // Reads in exactly the order writeToParcel writes: name, hash, location, categories, flag;
        // reordering either side corrupts every later field.
        _vendorName = inParcel.readString();
        _vendorHash = inParcel.readString();
        // The location is written inline by its own writeToParcel, without a class tag, so it must
        // be read back directly through DLoc.CREATOR rather than readParcelable.
        _vendorLoc = DLoc.CREATOR.createFromParcel(inParcel);
        _cats = new ArrayList<FilterCategory>();
        // readTypedList fills the freshly created list with entries built by
        // FilterCategory.CREATOR.
        inParcel.readTypedList(_cats, FilterCategory.CREATOR);
        _alwaysNotifyWhenRefreshed = inParcel.readInt()==1;
    }

    @Override
    public int describeContents()
    {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags)
    {
        dest.writeString(_vendorName);
        dest.writeString(_vendorHash);
        _vendorLoc.writeToParcel(dest, flags);
        dest.writeTypedList(_cats);
        dest.writeInt(_alwaysNotifyWhenRefreshed?1:0);
    }

    /**
     * Parcelable requires this static CREATOR to rebuild filters and arrays of them from a Parcel.
     */
    public static final Creator<Filter> CREATOR = new Creator<Filter>()
    {
        @Override
        public Filter createFromParcel(final Parcel inParcel)
        {
            return new Filter(inParcel);
        }

        @Override
        public Filter[] newArray(final int size)
        {
            return new Filter[size];
        }
    };

    /***********************************************************************************************
     * FUNCTIONS
     **********************************************************************************************/

    public boolean isEmpty()
    {
        // Empty means no categories at all; compareTo places such filters after the others.
        return _cats.isEmpty();
    }

    /**
     * Interface for DBitmap.HasBitmap.
     * Updates the bitmaps of the Filter Talents in all Filter Categories.
     * <p>
     * @param inDBitmapExecutor The DBitmap Executor.
     * @param inContext         The context.
     */

    @Override
    public void updateBitmaps(final DBitmap.Executor inDBitmapExecutor, final Context inContext, final boolean inJustRead, final boolean inOnlyUpdateIfNull)
    {
        // Forwards both flags unchanged to each category, which forwards them to each of its
        // talents.
        for(final FilterCategory cat : _cats)
        {
            cat.updateBitmaps(inDBitmapExecutor, inContext, inJustRead, inOnlyUpdateIfNull);
        }
    }

    /**
     * @inheritDoc
     */

    @Override
    public String satisfies(final DItem inItem)
    {
        final ArrayList<String> stringsOfOR = new ArrayList<String>();

        // With the flag set the list stays empty, so the method falls through to return null.
        if(!_alwaysNotifyWhenRefreshed)
        {
            for(final FilterCategory cat : _cats)
            {
                final String s = cat.satisfies(inItem);

                if (s != null)
                {
                    stringsOfOR.add(s);
                }
            }
        }

        String string = null;

        // The result is set to "" only when at least one category matched, so no match yields
        // null, never an empty string.
        if(!stringsOfOR.isEmpty())
        {
            string = "";

            for(final String s : stringsOfOR)
            {
                // Each category string already ends in a newline, so plain concatenation gives one
                // line per match.
                string += s;
            }
        }

        return string;
    }

    /***********************************************************************************************
     * FILE FUNCTIONS
     **********************************************************************************************/

    public static String getFilename(final String inVendorHash)
    {
        return inVendorHash + ".filter";
    }

    @Override
    public boolean fileSave(final Context inContext)
    {
        // Returns whatever DFile.fileSave reports for this object under the vendor-hash filename.
        return DFile.fileSave(this, Filter.getFilename(_vendorHash), inContext);
    }

    /**
     * Reads a Filter from internal storage.
     * <p>
     * When reading a Filter, the Filter should have all of its bitmaps updated as well.
     * Therefore, an DBitmap Executor is passed in.
     * <p>
     * @param inExecutor    DBitmap Executor.
     * @param inContext     The context.
     * @param inVendorHash  The vendor to read a Filter for.
     * @return              the Filter.
     */

    public static Filter fileRead(final DBitmap.Executor inExecutor, final Context inContext, final String inVendorHash)
    {
        // A null from DFile is returned as is, and bitmaps are only refreshed on a filter that was
        // actually read.
        final Filter f = (Filter) DFile.fileRead(getFilename(inVendorHash), inContext);

        if(f != null)
        {
            // Both flags are false here, so every talent bitmap is asked to update, not only those
            // still null.
            f.updateBitmaps(inExecutor, inContext, false, false);
        }

        return f;
    }

    public void fileDelete(final Context inContext)
    {
        // Uses the same filename as fileSave, so it removes the file that save wrote for this
        // vendor hash.
        DFile.fileDelete(Filter.getFilename(_vendorHash), inContext);
    }

    @Override
    public int compareTo(@NonNull final Filter inFilter)
    {
        // Boxed as Integer so equals(0) and compareTo can be used in the branches below.
        Integer ourNumCats = _cats.size();
        Integer theirNumCats = inFilter._cats.size();
        int compare;

        if(ourNumCats.compareTo(theirNumCats) == 0)
        {
            // Their location is compared with ours, the reverse of the usual order, so location
            // sorts descending in DLoc's order; ties then fall to the ascending vendor sort name.
            compare = inFilter._vendorLoc.compareTo(_vendorLoc);

            if(compare == 0)
            {
                final String theirSortedVendorName = DVendor.getVendorSortName(inFilter._vendorName);
                final String ourSortedVendorName = DVendor.getVendorSortName(_vendorName);
                compare = ourSortedVendorName.compareTo(theirSortedVendorName);
            }
        }
        else
        {
            // Filters without categories sort after those with categories
            if(ourNumCats.equals(0) && !theirNumCats.equals(0))
            {
                // Example: ours has 0 categories and theirs 3, so ours becomes 4 and compares
                // greater, sorting after; with 2 against 5 and neither empty, the smaller count
                // sorts first.
                ourNumCats = theirNumCats + 1;
            }
            else if(!ourNumCats.equals(0) && theirNumCats.equals(0))
            {
                theirNumCats = ourNumCats + 1;
            }

            compare = ourNumCats.compareTo(theirNumCats);
        }

        return compare;
    }
}

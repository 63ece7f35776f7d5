/*
 * Wraps one talent with an enabled switch for a filter category. satisfies looks through the
 * item's talents for one equal to the wrapped talent and returns its name, or null when disabled
 * or absent. Equality, hash code and ordering all go to the wrapped talent, which lets
 * FilterCategory keep its talent list sorted. Bitmap updates are passed straight to the talent.
 * The Parcel form writes the talent inline and then the enabled flag as 1 or 0.
 */
package rallario.dvend.filt;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import rallario.dapi.img.DBitmap;
import rallario.dvend.item.DItem;
import rallario.dvend.item.DTalent;

public class FilterTalent implements Serializable, FilterInterface, DBitmap.HasBitmap, Comparable<FilterTalent>, Parcelable
{
    /***********************************************************************************************
     * VARIABLES
     **********************************************************************************************/

    public DTalent _talent;
    public boolean _enabled;

    /***********************************************************************************************
     * CONSTRUCTORS
     **********************************************************************************************/

    /**
     * Constructor. Initially disabled.
     */

    public FilterTalent(final DTalent inTalent)
    {
        _talent = inTalent;
        // New wrappers start disabled, so they match nothing until enabled.
        _enabled = false;
    }

    /**
     * Constructor. Not set to disabled.
     */

    public FilterTalent(final DTalent inTalent, final boolean inEnabled)
    {
        _talent = inTalent;
        _enabled = inEnabled;
    }

    /***********************************************************************************************
     * CONSTRUCTORS
     **********************************************************************************************/

    public FilterTalent(final Parcel inParcel)
    {
        // The talent is written inline without a class tag, so it is read back directly through
        // DTalent.CREATOR before the flag.
        _talent = DTalent.CREATOR.createFromParcel(inParcel);
        _enabled = inParcel.readInt() == 1;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags)
    {
        _talent.writeToParcel(dest, flags);
        dest.writeInt(_enabled ? 1 : 0);
    }

    public static final Creator<FilterTalent> CREATOR = new Creator<FilterTalent>()
    {
        @Override
        public FilterTalent createFromParcel(final Parcel inParcel)
        {
            return new FilterTalent(inParcel);
        }

        @Override
        public FilterTalent[] newArray(final int size)
        {
            return new FilterTalent[size];
        }
    };

    /***********************************************************************************************
     * FUNCTIONS
     **********************************************************************************************/

    /**
     * @inheritDoc
     */

    @Override
    public String satisfies(final DItem inItem)
    {
        if(_enabled)
        {
            // Scanned linearly and stops at the first equal talent; an item with no talents gives
            // null.
            for(final DTalent talent : inItem._talents)
            {
                if(talent.equals(_talent))
                {
                    // Returns the wrapped talent's name, which FilterCategory puts after "with".
                    return _talent._name;
                }
            }
        }

        return null;
    }

    /**
     * Interface for DBitmap.HasBitmap.
     * Tells the talent to update its bitmap.
     * <p>
     */

    @Override
    public void updateBitmaps(final DBitmap.Executor inDBitmapExecutor, final Context inContext, final boolean inJustRead, final boolean inOnlyUpdateIfNull)
    {
        // Passes both flags through unchanged to the wrapped talent.
        _talent.updateBitmaps(inDBitmapExecutor, inContext, inJustRead, inOnlyUpdateIfNull);
    }

    /**
     * Two FilterTalent objects are equal when their talents are equal.
     * <p>
     * @param inObject The object to compare.
     * @return Whether or not it equals.
     */

    @Override
    public boolean equals(final Object inObject)
    {
        // The enabled flag is ignored, so wrappers around equal talents are equal whatever their
        // state.
        return inObject instanceof FilterTalent && _talent.equals(((FilterTalent)inObject)._talent);
    }

    @Override
    public int hashCode()
    {
        // Hashes the talent alone, matching equals.
        return _talent.hashCode();
    }

    @Override
    public int compareTo(final FilterTalent inFilter)
    {
        // Ordering follows DTalent's own order; this is what Collections.sort in
        // FilterCategory.addTalents uses.
        return _talent.compareTo(inFilter._talent);
    }
}

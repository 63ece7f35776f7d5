/*
 * Represents one rarity toggle within a filter category. satisfies matches an item of exactly that
 * rarity, returning the rarity's name, only when the entry is both being used and enabled.
 * Equality and hash code look at the rarity alone, ignoring both flags. The Parcel form writes the
 * rarity name and then the two flags as 1 or 0, in the order the Parcel constructor reads them.
 */
package rallario.dvend.filt;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import rallario.dvend.dapi.DEnum;
import rallario.dvend.item.DItem;

public class FilterRarity implements Serializable, FilterInterface, Parcelable
{
    /***********************************************************************************************
     * VARIABLES
     **********************************************************************************************/

    public DEnum.Rarity _rarity;
    /**
     * Must be true, together with _beingUsed, for satisfies to match.
     */
    public boolean _enabled;
    /**
     * Set from the category constructor's per-rarity parameters, separately from _enabled.
     */
    public boolean _beingUsed;

    /***********************************************************************************************
     * CONSTRUCTORS
     **********************************************************************************************/

    /**
     * Constructor. Initially disabled.
     *
     * @param inRarity The rarity of this rarity.
     */

    public FilterRarity(final DEnum.Rarity inRarity, final boolean inBeingUsed)
    {
        _rarity = inRarity;
        _enabled = false;
        _beingUsed = inBeingUsed;
    }

    /**
     * Constructor. Not set to disabled.
     *
     * @param inRarity  The rarity.
     * @param inEnabled Whether or not enabled.
     */

    public FilterRarity(final DEnum.Rarity inRarity, final boolean inEnabled, final boolean inBeingUsed)
    {
        _rarity = inRarity;
        _enabled = inEnabled;
        _beingUsed = inBeingUsed;
    }

    /***********************************************************************************************
     * CONSTRUCTORS
     **********************************************************************************************/

    public FilterRarity(final Parcel inParcel)
    {
        // The rarity is looked up by the name that writeToParcel writes from _rarity._name.
        _rarity = DEnum.Rarity.findByName(inParcel.readString());
        _enabled = inParcel.readInt() == 1;
        _beingUsed = inParcel.readInt() == 1;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags)
    {
        dest.writeString(_rarity._name);
        dest.writeInt(_enabled ? 1 : 0);
        dest.writeInt(_beingUsed ? 1 : 0);
    }

    public static final Creator<FilterRarity> CREATOR = new Creator<FilterRarity>()
    {
        @Override
        public FilterRarity createFromParcel(final Parcel inParcel)
        {
            return new FilterRarity(inParcel);
        }

        @Override
        public FilterRarity[] newArray(final int size)
        {
            return new FilterRarity[size];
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
        // Both flags must be true; otherwise null is returned even for an item of this rarity.
        return (_beingUsed && _enabled && inItem.getRarity().equals(_rarity)) ? _rarity._name : null;
    }

    /**
     * Two FilterRarity objects are equal when their rarities are equal.
     *
     * @param inObject The object to compare.
     * @return Whether or not it equals.
     */

    @Override
    public boolean equals(final Object inObject)
    {
        // The flags are ignored, so an enabled and a disabled entry for the same rarity are equal.
        return inObject instanceof FilterRarity && _rarity.equals(((FilterRarity) inObject)._rarity);
    }

    @Override
    public int hashCode()
    {
        // Hashes the rarity alone, matching equals so equal entries share a hash.
        return _rarity.hashCode();
    }
}

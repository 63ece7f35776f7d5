/*
 * Filters items of one type for a vendor through a chain of checks: an optional new-only check, an
 * optional check that the item's roll reaches 96, a type match, and then per-rarity and per-talent
 * matches. Each matching rarity or talent adds one line of the form vendor "selling" description,
 * and the lines are joined into the result. Five rarity entries are created in a fixed order by
 * the constructor, while talents are added later and kept sorted. The only96 setting is one int
 * holding on or off, enabled and warn together. Parcel form writes the nullable new-only flag as
 * -1, 0 or 1.
 */
package rallario.dvend.filt;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import rallario.dapi.dapi.DAPI;
import rallario.dapi.img.DBitmap;
import rallario.dvend.dapi.DEnum;
import rallario.dvend.infuse.DRollPer;
import rallario.dvend.item.DItem;
import rallario.dvend.item.DTalent;

/**
 * DVendor Filter Category - Filters Items.
 * <p>
 * Each category contains all of the filtering information
 * for one category (ie, armor).
 */

public class FilterCategory implements Serializable, FilterInterface, DBitmap.HasBitmap, Parcelable
{
    /***********************************************************************************************
     * VARIABLES
     **********************************************************************************************/

    public final String _vendorName;
    /**
     * Matched against the item's type in satisfies, and written to the parcel by its name.
     */
    public final DAPI.Type _type;

    /**
     * Null means the new-only check does not apply; otherwise true limits matches to new items.
     */
    public Boolean _onlyNewOrNullIfNotApplicable;
    /**
     * The five only96 states are not in bit order: -1 off, 0 on and enabled, 1 on and disabled, 2
     * on, enabled and warning, 3 on, disabled and warning.
     */
    public static final int ONLY96_OFF = -1;
    public static final int ONLY96_ON_ENABLED = 0;
    public static final int ONLY96_ON_DISABLED_WARN = 3;
    public static final int ONLY96_ON_DISBALED = 1;
    public static final int ONLY96_ON_ENABLED_WARN = 2;
    /**
     * Holds one of the ONLY96 constants; it is parcelled as a plain int.
     */
    public int _only96;

    public final ArrayList<FilterTalent> _talents;
    public final ArrayList<FilterRarity> _rarities;

    /***********************************************************************************************
     * CONSTRUCTORS
     **********************************************************************************************/

    public static int getOnly96State(final boolean inOnOrOff, final boolean inEnabled, final boolean inWarn)
    {
        // Example: on, not enabled and warning gives ONLY96_ON_DISABLED_WARN, value 3; off gives
        // -1 whatever the other two flags are.
        if(!inOnOrOff)
        {
            return ONLY96_OFF;
        }
        else if(inWarn)
        {
            return inEnabled ? ONLY96_ON_ENABLED_WARN : ONLY96_ON_DISABLED_WARN;
        }
        else
        {
            return inEnabled ? ONLY96_ON_ENABLED : ONLY96_ON_DISBALED;
        }
    }

    /**
     * Constructor for FilterCategory.
     * <p>
     * @param inType    The type to filter.
     */

    public FilterCategory(final String inVendorName, final DAPI.Type inType, final Boolean inOnlyNewOrNullIfNotApplicable, final int inOnly96, final boolean inUsingCommon, final boolean inUsingUncommon, final boolean inUsingRare, final boolean inUsingLegendary, final boolean inUsingExotic)
    {
        _vendorName = inVendorName;
        _type = inType;
        _onlyNewOrNullIfNotApplicable = inOnlyNewOrNullIfNotApplicable;
        _only96 = inOnly96;
        _talents = new ArrayList<FilterTalent>();
        // Entries go in fixed order from common to exotic, each starting not enabled through the
        // two-argument FilterRarity constructor, with only its being-used flag taken from the
        // parameters.
        _rarities = new ArrayList<FilterRarity>(5);
        _rarities.add(new FilterRarity(DEnum.Rarity.COMMON, inUsingCommon));
        _rarities.add(new FilterRarity(DEnum.Rarity.UNCOMMON, inUsingUncommon));
        _rarities.add(new FilterRarity(DEnum.Rarity.RARE, inUsingRare));
        _rarities.add(new FilterRarity(DEnum.Rarity.LEGENDARY, inUsingLegendary));
        _rarities.add(new FilterRarity(DEnum.Rarity.EXOTIC, inUsingExotic));
    }

    /***********************************************************************************************
     * CONSTRUCTORS
     **********************************************************************************************/

    public FilterCategory(final Parcel inParcel)
    {
        _vendorName = inParcel.readString();
        // The type is looked up by the name that writeToParcel writes from _type._name.
        _type = DAPI.Type.findByName(inParcel.readString());

        // -1 restores null, 1 restores true, and any other value restores false.
        final int parcel_onlyNew = inParcel.readInt();

        if(parcel_onlyNew == -1)
        {
            _onlyNewOrNullIfNotApplicable = null;
        }
        else
        {
            _onlyNewOrNullIfNotApplicable = parcel_onlyNew == 1;
        }

        _only96 = inParcel.readInt();
        _talents = new ArrayList<FilterTalent>();
        // Unlike the main constructor, the rarities are not rebuilt as five fixed entries; the
        // list holds whatever was parcelled.
        _rarities = new ArrayList<FilterRarity>();
        // Talents are read before rarities, the same order writeToParcel uses.
        inParcel.readTypedList(_talents, FilterTalent.CREATOR);
        inParcel.readTypedList(_rarities, FilterRarity.CREATOR);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags)
    {
        dest.writeString(_vendorName);
        dest.writeString(_type._name);

        if(_onlyNewOrNullIfNotApplicable == null)
        {
            dest.writeInt(-1);
        }
        else
        {
            dest.writeInt(_onlyNewOrNullIfNotApplicable ? 1 : 0);
        }

        dest.writeInt(_only96);
        dest.writeTypedList(_talents);
        dest.writeTypedList(_rarities);
    }

    public static final Creator<FilterCategory> CREATOR = new Creator<FilterCategory>()
    {
        @Override
        public FilterCategory createFromParcel(final Parcel inParcel)
        {
            return new FilterCategory(inParcel);
        }

        @Override
        public FilterCategory[] newArray(final int size)
        {
            return new FilterCategory[size];
        }
    };

    /***********************************************************************************************
     * FUNCTIONS
     **********************************************************************************************/

    /**
     * Returns true if this Category has Talent's that can be filtered for.
     * <p>
     * @return True if this Category can be filtered by Talent.
     */

    public boolean hasTalents()
    {
        return !_talents.isEmpty();
    }

    public boolean talentsHaveBeenSet()
    {
        // True only when at least one talent is enabled; an empty talent list gives false.
        boolean b = false;

        if(hasTalents())
        {
            for(final FilterTalent ci : _talents)
            {
                if(ci._enabled)
                {
                    b = true;
                    break;
                }
            }
        }

        return b;
    }

    /**
     * Gets whether only new items should be considered.
     * <p>
     * @return  Whether only new items should be considered or null.
     */

    public Boolean getOnlyNew()
    {
        return _onlyNewOrNullIfNotApplicable;
    }

    public Boolean setOnly96(final Boolean inNewOnly96)
    {
        if(inNewOnly96 == null)
        {
            // A null argument turns the setting off, dropping any warn state.
            _only96 = ONLY96_OFF;
        }
        else
        {
            // The current warn flag is kept: from state 3 (disabled, warning) setting true gives
            // 2, while from off the setting becomes a non-warning state.
            switch(_only96)
            {
                case ONLY96_OFF:
                case ONLY96_ON_ENABLED:
                case ONLY96_ON_DISBALED:
                    _only96 = inNewOnly96 ? ONLY96_ON_ENABLED : ONLY96_ON_DISBALED;
                    break;
                case ONLY96_ON_DISABLED_WARN:
                case ONLY96_ON_ENABLED_WARN:
                    _only96 = inNewOnly96 ? ONLY96_ON_ENABLED_WARN : ONLY96_ON_DISABLED_WARN;
                    break;
            }
        }

        // Returns null only when the setting is now off, otherwise the new enabled value.
        return getOnly96Bool(false);
    }

    public int getOnly96()
    {
        return _only96;
    }

    public boolean hasOnly96()
    {
        return _only96 != ONLY96_OFF;
    }

    public Boolean getOnly96Bool(final boolean inNoNull)
    {
        // With inNoNull true, off reads as false, which satisfies uses to mean the 96 check is
        // skipped.
        switch(_only96)
        {
            case ONLY96_ON_ENABLED_WARN:
            case ONLY96_ON_ENABLED:
                return true;

            case ONLY96_ON_DISBALED:
            case ONLY96_ON_DISABLED_WARN:
                return false;

            default: return inNoNull ? false : null;
        }
    }

    public boolean getOnly96Warn()
    {
        // True only for the two warning states; off and the non-warning states give false.
        switch(_only96)
        {
            case ONLY96_ON_ENABLED_WARN:
            case ONLY96_ON_DISABLED_WARN:
                return true;

            default: return false;
        }
    }

    /**
     * Adds a collection of Talents to this Filter Category.
     * <p>
     * Will automatically wrap all talents provided in their
     * FilterTalent objects.
     * @param inTalents A collection of Talents.
     */

    public void addTalents(final Collection<DTalent> inTalents)
    {
        for(final DTalent talent : inTalents)
        {
            // Each talent starts disabled; a talent already present is added again, not merged.
            _talents.add(new FilterTalent(talent));
        }

        // Sorted through FilterTalent.compareTo, which orders by the wrapped talent.
        Collections.sort(_talents);
    }

    /**
     * @inheritDoc
     */

    @Override
    public String satisfies(final DItem inItem)
    {
        // Only New
        if(_onlyNewOrNullIfNotApplicable == null || !_onlyNewOrNullIfNotApplicable || inItem.isNew())
        {
            // Reached when the new-only flag is null or false, or when the item is new.
            final DRollPer rollPer = inItem.getRollPer();

            // Only 96
            if(!getOnly96Bool(true) || (rollPer.hasPer && (!(rollPer.max < 96))))
            {
                // Reached when the 96 check is off or disabled, or the item has a roll percentage
                // whose max is at least 96; with the check enabled, a max of 95 yields null.
                final ArrayList<String> stringsOfOR = new ArrayList<String>();

                // Type
                if(_type.equals(DAPI.Type.MULTIPLE) ||
                   inItem.getType()._type.equals(_type) ||
                   (_type.equals(DAPI.Type.ARMOR) && inItem.getType().isArmor()) ||
                   (_type.equals(DAPI.Type.BOUNTY) && inItem.getType().isBounty()) ||
                   (_type.equals(DAPI.Type.ENGRAM) && inItem.getType().isEngram()) ||
                   (_type.equals(DAPI.Type.WEAPON) && inItem.getType().isWeapon()))
                {
                    // Rarities
                    for(final FilterRarity ri : _rarities)
                    {
                        // Reached only when the type matches: this category is MULTIPLE, the
                        // item's type equals it, or it is ARMOR, BOUNTY, ENGRAM or WEAPON and the
                        // item's type belongs to that group.
                        final String s = ri.satisfies(inItem);

                        if (s != null)
                        {
                            // The rarity name, a space, then the type name with "s" appended.
                            stringsOfOR.add(s + " " + _type._name + "s");
                        }
                    }

                    // Talents
                    for(final FilterTalent ci : _talents)
                    {
                        final String s = ci.satisfies(inItem);

                        if (s != null)
                        {
                            // Each enabled talent the item carries adds its own line, apart from
                            // any rarity line.
                            stringsOfOR.add(_type._name + "s with " + s);
                        }
                    }
                }

                if (!stringsOfOR.isEmpty())
                {
                    String string = "";

                    for(final String s : stringsOfOR)
                    {
                        // Every match becomes its own line prefixed by the vendor name and ended
                        // with a newline, so an item matching a rarity and two talents gives three
                        // lines.
                        string += _vendorName + " selling " + s + '\n';
                    }

                    return string;
                }
            }
        }

        // Null when any check fails, the type does not match, or no rarity or talent matched.
        return null;
    }

    /**
     * Interface for DBitmap.HasBitmap.
     * Updates the talent bitmaps of the FilterTalent objects found in _talents.
     * <p>
     */

    @Override
    public void updateBitmaps(final DBitmap.Executor inDBitmapExecutor, final Context inContext, final boolean inJustRead, final boolean inOnlyUpdateIfNull)
    {
        for(final FilterTalent ci : _talents)
        {
            // Only talents have bitmaps here; rarities are not asked.
            ci.updateBitmaps(inDBitmapExecutor, inContext, inJustRead, inOnlyUpdateIfNull);
        }
    }
}

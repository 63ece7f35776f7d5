/*
 * Holds one vendor item: its hashes, purchase and new flags, costs, talents, stats, name,
 * description, type, rarity and bitmaps. For armor it also holds four stats plus a roll percentage
 * derived from them. The type decides which stat groups count, and hasArmorStats and
 * hasWeaponStats drive both the primary stat getter and which optional blocks go into a parcel.
 * setArmorStats is the path that fills the armor stats and recomputes the roll percentage. Parcel
 * writing and reading must follow the same order, with an int flag before each optional block, and
 * updateBitmaps cascades to the item's bitmaps, costs and talents.
 */
package rallario.dvend.item;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.ArrayList;

import rallario.dapi.dapi.DItemType;
import rallario.dapi.img.DBitmap;
import rallario.dvend.dapi.DEnum;
import rallario.dvend.infuse.DInfuseFinal;
import rallario.dvend.infuse.DRollPer;

@SuppressWarnings("ALL")
public class DItem implements DBitmap.HasBitmap, Parcelable {

    protected String _name;
    protected String _desc;
    protected DItemType _type;
    protected DEnum.Rarity _rarity;

    protected final String _hash;
    protected final String _hashTalent;
    protected final boolean _canPurchase;
    protected final boolean _isNew;
    public final ArrayList<DCost> _costs;
    public final ArrayList<DTalent> _talents;
    public final ArrayList<DStat> _stats;

    protected DBitmap _bitmap;
    protected DBitmap _secondaryBitmap;
    /**
     * Only changed through setSatisfiesFilters; it starts false and travels through parcels as an
     * int.
     */
    private boolean _satisfiesFilters;
    
    /**
     * Starts as a range with no percentage and is replaced on each setArmorStats call.
     */
    protected DRollPer _rollPer;
    protected DStat _light;
    protected DStat _int;
    protected DStat _dis;
    protected DStat _str;
    /**
     * Set to 0 by the constructor and by setArmorStats, and otherwise restored from a parcel.
     */
    protected int _per;

    public DItem(
            String inHash,
            String inHashTalent,
            boolean inCanPurchase,
            boolean inIsNew,
            ArrayList<DCost> inCosts,
            String inName,
            String inDesc,
            DItemType inType,
            DEnum.Rarity inRarity,
            DBitmap inBitmap,
            DBitmap  inSecondaryBitmap) {
        /* Inputs: */
        _hash = inHash;
        _hashTalent = inHashTalent;
        _canPurchase = inCanPurchase;
        _isNew = inIsNew;
        // The costs list is kept as passed rather than copied, while talents and stats start as
        // new empty lists.
        _costs = inCosts;
        _talents = new ArrayList<>();
        _stats = new ArrayList<>();
        _name = inName;
        _desc = inDesc;
        _type = inType;
        _rarity = inRarity;
        _bitmap      = inBitmap;
        _secondaryBitmap = inSecondaryBitmap;
        _satisfiesFilters = false;
        _int       = null;
        _dis       = null;
        _str       = null;
        _light     = null;
        _per     = 0;
        // A range without a percentage, so its colour lookups give the none colours until
        // setArmorStats replaces it.
        _rollPer = new DRollPer();
    }

    /****************************************************************/
    /** Implement Parcelable:                                      **/
    /****************************************************************/
    public DItem(Parcel inParcel) {
        // Unpack raw data:
        _hash           = inParcel.readString();
        _hashTalent     = inParcel.readString();
        _canPurchase    = (inParcel.readInt() == 1);
        _isNew          = (inParcel.readInt() == 1);

        _costs = new ArrayList<>();
        inParcel.readTypedList(_costs, DCost.CREATOR);

        _talents = new ArrayList<>();
        inParcel.readTypedList(_talents, DTalent.CREATOR);

        _stats = new ArrayList<>();
        inParcel.readTypedList(_stats, DStat.CREATOR);

        _name   = inParcel.readString();
        _desc   = inParcel.readString();
        _type   = DItemType.CREATOR.createFromParcel(inParcel);
        // Rarity is restored by name lookup, matching the _name string written in writeToParcel.
        _rarity = DEnum.Rarity.findByName(inParcel.readString());
        _bitmap   = DBitmap.CREATOR.createFromParcel(inParcel);

        // The flag written before the secondary bitmap decides whether its data follows; 0 leaves
        // the field null.
        _secondaryBitmap = (inParcel.readInt() == 1) ? DBitmap.CREATOR.createFromParcel(inParcel) : null;

        _satisfiesFilters   = (inParcel.readInt() == 1);
        _rollPer             = DRollPer.CREATOR.createFromParcel(inParcel);

        // The first flag means a light stat follows, written for armor with all four stats present
        // or for weapons. The second flag means int, dis, str and per follow, written only for
        // armor with all stats present; without it those three are null and per is 0.
        boolean hasStats = inParcel.readInt() == 1;
        
        _light      = hasStats ? DStat.CREATOR.createFromParcel(inParcel) : null;

        hasStats = inParcel.readInt() == 1;
        
        if(hasStats) {
            _int   = DStat.CREATOR.createFromParcel(inParcel);
            _dis   = DStat.CREATOR.createFromParcel(inParcel);
            _str   = DStat.CREATOR.createFromParcel(inParcel);

            _per = inParcel.readInt();
        } else {
            _int   = _dis   = _str   = null;
            _per = 0;
        }
    }
    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(_hash);
        parcel.writeString(_hashTalent);
        parcel.writeInt(_canPurchase ? 1 : 0);
        parcel.writeInt(_isNew ? 1 : 0);
        parcel.writeTypedList(_costs);
        parcel.writeTypedList(_talents);
        parcel.writeTypedList(_stats);
        parcel.writeString(_name);
        parcel.writeString(_desc);
        _type.writeToParcel(parcel, i);
        parcel.writeString(_rarity._name);
        // The type and the main bitmap are written with no presence flag, so the reader always
        // expects their data.
        _bitmap.writeToParcel(parcel, i);

        parcel.writeInt(hasSecondaryBitmap() ? 1 : 0);
        if(hasSecondaryBitmap()) {
            _secondaryBitmap.writeToParcel(parcel, i);
        }

        parcel.writeInt(_satisfiesFilters ? 1 : 0);
        _rollPer.writeToParcel(parcel, i);

        // hasArmorStats(true) makes an armor item that lacks any stat write neither block rather
        // than null stats. These conditions must stay in step with the flag checks in the reading
        // constructor.
        parcel.writeInt((hasArmorStats(true) || hasWeaponStats())? 1 : 0);
        if(hasArmorStats(true) || hasWeaponStats()) {
            _light.writeToParcel(parcel, i);
        }

        parcel.writeInt(hasArmorStats(true)? 1 : 0);
        if(hasArmorStats(true)) {
            _int.writeToParcel(parcel, i);
            _dis.writeToParcel(parcel, i);
            _str.writeToParcel(parcel, i);
            parcel.writeInt(_per);
        }
    }
    public static final Creator<DItem> CREATOR = new Creator<DItem>() {
        @Override
        public DItem createFromParcel(Parcel in) {
            return new DItem(in);
        }
        @Override
        public DItem[] newArray(int size) {
            return new DItem[size];
        }
    };
    /****************************************************************/
    /** Getters:                                                   **/
    /****************************************************************/
    public DStat getLight()       { return _light;          }
    public DStat getInt()         { return _int;            }
    public DStat getDis()         { return _dis;            }
    public DStat getStr()         { return _str;            }
    public Integer getPer()   { return _per;      }
    public DRollPer getRollPer() { return _rollPer; }

    public String getHash()        { return _hash;        }
    public String getHashTalent()  { return _hashTalent;  }
    public boolean getCanPurchase() { return _canPurchase; }
    public boolean isNew() { return _isNew; }
    public String getName()        { return _name;     }
    public String getDesc()        { return _desc;     }
    public DItemType getType() { return _type; }
    public DEnum.Rarity getRarity() { return _rarity; }
    public DBitmap getDBitmap()      { return _bitmap;     }
    public DBitmap getSecondaryBitmap() { return _secondaryBitmap; }
    public boolean getSatisfiesFilters() { return _satisfiesFilters; }
    /**
     * Boxed so that null can mean no primary stat; otherwise the result is the light stat's value.
     */
    public Integer getPrimaryStat() { return hasPrimaryStat(true) ? _light.getVal() : null; }

    public DItem setSatisfiesFilters(boolean inSatisfiesFilters) { _satisfiesFilters = inSatisfiesFilters; return this; }
    /**
     * Stores all four stats, resets per to 0 and recomputes the roll percentage from the type and
     * the new stats, returning this for chaining.
     */
    public DItem setArmorStats(DStat inLight, DStat inInt, DStat inDis, DStat inStr) {
        _light    = inLight;
        _int      = inInt;
        _dis      = inDis;
        _str      = inStr;
        _per      = 0;
        _rollPer = new DInfuseFinal().getRollPer(_type, _light, _int, _dis, _str);
        return this;
    }
    /**
     * Replaces only the light stat; the roll percentage computed earlier by setArmorStats is left
     * unchanged.
     */
    public DItem setLight(DStat inLight) {
        _light = inLight;
        return this;
    }
    /**
     * With the flag off, the answer depends only on the type. With it on, an armor item whose four
     * stats are not all set logs its name and hash and counts as having no armor stats.
     */
    public boolean hasArmorStats(boolean checkIfArmorStatsNull) {
        boolean hasArmorStats = (_type != null && _type.hasArmorStats());
        if(checkIfArmorStatsNull) {
            boolean armorStatsIsNull = !(_light != null && _int != null && _dis != null && _str != null);
            if(hasArmorStats && armorStatsIsNull) {
                Log.e("DItem", "An item has armor stats but they are null");
                Log.e("DItem", "Name: " + (_name != null ? _name : "null"));
                Log.e("DItem", "Hash: " + (_hash != null ? _hash : "null"));
            }
            hasArmorStats = hasArmorStats && !armorStatsIsNull;
        }
        return hasArmorStats;
    }
    public boolean hasWeaponStats()  { return _type != null && _type.isWeapon();      }
    public boolean hasPrimaryStat(boolean checkIfArmorStatsNull) { return hasArmorStats(checkIfArmorStatsNull) || hasWeaponStats(); }
    /**
     * With a known type, the type decides. Without one, the talent hash is parsed as a long, so
     * "0" gives false and any other number gives true.
     */
    public boolean hasTalents()      { return _type != null ? _type.hasTalents() : Long.parseLong(_hashTalent) != 0; }
    public boolean hasCosts()        { return !_costs.isEmpty(); }
    public boolean hasSecondaryBitmap() { return _secondaryBitmap != null; }
    public boolean isBounty() { return _type.isBounty(); }
    /****************************************************************/
    /** Inherit DBitmap.HasBitmap:                                 **/
    /****************************************************************/
    @Override
    public void updateBitmaps(DBitmap.Executor inExecutor,
                              Context inContext,
                              boolean inJustRead,
                              boolean inOnlyUpdateIfNull) {
        // Each bitmap is skipped when null; costs and talents handle their own bitmaps.
        if(_bitmap != null) {
            _bitmap.updateBitmap(inExecutor, inContext, inJustRead, inOnlyUpdateIfNull);
        }
        if(_secondaryBitmap != null) {
            _secondaryBitmap.updateBitmap(inExecutor, inContext, inJustRead, inOnlyUpdateIfNull);
        }

        for(DCost cost : _costs) {
            cost.updateBitmaps(inExecutor, inContext, inJustRead, inOnlyUpdateIfNull);
        }

        for(DTalent talent : _talents) {
            talent.updateBitmaps(inExecutor, inContext, inJustRead, inOnlyUpdateIfNull);
        }
    }
}

/*
 * Holds an item's name, type ID and bucket hash, turned into DAPI lookups once at construction,
 * with checks that sort the item into armor, weapon, engram and other kinds. It can be passed
 * through both Java serialization and Android parcels. The parcel form stores only the raw inputs
 * and looks them up again on read.
 */
package rallario.dapi.dapi;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A class to represent an item type
 */

public class DItemType implements Serializable, Parcelable {

    public final String _name;
    public final DAPI.Bucket _bucket;
    public final DAPI.TypeID _id;
    public final DAPI.Type _type;

    public DItemType(String inName, int inTypeID, String inBucketHash) {
        _name = inName;
        _bucket = DAPI.Bucket.findByHash(inBucketHash);
        _id = DAPI.TypeID.findByID(inTypeID);
        _type = DAPI.Type.findByName(_name);
    }

    /**
     * Reads values in exactly the order writeToParcel writes them: name, bucket hash, type ID.
     * _type is rebuilt from the name, so it is never written to the parcel.
     */
    public DItemType(android.os.Parcel in) {
        _name = in.readString();
        _bucket = DAPI.Bucket.findByHash(in.readString());
        _id = DAPI.TypeID.findByID(in.readInt());
        _type = DAPI.Type.findByName(_name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_name);
        // The bucket is stored by its hash so the parcel constructor can recover it through
        // findByHash.
        dest.writeString(_bucket.getHash());
        dest.writeInt(_id._id);
    }

    public static final Parcelable.Creator<DItemType> CREATOR = new Parcelable.Creator<DItemType>() {
        @Override
        public DItemType createFromParcel(android.os.Parcel in) {
            return new DItemType(in);
        }

        @Override
        public DItemType[] newArray(int size) {
            return new DItemType[size];
        }
    };

    public boolean isArmor() {
        return _id == DAPI.TypeID.ARMOR;
    }

    public boolean isWeapon() {
        return _id == DAPI.TypeID.WEAPON;
    }

    public boolean isEngram() {
        return _id == DAPI.TypeID.ENGRAM;
    }

    public boolean isBounty() { return _bucket.isBounty(); }

    public boolean isEmblem() { return _bucket == DAPI.Bucket.ASTHETIC_EMBLEM; }

    /**
     * Talents come either from the type ID (armor or weapon) or from the finer type (vehicle,
     * ghost or artifact).
     */
    public boolean hasTalents() {
        return (_id == DAPI.TypeID.ARMOR || _id == DAPI.TypeID.WEAPON || _type == DAPI.Type.VEHICLE || _type == DAPI.Type.ARMOR_GHOST || _type == DAPI.Type.ARMOR_ARTIFACT);
    }

    public boolean hasArmorStats() {
        return _type.hasArmorStats();
    }

    public int getArmorBonus(int inArmorStat) {
        return _type.getArmorBonus(inArmorStat);
    }

    /**
     * Each weapon-slot check needs the WEAPON type ID before it asks _type for the slot.
     */
    public boolean isWeaponPrimary() {
        return isWeapon() && _type.isPrimary();
    }

    public boolean isWeaponSecondary() {
        return isWeapon() && _type.isSecondary();
    }

    public boolean isWeaponHeavy() {
        return isWeapon() && _type.isHeavy();
    }
}

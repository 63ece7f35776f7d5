/*
 * Groups the enums that classify characters and items: class codes, numeric item type IDs,
 * display-named item types and inventory buckets keyed by hash strings. Each enum offers a lookup
 * from its raw value to a constant, and the lookups report a miss differently: ClassCode and
 * Bucket return UNKNOWN, Type returns UNKNOWN for an unknown name but null for null input, and
 * TypeID returns null. Type and Bucket build their category predicates from explicit constant
 * lists, so a new constant must also be added to the matching predicates. The class has no members
 * beyond these nested enums.
 */
package rallario.dapi.dapi;

import android.util.Log;

import java.io.Serializable;

public abstract class DAPI
{
    /**
     * Character class with a display name and an integer code; the codes follow declared order, 0
     * to 3.
     */
    public enum ClassCode
    {
        TITAN("Titan", 0),
        HUNTER("Hunter", 1),
        WARLOCK("Warlock", 2),
        UNKNOWN("Unknown", 3);
        
        protected final String _name;
        protected final int _code;
        
        private ClassCode(String inName, int inCode)
        {
            _name = inName;
            _code = inCode;
        }
        
        public String getName()
        {
            return _name;
        }
        
        public int getCode()
        {
            return _code;
        }

        /**
         * Returns UNKNOWN for any unmatched code, such as 9. Code 3 also maps to UNKNOWN, so the
         * result cannot tell the two cases apart.
         */
        public static ClassCode findByCode(int inCode)
        {
            for(ClassCode code : ClassCode.values())
            {
                if (code._code == inCode)
                    return code;
            }
            return UNKNOWN;
        }
    }
    
    public enum TypeID implements Serializable
    {
        NONE(0),
        CURRENCY(1),
        ARMOR(2),
        WEAPON(3),
        BOUNTY(4),
        BOUNTY_COMPLETED(5),
        BOUNTY_REWARD(6),
        MESSAGE(7),
        ENGRAM(8),
        CONSUMABLE(9),
        EXCHANGE_MATERIAL(10),
        MISSION_REWARD(11),
        QUEST_STEP(12),
        QUEST_STEP_COMPLETED(13),
        EMBLEM(14);
        
        /**
         * Public and final, so callers can read the raw ID directly.
         */
        public final int _id;
        
        private TypeID(int inID)
        {
            _id = inID;
        }
        
        /**
         * Unlike the other lookups here, an unmatched ID logs a warning and returns null, so
         * callers must null-check the result.
         */
        public static TypeID findByID(int inID)
        {
            for(TypeID type : TypeID.values())
            {
                if (type._id == inID)
                    return type;
            }
            Log.w("findByName()","Unknown ItemType ID is: " + Integer.toString(inID));
            return null;
        }
    }
    
    /**
     * Item types keyed by display name; the name serves as the toString output and as the key for
     * findByName.
     */
    public enum Type implements Serializable
    {
        WEAPON("Weapon"),
        WEAPON_AUTO("Auto Rifle"),
        WEAPON_PULSE("Pulse Rifle"),
        WEAPON_HAND("Hand Cannon"),
        WEAPON_SCOUT("Scout Rifle"),
        WEAPON_SNIPER("Sniper Rifle"),
        WEAPON_SHOTGUN("Shotgun"),
        WEAPON_FUSION("Fusion Rifle"),
        WEAPON_SIDEARM("Sidearm"),
        WEAPON_ROCKET("Rocket Launcher"),
        WEAPON_MACHINE("Machine Gun"),
        WEAPON_SWORD("Sword"),
        
        ARMOR("Armor"),
        ARMOR_HELMET("Helmet"),
        ARMOR_CHEST("Chest Armor"),
        ARMOR_ARM("Gauntlets"),
        ARMOR_LEG("Leg Armor"),
        ARMOR_CLOAK("Hunter Cloak"),
        ARMOR_MARK("Titan Mark"),
        ARMOR_BOND("Warlock Bond"),
        
        ARMOR_GHOST("Ghost Shell"),
        ARMOR_ARTIFACT("Artifact"),

        VEHICLE("Vehicle"),
        VEHICLE_UPGRADE("Vehicle Upgrade"),
        
        EMBLEM("Emblem"),
        SHADER("Armor Shader"),

        SHIP("Ship"),
        CONSUMABLE("Consumable"),
        MATERIAL("Material"),
        CURRENCY("Currency"),
        TRIALS("Trials of Osiris"),
        TRIALS_REWARD("Trials Reward"),
        BUFF("Buff"),
        PACKAGE("Package"),
        MATERIAL_EXCHANGE("Material Exchange"),
        SUMMONING_RUNE("Summoning Rune"),
        ARMSDAY_ORDER("Armsday Order"),
        EMOTE("Emote"),
        MYSTERY_BAG("Mystery Bag"),
        ENGRAM("Engram"),
        ENGRAM_HELMET("Helmet Engram"),
        ENGRAM_CHEST("Body Armor Engram"),
        ENGRAM_ARM("Gauntlet Engram"),
        ENGRAM_LEG("Leg Armor Engram"),
        ENGRAM_PRIMARY("Primary Weapon Engram"),
        ENGRAM_SPECIAL("Special Weapon Engram"),
        ENGRAM_HEAVY("Heavy Weapon Engram"),
        ENGRAM_CLASS("Class Item Engram"),
        BOUNTY("Bounty"),
        BOUNTY_WANTED("Wanted Bounty"),
        BOUNTY_ERIS("Eris Morn Bounty"),
        BOUNTY_PVP("Crucible Bounty"),
        BOUNTY_PVE("Vanguard Bounty"),
        BOUNTY_IRON("Iron Banner Bounty"),
        BOUNTY_TAKEN("Taken Bounty"),
        BOUNTY_REWARD("Bounty Reward"),
        BOUNTY_WANTED_REWARD("Completed Feral Wanted Bounty"),
        UNKNOWN("Unknown"),
        MULTIPLE("All Vendor Wares");

        public final String _name;
        
        private Type(String inTypeName)
        {
            _name = inTypeName;
        }
        
        /**
         * Exact, case-sensitive comparison with the display name. A null argument gives false,
         * because equals is called on _name.
         */
        public boolean isType(String inTypeName)
        {
            return _name.equals(inTypeName);
        }
        
        /**
         * True for the generic WEAPON and for each of the eleven specific weapon types, which the
         * primary, secondary and heavy groups divide among themselves.
         */
        public boolean isWeapon()
        {
            return (this == WEAPON || this.isPrimary() || this.isSecondary() || this.isHeavy());
        }
        
        /**
         * The generic ARMOR counts as armor but has no armor stats, so getArmorBonus gives -1 for
         * it.
         */
        public boolean isArmor()
        {
            return (this == ARMOR || hasArmorStats());
        }
        
        /**
         * Covers ENGRAM and all eight slot-specific engram types; a new engram constant must be
         * listed here.
         */
        public boolean isEngram()
        {
            return (this == ENGRAM ||
                    this == ENGRAM_ARM || this == ENGRAM_HELMET ||
                    this == ENGRAM_CHEST || this == ENGRAM_LEG ||
                    this == ENGRAM_PRIMARY || this == ENGRAM_SPECIAL ||
                    this == ENGRAM_HEAVY || this == ENGRAM_CLASS);
        }
        
        public boolean isPrimary()
        {
            return (this == WEAPON_HAND || this == WEAPON_AUTO || this == WEAPON_SCOUT || this == WEAPON_PULSE);
        }
        
        public boolean isSecondary()
        {
            return (this == WEAPON_SNIPER || this == WEAPON_SHOTGUN || this == WEAPON_FUSION || this == WEAPON_SIDEARM);
        }
        
        public boolean isHeavy()
        {
            return (this == WEAPON_MACHINE || this == WEAPON_ROCKET || this == WEAPON_SWORD);
        }
        
        /**
         * Lists every specific armor slot, including ghost shell and artifact. These are exactly
         * the nine types for which getArmorBonus returns a positive bonus.
         */
        public boolean hasArmorStats()
        {
            return (this == ARMOR_ARM || this == ARMOR_CHEST || this == ARMOR_HELMET || this == ARMOR_LEG ||
                    this == ARMOR_CLOAK || this == ARMOR_BOND || this == ARMOR_MARK || this == ARMOR_GHOST
                    || this == ARMOR_ARTIFACT);
        }
        
        /** Returns the armor stat bonus for the given light level, or -1 for types without armor stats. */
        public int getArmorBonus(int inLight)
        {
            // Each case tests ascending thresholds and returns at the first bracket the light
            // falls below, and every case returns, so none falls through. Every table changes
            // bracket at 319. Example: a helmet at light 310 fails the 292 and 307 tests and
            // passes 319, giving 17.
            switch(this)
            {
            // Class items and ghost shells share one three-step table: below 295 gives 8, 295 to
            // 318 gives 9, and 319 or more gives 10.
            case ARMOR_CLOAK:
            case ARMOR_BOND:
            case ARMOR_MARK:
            case ARMOR_GHOST:
                if      (inLight < 295)
                    return 8;
                else if (inLight < 319)
                    return 9;
                else
                    return 10;
                
            case ARMOR_HELMET:
                if      (inLight < 292)
                    return 15;
                else if (inLight < 307)
                    return 16;
                else if (inLight < 319)
                    return 17;
                else if (inLight < 332)
                    return 18;
                else
                    return 19;
                
            case ARMOR_ARM:
                if      (inLight < 287)
                    return 13;
                else if (inLight < 305)
                    return 14;
                else if (inLight < 319)
                    return 15;
                else if (inLight < 333)
                    return 16;
                else
                    return 17;
                
            case ARMOR_CHEST:
                if      (inLight < 287)
                    return 20;
                else if (inLight < 300)
                    return 21;
                else if (inLight < 310)
                    return 22;
                else if (inLight < 319)
                    return 23;
                else if (inLight < 328)
                    return 24;
                else
                    return 25;
                
            case ARMOR_LEG:
                if      (inLight < 284)
                    return 18;
                else if (inLight < 298)
                    return 19;
                else if (inLight < 309)
                    return 20;
                else if (inLight < 319)
                    return 21;
                else if (inLight < 329)
                    return 22;
                else
                    return 23;
                
            // Artifacts have the finest brackets, nine steps from 34 to 42. Light 320 fails the
            // first six tests and passes 325, giving 40.
            case ARMOR_ARTIFACT:
                if      (inLight < 287)
                    return 34;
                else if (inLight < 295)
                    return 35;
                else if (inLight < 302)
                    return 36;
                else if (inLight < 308)
                    return 37;
                else if (inLight < 314)
                    return 38;
                else if (inLight < 319)
                    return 39;
                else if (inLight < 325)
                    return 40;
                else if (inLight < 330)
                    return 41;
                else
                    return 42;
                
            // Reached by every type outside the nine armor-stat types, including generic ARMOR.
            default:
                return -1;
            }
        }
        
        /**
         * Scans values() in declared order and returns the first exact name match. Null input
         * returns null, while a non-null unknown name is logged and yields UNKNOWN.
         */
        public static Type findByName(String inTypeName)
        {
            if (inTypeName != null)
            {
                for(Type type : Type.values())
                {
                    if (type._name.equals(inTypeName))
                        return type;
                }
                Log.w("findByName()","Unknown type is: " + inTypeName);
                return UNKNOWN;
            }
            else
            {
                return null;
            }
        }
        
        /**
         * Returns the display name rather than the constant name, so Type.valueOf(toString())
         * throws; use findByName to get back from a name to a constant.
         */
        @Override
        public String toString()
        {
            return _name;
        }
    }
    
    /**
     * Inventory buckets identified by hash strings, which are compared as text and never parsed as
     * numbers.
     */
    public enum Bucket implements Serializable
    {
        UNKNOWN(""),
        UNNAMED1("2422292810"),

        ARMOR("3003523923"),
        ARMOR_HELMET("3448274439"),
        ARMOR_CHEST("14239492"),
        ARMOR_GAUNTLET("3551918588"),
        ARMOR_LEG("20886954"),
        ARMOR_CLASS("1585787867"),
        ARMOR_GHOST("4023194814"),
        ARMOR_ARTIFACT("434908299"),
        
        WEAPON("4046403665"),
        WEAPON_PRIMARY("1498876634"),
        WEAPON_SPECIAL("2465295065"),
        WEAPON_HEAVY("953998645"),
        
        ASTHETIC_SHIP("284967655"),
        ASTHETIC_VEHICLE("2025709351"),
        ASTHETIC_SHADER("2973005342"),
        ASTHETIC_EMOTE("3054419239"),
        ASTHETIC_EMBLEM("4274335291"),

        MARKS_LEGENDARY("2689798304"),
        MARKS_VANGUARD("2689798309"),
        MARKS_CRUCIBLE("2689798310"),
        
        BOUNTY("2197472680"),
        QUEST("1801258597"),
        MISSION("375726501"),

        GLIMMER("2689798308"),
        CURRENCY("3772930460"),
        GENERAL("138197802"),
        LOST_ITEM("215593132"),
        SPECIAL_ORDER("1367666825"),
        CONSUMABLE("1469714392"),
        MESSAGE("3161908920"),
        SUBCLASS("3284755031"),
        MATERIAL("3865314626");
        
        /**
         * Assigned only in the constructor, though not declared final.
         */
        private String _hash;
        
        private Bucket(String inHash)
        {
            _hash = inHash;
        }

        /**
         * Both null and unmatched input return UNKNOWN, so the result is never null; only the
         * unmatched case logs a warning.
         */
        public static Bucket findByHash(String inHash)
        {
            if (inHash != null)
            {
                for(Bucket bucket : Bucket.values())
                {
                    if (inHash.equals(bucket._hash))
                        return bucket;
                }
                Log.w("Bucket","Unknown bucket hash is: " + inHash);
                return UNKNOWN;
            }
            else
            {
                return UNKNOWN;
            }
        }
        
        public String getHash()
        {
            return _hash;
        }

        /**
         * Quests and missions count as bounties here alongside BOUNTY.
         */
        public boolean isBounty()
        {
            return (this == BOUNTY || this == QUEST || this == MISSION);
        }
        
        public boolean isWeapon()
        {
            return (this == WEAPON || this == WEAPON_PRIMARY || this == WEAPON_SPECIAL || this == WEAPON_HEAVY);
        }
        
        public boolean isArmor()
        {
            return (this == ARMOR || this == ARMOR_HELMET || this == ARMOR_CHEST || this == ARMOR_GAUNTLET ||
                    this == ARMOR_LEG || this == ARMOR_CLASS || this == ARMOR_GHOST || this == ARMOR_ARTIFACT);
        }
        
        /**
         * Weapon and armor buckets plus the vehicle bucket; no other aesthetic bucket qualifies.
         */
        public boolean hasTalents()
        {
            return (isArmor() || isWeapon() || this == ASTHETIC_VEHICLE);
        }
    }
}

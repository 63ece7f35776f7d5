/*
 * Holds one item stat (hash, display name, value and its manifest minimum and maximum), sent
 * between components as a Parcelable. pStat and pStatArmor both run the private parse, which reads
 * statHash and value from a stat JSON object and takes min and max from a manifest object keyed by
 * that hash. In armor mode the hash must match a StatArmor entry, and that entry supplies the
 * name; otherwise the caller's name is used. Ordering and the hidden flag both come from
 * getSortStr, which puts known stat names into numbered groups and places all other names in a
 * last group.
 */
package rallario.dvend.item;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.util.Log;

import com.cytelix.android.debug.SCLog;
import com.cytelix.android.query.SCJSON;

import org.json.JSONException;
import org.json.JSONObject;

public class DStat implements Parcelable, Comparable<DStat> {
    private static final String TAG = "DStat";
    public static final Creator<DStat> CREATOR = new Creator<DStat>() {
        @Override
        public DStat createFromParcel(Parcel inParcel) {
            return new DStat(inParcel);
        }

        @Override
        public DStat[] newArray(int inSize) {
            return new DStat[inSize];
        }
    };
    /**
     * All fields are final, so a stat is fixed once it has been built or unparcelled.
     */
    private final String _hash;
    private final String _name;
    private final int _val;
    private final int _min;
    private final int _max;

    /**
     * Pairs each armor stat's display name with the hash string used to find it in the JSON.
     */
    public enum StatArmor {
        LIGHT("Light", "3897883278"),
        INTELLECT("Intellect", "144602215"),
        DISCIPLINE("Discipline", "1735777505"),
        STRENGTH("Strength", "4244567218");

        public final String _name;
        public final String _hash;

        StatArmor(String inName, String inHash) {
            _name = inName;
            _hash = inHash;
        }

        /**
         * Compares the hash strings one entry at a time and returns null when none matches, and
         * parse relies on that null to reject non-armor stats in armor mode.
         */
        public static StatArmor findByHash(String inStatHash) {
            StatArmor returnStat = null;
            for (StatArmor stat : StatArmor.values()) {
                if (stat._hash.equals(inStatHash)) {
                    returnStat = stat;
                    break;
                }
            }
            return returnStat;
        }
    }

    public DStat(String inHash, String inName, int inVal, int inMin, int inMax) {
        _hash = inHash;
        _name = inName;
        _val = inVal;
        _min = inMin;
        _max = inMax;
    }

    public DStat(StatArmor inStat, int inVal, int inMin, int inMax) {
        this(inStat._hash, inStat._name, inVal, inMin, inMax);
    }

    public DStat(String inHash, String inName) {
        // Value, min and max all start at zero.
        this(inHash, inName, 0, 0, 0);
    }

    public DStat(StatArmor inStat) {
        this(inStat._hash, inStat._name);
    }

    public DStat(Parcel inParcel) {
        _hash = inParcel.readString();
        _name = inParcel.readString();
        _val = inParcel.readInt();
        _min = inParcel.readInt();
        _max = inParcel.readInt();
    }

    /**
     * Returns null in each failing case: statHash or value missing (checked through
     * SCLog.e.ifNullLog and then logged), a nonzero value with no manifest entry for its hash, a
     * missing min or max, or, in armor mode, a hash that has no StatArmor entry. inName is used
     * only when inOnlyArmorStats is false.
     */
    private static DStat parse(JSONObject inStat, JSONObject inStatManifest, boolean inOnlyArmorStats, String inName, String inErrorTag) {
        DStat returnStat = null;
        String hash = SCJSON.getString(inStat, "statHash", inErrorTag);
        Integer val = SCJSON.getInt(inStat, "value", inErrorTag);
        if (!SCLog.e.ifNullLog(TAG, "parse", "value", val, "hash", hash)) {
            Integer minVal = 0;
            Integer maxVal = 0;
            // A zero value skips the manifest lookup, so for example value 0 yields a stat with
            // min 0 and max 0 even when the manifest has no entry for that hash.
            if (!val.equals(0)) {
                JSONObject jsonStatMani = null;
                try {
                    // org.json throws JSONException when the key is absent or is not an object.
                    // The exception is logged at info level, jsonStatMani stays null, and the
                    // method returns null.
                    jsonStatMani = inStatManifest.getJSONObject(hash);
                } catch (JSONException e) {
                    Log.i(TAG, e.getMessage());
                }
                if (jsonStatMani == null) {
                    return returnStat;
                }
                minVal = SCJSON.getInt(jsonStatMani, "minimum", inErrorTag);
                maxVal = SCJSON.getInt(jsonStatMani, "maximum", inErrorTag);
            }
            if (!SCLog.e.ifNullLog(TAG, "parse", "min", minVal, "max", maxVal)) {
                if (inOnlyArmorStats) {
                    StatArmor statArmor = StatArmor.findByHash(hash);
                    if (!SCLog.e.ifNullLog(TAG, "parse", "stat", statArmor)) {
                        if (statArmor != null) {
                            // In armor mode the name comes from the enum and the hash is the same
                            // one that was matched, so the caller's name is ignored.
                            returnStat = new DStat(statArmor, val, minVal, maxVal);
                        }
                    }
                } else {
                    returnStat = new DStat(hash, inName, val, minVal, maxVal);
                }
            } else {
                Log.e(TAG, "Something was null when getting stats");
            }
        } else {
            Log.e(TAG, "Something was null when getting stats");
        }
        return returnStat;
    }

    public static DStat pStat(JSONObject inStat, JSONObject inManifestStat, String inStatName, String inErrorTag) {
        return parse(inStat, inManifestStat, false, inStatName, inErrorTag);
    }

    public static DStat pStatArmor(JSONObject inStat, JSONObject inManifestStat, String inErrorTag) {
        // Passes a null name, which armor mode never reads.
        return parse(inStat, inManifestStat, true, null, inErrorTag);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel outParcel, int unused) {
        outParcel.writeString(_hash);
        outParcel.writeString(_name);
        outParcel.writeInt(_val);
        outParcel.writeInt(_min);
        outParcel.writeInt(_max);
    }

    public String getHash() {
        return _hash;
    }

    public String getName() {
        return _name;
    }

    /**
     * These getters box the stored ints into Integer values.
     */
    public Integer getVal() {
        return _val;
    }

    public Integer getMin() {
        return _min;
    }

    public Integer getMax() {
        return _max;
    }

    public boolean isHidden() {
        // True for every name that getSortStr does not list, because those names get the 8_
        // prefix; for example an unlisted name such as "Zoom" becomes "8_Zoom".
        return getSortStr(_name).startsWith("8_");
    }

    @Override
    public boolean equals(Object inO) {
        // Compares all five fields, while hashCode uses only the hash; equal stats always share a
        // hash, so the hashCode contract holds.
        boolean doEquals = inO instanceof DStat;
        if (doEquals) {
            DStat o = (DStat)inO;
            doEquals = o._name.equals(_name) &&
                        o._hash.equals(_hash) &&
                        o._val == _val &&
                        o._min == _min &&
                        o._max == _max;
        }
        return doEquals;
    }

    @Override
    public int hashCode() {
        return _hash.hashCode();
    }

    /**
     * Adds a single-digit group prefix so that plain string comparison orders stats by group first
     * and by name second; for example "Impact" becomes "2_Impact" and sorts before "3_Range".
     * Matching is exact and case-sensitive, and a null name throws in the switch.
     */
    private static String getSortStr(String inStatName) {
        String sort;
        switch (inStatName) {
            case "Rate of Fire":
            case "Charge Rate": {
                sort = "1_" + inStatName;
                break;
            }
            case "Impact":
            case "Blast Radius": {
                sort = "2_" + inStatName;
                break;
            }
            case "Range":
            case "Velocity": {
                sort = "3_" + inStatName;
                break;
            }
            case "Stability":
            case "Defense": {
                sort = "4_" + inStatName;
                break;
            }
            case "Reload":
            case "Efficiency": {
                sort = "5_" + inStatName;
                break;
            }
            case "Magazine":
            case "Energy": {
                sort = "6_" + inStatName;
                break;
            }
            case "Speed": {
                sort = "7_" + inStatName;
                break;
            }
            default: {
                sort = "8_" + inStatName;
                break;
            }
        }
        return sort;
    }

    @Override
    public int compareTo(@NonNull DStat inStat) {
        // Stats in the same group sort alphabetically by name, and two stats with the same name
        // compare as 0 even when their values differ.
        return getSortStr(_name).compareTo(getSortStr(inStat._name));
    }
}

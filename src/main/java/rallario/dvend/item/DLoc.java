/*
 * Holds a set of location names for an item, which every constructor sorts in reverse natural
 * order so the text forms do not depend on input order. It joins the names with "/", either whole
 * or by first character, optionally in parentheses. It counts as equal to another DLoc holding the
 * same names in any order or with repeats, and it orders by the full joined text.
 */
package rallario.dvend.item;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

@SuppressWarnings("ALL")
public class DLoc implements Serializable, Parcelable, Comparable<DLoc> {

    private final ArrayList<String> _loc;

    public DLoc(ArrayList<String> inLocations) {
        _loc = new ArrayList<>(inLocations);
        // Example: "Alpha", "Beta" is stored as "Beta", "Alpha".
        Collections.sort(_loc, Collections.reverseOrder());
    }

    public DLoc(String... inLocations) {
        _loc = new ArrayList<>(Arrays.asList(inLocations));
        Collections.sort(_loc, Collections.reverseOrder());
    }

    /****************************************************************/
    /** Implement Parcelable:                                      **/
    /****************************************************************/
    public DLoc(Parcel inParcel) {
        // Unpack raw data:
        _loc = new ArrayList<>();
        inParcel.readStringList(_loc);
        // Sorting again after reading keeps the ordering rule even if the parcel held the names in
        // another order.
        Collections.sort(_loc, Collections.reverseOrder());
    }
    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeStringList(_loc);
    }
    public static final Creator<DLoc> CREATOR = new Creator<DLoc>() {
        @Override
        public DLoc createFromParcel(Parcel in) {
            return new DLoc(in);
        }
        @Override
        public DLoc[] newArray(int size) {
            return new DLoc[size];
        }
    };

    public boolean hasNoLocations() {
        return _loc.isEmpty();
    }

    private String locShort(int inIndex) {
        // An index outside the list gives an empty string instead of throwing; inside it, the
        // name's first character is taken.
        return inIndex >= 0 && inIndex < _loc.size() ? _loc.get(inIndex).substring(0, 1) : "";
    }

    /**
     * Example: stored "Beta", "Alpha" gives "B/A", while strLong gives "Beta/Alpha" and the P
     * variants wrap these as "(B/A)". No names gives "" here and "()" from the P variants.
     */
    public String strShort() {
        if(hasNoLocations()) {
            return "";
        } else {
            String res = locShort(0);
            for(int x = 1; x < _loc.size(); ++x) {
                res += "/" + locShort(x);
            }

            return res;
        }
    }

    public String strShortP() {
        return "(" + strShort() + ")";
    }

    public String strLong() {
        if(hasNoLocations()) {
            return "";
        } else {
            String res = _loc.get(0);
            for(int x = 1; x < _loc.size(); ++x) {
                res += "/" + _loc.get(x);
            }

            return res;
        }
    }

    public String strLongP() {
        return "(" + strLong() + ")";
    }

    @Override
    public boolean equals(Object o) {
        // Both directions are checked because one alone would let a DLoc equal a larger one
        // holding extra names. Repeats are ignored, so "A", "A", "B" equals "B", "A".
        if(o instanceof DLoc) {
            DLoc oLoc = (DLoc)o;

            //Check that every location here is in o:
            for(String loc : _loc) {
                if(!oLoc._loc.contains(loc)) {
                    return false;
                }
            }
            //Check that every location in o is here:
            for(String oLocName : oLoc._loc) {
                if(!_loc.contains(oLocName)) {
                    return false;
                }
            }

            //If they both have the same locations they're both
            // equal:
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Built from the set of names, as equals compares, so the same names given in any order
        // or repeated hash the same.
        return new HashSet<>(_loc).hashCode();
    }

    @Override
    public int compareTo(@NonNull DLoc inLoc) {
        // Ordering uses the joined full names, e.g. "Beta/Alpha" sorts before "Gamma".
        return strLong().compareTo(inLoc.strLong());
    }
}

/*
 * Holds a compact vendor record that travels between components as a Parcelable or Serializable
 * value. It is built from a DVendor by copying its hash, name, location and refresh flag, plus a
 * user-chosen state kept as an int code. The nested State enum converts between those int codes,
 * the enum itself and the three-position SCTripleState value, and falls back to ENABLED when a
 * value does not match. Equality and hashCode depend only on the hash. Sorting puts location
 * first, in the reverse of DLoc's own order, and breaks ties on the vendor sort name.
 */
package rallario.dvend.item;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.cytelix.android.widget.SCTripleState;

import java.io.Serializable;

public class DMiniVendor implements Serializable, Comparable<DMiniVendor>, Parcelable {
    /**
     * Android rebuilds instances through this creator, which simply delegates to the Parcel
     * constructor.
     */
    public static final Creator<DMiniVendor> CREATOR = new Creator<DMiniVendor>() {
        @Override
        public DMiniVendor createFromParcel(Parcel inParcel) {
            return new DMiniVendor(inParcel);
        }

        @Override
        public DMiniVendor[] newArray(int inSize) {
            return new DMiniVendor[inSize];
        }
    };
    private final String _hash;
    private final String _name;
    private final DLoc _loc;
    /**
     * Holds the State int code rather than the enum, and it is the only mutable field. A code
     * outside 0..2 that arrives by parcel is kept as is: getState reports it as ENABLED, yet each
     * of the three isState checks returns false for it.
     */
    private int _state;
    private final boolean _doesRefresh;

    public enum State {
        DISABLED(0),
        ONLY_NEW(1),
        ENABLED(2);

        private int _intVal;

        State(int inIntVal) {
            _intVal = inIntVal;
        }

        public int getIntVal() {
            return _intVal;
        }

        /**
         * Maps ENABLED to ON, ONLY_NEW to MID and DISABLED to OFF, so the widget's middle position
         * means only new items.
         */
        public SCTripleState toTripleState() {
            SCTripleState state;
            switch(this) {
                case ENABLED: {
                    state = SCTripleState.ON;
                    break;
                }
                case ONLY_NEW: {
                    state = SCTripleState.MID;
                    break;
                }
                case DISABLED:
                default: {
                    state = SCTripleState.OFF;
                    break;
                }
            }
            return state;
        }

        public static State getDefaultState() {
            return State.ENABLED;
        }

        /**
         * Scans the values linearly and returns ENABLED for an unknown code, so for example 5
         * gives ENABLED and never null.
         */
        public static State getByIntVal(int inIntVal) {
            State state = null;
            for (State findState : State.values()) {
                if (findState._intVal == inIntVal) {
                    state = findState;
                    break;
                }
            }
            if (state == null) {
                state = getDefaultState();
            }
            return state;
        }

        /**
         * The inverse of toTripleState: OFF gives DISABLED and MID gives ONLY_NEW, while ON or any
         * other value gives the default ENABLED; a null argument throws NullPointerException
         * because it is a switch on an enum.
         */
        public static State fromTripleState(SCTripleState inState) {
            State state;
            switch(inState) {
                case OFF: {
                    state = DISABLED;
                    break;
                }
                case MID: {
                    state = ONLY_NEW;
                    break;
                }
                default: {
                    state = getDefaultState();
                    break;
                }
            }
            return state;
        }
    }

    public DMiniVendor(DVendor inVendor) {
        _hash = inVendor.getHash();
        _name = inVendor.getName();
        _loc = inVendor.getLoc();
        _doesRefresh = inVendor.doesRefresh();
        // A new record starts ENABLED, stored as code 2.
        _state = State.getDefaultState().getIntVal();
    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them (hash, name, location,
     * refresh flag as 1 or 0, state code), or every later value is misread.
     */
    public DMiniVendor(Parcel inParcel) {
        _hash = inParcel.readString();
        _name = inParcel.readString();
        _loc = DLoc.CREATOR.createFromParcel(inParcel);
        _doesRefresh = inParcel.readInt() == 1;
        _state = inParcel.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel outParcel, int unused) {
        outParcel.writeString(_hash);
        outParcel.writeString(_name);
        // The location is written inline rather than as a nested Parcelable, which is why the
        // Parcel constructor reads it back in place through DLoc.CREATOR.
        _loc.writeToParcel(outParcel, unused);
        outParcel.writeInt(_doesRefresh ? 1 : 0);
        outParcel.writeInt(_state);
    }

    public String getHash() {
        return _hash;
    }

    public String getName() {
        return _name;
    }

    public DLoc getLoc() {
        return _loc;
    }

    public State getState() {
        return State.getByIntVal(_state);
    }

    /**
     * Returns this so calls can be chained.
     */
    public DMiniVendor setState(State inState) {
        _state = inState.getIntVal();
        return this;
    }

    public boolean isStateEnabled() {
        return _state == State.ENABLED.getIntVal();
    }

    public boolean isStateOnlyNew() {
        return _state == State.ONLY_NEW.getIntVal();
    }

    public boolean isStateDisabled() {
        return _state == State.DISABLED.getIntVal();
    }

    public boolean isRefreshing() {
        return _doesRefresh;
    }

    public boolean isRefreshingAndNotDisabled() {
        // True only when the refresh flag is set and the state code is anything other than
        // DISABLED, which covers both ENABLED and ONLY_NEW.
        return !(isStateDisabled()) && _doesRefresh;
    }

    private String getSortName() {
        return DVendor.getVendorSortName(_name);
    }

    @Override
    public boolean equals(Object inO) {
        // Two records with the same hash are equal even when their state or name differ, which
        // matches hashCode using the hash alone.
        return inO instanceof DMiniVendor &&
               ((DMiniVendor)inO)._hash.equals(_hash);
    }

    @Override
    public int hashCode() {
        return _hash.hashCode();
    }

    @Override
    public int compareTo(@NonNull DMiniVendor inVendor) {
        // The argument's location is compared against this one's, which reverses DLoc's natural
        // order; only equal locations fall through to the name comparison.
        int comp = inVendor._loc.compareTo(_loc);
        if (comp == 0) {
            comp = getSortName().compareTo(inVendor.getSortName());
        }
        return comp;
    }
}

/*
 * Holds a roll percentage range (min and max) for an item, or marks that there is none, and turns
 * it into display text and colour resources. The colour of a range comes from its max through the
 * static threshold method. Text is built from max, with min put in front only when asked for and
 * only when the two differ at the chosen precision. Parcel writing and reading use the same order:
 * min, max, then the flag as an int.
 */
package rallario.dvend.infuse;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.DecimalFormat;

import rallario.dvend.R;

public class DRollPer implements Parcelable {

    public final double min;
    public final double max;
    /**
     * False only when built by the no-argument constructor; such a range then reports the none
     * colours instead of a threshold colour.
     */
    public final boolean hasPer;

    public DRollPer(double inMin, double inMax) {
        min = inMin;
        max = inMax;
        hasPer = true;
    }

    public DRollPer() {
        min = 0.0;
        max = 0.0;
        hasPer = false;
    }

    /****************************************************************/
    /** Implement Parcelable                                       **/
    /****************************************************************/
    /*
     * Construction from parcel:
     */
    public DRollPer(Parcel inParcel) {
        // Unpack raw data:
        min       = inParcel.readDouble();
        max       = inParcel.readDouble();
        // The flag travels as 1 or 0, and any value other than 1 reads back as false.
        hasPer  = inParcel.readInt() == 1;
    }
    /*
     * Describe contents for parcel:
     */
    @Override
    public int describeContents() {
        return 0;
    }
    /*
     * Write to parcel:
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeDouble(min);
        parcel.writeDouble(max);
        parcel.writeInt(hasPer ? 1 : 0);
    }
    /*
     * Creator:
     */
    public static final Creator<DRollPer> CREATOR = new Creator<DRollPer>() {
        @Override
        public DRollPer createFromParcel(Parcel in) {
            return new DRollPer(in);
        }
        @Override
        public DRollPer[] newArray(int size) {
            return new DRollPer[size];
        }
    };

    /**
     * Thresholds are checked from the top down and the first match wins: 100.0 or more is perfect,
     * above 96.15 is good, above 92 is meh, otherwise bad. So 96.15 itself falls to meh and 92 to
     * bad; the flag picks the text variant of each colour.
     */
    public static int getColorRes(double inValue, boolean getTextColors) {
        if(inValue >= 100.0) {
            return getTextColors ? R.color.roll_perfect_text : R.color.roll_perfect;
        }

        if(inValue > 96.15) {
            return getTextColors ? R.color.roll_good_text : R.color.roll_good;
        }

        if(inValue > 92) {
            return getTextColors ? R.color.roll_meh_text : R.color.roll_meh;
        }

        return getTextColors ? R.color.roll_bad_text: R.color.roll_bad;
    }

    public boolean minMaxMatch(boolean useDecimals) {
        if (useDecimals) {
            return min == max;
        }

        // Casting truncates toward zero, so 96.9 and 96.1 both become 96 and count as matching
        // when decimals are off.
        return (int)min == (int)max;
    }

    public int getColorRes(boolean getTextColors) {
        if (!hasPer) {
            return getTextColors ? R.color.roll_none_text : R.color.roll_none;
        }

        return getColorRes(max, getTextColors);
    }

    public String toString(boolean usePercentSign, boolean useDecimals, boolean showBoth) {
        String str = "";

        if (useDecimals) {
            // Always two decimals, e.g. 97.456 becomes "97.46".
            str += new DecimalFormat("###.00").format(max);
        } else {
            str += Integer.toString((int)max);
        }
        if (usePercentSign) str += "%";

        // Example: min 90.5 and max 97.25 with percent and decimals on give "90.50%-97.25%". With
        // decimals off, min 97.2 and max 97.8 both become 97, so only "97%" is returned.
        if (showBoth && !minMaxMatch(useDecimals)) {
            String strMin;
            if (useDecimals) {
                strMin = new DecimalFormat("###.00").format(min);
            } else {
                strMin = Integer.toString((int)min);
            }
            if (usePercentSign) strMin += "%";
            str = strMin + "-" + str;
        }
        return str;
    }
}

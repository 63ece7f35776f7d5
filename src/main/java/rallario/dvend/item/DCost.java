/*
 * Represents one price entry of an item: an identifying hash, an amount and an icon bitmap. It
 * builds a small view showing the icon and amount from one of two layouts, colouring the text when
 * the item cannot be bought. It also passes bitmap refresh requests on to its icon. The parcel
 * form is the hash, the amount, then the bitmap's own parcel data, read back in that order.
 */
package rallario.dvend.item;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import rallario.dapi.img.DBitmap;
import rallario.dvend.R;

@SuppressWarnings("ALL")
public class DCost implements DBitmap.HasBitmap, Parcelable {

    private final String _hash;
    private final int _value;
    private DBitmap _bitmap;

    public DCost(String inHash, int inValue, DBitmap inBitmap) {
        /* Inputs: */
        _hash = inHash;
        _value = inValue;
        _bitmap = inBitmap;
    }

    /****************************************************************/
    /** Implement Parcelable:                                      **/
    /****************************************************************/
    public DCost(Parcel inParcel) {
        _hash     = inParcel.readString();
        _value    = inParcel.readInt();
        _bitmap = DBitmap.CREATOR.createFromParcel(inParcel);
    }
    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(_hash);
        parcel.writeInt(_value);
        // The bitmap is written without a presence flag, so the reading constructor always expects
        // bitmap data after the amount.
        _bitmap.writeToParcel(parcel, i);
    }
    public static final Creator<DCost> CREATOR = new Creator<DCost>() {
        @Override
        public DCost createFromParcel(Parcel in) {
            return new DCost(in);
        }
        @Override
        public DCost[] newArray(int size) {
            return new DCost[size];
        }
    };

    /**
     * Shared by the detail and list variants, which differ only in the layout resource; that
     * layout must contain img_costdetail, text_costdetail and text_costdetailx. It returns null
     * when there is no bitmap, so callers must check before adding the view.
     */
    private View getView(Context inContext, boolean inCanPurchase, int inResourceID) {
        if(_bitmap != null) {
            LayoutInflater inflater = LayoutInflater.from(inContext);

            // Inflated without a parent view, so the caller attaches the returned view itself.
            View view = inflater.inflate(inResourceID, null, false);

            //Get the cost image:
            ImageView img_costdetail = (ImageView) view.findViewById(R.id.img_costdetail);
            img_costdetail.setImageBitmap(_bitmap.getBitmap());

            //Get the cost value text:
            TextView text_costdetail = (TextView) view.findViewById(R.id.text_costdetail);
            text_costdetail.setText(Integer.toString(_value));
            TextView text_costdetailx = (TextView) view.findViewById(R.id.text_costdetailx);

            // When the cost cannot be paid, both the amount and text_costdetailx get the fixed
            // colour parsed from the hex string; otherwise the layout's own colours stay.
            if(!inCanPurchase) {
                text_costdetail.setTextColor(Color.parseColor("#E00000"));
                text_costdetailx.setTextColor(Color.parseColor("#E00000"));
            }

            return view;
        } else {
            return null;
        }
    }

    public View getViewDetail(Context inContext, boolean inCanPurchase) {
        return getView(inContext, inCanPurchase, R.layout.layout_cost);
    }

    public View getViewList(Context inContext, boolean inCanPurchase) {
        return getView(inContext, inCanPurchase, R.layout.layout_cost_list);
    }

    /****************************************************************/
    /** Inherit DBitmap.HasBitmap:                                 **/
    /****************************************************************/
    @Override
    public void updateBitmaps(DBitmap.Executor inExecutor,
                              Context inContext,
                              boolean inJustRead,
                              boolean inOnlyUpdateIfNull) {
        // A cost without a bitmap is skipped rather than refreshed.
        if(_bitmap != null) {
            _bitmap.updateBitmap(inExecutor, inContext, inJustRead, inOnlyUpdateIfNull);
        }
    }
}

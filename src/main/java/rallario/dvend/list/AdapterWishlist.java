/*
 * Lists the wishes held by an ActivityWishlist, reading the activity's wish list on every count
 * and row request rather than keeping a copy. Each row shows the wished item's icon, name, vendor
 * name and optional roll percentage, plus a delete button that opens a confirmation dialog.
 * Confirming deletes the wish's file, removes the wish from the activity by position and refreshes
 * the list.
 */
package rallario.dvend.list;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytelix.android.dial.SCDialogs;
import com.cytelix.android.media.SCText;
import com.cytelix.android.pref.SCPref;

import rallario.dvend.R;
import rallario.dvend.act.ActivityWishlist;
import rallario.dvend.glob.DPSet;
import rallario.dvend.infuse.DRollPer;
import rallario.dvend.item.DWish;

public class AdapterWishlist extends BaseAdapter {
    //Fields
    protected final ActivityWishlist _activity;
    protected final LayoutInflater _inflater;

    //Constructors
    public AdapterWishlist(ActivityWishlist inContext) {
        _activity = inContext;
        _inflater = (LayoutInflater)_activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    //Other methods
    @Override
    public int getCount() { return _activity.getWishes().size(); }

    /**
     * Returns the item's display name rather than the DWish itself.
     */
    @Override
    public String getItem(int inPosition) { return _activity.getWishes().get(inPosition).getItem().name; }

    /**
     * Ids are plain positions, so they change whenever an earlier wish is removed.
     */
    @Override
    public long getItemId(int inPosition) { return inPosition; }

    @Override
    public View getView(final int inPosition, View inConvertView, ViewGroup inParent) {
        final DWish wish = _activity.getWishes().get(inPosition);

        //Always inflate a new view
        inConvertView = _inflater.inflate(R.layout.listitem_wishlist, inParent, false);

        //Find views
        final ImageView img_wishicon = (ImageView)inConvertView.findViewById(R.id.img_wishicon);
        final TextView text_wishname = (TextView)inConvertView.findViewById(R.id.text_wishname);
        final TextView text_wishvendor = (TextView)inConvertView.findViewById(R.id.text_wishvendor);
        final ImageButton bn_wishdelete = (ImageButton)inConvertView.findViewById(R.id.bn_wishdelete);
        final TextView text_percent = (TextView)inConvertView.findViewById(R.id.text_percent);

        //Set item text, icon, and percent
        final int per = wish.getItem().per;
        // A percentage of 0 means none is shown. Because each row is freshly inflated, the
        // layout's own visibility for text_percent applies in that case and when the setting is
        // off. For per = 85 the text reads "85%".
        if (per != 0 && SCPref.with(_activity).pref(DPSet.SETTING_CUSTOM_DISPLAYPERCENT).getBoolean(true)) {
            text_percent.setVisibility(View.VISIBLE);
            text_percent.setText(String.format("%s%%", Integer.toString(per)));
            text_percent.setBackgroundResource(DRollPer.getColorRes(per, false));
        }
        img_wishicon.setImageBitmap(wish.getItem().bitmap.getBitmap());
        text_wishname.setText(wish.getItem().name);
        SCText.startTextViewMarquee(text_wishname);
        text_wishvendor.setText(wish.getVendor().name);
        SCText.startTextViewMarquee(text_wishvendor);

        //Create and attach listener to delete button which will confirm the removal of the wish (and item)
        bn_wishdelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The wish and inPosition are captured when the row is built. The
                // notifyDataSetChanged call in the confirm handler makes the list rebuild every
                // row, so each listener is recreated with the position it now has after a removal.
                SCDialogs.Confirm.build(_activity, "Confirm Delete", "Are you sure you want to delete " + wish.getItem().name + "?", R.mipmap.ic_launcher,
                                        new DialogInterface.OnClickListener() {
                                            // Deletes the file before removing the wish from the
                                            // activity's list, then notifies so that getCount and
                                            // the rows are read again from the shortened list.
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                //Delete base dvend file
                                                wish.fileDelete(_activity);

                                                //Remove the wish from the calling activity
                                                _activity.removeWish(inPosition);

                                                //Update this listadapter
                                                AdapterWishlist.this.notifyDataSetChanged();
                                            }
                                        }
                ).create().show();
            }
        });

        // A fresh row is returned every time; the incoming inConvertView is never reused here.
        return inConvertView;
    }
}

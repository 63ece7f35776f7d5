/*
 * Supplies a sectioned list in which each vendor becomes a header row followed by rows for the
 * items it holds, feeding the inherited header adapter through the group callbacks below. Vendors
 * are kept in _vendors. Every add or clear re-sorts that list by DVendor's natural order before
 * the inherited header indexes are rebuilt, so group indexes follow sorted order, not insertion
 * order. Header rows are built here, while item rows are left to subclasses through inflateItem.
 */
package rallario.dvend.list;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cytelix.android.list.SCHeaderAdapter;
import com.cytelix.android.media.SCText;

import java.util.ArrayList;
import java.util.Collections;

import rallario.dapi.img.DBitmap;
import rallario.dvend.R;
import rallario.dvend.item.DItem;
import rallario.dvend.item.DVendor;

public abstract class AdapterVendor extends SCHeaderAdapter<DItem> {
    //Fields
    protected ArrayList<DVendor> _vendors = new ArrayList<DVendor>();

    //Other fields
    protected ColorStateList _defcolor_vendorname = null;

    //Constructors
    public AdapterVendor(Context inContext) {
        super(inContext, true);
    }

    public void addVendor(DVendor inVendor) {
        if (inVendor == null) {
            Log.w("addVendor()", "inVendor was null");
        } else {
            Log.v("addVendor()", "Count: " + Integer.toString(getCount()) + ", inVendor: " + inVendor.getName());
            _vendors.add(inVendor);
            // Rebuilding after each single add keeps the group positions in step with the newly
            // sorted list.
            updateHeaderIndexes();
        }
    }

    /**
     * A null or empty list only logs a warning and leaves the adapter unchanged. When
     * inReadBitmaps is true, each vendor's bitmaps are loaded through DBitmap before it is added.
     * The sort and index rebuild run once after the whole batch rather than once per vendor.
     */
    public void addVendors(ArrayList<DVendor> inVendors, boolean inReadBitmaps) {
        if (inVendors == null || inVendors.isEmpty()) {
            Log.w("AdaptV", "inVendors was null");
        } else {
            Log.w("AdaptV", "inVendors.size(): " + Integer.toString(inVendors.size()));
            for (DVendor v : inVendors) {
                if (inReadBitmaps) { DBitmap.updateBitmapsNow(v, _context, true, false); }
                _vendors.add(v);
            }
            updateHeaderIndexes();
        }
    }

    public void clearVendors() { _vendors.clear(); updateHeaderIndexes(); }

    /**
     * Returns the live list, so a caller that adds or removes vendors directly skips the sort and
     * index rebuild that addVendor and clearVendors perform.
     */
    public ArrayList<DVendor> getVendors() { return _vendors; }
    /**
     * inListIndex is a row position in the whole list, which the inherited getGroupIndex turns
     * into an index into the sorted _vendors.
     */
    public DVendor getVendor(int inListIndex) { return _vendors.get(getGroupIndex(inListIndex)); }

    //Other methods
    protected void makeTextViewGlow(TextView inTextView, boolean inBlackBackground, boolean inDoGlow, ColorStateList inOldColor) {
        // The secondary highlight color is passed only for rows on a black background; otherwise
        // null is passed in its place.
        SCText.makeTextViewGlow(inTextView, 16, R.color.highlight_green, inBlackBackground ? R.color.highlight_green_white : null, inDoGlow, inOldColor);
    }

    /**
     * Sorting must come before the inherited rebuild, since the group callbacks below index
     * _vendors directly and the rebuilt indexes have to match the sorted positions.
     */
    @Override
    protected void updateHeaderIndexes() { Collections.sort(_vendors); super.updateHeaderIndexes(); }

    @Override
    protected int getNumGroups() { return _vendors.size(); }

    @Override
    protected int getGroupSize(int inGroupIndex) { return _vendors.get(inGroupIndex).getNumItems(); }

    @Override
    protected DItem getObject(int inGroupIndex, int inObjectIndex) { return _vendors.get(inGroupIndex).getItem(inObjectIndex); }

    @Override
    protected String getGroupName(int inGroupIndex) { return _vendors.get(inGroupIndex).getName(); }

    @Override
    protected String getObjectName(DItem inObject) { return inObject.getName(); }

    protected abstract View inflateItem(View inConvertView, DItem inItem, ViewGroup inParent);

    @Override
    protected View inflateHeader(View inConvertView, ViewGroup inParent, int inGroupIndex) {
        final DVendor vendor = _vendors.get(inGroupIndex);

        if (inConvertView == null) {
            inConvertView = _inflater.inflate(R.layout.listhead_vendor, inParent, false);
        }

        final ImageView img_vendoricon = (ImageView)inConvertView.findViewById(R.id.img_vendoricon);
        final TextView text_vendorname = (TextView)inConvertView.findViewById(R.id.text_vendorname);
        final TextView text_vendorrefresh = (TextView)inConvertView.findViewById(R.id.text_vendorrefresh);
        final TextView text_vendorloc = (TextView)inConvertView.findViewById(R.id.text_vendorloc);
        final LinearLayout lin_vendorempty = (LinearLayout)inConvertView.findViewById(R.id.lin_vendorempty);

        // The header view may be recycled from another vendor, so every field is set on each call.
        // This includes the empty-vendor notice, which is hidden again when the vendor has items.
        img_vendoricon.setImageBitmap(vendor.getDBitmap().getBitmap());
        text_vendorname.setText(vendor.getName());
        text_vendorloc.setText(vendor.getLocStrShortP());
        lin_vendorempty.setVisibility(vendor.isEmpty() ? View.VISIBLE : View.GONE);

        // Vendors that do not refresh show a fixed disabled message instead of a refresh date.
        if (!vendor.doesRefresh()) {
            text_vendorrefresh.setText(R.string.act_vendor_refresh_disabled);
        } else {
            text_vendorrefresh.setText(vendor.getRefreshDateStr());
        }

        //Glow text if this vendor satisfies the active filters, and set the original color
        if (_defcolor_vendorname == null) { _defcolor_vendorname = text_vendorname.getTextColors(); }
        // The default color is captured once, from the first header bound. The same value is then
        // handed in as the old color on every later call, whether or not this vendor satisfies the
        // filters.
        makeTextViewGlow(text_vendorname, true, vendor.getSatisfiesFilters(), _defcolor_vendorname);

        return inConvertView;
    }
    @Override
    protected View inflateMember(View inConvertView, ViewGroup inParent, int inGroupIndex, DItem inObject) {
        // The group index is dropped, so subclasses build item rows from the item alone.
        return inflateItem(inConvertView, inObject, inParent);
    }
}

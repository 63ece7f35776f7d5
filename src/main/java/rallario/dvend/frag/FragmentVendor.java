/*
 * Abstract base for the vendor list tabs: each subclass supplies its label, the adapter to show
 * and whether its rows are bounties. onCreateView inflates a list with an empty panel and a
 * maintenance panel, sets the subclass's adapter and applies updateMaint; tapping a row opens
 * ActivityItem with that row's vendor, item index and bounty flag. setAdapter and updateMaint may
 * be called at any time but act only once those views exist, and both return the fragment for
 * chaining.
 */
package rallario.dvend.frag;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.cytelix.android.pref.SCPref;

import rallario.dapi.glob.DPFlag;
import rallario.dvend.R;
import rallario.dvend.act.ActivityItem;
import rallario.dvend.glob.DGlobal;
import rallario.dvend.item.DVendor;
import rallario.dvend.list.AdapterVendor;

public abstract class FragmentVendor extends Fragment
{
    // TAGS
    protected static final String TAG = "FragVendor";

    // Data
    private final String _name;

    // Containers
    private LinearLayout _lin_maint, _lin_empty;
    private ListView _list;

    // Constructor
    public FragmentVendor(String inName)
    {
        _name = inName;
    }

    // Accessors
    public String getName()
    {
        return _name;
    }
    protected abstract AdapterVendor getAdapter();
    protected abstract boolean isBounty();

    // Modifiers (set adapter)
    public FragmentVendor setAdapter(AdapterVendor inAdapter)
    {
        // Before onCreateView the list is null and the adapter is dropped; getAdapter supplies one
        // when the view is built.
        if(_list != null)
            _list.setAdapter(inAdapter);
        return this;
    }

    // Modifiers (update maintenance)
    public FragmentVendor updateMaint()
    {
        if(_list != null && _lin_maint != null && _lin_empty != null)
        {
            // The maintenance flag reads as false when it was never stored, so the list shows
            // normally.
            boolean inMaintenance =
                    SCPref.with(getActivity())
                            .pref(DPFlag.MAINTENANCE)
                            .getBoolean(false);

            // Maintenance hides both the list and its empty panel so that only the maintenance
            // panel is visible.
            if(inMaintenance)
            {
                _list.setVisibility(View.GONE);
                _lin_empty.setVisibility(View.GONE);
                _lin_maint.setVisibility(View.VISIBLE);
            }
            else
            {
                // The empty view is handed back to the ListView, which shows it when the adapter
                // has no rows.
                _list.setVisibility(View.VISIBLE);
                _lin_maint.setVisibility(View.GONE);
                _list.setEmptyView(_lin_empty);
            }
        }
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Log
        Log.i("FragmentVendor", "OnCreateView()");

        // Grab and provide views
        View rootView = inflater.inflate(R.layout.fragment_vendor, container, false);

        _lin_maint = (LinearLayout) rootView.findViewById(R.id.lin_maint);
        _lin_empty = (LinearLayout) rootView.findViewById(R.id.lin_empty);
        _list = (ListView) rootView.findViewById(R.id.list_vendor);

        // View - vendors
        _list.setOnItemClickListener(new ListView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> inParent, View inView, int inPosition, long inID)
            {
                // The adapter maps a list position to a vendor and to an index inside that vendor;
                // a row with no vendor or a negative index opens nothing and only logs.
                if(_list.getAdapter() != null)
                {
                    // Log
                    Log.i(TAG, "Item clicked!");

                    // Listen!
                    DVendor vendor =
                            ((AdapterVendor)_list.getAdapter()).getVendor(inPosition);
                    int index =
                            ((AdapterVendor)_list.getAdapter()).getObjectIndex(inPosition);

                    // Load the item, if one was clicked on
                    if(vendor != null && index >= 0)
                    {
                        Log.i(TAG, "Loading the item view . . .");
                        Intent intentLoadItem = new Intent(getActivity(), ActivityItem.class);
                        intentLoadItem.putExtra(DGlobal.KEY_VENDOR_DETAIL, vendor);
                        intentLoadItem.putExtra(DGlobal.KEY_ITEM_INDEX, index);
                        // The bounty flag comes from the subclass and travels under
                        // DGlobal.KEY_IS_BOUNTY, the same key FragmentItem reads to pick its
                        // bounty layout.
                        intentLoadItem.putExtra(DGlobal.KEY_IS_BOUNTY, isBounty());
                        startActivity(intentLoadItem);
                    }
                    else
                    {
                        Log.i(TAG, "The item was null or the index was negative.");
                    }
                }
            }
        });
        // getAdapter is asked again each time the view is built, so a recreated view takes the
        // host's current adapter.
        _list.setAdapter(getAdapter());
        // updateMaint runs only after all three fields are set, since it does nothing while any of
        // them is null.
        _list.setEmptyView(_lin_empty);

        // Update maint
        updateMaint();

        return rootView;
    }
}

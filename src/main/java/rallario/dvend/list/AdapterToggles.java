/*
 * Shows the vendors of the ActivityToggles toggles under headers for their locations, each row
 * with a three-state button. The constructor sorts the toggles' vendors and groups runs of equal
 * location into ToggleGroup entries, which the header-adapter overrides read back. Both the first
 * render of a row and each button click go through setState. setState updates the vendor, passes
 * the state to the activity's toggles and restyles the name. Only clicks ask for a save and flag
 * the activity as updated.
 */
package rallario.dvend.list;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cytelix.android.list.SCHeaderAdapter;
import com.cytelix.android.widget.SCTripleButton;

import java.util.ArrayList;
import java.util.Collections;

import rallario.dvend.R;
import rallario.dvend.act.ActivityToggles;
import rallario.dvend.item.DLoc;
import rallario.dvend.item.DMiniVendor;

public class AdapterToggles extends SCHeaderAdapter<DMiniVendor>
{
	private class ToggleGroup{
		private final DLoc _loc;
		private final ArrayList<DMiniVendor> _vendors;

		public ToggleGroup(DLoc inLoc)
		{
			_loc = inLoc;
			_vendors = new ArrayList<>();
		}

		public ToggleGroup addVendor(DMiniVendor inVendor){
			_vendors.add(inVendor);
			return this;
		}

		public DMiniVendor getVendor(int inIndex){
			return (	(inIndex < 0 || inIndex >= _vendors.size())
						? null
						: _vendors.get(inIndex));
		}

		public int size(){
			return _vendors.size();
		}

		public String getName(){
			// The two location names matched here, ignoring case, are used alone as the header.
			// Every other location gets " Vendors" appended.
			String s =	(	(	_loc.strLong().equalsIgnoreCase("X\u00fbr") == true ||
								_loc.strLong().equalsIgnoreCase("Eververse") == true
							)
							? ""
							: " Vendors"	);
			return _loc.strLong() + s;
		}
	}

	private final ActivityToggles _activity;
	private final ArrayList<ToggleGroup> _toggleGroups;

	/**
	 * The activity is passed to the toggles only when inDoSave is true, and null otherwise. A
	 * disabled state shows the name grey and plain; any other state shows it black and bold.
	 */
	public void setState(DMiniVendor.State inState, DMiniVendor inVendor, TextView inTextName, boolean inDoSave)
	{
		inVendor.setState(inState);
		_activity.getToggles().setState(inVendor.getHash(), inState, inDoSave ? _activity : null);
		inTextName.setTextColor(inVendor.isStateDisabled() ? Color.GRAY : Color.BLACK);
		inTextName.setTypeface(null, inVendor.isStateDisabled() ? Typeface.NORMAL : Typeface.BOLD);
	}

	public AdapterToggles(ActivityToggles inActivity)
	{
		super(inActivity, true);

		_activity = inActivity;

		ArrayList<DMiniVendor> vendors = new ArrayList<>(_activity.getToggles()._vMap.values());
		// Groups are made from runs of equal DLoc in this sorted order. Two vendors with the same
		// location end up in one group only if the sort places them next to each other.
		Collections.sort(vendors);

		_toggleGroups = new ArrayList<>(vendors.size());

		DLoc currLoc = null;
		int currIndex = -1;
		for(DMiniVendor vendor : vendors)
		{
			DLoc loc = vendor.getLoc();
			if(currLoc == null || currLoc.equals(loc) == false){
				++currIndex;
				_toggleGroups.add(new ToggleGroup(loc));
				currLoc = loc;
			}
			_toggleGroups.get(currIndex).addVendor(vendor);
		}

		this.updateHeaderIndexes();
	}

	@Override
	protected int getNumGroups()
	{
		return _toggleGroups.size();
	}

	@Override
	protected int getGroupSize(int inGroupIndex)
	{
		return _toggleGroups.get(inGroupIndex).size();
	}

	@Override
	protected DMiniVendor getObject(int inGroupIndex, int inObjectIndex)
	{
		return _toggleGroups.get(inGroupIndex).getVendor(inObjectIndex);
	}

	@Override
	protected String getGroupName(int inGroupIndex)
	{
		return _toggleGroups.get(inGroupIndex).getName();
	}

	@Override
	protected String getObjectName(DMiniVendor inObject)
	{
		return inObject.getName();
	}

	@Override
	protected View inflateHeader(View inConvertView, ViewGroup inParent, int inGroupIndex)
	{
		View view = _inflater.inflate(R.layout.listhead_toggles, inParent, false);
		TextView text_toggles_cat_name = (TextView)view.findViewById(R.id.text_toggles_cat_name);
		text_toggles_cat_name.setText(_toggleGroups.get(inGroupIndex).getName());
		return view;
	}

	@Override
	protected View inflateMember(View inConvertView, ViewGroup inParent, int inGroupIndex, final DMiniVendor inObject)
	{
		View itemView = _inflater.inflate(R.layout.listitem_toggles, inParent, false);

		final TextView text_name = (TextView)itemView.findViewById(R.id.text_toggles_name);
		TextView text_loc = (TextView)itemView.findViewById(R.id.text_toggles_loc);
		text_name.setText(inObject.getName());
		text_loc.setText(inObject.getLoc().strShortP());

		// Applies the stored state without saving, only to style this row's name.
		setState(inObject.getState(), inObject, text_name, false);

		final SCTripleButton triple_toggles = (SCTripleButton)itemView.findViewById(R.id.triple_toggles);
		triple_toggles.setState(inObject.getState().toTripleState());
		triple_toggles.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Reads the button's state at click time and maps it back to a vendor State. This
				// path saves.
				setState(DMiniVendor.State.fromTripleState(triple_toggles.getState()), inObject, text_name, true);
				_activity.setUpdated(true);
			}
		});

		return itemView;
	}
}

/*
 * Lists the talents of one category of the filter held by ActivityFilterTalents, each row showing
 * the talent's image, name, description and an on/off switch. Row data comes from the activity's
 * filter at the category index the activity reports, so the adapter and the activity share the
 * same FilterTalent objects. Flipping a switch writes the new state into that shared object, saves
 * the whole filter through fileSave and flags the activity as updated.
 */
package rallario.dvend.list;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import rallario.dapi.img.DBitmap;
import rallario.dvend.R;
import rallario.dvend.act.ActivityFilterTalents;
import rallario.dvend.filt.FilterTalent;

public class AdapterFilterTalents extends BaseAdapter
{
	private final ActivityFilterTalents _activity;
	private LayoutInflater _inflater;
	private ArrayList<FilterTalent> _filters;

	public AdapterFilterTalents(ActivityFilterTalents inActivity)
	{
		_activity = inActivity;
		_inflater = (LayoutInflater) _activity.getSystemService (Context.LAYOUT_INFLATER_SERVICE);

		// Holds the category's own talent list by reference rather than a copy, so getCount
		// follows any change made to that list through the activity.
		_filters = _activity.getFilter()._cats.get(_activity.getCatIndex())._talents;

		this.notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return _filters.size();
	}

	@Override
	public String getItem(int i)
	{
		return _filters.get(i)._talent._name;
	}

	@Override
	public long getItemId(int i)
	{
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup)
	{
		// Looked up again through the activity. This reads the same list as _filters as long as
		// the activity's filter and category index are unchanged.
		FilterTalent filter = _activity.getFilter()._cats.get(_activity.getCatIndex())._talents.get(i);

		View itemView = _inflater.inflate(R.layout.listitem_filtertalent, viewGroup, false);

		ImageView img_talent = (ImageView) itemView.findViewById(R.id.img_talent);
		img_talent.setImageBitmap(filter._talent._bitmap.getBitmap());
		img_talent.setColorFilter(DBitmap.FILTER_BLACK);

		TextView text_talent_name = (TextView)itemView.findViewById(R.id.text_talent_name);
		text_talent_name.setText(filter._talent._name);

		TextView text_talent_desc = (TextView)itemView.findViewById(R.id.text_talent_desc);
		text_talent_desc.setText(filter._talent._desc);


		SwitchCompat switch_talent = (SwitchCompat)itemView.findViewById(R.id.switch_talent);
		switch_talent.setChecked(filter._enabled);
		switch_talent.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean inEnabled)
			{
				// The filter is saved on every flip, so the stored filter matches the switches
				// without a separate save step.
				filter._enabled = inEnabled;
				_activity.getFilter().fileSave(_activity);
				_activity.setUpdated(true);
			}
		});

		return itemView;
	}
}

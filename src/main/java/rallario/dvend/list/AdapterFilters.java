/*
 * Fills the vendor-filter screen of ActivityFilter with one row per vendor Filter. Each row
 * expands into a block per category, with switches for always-notify, only-new, the only96 option
 * and each rarity, plus a button that opens the talents screen. resetFilters sets the row order
 * from the activity's DFilters, placing non-empty filters before empty ones. Every switch updates
 * the in-memory Filter, passes the same change and the activity to the activity's DFilters, and
 * flags the activity as updated. updateVendor swaps in the filter that DFilters returns after a
 * talents edit, and reset deletes each listed filter's file and sets the rebuild flag.
 */
package rallario.dvend.list;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Parcelable;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cytelix.android.pref.SCPref;

import java.util.ArrayList;
import java.util.Collections;

import rallario.dvend.R;
import rallario.dvend.act.ActivityFilter;
import rallario.dvend.act.ActivityFilterTalents;
import rallario.dvend.dapi.DFilters;
import rallario.dvend.filt.Filter;
import rallario.dvend.filt.FilterCategory;
import rallario.dvend.filt.FilterRarity;
import rallario.dvend.glob.DGlobal;
import rallario.dvend.glob.DPVend;
import rallario.dvend.glob.DResponse;

public class AdapterFilters extends BaseAdapter
{
	private ArrayList<Filter> _filters;
	private final ActivityFilter _activity;
	private LayoutInflater _inflater;

	public AdapterFilters(ActivityFilter inActivity)
	{
		_activity = inActivity;
		_inflater = (LayoutInflater) _activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		resetFilters(_activity.getFilters());
	}

	/**
	 * Stores inFilters on the activity first, so getFilters (used here and by every switch
	 * listener) reads the same object. A null argument leaves an empty list. Otherwise the values
	 * are sorted by their natural order and then split stably. For example, sorted filters
	 * A(empty), B, C(empty), D become the rows B, D, A, C, with each part keeping its sorted
	 * order.
	 */
	public void resetFilters(DFilters inFilters)
	{
		_activity.setFilters(inFilters);

		if(inFilters == null){
			_filters = new ArrayList<>(0);
			this.notifyDataSetChanged();
		}else{
			ArrayList<Filter> filters = new ArrayList<>(_activity.getFilters()._fMap.values());
			Collections.sort(filters);

			ArrayList<Filter> filtersNotEmpty = new ArrayList<>(filters.size());
			ArrayList<Filter> filtersEmpty = new ArrayList<>(filters.size());

			for(Filter filter : filters) {
				if (!filter.isEmpty()){
					filtersNotEmpty.add(filter);
				}else{
					filtersEmpty.add(filter);
				}
			}

			_filters = new ArrayList<>(filters.size());
			_filters.addAll(filtersNotEmpty);
			_filters.addAll(filtersEmpty);
			this.notifyDataSetChanged();
		}
	}

	public void reset()
	{
		// Sets the rebuild flag in preferences before the files are deleted. The list is then
		// emptied so that no row still points at a deleted filter.
		SCPref.with(_activity).pref(DPVend.FLAG_REBUILD_FILTERS).putBoolean(true);

		for(Filter f : _filters){
			f.fileDelete(_activity);
		}

		_filters = new ArrayList<>(0);
		this.notifyDataSetChanged();
	}

	/**
	 * Takes the filter that DFilters.updateTalents returns for inTalentHash and puts it in every
	 * row whose _vendorHash equals that hash, keeping the row's position. If no row matches, only
	 * DFilters changes.
	 */
	public void updateVendor(String inTalentHash, Filter inFilter)
	{
		Filter filter = _activity.getFilters().updateTalents(inTalentHash, inFilter);
		for(int x = 0; x < _filters.size(); x++){
			if(_filters.get(x)._vendorHash.equals(inTalentHash))
				_filters.set(x, filter);
		}

		this.notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return _filters.size();
	}

	@Override
	public String getItem(int position)
	{
		return _filters.get(position)._vendorName;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent)
	{
		// Each call inflates a new row and builds its category blocks from scratch, so no listener
		// or added category view carries over from the recycled view.
		final Filter filter = _filters.get(position);

		view = _inflater.inflate(R.layout.listitem_filters, parent, false);

		TextView text_loc = 					(TextView)				view.findViewById(R.id.text_filter_loc);
															text_loc.setText(filter._vendorLoc.strShortP());
		TextView text_name = 					(TextView)				view.findViewById(R.id.text_filter_name);
															text_name.setText(filter._vendorName);
		final LinearLayout lin_categories = 	(LinearLayout)			view.findViewById(R.id.lin_filter_categories);
															// The block is hidden when the filter is empty or
															// set to always notify. The listener below
															// recomputes the same rule from the new switch
															// value, so the block shows or hides at once.
															lin_categories.setVisibility(	(filter.isEmpty() || filter._alwaysNotifyWhenRefreshed)
																							? View.GONE
																							: View.VISIBLE);
		SwitchCompat switch_filter_alwaysnotify =(SwitchCompat)					view.findViewById(R.id.switch_filter_alwaysnotify);
															switch_filter_alwaysnotify.setChecked(filter._alwaysNotifyWhenRefreshed);
															switch_filter_alwaysnotify.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
															{
																@Override
																public void onCheckedChanged(CompoundButton compoundButton, boolean inEnabled)
																{
																	lin_categories.setVisibility(	(filter.isEmpty() || inEnabled)
																									? View.GONE
																									: View.VISIBLE);
																	filter._alwaysNotifyWhenRefreshed = inEnabled;
																	_activity.getFilters().setAlwaysNotify(filter._vendorHash, inEnabled, _activity);
																	_activity.setUpdated(true);
																}
															});

		// CATEGORIES
		for(int x = 0; x < filter._cats.size(); x++)
		{
			final FilterCategory cat = filter._cats.get(x);
			// Captured as a final copy of x so that the talents button, the only-new listener and
			// the only96 listener report this category's index to DFilters and to the talents
			// screen.
			final int catIndex = x;

			View catLayout = View.inflate(_activity, R.layout.layout_filter_category, null);

			TextView text_fcat_name = (TextView) catLayout.findViewById(R.id.text_fcat_name);
			text_fcat_name.setText(cat._type._name);

			Button bn_fcat_talents = (Button)catLayout.findViewById(R.id.bn_fcat_talents);
			if(cat.hasTalents())
			{
				bn_fcat_talents.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						Intent intent = new Intent(_activity, ActivityFilterTalents.class);
						// The talents screen reads these extras by the same keys. Request
						// code DResponse.TALENTS tags its result.
						intent.putExtra(DGlobal.KEY_FILTER, (Parcelable) filter);
						intent.putExtra(DGlobal.KEY_TALENT_HASH, filter._vendorHash);
						intent.putExtra(DGlobal.KEY_CAT_INDEX, catIndex);
						_activity.startActivityForResult(intent, DResponse.TALENTS);
					}
				});
				// The button text takes the first colour when talentsHaveBeenSet is true and the
				// second otherwise. Categories without talents hide the button instead.
				bn_fcat_talents.setTextColor(Color.parseColor(cat.talentsHaveBeenSet() ? "#12E39F" : "#000000"));
			}
			else
			{
				bn_fcat_talents.setVisibility(View.GONE);
			}

			LinearLayout lin_category_onlynew = (LinearLayout)catLayout.findViewById(R.id.lin_category_onlynew);
			// A null value marks a category where the only-new option does not apply, so its row
			// is hidden. Otherwise the boxed value sets the switch.
			if(cat._onlyNewOrNullIfNotApplicable == null){
				lin_category_onlynew.setVisibility(View.GONE);
			}else{
				SwitchCompat switch_category_onlynew =	(SwitchCompat)			catLayout.findViewById(R.id.switch_category_onlynew);
				switch_category_onlynew.setChecked(cat._onlyNewOrNullIfNotApplicable);
				switch_category_onlynew.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
				{
					@Override
					public void onCheckedChanged(CompoundButton compoundButton, boolean inEnabled)
					{
						cat._onlyNewOrNullIfNotApplicable = inEnabled;
						_activity.getFilters().setOnlyNew(filter._vendorHash, catIndex, inEnabled, _activity);
						_activity.setUpdated(true);
					}
				});
			}

			LinearLayout lin_category_only96 = (LinearLayout)catLayout.findViewById(R.id.lin_category_only96);
			if(cat.hasOnly96() == false){
				lin_category_only96.setVisibility(View.GONE);
			}else{
				SwitchCompat switch_category_only96 =	(SwitchCompat)			catLayout.findViewById(R.id.switch_category_only96);
				switch_category_only96.setChecked(cat.getOnly96Bool(true));
				switch_category_only96.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
				{
					@Override
					public void onCheckedChanged(CompoundButton compoundButton, boolean inEnabled)
					{
						// The note appears only when the switch is turned on and getOnly96Warn is
						// true. The change is applied and saved whether or not the dialog appears.
						if(inEnabled && cat.getOnly96Warn()){
							AlertDialog.Builder build = new AlertDialog.Builder(_activity);
							build.setIcon(R.mipmap.ic_launcher);
							build.setTitle("Note");
							build.setMessage("This vendor sells different things to different classes (what they sell to Hunters is different to what they sell to Warlocks, for example). When this app checks this vendor's stock, it will only check the class of the character you most recently logged in as.");
							build.setPositiveButton("Gotcha", null);
							AlertDialog dialog = build.create();
							dialog.show();
						}

						cat.setOnly96(inEnabled);
						_activity.getFilters().setOnly96(filter._vendorHash, catIndex, inEnabled, _activity);
						_activity.setUpdated(true);
					}
				});
			}

			// RARITIES
			for(int y = 0; y < cat._rarities.size(); y++)
			{
				LinearLayout lin_filter_rarity;
				SwitchCompat switch_filter_rarity;
				final FilterRarity rarity = cat._rarities.get(y);

				// Picks this rarity's row and switch from the category layout. Any rarity not
				// listed here is skipped by continue, which leaves its views untouched.
				switch(rarity._rarity){
					case COMMON:
						lin_filter_rarity = (LinearLayout)catLayout.findViewById(R.id.lin_filter_c);
						switch_filter_rarity = (SwitchCompat)catLayout.findViewById(R.id.switch_rarity_c);
						break;
					case UNCOMMON:
						lin_filter_rarity = (LinearLayout)catLayout.findViewById(R.id.lin_filter_u);
						switch_filter_rarity = (SwitchCompat)catLayout.findViewById(R.id.switch_rarity_u);
						break;
					case RARE:
						lin_filter_rarity = (LinearLayout)catLayout.findViewById(R.id.lin_filter_r);
						switch_filter_rarity = (SwitchCompat)catLayout.findViewById(R.id.switch_rarity_r);
						break;
					case LEGENDARY:
						lin_filter_rarity = (LinearLayout)catLayout.findViewById(R.id.lin_filter_l);
						switch_filter_rarity = (SwitchCompat)catLayout.findViewById(R.id.switch_rarity_l);
						break;
					case EXOTIC:
						lin_filter_rarity = (LinearLayout)catLayout.findViewById(R.id.lin_filter_e);
						switch_filter_rarity = (SwitchCompat)catLayout.findViewById(R.id.switch_rarity_e);
						break;
					default:
						continue;
				}

				// A rarity that is not in use hides its row. Rarity rows with no entry in
				// _rarities keep the layout's default visibility.
				if(rarity._beingUsed){
					switch_filter_rarity.setChecked(rarity._enabled);
					switch_filter_rarity.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
					{
						@Override
						public void onCheckedChanged(CompoundButton compoundButton, boolean inEnabled)
						{
							// Enabling a rarity shows the same class note as the only96 switch,
							// but only while getOnly96Bool(true) and getOnly96Warn are both true.
							if(inEnabled && cat.getOnly96Bool(true) && cat.getOnly96Warn()){
								AlertDialog.Builder build = new AlertDialog.Builder(_activity);
								build.setIcon(R.mipmap.ic_launcher);
								build.setTitle("Note");
								build.setMessage("This vendor sells different things to different classes (what they sell to Hunters is different to what they sell to Warlocks, for example). When this app checks this vendor's stock, it will only check the class of the character you most recently logged in as.");
								build.setPositiveButton("Gotcha", null);
								AlertDialog dialog = build.create();
								dialog.show();
							}

							rarity._enabled = inEnabled;
							_activity.getFilters().setRarity(filter._vendorHash, catIndex, rarity._rarity, inEnabled, _activity);
							_activity.setUpdated(true);
						}
					});
				}else{
					lin_filter_rarity.setVisibility(View.GONE);
				}
			}

			// Category blocks are appended in _cats order under the vendor's row.
			lin_categories.addView(catLayout); // add category to filter
		}

		return view;
	}
}

/*
 * Keeps one Filter per vendor hash and checks refreshed vendors against those filters to build
 * notification text. Each setter looks up the filter by hash and changes one flag, either on the
 * filter or on one of its categories. When a Context is passed, the setter then saves that single
 * Filter through its own fileSave. Unknown hashes or out-of-range category indexes only log a
 * warning. The parcel form is a count followed by key and Filter pairs, and the Parcel constructor
 * reads them back in the same order.
 */
package rallario.dvend.dapi;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import rallario.dapi.img.DBitmap;
import rallario.dvend.filt.Filter;
import rallario.dvend.filt.FilterCategory;
import rallario.dvend.item.DCategory;
import rallario.dvend.item.DItem;
import rallario.dvend.item.DVendor;

public class DFilters implements DBitmap.HasBitmap, Parcelable
{
	// Map: (vendor hash #) maps to (filter)
	public final Map<String, Filter> _fMap;

	public DFilters()
	{
		_fMap = Collections.synchronizedMap(new LinkedHashMap<String, Filter>());
	}

	/**
	 * Reads exactly the layout that writeToParcel writes: an int count, then for each entry a key
	 * string followed by that Filter's parcel data. Changing the order on either side would
	 * misalign every later read.
	 */
	public DFilters(final Parcel inParcel)
	{
		final int size = inParcel.readInt();
		_fMap = Collections.synchronizedMap(new LinkedHashMap<String, Filter>(size));
		for (int x = 0; x < size; x++)
		{
			final String key = inParcel.readString();
			final Filter value = Filter.CREATOR.createFromParcel(inParcel);
			_fMap.put(key, value);
		}
	}

	public static final Creator<DFilters> CREATOR = new Creator<DFilters>()
	{
		@Override
		public DFilters createFromParcel(final Parcel in)
		{
			return new DFilters(in);
		}

		@Override
		public DFilters[] newArray(final int size)
		{
			return new DFilters[size];
		}
	};

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags)
	{
		dest.writeInt(_fMap.size());
		for (Map.Entry<String, Filter> fm : _fMap.entrySet())
		{
			dest.writeString(fm.getKey());
			fm.getValue().writeToParcel(dest, flags);
		}
	}

	public boolean isEmpty()
	{
		return _fMap.isEmpty();
	}

	/**
	 * Sets the always-notify flag on the vendor's filter. With a non-null context, only that one
	 * filter is saved, not the whole map. Returns this so calls can be chained.
	 */
	public DFilters setAlwaysNotify(final String inHash, final boolean inEnabled, final Context inSaveContext)
	{
		if (_fMap.containsKey(inHash))
		{
			_fMap.get(inHash)._alwaysNotifyWhenRefreshed = inEnabled;
			if (inSaveContext != null)
			{
				_fMap.get(inHash).fileSave(inSaveContext);
			}
		}
		else
		{
			Log.w("setAlwaysNotify()", "Hash not recognized: " + inHash);
		}

		return this;
	}

	/**
	 * The index selects a FilterCategory in the filter's _cats list. An index at or past the list
	 * size logs a warning and changes nothing.
	 */
	public DFilters setOnlyNew(final String inHash, final int inCategoryIndex, final boolean inEnabled, final Context inSaveContext)
	{
		if (_fMap.containsKey(inHash))
		{
			final ArrayList<FilterCategory> cats = _fMap.get(inHash)._cats;
			if (inCategoryIndex < cats.size())
			{
				final FilterCategory cat = cats.get(inCategoryIndex);
				cat._onlyNewOrNullIfNotApplicable = inEnabled;
				if (inSaveContext != null)
				{
					_fMap.get(inHash).fileSave(inSaveContext);
				}
			}
			else
			{
				Log.w("setOnlyNew()", "Bad category index: " + Integer.toString(inCategoryIndex));
			}
		}
		else
		{
			Log.w("setOnlyNew()", "Hash not recognized: " + inHash);
		}

		return this;
	}

	/**
	 * Same lookup and index check as setOnlyNew, but the change goes through the category's
	 * setOnly96 method rather than a direct field write.
	 */
	public DFilters setOnly96(final String inHash, final int inCategoryIndex, final boolean inEnabled, final Context inSaveContext)
	{
		if (_fMap.containsKey(inHash))
		{
			final ArrayList<FilterCategory> cats = _fMap.get(inHash)._cats;
			if (inCategoryIndex < cats.size())
			{
				final FilterCategory cat = cats.get(inCategoryIndex);
				cat.setOnly96(inEnabled);
				if (inSaveContext != null)
				{
					_fMap.get(inHash).fileSave(inSaveContext);
				}
			}
			else
			{
				Log.w("setOnly96()", "Bad category index: " + Integer.toString(inCategoryIndex));
			}
		}
		else
		{
			Log.w("setOnly96()", "Hash not recognized: " + inHash);
		}

		return this;
	}

	/**
	 * Only the first rarity entry whose _rarity equals inRarity is toggled. If no entry matches,
	 * nothing changes, yet the filter is still saved when a context is given.
	 */
	public DFilters setRarity(final String inHash, final int inCategoryIndex, final DEnum.Rarity inRarity, final boolean inEnabled, final Context inSaveContext)
	{
		if (_fMap.containsKey(inHash))
		{
			final ArrayList<FilterCategory> cats = _fMap.get(inHash)._cats;
			if (inCategoryIndex < cats.size())
			{
				final FilterCategory cat = cats.get(inCategoryIndex);

				for (int x = 0; x < cat._rarities.size(); x++)
				{
					if (cat._rarities.get(x)._rarity.equals(inRarity))
					{
						cat._rarities.get(x)._enabled = inEnabled;
						break;
					}
				}

				if (inSaveContext != null)
				{
					_fMap.get(inHash).fileSave(inSaveContext);
				}
			}
			else
			{
				Log.w("setRarity()", "Bad category index: " + Integer.toString(inCategoryIndex));
			}
		}
		else
		{
			Log.w("setRarity()", "Hash not recognized: " + inHash);
		}

		return this;
	}

	/**
	 * Inserts or replaces the filter for the hash and returns the same filter. Nothing is saved
	 * here.
	 */
	public Filter updateTalents(final String inVendorHash, final Filter inFilter)
	{
		_fMap.put(inVendorHash, inFilter);

		return inFilter;
	}

	/**
	 * Has three outcomes: null when no filter exists for the vendor's hash; "<vendor name>
	 * refreshed!" when always-notify is set, without checking any items; otherwise one line per
	 * item that the filter accepts.
	 */
	public String satisfies(final DVendor inVendor)
	{
		String res = null;

		Filter f = _fMap.get(inVendor.getHash());

		if (f == null)
		{
			Log.w("DFilters", "Filter was null");
		}
		else if (f._alwaysNotifyWhenRefreshed)
		{
			Log.w("DFilters", "Always Notify Satisfied");
			res = f._vendorName + " refreshed!";
		}
		else
		{
			res = "";
			String s;
			for (DCategory c : inVendor._categories)
			{
				for (DItem i : c._items)
				{
					// Filter.satisfies gives null for an item it rejects. Each non-null message
					// gets its own trailing newline, so two matches "A" and "B" give "A\nB\n".
					s = f.satisfies(i);
					res += s == null ? "" : s + "\n";
				}
			}

			Log.w("DFilters", "Filters Satisfied:" + (res.equals("") ? "null" : "\n" + res));

			// An empty result becomes null, so a caller only has to check for null to know there
			// is nothing to report.
			if (res.equals(""))
			{
				res = null;
			}
		}

		return res;
	}

	/**
	 * Forwards the bitmap update to every filter with the same arguments.
	 */
	@Override
	public void updateBitmaps(final DBitmap.Executor inExecutor, final Context inContext, final boolean inJustRead, final boolean inOnlyUpdateIfNull)
	{
		for (Filter f : _fMap.values())
		{
			f.updateBitmaps(inExecutor, inContext, inJustRead, inOnlyUpdateIfNull);
		}
	}
}

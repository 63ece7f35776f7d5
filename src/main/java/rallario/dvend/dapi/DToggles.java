/*
 * Keeps a DMiniVendor for each vendor hash, holding a per-vendor state, in first-added order.
 * Adding a vendor never replaces an existing entry, so states that are already stored survive when
 * vendors are added again. Counting and query helpers read those states. The query helpers treat
 * unknown vendors as enabled but not only-new. The set is saved as one Serializable file through
 * DFile, and parcelled as a count followed by each DMiniVendor.
 */
package rallario.dvend.dapi;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import rallario.dapi.dapi.DFile;
import rallario.dvend.item.DMiniVendor;
import rallario.dvend.item.DVendor;

public class DToggles implements Serializable, DFile.HasFile<DToggles>, Parcelable
{
	public static final String FILENAME = "allVendors.data";

	// HashMap: (hash#) maps to (DMiniVendor)
	public final Map<String, DMiniVendor> _vMap;

	public DToggles()
	{
		_vMap = new LinkedHashMap<>();
	}

	public DToggles(final ArrayList<DVendor> inVendors)
	{
		_vMap = new LinkedHashMap<>(inVendors.size());
		addVendors(inVendors);
	}

	/**
	 * Rebuilds the map through addVendor, so each key comes from the vendor's own hash. If a hash
	 * repeats, the first entry is kept.
	 */
	public DToggles(final Parcel inParcel)
	{
		_vMap = new LinkedHashMap<>();
		final int size = inParcel.readInt();
		for (int x = 0; x < size; x++)
		{
			addVendor(DMiniVendor.CREATOR.createFromParcel(inParcel));
		}
	}

	public static final Creator<DToggles> CREATOR = new Creator<DToggles>()
	{
		@Override
		public DToggles createFromParcel(final Parcel in)
		{
			return new DToggles(in);
		}

		@Override
		public DToggles[] newArray(final int size)
		{
			return new DToggles[size];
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
		dest.writeInt(_vMap.size());
		for (DMiniVendor v : _vMap.values())
		{
			v.writeToParcel(dest, flags);
		}
	}

	/**
	 * Falls back to an empty set when fileRead returns null. The new set is not saved here.
	 */
	public static DToggles readOrInitialize(final Context inContext)
	{
		DToggles toggles = fileRead(inContext);
		if (toggles == null)
		{
			toggles = new DToggles();
		}

		return toggles;
	}

	/**
	 * Returns the map's live values view, so later adds and state changes show through it.
	 */
	public Collection<DMiniVendor> getVendors()
	{
		return _vMap.values();
	}


	/**
	 * Counts every vendor that is not disabled, so every state other than disabled counts as
	 * enabled.
	 */
	public int countEnabled()
	{
		int res = 0;
		for (DMiniVendor m : _vMap.values())
		{
			if (!m.isStateDisabled())
			{
				res++;
			}
		}

		return res;
	}

	public int countEnabledRefreshing()
	{
		int res = 0;
		for (DMiniVendor m : _vMap.values())
		{
			if (m.isRefreshingAndNotDisabled())
			{
				res++;
			}
		}

		return res;
	}

	/**
	 * True when the map is empty, the hash is absent, or the vendor is not disabled. For example,
	 * an empty set returns true for any hash.
	 */
	public boolean doesNotExistOrIsNotDisabled(final String inHash)
	{
		return _vMap.isEmpty()
				|| !(_vMap.containsKey(inHash))
				|| !(_vMap.get(inHash).isStateDisabled());
	}

	/**
	 * Uses the opposite default to doesNotExistOrIsNotDisabled: an unknown hash gives false.
	 */
	public boolean existsAndIsOnlyNew(final String inHash)
	{
		return !_vMap.isEmpty()
				&& _vMap.containsKey(inHash)
				&& _vMap.get(inHash).isStateOnlyNew();
	}

	/**
	 * An existing entry is kept, so re-adding a vendor does not reset its state. The save still
	 * happens when a context is given, even if nothing was added.
	 */
	public DToggles addVendor(final DMiniVendor inVendor, final Context inSaveContext)
	{
		if (!_vMap.containsKey(inVendor.getHash()))
		{
			_vMap.put(inVendor.getHash(), inVendor);
		}

		if (inSaveContext != null)
		{
			fileSave(inSaveContext);
		}

		return this;
	}

	public DToggles addVendor(final DMiniVendor inVendor)
	{
		return addVendor(inVendor, null);
	}

	public DToggles addVendor(final DVendor inVendor, final Context inSaveContext)
	{
		return addVendor(new DMiniVendor(inVendor), inSaveContext);
	}

	public DToggles addVendor(final DVendor inVendor)
	{
		return addVendor(inVendor, null);
	}

	/**
	 * Vendors are added one by one without saving, and a single save follows the loop when a
	 * context is given.
	 */
	public DToggles addVendors(final ArrayList<DVendor> inVendors, final Context inSaveContext)
	{
		for (DVendor v : inVendors)
		{
			addVendor(v);
		}

		if (inSaveContext != null)
		{
			fileSave(inSaveContext);
		}

		return this;
	}

	public DToggles addVendors(final ArrayList<DVendor> inVendors)
	{
		return addVendors(inVendors, null);
	}

	/**
	 * An unknown hash is ignored and nothing is saved.
	 */
	public DToggles setState(final String inHash, final DMiniVendor.State inState, final Context inSaveContext)
	{
		if (_vMap.containsKey(inHash))
		{
			_vMap.get(inHash).setState(inState);

			if (inSaveContext != null)
			{
				fileSave(inSaveContext);
			}
		}

		return this;
	}

	public DToggles setState(final String inHash, final DMiniVendor.State inState)
	{
		return setState(inHash, inState, null);
	}

	@Override
	public boolean fileSave(final Context inContext)
	{
		return DFile.fileSave(this, FILENAME, inContext);
	}

	public static DToggles fileRead(final Context inContext)
	{
		return (DToggles) DFile.fileRead(FILENAME, inContext);
	}

	public static void fileDelete(final Context inContext)
	{
		DFile.fileDelete(FILENAME, inContext);
	}
}

/*
 * Records a refresh time for each vendor hash, in epoch milliseconds. It can compare two such
 * snapshots to find the vendors whose refresh changed, and can rebuild DVendor objects from the
 * chosen entries. Text timestamps are parsed as UTC. The whole object is saved and read through
 * DFile under one fixed file name, relying on Serializable.
 */
package rallario.dvend.dapi;

import android.content.Context;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import rallario.dapi.dapi.DFile;
import rallario.dvend.item.DVendor;

public class DRefreshes implements Serializable, DFile.HasFile<DRefreshes>
{
	public static final String FILENAME_REFRESHES = "refreshdates.data";

	/**
	 * Maps a hash string to its refresh time in epoch milliseconds. Because this is a HashMap, the
	 * order of getHashes and toVendors is not defined.
	 */
	private HashMap<String, Long> _rMap;

	public DRefreshes()
	{
		_rMap = new HashMap<>();
	}

	/**
	 * A later vendor with the same hash overwrites an earlier one.
	 */
	public DRefreshes(final ArrayList<DVendor> inVendors)
	{
		_rMap = new HashMap<>(inVendors.size());
		for (DVendor v : inVendors)
		{
			_rMap.put(v.getHash(), v.getRefresh());
		}
	}

	/**
	 * Parses text in the form yyyy-MM-dd'T'HH:mm:ss'Z' as UTC. Each call builds its own formatter,
	 * so calls share no SimpleDateFormat state.
	 */
	public static long refreshStr2Long(final String inRefresh)
	{
		final DateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

		Date date = null;
		try
		{
			date = utcFormat.parse(inRefresh);
		}
		catch (ParseException e)
		{
			// Fall down to return epoch 0
		}

		// A ParseException leaves date null, so text that does not fit the pattern maps to 0.
		return date == null ? 0 : date.getTime();
	}

	public DRefreshes add(final String inHash, final Long inRefresh)
	{
		_rMap.put(inHash, inRefresh);
		return this;
	}

	/**
	 * A numeric hash is stored as its decimal string, so its key matches entries added through
	 * add(String, Long).
	 */
	public DRefreshes add(final Long inHash, final String inRefresh)
	{
		_rMap.put(inHash.toString(), refreshStr2Long(inRefresh));
		return this;
	}

	public ArrayList<String> getHashes()
	{
		return new ArrayList<>(_rMap.keySet());
	}

	/**
	 * Returns the hashes in this map whose value is missing from inRHS or differs from it. The
	 * check runs one way only. For example, this {a:1, b:2} against {a:1, b:3, c:4} gives [b]; c
	 * is not reported.
	 */
	public ArrayList<String> getDiffRefreshes(DRefreshes inRHS)
	{
		final ArrayList<String> res = new ArrayList<>();
		for (Map.Entry<String, Long> r : _rMap.entrySet())
		{
			if (!(inRHS._rMap.containsKey(r.getKey())) || !(r.getValue().equals(inRHS._rMap.get(r.getKey()))))
			{
				res.add(r.getKey());
			}
		}

		return res;
	}

	public ArrayList<DVendor> toVendors()
	{
		final ArrayList<DVendor> res = new ArrayList<>();
		for (Map.Entry<String, Long> r : _rMap.entrySet())
		{
			res.add(new DVendor(r.getKey(), r.getValue()));
		}

		return res;
	}

	/**
	 * Each entry is checked with List.contains. Results follow map iteration order, not the order
	 * of inDiffHashes, and hashes absent from this map are skipped.
	 */
	public ArrayList<DVendor> toVendors(final ArrayList<String> inDiffHashes)
	{
		final ArrayList<DVendor> res = new ArrayList<>(inDiffHashes.size());
		for (Map.Entry<String, Long> r : _rMap.entrySet())
		{
			if (inDiffHashes.contains(r.getKey()))
			{
				res.add(new DVendor(r.getKey(), r.getValue()));
			}
		}

		return res;
	}

	@Override
	public boolean fileSave(final Context inContext)
	{
		return DFile.fileSave(this, FILENAME_REFRESHES, inContext);
	}

	/**
	 * The cast expects the file to hold a DRefreshes written by fileSave.
	 */
	public static DRefreshes fileRead(final Context inContext)
	{
		return (DRefreshes) DFile.fileRead(FILENAME_REFRESHES, inContext);
	}
}

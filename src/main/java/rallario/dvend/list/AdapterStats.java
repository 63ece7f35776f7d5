/*
 * Lists an item's stats, except the one named Attack, as rows with the stat's name, its value and
 * a progress bar. The constructor copies the item's stat list and drops that entry once. getView
 * then chooses the bar drawable by whether the stat is hidden and sets the bar's scale, using the
 * stat's own maximum only for Magazine and 100 for every other stat.
 */
package rallario.dvend.list;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import rallario.dvend.R;
import rallario.dvend.item.DItem;
import rallario.dvend.item.DStat;

public class AdapterStats extends BaseAdapter
{
	protected final LayoutInflater _inflater;
	protected final Activity _activity;
	protected final ArrayList<DStat> _stats;

	protected static final int TYPE_STAT = 0;

	public AdapterStats(Activity inActivity, DItem inItem)
	{
		_activity = inActivity;
		_inflater = (LayoutInflater)_activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new list is built here so that removing Attack leaves inItem._stats unchanged.
		_stats = new ArrayList<>(inItem._stats);

		// Remove the Attack stat
		int x;
		// The loop stops at the first stat named Attack. For stats Impact, Attack, Range, x ends
		// at 1 and the rows become Impact, Range. If no stat matches, x equals the size and only
		// an error is logged.
		for(x = 0; x < _stats.size() && (_stats.get(x).getName().equals("Attack") == false); x++);
		if(x == _stats.size())
			Log.e("AdapterStats", "The Attack stat wasn't found");
		else
			_stats.remove(x);
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return _stats.size();
	}

	@Override
	public int getViewTypeCount()
	{
		return 1;
	}

	@Override
	public int getItemViewType(int inPosition)
	{
		return TYPE_STAT;
	}

	@Override
	public String getItem(int inPosition)
	{
		return _stats.get(inPosition).getName();
	}

	@Override
	public long getItemId(int inPosition)
	{
		return inPosition;
	}

	@Override
	public View getView(int inPosition, View inConvertView, ViewGroup inParent)
	{
		final DStat stat = _stats.get(inPosition);

		View view = _inflater.inflate(R.layout.listitem_stat, inParent, false);

		TextView text_statname = (TextView)view.findViewById(R.id.text_statname);
		text_statname.setText(stat.getName());

		TextView text_statvalue = (TextView)view.findViewById(R.id.text_statvalue);
		text_statvalue.setText(stat.getVal().toString());

		ProgressBar prog_statbar = (ProgressBar)view.findViewById(R.id.prog_statbar);
		// The old drawable's bounds are saved and then set on the replacement, so the new drawable
		// takes the same rectangle.
		Rect bounds = prog_statbar.getProgressDrawable().getBounds();
		prog_statbar.setProgressDrawable(ContextCompat.getDrawable(_activity, stat.isHidden() ? R.drawable.prog_stat_hidden : R.drawable.prog_stat));
		prog_statbar.getProgressDrawable().setBounds(bounds);

		if(stat.getName().equals("Magazine"))
		{
			prog_statbar.setMax(stat.getMax());
		}
		else
		{
			prog_statbar.setMax(100);
		}
		prog_statbar.setProgress(stat.getVal().intValue());

		return view;
	}

}

/*
 * Shows an item's talents as a header list. Each group is a run of talents sharing one column
 * value, and the header only separates the groups. The constructor builds the TalentGroup list
 * from inItem._talents in order, and the overrides below serve that list to the base header
 * adapter. inflateHeader returns a blank divider, and inflateMember fills in the talent's image,
 * name and description.
 */
package rallario.dvend.list;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytelix.android.list.SCHeaderAdapter;

import java.util.ArrayList;

import rallario.dapi.img.DBitmap;
import rallario.dvend.R;
import rallario.dvend.item.DItem;
import rallario.dvend.item.DTalent;

public class AdapterTalents extends SCHeaderAdapter<DTalent>
{
	private class TalentGroup{
		private final ArrayList<DTalent> _talents;

		public TalentGroup()
		{
			_talents = new ArrayList<>();
		}

		public TalentGroup addTalent(DTalent inTalent){
			_talents.add(inTalent);
			return this;
		}

		public DTalent getTalent(int inIndex){
			// A negative index or one past the end gives null instead of throwing.
			return (	(inIndex < 0 || inIndex >= _talents.size())
						? null
						: _talents.get(inIndex));
		}

		public int size(){
			return _talents.size();
		}
	}

	protected final ArrayList<TalentGroup> _talentGroups = new ArrayList<>();

	public AdapterTalents(Activity inActivity, DItem inItem)
	{
		super(inActivity, false);
		
		Integer currCol = null;
		int currIndex = -1;
		for(DTalent talent : inItem._talents)
		{
			Integer col = talent._col;
			// A new group starts whenever the column differs from the previous talent's column.
			// For example, columns 0, 0, 1, 1, 1, 2 give groups of 2, 3 and 1, and a column that
			// reappears later starts another group. A null column also starts a new group each
			// time.
			if(currCol == null || currCol.equals(col) == false){
				++currIndex;
				_talentGroups.add(new TalentGroup());
				currCol = col;
			}
			_talentGroups.get(currIndex).addTalent(talent);
		}

		// Runs after every talent has been grouped, so it works from the final group counts.
		this.updateHeaderIndexes();
	}

	@Override
	protected int getNumGroups()
	{
		return _talentGroups.size();
	}

	@Override
	protected int getGroupSize(int inGroupIndex)
	{
		return _talentGroups.get(inGroupIndex).size();
	}

	@Override
	protected DTalent getObject(int inGroupIndex, int inObjectIndex)
	{
		return _talentGroups.get(inGroupIndex).getTalent(inObjectIndex);
	}

	@Override
	protected String getGroupName(int inGroupIndex)
	{
		// Groups in this list have no names; we use group views to merely 'gap out' the groups
		return "";
	}

	@Override
	protected String getObjectName(DTalent inObject)
	{
		return inObject._name;
	}

	@Override
	protected View inflateHeader(View inConvertView, ViewGroup inParent, int inGroupIndex)
	{
		return _inflater.inflate(R.layout.listhead_talent, inParent, false);
	}

	@Override
	protected View inflateMember(View inConvertView, ViewGroup inParent, int inGroupIndex, DTalent inObject)
	{
		View view = _inflater.inflate(R.layout.listitem_talent, inParent, false);

		ImageView img_talentdetail = (ImageView)view.findViewById(R.id.img_talentdetail);
		img_talentdetail.setImageBitmap(inObject._bitmap.getBitmap());
		img_talentdetail.setColorFilter(DBitmap.FILTER_BLACK);

		TextView text_talentname = (TextView)view.findViewById(R.id.text_talentname);
		text_talentname.setText(inObject._name);

		TextView text_talentdesc = (TextView)view.findViewById(R.id.text_talentdesc);
		text_talentdesc.setText(inObject._desc);

		return view;
	}
}

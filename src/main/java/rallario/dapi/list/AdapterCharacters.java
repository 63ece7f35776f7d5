/*
 * Feeds a list view with one row per entry in the DChars collection, showing each entry's bitmap
 * and a "LVL <level> <class name>" label. A null DChars gives zero rows, and every row method
 * indexes the same _chars list by position.
 */
package rallario.dapi.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import rallario.dapi.R;
import rallario.dapi.user.DChars;

public class AdapterCharacters extends BaseAdapter
{
	protected final Context _context;
	protected final LayoutInflater _inflater;
	protected final DChars _chars;
	
	public AdapterCharacters(DChars inChars, Context inContext)
	{
		_context = inContext;
		_inflater = (LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		_chars = inChars;
	}
	
	@Override
	public int getCount()
	{
		// A null collection reports zero rows, so the list shows nothing rather than indexing a
		// missing list.
		return _chars == null ? 0 : _chars._chars.size();
	}

	@Override
	public String getItem(int inPosition) 
	{
		// The item is only the class name, not the full row label; an empty string is returned
		// when there is no collection.
		return _chars == null ? "" : _chars._chars.get(inPosition).getClassName();
	}

	@Override
	public long getItemId(int inPosition) 
	{
		// Positions double as ids, so an id follows the row slot, not the character, if the list
		// order changes.
		return inPosition;
	}

	@Override
	public View getView(int inPosition, View inConvertView, ViewGroup inParent)
	{
		// Always inflate a fresh view; the convert view is not reused
		View view = _inflater.inflate(R.layout.listitem_character, inParent, false);
		ImageView img_charemblem = (ImageView)view.findViewById(R.id.img_charemblem);
		TextView text_charname = (TextView)view.findViewById(R.id.text_charname);

		if(_chars != null)
			img_charemblem.setImageBitmap(_chars._chars.get(inPosition).getBitmap().getBitmap());
		
		// For level 5 and class name X the label becomes "LVL 5 X"; with no collection it stays
		// empty.
		String charNameBuild = "";
			
		if(_chars != null)
		{
			charNameBuild += "LVL ";
			charNameBuild += _chars._chars.get(inPosition).getLevel();
			charNameBuild += " ";
			charNameBuild += _chars._chars.get(inPosition).getClassName();
		}
			
		text_charname.setText(charNameBuild);

		return view;
	}

}

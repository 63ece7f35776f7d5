package com.cytelix.android.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
* A ListAdapter that generates views from a series of "objects" that are organized into groups.
* SCHeaderAdapter.getView() knows whether to return a generic object view or a group header view.
* In essence, SCHeaderAdapter hijacks ListView's indexing mechanisms, allowing ListView to perform
* all of the drawing, scrolling, etc., and letting us think of our list in terms of headers and objects.
*/
public abstract class SCHeaderAdapter<ObjectType> extends BaseAdapter
{
    /**
     * Pair returned by getIndexes(); _objectInd is -1 when the list position is a group header.
     */
    private static class IndexPair
    {
        public final int _groupInd;
        public final int _objectInd;

        public IndexPair(int inGroupInd, int inObjectInd)
        {
            _groupInd = inGroupInd;
            _objectInd = inObjectInd;
        }
    }

    // List positions of the group headers
    private final ArrayList<Integer> _headers;
    private final boolean _show1stHeader;

    protected final transient Context _context;
    protected final transient LayoutInflater _inflater;

    protected static final int TYPE_OBJECT = 0;
    protected static final int TYPE_HEADER = 1;

    public SCHeaderAdapter(Context inContext, boolean inShow1stHeader)
    {
        _context = inContext;
        _inflater = (LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        _headers = new ArrayList<>();
        _show1stHeader = inShow1stHeader;
    }

    /**
     * @return - Whether there are no groups to display.
     */
    @Override
    public boolean isEmpty()
    {
        return (getNumGroups() == 0);
    }

    /**
     * Maps a list position to a group index and an object index within that group
     * (the object index is -1 for header positions).
     */
    private IndexPair getIndexes(int inListIndex)
    {
        // Header positions come from _headers, so updateHeaderIndexes() must have run since the
        // last data change or every lookup here is stale.
        if (_headers.contains(inListIndex))
        {
            // With the first header hidden, _headers starts at group 1's header.
            return new IndexPair(_headers.indexOf(inListIndex) + ((_show1stHeader) ? 0 : 1), -1);
        }
        // With the first header hidden, every position shifts down by one, so adding 1 lines them
        // up with the shown-header layout.
        int ind = (_show1stHeader) ? inListIndex : inListIndex + 1;
        int groupInd = 0;
        // Walks group by group, removing each group's objects and its header. Sizes [2,3] with the
        // first header shown: position 4 gives ind 3 > 2, ind becomes 1 in group 1, then drops to
        // 0, the object index.
        while(--ind > getGroupSize(groupInd))
        {
            ind -= getGroupSize(groupInd++);
        }
        return new IndexPair(groupInd, ind);
    }

    /**
     * Updates the indexes of each header object in the List internally.
     * This method must be called by each subclass implementation any time data and/or groupings are
     * changed or information related to the current indexes of information that is stored internally
     * in SCHeaderAdapter will not be accurate.
     */
    protected void updateHeaderIndexes()
    {
        _headers.clear();
        if (!isEmpty())
        {
            // Sizes [2,3]: a shown first header gives headers at 0 and 3; a hidden one gives only
            // 2, because group 0's objects start at position 0.
            int ind = (_show1stHeader) ? 0 : getGroupSize(0);
            for(int x = (_show1stHeader) ? 0 : 1;x < getNumGroups();ind += getGroupSize(x++) + 1)
            {
                _headers.add(ind);
            }
        }
        notifyDataSetChanged();
    }

    public int getGroupIndex(int inListIndex)
    {
        return getIndexes(inListIndex)._groupInd;
    }

    public int getObjectIndex(int inListIndex)
    {
        return getIndexes(inListIndex)._objectInd;
    }

    public ObjectType getObject(int inListIndex)
    {
        IndexPair ipair = getIndexes(inListIndex);
        if (ipair._objectInd == -1)
            return null;

        return getObject(ipair._groupInd, ipair._objectInd);
    }

    protected abstract int getGroupSize(int inGroupIndex);
    protected abstract int getNumGroups();
    protected abstract ObjectType getObject(int inGroupIndex, int inObjectIndex);
    protected abstract String getGroupName(int inGroupIndex);
    protected abstract String getObjectName(ObjectType inObject);
    protected abstract View inflateHeader(View inConvertView, ViewGroup inParent, int inGroupIndex);
    protected abstract View inflateMember(View inConvertView, ViewGroup inParent, int inGroupIndex, ObjectType inObject);

    @Override
    public int getCount()
    {
        int count = 0;
        if (!isEmpty())
        {
            // Starts at -1 when the first header is hidden, since the loop counts one header per
            // group. Sizes [2,3] give 7 rows with it shown and 6 without.
            count = (_show1stHeader) ? 0 : -1;
            for(int x = 0;x < getNumGroups();count += getGroupSize(x++) + 1);
        }
        return count;
    }

    @Override
    public int getViewTypeCount()
    {
        // Must cover TYPE_OBJECT and TYPE_HEADER. ListView only hands back convert views of the
        // same type, so the header and member inflaters each get their own kind.
        return 2;
    }

    @Override
    public int getItemViewType(int inPosition)
    {
        return (_headers.contains(inPosition)) ? TYPE_HEADER : TYPE_OBJECT;
    }

    @Override
    public String getItem(int inPosition)
    {
        if (_headers.contains(inPosition))
            return getGroupName(getGroupIndex(inPosition));
        else
            return getObjectName(getObject(inPosition));
    }
    @Override
    public long getItemId(int inPosition)
    {
        // Ids are plain positions and shift whenever the groups change.
        return inPosition;
    }
    @Override
    public View getView(int inPosition, View inConvertView, ViewGroup inParent)
    {
        int groupIndex = getGroupIndex(inPosition);
        return (_headers.contains(inPosition)) ? inflateHeader(inConvertView, inParent, groupIndex) : inflateMember(inConvertView,
                inParent, groupIndex, getObject(inPosition));
    }
}

/*
 * Edits one vendor's Filter in an AdapterFilterTalents list; the adapter is given this activity,
 * whose getters expose the filter and the category index. The filter comes from the extras or the
 * saved state, while the vendor hash and category index always come from the launching Intent.
 * When something was updated, finish returns the whole filter together with the vendor hash, and
 * ActivityFilter uses them to replace that vendor's entry.
 */
package rallario.dvend.act;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.widget.ListView;

import rallario.dapi.img.DBitmap;
import rallario.dvend.R;
import rallario.dvend.filt.Filter;
import rallario.dvend.glob.DGlobal;
import rallario.dvend.list.AdapterFilterTalents;

//=============================================================================================
//=============================================================================================

/// Activity listing the talents of one filter category, returning the filter when it was updated.
public class ActivityFilterTalents extends ActionBarActivity
{
    private Filter _filter;
    private String _vendorHash;
    /**
     * Defaults to 0 when the Intent carries no index.
     */
    private int _catIndex;
    private boolean _updated;

    //---------------------------------------------------------------------------------------------
    // Locals

    public Filter getFilter()
    {
        return _filter;
    }

    public int getCatIndex()
    {
        return _catIndex;
    }

    public ActivityFilterTalents setUpdated(boolean inUpdated)
    {
        _updated = inUpdated;
        return this;
    }

    //---------------------------------------------------------------------------------------------
    // Overloads

    @Override
    public void finish()
    {
        Intent returnIntent = new Intent();
        returnIntent.putExtra(DGlobal.KEY_UPDATED, _updated);
        // When nothing changed only the flag is sent, so the caller must check KEY_UPDATED before
        // reading the filter.
        if(_updated)
        {
            // The cast picks the Parcelable form of putExtra, matching the getParcelableExtra that
            // ActivityFilter uses to read it back.
            returnIntent.putExtra(DGlobal.KEY_FILTER, (Parcelable) _filter);
            returnIntent.putExtra(DGlobal.KEY_TALENT_HASH, _vendorHash);
        }
        setResult(Activity.RESULT_OK, returnIntent);
        super.finish();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        outState.putBoolean(DGlobal.KEY_UPDATED, _updated);
        outState.putParcelable(DGlobal.KEY_FILTER, _filter);
        super.onSaveInstanceState(outState);
    }

    //---------------------------------------------------------------------------------------------
    // Standard activity lifecycle methods

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filtertalents);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle state = (savedInstanceState == null) ? getIntent().getExtras() : savedInstanceState;
        _filter = state.getParcelable(DGlobal.KEY_FILTER);
        _updated = state.getBoolean(DGlobal.KEY_UPDATED, false);
        _vendorHash = getIntent().getStringExtra(DGlobal.KEY_TALENT_HASH);
        _catIndex = getIntent().getIntExtra(DGlobal.KEY_CAT_INDEX, 0);
        // Bitmaps do not survive parceling, so the cached images are read back synchronously.
        // Nothing is downloaded here.
        DBitmap.updateBitmapsNow(_filter, this, true, false);

        ListView list = (ListView) findViewById(R.id.list_filtertalents);
        list.setAdapter(new AdapterFilterTalents(this));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if(item.getItemId() == android.R.id.home)
        {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

/*
 * Shows the per-vendor filters in an AdapterFilters list and reports back through the result
 * Intent whether anything changed. The filters come from the launching Intent or, after
 * recreation, from the saved state. Their bitmaps are read only from the cache before the list is
 * built. A vendor's filter can be replaced by the talents screen's result, and the reset button
 * clears the list and rebuilds it with TaskBuildFilters; both mark the result as updated.
 */
package rallario.dvend.act;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import rallario.dapi.img.DBitmap;
import rallario.dvend.R;
import rallario.dvend.dapi.DFilters;
import rallario.dvend.dapi.DToggles;
import rallario.dvend.filt.Filter;
import rallario.dvend.glob.DGlobal;
import rallario.dvend.glob.DResponse;
import rallario.dvend.list.AdapterFilters;
import rallario.dvend.task.TaskBuildFilters;

//=============================================================================================
//=============================================================================================

/// Activity listing every vendor's filter, returning whether any was updated.
public class ActivityFilter extends TPDialogTaskActivity
{
    /**
     * The toggles are read from the Intent on every create and are never saved, so recreation
     * reuses the launching extras.
     */
    private DToggles _toggles;
    private DFilters _filters;
    /**
     * Starts from the extras or the saved state and becomes true after a talents result or a
     * reset; setUpdated also lets other code set it.
     */
    private boolean _updated;
    private AdapterFilters _adapter;

    //---------------------------------------------------------------------------------------------
    // Locals

    public DFilters getFilters()
    {
        return _filters;
    }

    public ActivityFilter setFilters(DFilters inFilters)
    {
        _filters = inFilters;
        return this;
    }

    public ActivityFilter setUpdated(boolean inUpdated)
    {
        _updated = inUpdated;
        return this;
    }

    //---------------------------------------------------------------------------------------------
    // Overloads

    @Override
    public void finish()
    {
        // The result code is always RESULT_OK, so callers must read KEY_UPDATED to learn whether
        // the filters changed.
        Intent returnIntent = new Intent();
        returnIntent.putExtra(DGlobal.KEY_UPDATED, _updated);
        setResult(Activity.RESULT_OK, returnIntent);
        super.finish();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        outState.putBoolean(DGlobal.KEY_UPDATED, _updated);
        // The filters are saved together with their current edits, so a rotation keeps changes
        // that have not been returned yet.
        outState.putParcelable(DGlobal.KEY_FILTERS, _filters);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // The talents screen hands back the whole filter of the vendor it changed.
        if(requestCode == DResponse.TALENTS && data != null && data.getBooleanExtra(DGlobal.KEY_UPDATED, false))
        {
            Filter filter = data.getParcelableExtra(DGlobal.KEY_FILTER);
            // The parcel carries no Bitmaps, so they are read back from the cache on this thread
            // before the adapter shows the filter. The true argument means nothing is downloaded.
            DBitmap.updateBitmapsNow(filter, this, true, false);
            _adapter.updateVendor(data.getStringExtra(DGlobal.KEY_TALENT_HASH), filter);
            _updated = true;
        }
    }

    //---------------------------------------------------------------------------------------------
    // Standard activity lifecycle methods

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // On first launch the extras serve as the state, so both paths read the same keys.
        Bundle state = (savedInstanceState == null) ? getIntent().getExtras() : savedInstanceState;
        _toggles = getIntent().getParcelableExtra(DGlobal.KEY_TOGGLES);
        _filters = state.getParcelable(DGlobal.KEY_FILTERS);
        _updated = state.getBoolean(DGlobal.KEY_UPDATED, false);
        // Blocks until every cached bitmap of every filter has been read.
        DBitmap.updateBitmapsNow(_filters, this, true, false);

        ListView list = (ListView) findViewById(R.id.list_filters);
        _adapter = new AdapterFilters(this);
        list.setAdapter(_adapter);

        Button bn_filterreset = (Button) findViewById(R.id.bn_filterreset);
        bn_filterreset.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View inView)
            {
                // The list is reset and marked updated before the task starts, so the result
                // reports a change even if the task later fails.
                _adapter.reset();
                _updated = true;
                new TaskBuildFilters(ActivityFilter.this, _adapter, _toggles).execute();
            }
        });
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

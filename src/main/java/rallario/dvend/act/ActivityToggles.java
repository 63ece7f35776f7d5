/*
 * Shows a list of toggles and reports whether the user changed them. The DToggles object and an
 * updated flag come from the launching intent on first creation, or from saved state after
 * recreation. The list adapter is given this activity itself, and the public getters and setters
 * let other code read or replace the toggles and mark them updated. The overridden finish sends
 * the flag back to the caller, and the toggles too when they changed.
 */
package rallario.dvend.act;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.widget.ListView;

import rallario.dvend.R;
import rallario.dvend.dapi.DToggles;
import rallario.dvend.glob.DGlobal;
import rallario.dvend.list.AdapterToggles;

//=============================================================================================
//=============================================================================================

/// Activity listing the toggles, returning whether they were updated.
public class ActivityToggles extends ActionBarActivity
{
    /**
     * Read from the KEY_TOGGLES intent extra on a fresh launch; getParcelableExtra yields null if
     * the extra is absent.
     */
    private DToggles _toggles;
    /**
     * Starts false on a fresh launch and decides whether finish returns the toggles.
     */
    private boolean _updated;

    //---------------------------------------------------------------------------------------------
    // Locals

    public DToggles getToggles()
    {
        return _toggles;
    }

    public boolean getUpdated()
    {
        return _updated;
    }

    /**
     * Returns this so the setters can be chained.
     */
    public ActivityToggles setToggles(DToggles inToggles)
    {
        _toggles = inToggles;
        return this;
    }

    public ActivityToggles setUpdated(boolean inUpdated)
    {
        _updated = inUpdated;
        return this;
    }

    //---------------------------------------------------------------------------------------------

    private void bundle(Bundle outState)
    {
        outState.putBoolean(DGlobal.KEY_UPDATED, _updated);
        outState.putParcelable(DGlobal.KEY_TOGGLES, _toggles);
    }

    private void unbundle(Bundle savedInstanceState, Intent inIntent)
    {
        // A null bundle means a first launch, so state comes from the intent and the flag resets;
        // otherwise the values written by bundle() are restored, so changes survive recreation.
        if(savedInstanceState == null)
        {
            // Get our updated status
            _updated = false;

            // Get the toggles
            _toggles = inIntent.getParcelableExtra(DGlobal.KEY_TOGGLES);
        }
        else
        {
            // Get our updated status
            _updated = savedInstanceState.getBoolean(DGlobal.KEY_UPDATED);

            // Get the toggles
            _toggles = savedInstanceState.getParcelable(DGlobal.KEY_TOGGLES);
        }
    }

    //---------------------------------------------------------------------------------------------
    // Overloads

    @Override
    public void finish()
    {
        // Return the updated status
        Intent returnIntent = new Intent();
        returnIntent.putExtra(DGlobal.KEY_UPDATED, _updated);
        // The toggles are attached only when updated, so an unchanged result carries just
        // KEY_UPDATED set to false.
        if(_updated)
            returnIntent.putExtra(DGlobal.KEY_TOGGLES, (Parcelable)_toggles);
        // The result is always RESULT_OK, even when nothing changed, so the caller must check
        // KEY_UPDATED.
        setResult(Activity.RESULT_OK, returnIntent);
        super.finish();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        bundle(outState);
        super.onSaveInstanceState(outState);
    }

    //---------------------------------------------------------------------------------------------
    // Standard activity lifecycle methods

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toggles);
        // Runs before the adapter is built, so _toggles is already set when the adapter is
        // created.
        unbundle(savedInstanceState, getIntent());

        //-----------------------------------------------------------------------------------------

        // Grab list view definitions
        ListView list = (ListView) this.findViewById(R.id.list_toggles);

        // Attach the toggles adapter
        AdapterToggles _adapter = new AdapterToggles(this);
        list.setAdapter(_adapter);
    }

    //---------------------------------------------------------------------------------------------
    // Standard activity overloads

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle item selection
        switch (item.getItemId())
        {
            // The up button goes through the overridden finish, so the updated result is still
            // returned.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    //---------------------------------------------------------------------------------------------
}

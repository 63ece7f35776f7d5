/*
 * Checks the vendor toggle and filter screens reached from the vendor screen's menu, and that
 * choices made there reach both the saved files and the vendor list. Each test loads the vendors,
 * opens a child screen, checks its request code, drives its list rows, then finishes it and hands
 * its result back so the vendor screen reloads in the background. The row and category helpers
 * find views by their visible text, so the tests do not depend on row order.
 */
package rallario.dvend.act;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cytelix.android.widget.SCTripleButton;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import rallario.dvend.AppTest;
import rallario.dvend.R;
import rallario.dvend.dapi.DToggles;
import rallario.dvend.filt.Filter;
import rallario.dvend.item.DMiniVendor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Vendor toggles and filters. */
public class TogglesFiltersTest extends AppTest {

    /** The list row whose TextView inTextID reads inText. */
    private static View row(ListView inList, int inTextID, String inText) {
        // Each row is built through the adapter with no view to reuse, rather than read from the
        // ListView's children, so rows are found whether or not they were laid out. The first
        // match wins, and no match fails the test.
        for (int pos = 0; pos < inList.getAdapter().getCount(); pos++) {
            View view = inList.getAdapter().getView(pos, null, inList);
            TextView text = (TextView) view.findViewById(inTextID);
            if (text != null && text.getText().toString().equals(inText)) return view;
        }
        throw new AssertionError("No row " + inText);
    }

    /** The category view named inName inside a filter row. */
    private static View category(View inFilterRow, String inName) {
        // Categories are the children of the row's lin_filter_categories group, matched on their
        // text_fcat_name label. A child without that label would throw here.
        ViewGroup cats = (ViewGroup) inFilterRow.findViewById(R.id.lin_filter_categories);
        for (int x = 0; x < cats.getChildCount(); x++)
            if (((TextView) cats.getChildAt(x).findViewById(R.id.text_fcat_name)).getText().toString().equals(inName))
                return cats.getChildAt(x);
        throw new AssertionError("No category " + inName);
    }

    @Test
    public void disablingAVendorLeavesItOut() {
        ActivityVendor vendors = loadVendors();
        shadowOf(vendors).clickMenuItem(R.id.action_toggles);
        ShadowActivity.IntentForResult forResult = shadowOf(vendors).peekNextStartedActivityForResult();
        assertEquals(11232, forResult.requestCode);
        ActivityToggles toggles = startNext(ActivityToggles.class);
        View gunsmith = row((ListView) toggles.findViewById(R.id.list_toggles), R.id.text_toggles_name, "Gunsmith");
        SCTripleButton triple = (SCTripleButton) gunsmith.findViewById(R.id.triple_toggles);
        // Two clicks take the triple button to DISABLED, which the toggles file then shows under
        // the key 570929315 that this Gunsmith row writes.
        triple.performClick();
        triple.performClick();
        assertEquals(DMiniVendor.State.DISABLED, DToggles.fileRead(app)._vMap.get("570929315").getState());
        // The child is finished before its result is handed back, the order Android delivers it
        // in. The vendor reload that follows has to leave the disabled vendor out of the item tab.
        toggles.finish();
        returnResult(vendors, toggles);
        waitForTasks(vendors);
        assertNull(vendor(vendors._vendorsItem, "Gunsmith"));
        assertNotNull(vendor(vendors._vendorsItem, "Outfitter"));
    }

    /** Opens the filter screen from the vendor screen's menu. */
    private ActivityFilter openFilters(ActivityVendor inVendors) {
        shadowOf(inVendors).clickMenuItem(R.id.action_filters);
        // Opening filters involves background work before the filter screen starts, so the request
        // code is read only after waitForTasks.
        waitForTasks(inVendors);
        assertEquals(11233, shadowOf(inVendors).peekNextStartedActivityForResult().requestCode);
        return startNext(ActivityFilter.class);
    }

    @Test
    public void filtersMarkMatchingVendorsAndTalentsComeBack() {
        ActivityVendor vendors = loadVendors();
        ActivityFilter filters = openFilters(vendors);
        ListView list = (ListView) filters.findViewById(R.id.list_filters);
        View outfitter = row(list, R.id.text_filter_name, "Outfitter");
        View emblems = category(outfitter, "Emblem");
        assertEquals(View.GONE, emblems.findViewById(R.id.lin_filter_e).getVisibility());
        ((SwitchCompat) emblems.findViewById(R.id.switch_rarity_r)).setChecked(true);

        View gunsmith = row(list, R.id.text_filter_name, "Gunsmith");
        // Talents are a third screen, started for a result from a category's button. The first
        // adapter item reading Outlaw shows the list's items are the talent names themselves.
        category(gunsmith, "Hand Cannon").findViewById(R.id.bn_fcat_talents).performClick();
        assertEquals(11234, shadowOf(filters).peekNextStartedActivityForResult().requestCode);
        ActivityFilterTalents talents = startNext(ActivityFilterTalents.class);
        ListView talentList = (ListView) talents.findViewById(R.id.list_filtertalents);
        assertEquals("Outlaw", talentList.getAdapter().getItem(0));
        ((SwitchCompat) row(talentList, R.id.text_talent_name, "Rangefinder").findViewById(R.id.switch_talent)).setChecked(true);
        talents.finish();
        returnResult(filters, talents);
        // The file is checked before the filter screen closes, so the talent choice must be saved
        // as soon as the talents result arrives.
        assertTrue(filters.getFilters()._fMap.get("570929315")._cats.get(0).talentsHaveBeenSet());
        assertTrue(Filter.fileRead(null, app, "570929315")._cats.get(0).talentsHaveBeenSet());

        filters.finish();
        returnResult(vendors, filters);
        waitForTasks(vendors);
        // With Outfitter's rare emblem switch on, the vendor matches even though only its second
        // item does. Shipwright, left alone, does not match.
        assertTrue(vendor(vendors._vendorsItem, "Outfitter").getSatisfiesFilters());
        assertFalse(vendor(vendors._vendorsItem, "Outfitter").getItem(0).getSatisfiesFilters());
        assertTrue(vendor(vendors._vendorsItem, "Outfitter").getItem(1).getSatisfiesFilters());
        assertFalse(vendor(vendors._vendorsItem, "Shipwright").getSatisfiesFilters());
    }

    @Test
    public void resetRebuildsTheFilters() {
        ActivityVendor vendors = loadVendors();
        ActivityFilter filters = openFilters(vendors);
        ListView list = (ListView) filters.findViewById(R.id.list_filters);
        ((SwitchCompat) row(list, R.id.text_filter_name, "Shipwright").findViewById(R.id.switch_filter_alwaysnotify)).setChecked(true);
        // The always-notify switch is saved to file at once, which is what lets reset be seen
        // clearing it both in memory and on file.
        assertTrue(Filter.fileRead(null, app, "459708109")._alwaysNotifyWhenRefreshed);

        filters.findViewById(R.id.bn_filterreset).performClick();
        waitForTasks(filters);
        assertFalse(filters.getFilters()._fMap.get("459708109")._alwaysNotifyWhenRefreshed);
        assertFalse(Filter.fileRead(null, app, "459708109")._alwaysNotifyWhenRefreshed);
        // After reset, the adapter has to be rebuilt to the new map's size rather than keep the
        // old rows.
        assertEquals(filters.getFilters()._fMap.size(), list.getAdapter().getCount());
        filters.finish();
        // Updated.Key tells the vendor screen the filters changed, so a reset with nothing toggled
        // after it still counts.
        assertTrue(shadowOf(filters).getResultIntent().getBooleanExtra("Updated.Key", false));
    }
}

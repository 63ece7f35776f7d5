/*
 * Drives item details and the wishlist from the loaded vendor screen. Items are opened by tapping
 * their rows, their fields, cost bar and talent or stat lists are checked, and they are saved as
 * wishes. The wishlist must survive recreation, including a trip through a Parcel, and deleting
 * must remove both the row and its file.
 */
package rallario.dvend.act;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import java.io.File;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import rallario.dvend.AppTest;
import rallario.dvend.R;
import rallario.dvend.frag.FragmentItem;
import rallario.dvend.frag.FragmentVendorItems;
import rallario.dvend.item.DWish;
import rallario.dvend.item.DVendor;
import rallario.dvend.list.AdapterTalents;
import rallario.dvend.list.AdapterVendor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Item details and the wishlist. */
public class ItemWishlistTest extends AppTest {

    /** Taps the item row of that name in the items tab and opens the item screen. */
    private ActivityItem openItem(ActivityVendor inVendors, String inName) {
        // The items tab's list, found inside its fragment's view.
        ListView list = (ListView) fragment(inVendors, FragmentVendorItems.class).getView().findViewById(R.id.list_vendor);
        AdapterVendor adapter = (AdapterVendor) list.getAdapter();
        for (int pos = 0; pos < adapter.getCount(); pos++) {
            // Rows whose getObject is null are skipped, so only object rows are compared by name.
            if (adapter.getObject(pos) != null && adapter.getObject(pos).getName().equals(inName)) {
                // Position doubles as the row id; no row view is needed for the click.
                list.performItemClick(null, pos, pos);
                // Asserts the click started ActivityItem before building it.
                ActivityItem item = startNext(ActivityItem.class);
                idle();
                return item;
            }
        }
        // Fails with the missing name instead of returning null.
        throw new AssertionError("No row " + inName);
    }

    private static String text(View inRoot, int inID) {
        // Reads a TextView's text; the cast fails if the id belongs to another kind of view.
        return ((TextView) inRoot.findViewById(inID)).getText().toString();
    }

    @Test
    public void itemDetailsShowTheArmorAndSaveAWish() {
        ActivityVendor vendors = loadVendors();
        ActivityItem item = openItem(vendors, "Vanguard Helm");
        Intent intent = item.getIntent();
        // The item screen gets the vendor as a parcel, the item's index 0 and an explicit false
        // for bounty; the default of true makes a missing extra fail.
        assertEquals("Vanguard Quartermaster", ((rallario.dvend.item.DVendor) intent.getParcelableExtra("Vendor.Detail.Key")).getName());
        assertEquals(0, intent.getIntExtra("Item.Detail.Index.Key", -1));
        assertFalse(intent.getBooleanExtra("Is.Bounty.Key", true));

        View page = fragment(item, FragmentItem.class).getView();
        assertEquals("Vanguard Helm", text(page, R.id.text_itemdetailname));
        assertEquals("Helmet", text(page, R.id.text_itemdetailtype));
        assertEquals("320", text(page, R.id.text_itemdetaillight));
        assertEquals("40", text(page, R.id.text_armorstats_int));
        assertEquals("58", text(page, R.id.text_armorstats_int_max));
        assertEquals("0", text(page, R.id.text_armorstats_dis_max));
        // Only the suffix of the roll is checked; the percentage itself is not pinned.
        assertTrue(text(page, R.id.text_armorstats_roll).endsWith("%"));
        assertEquals(View.VISIBLE, page.findViewById(R.id.lin_itemdetailcostbar).getVisibility());
        // Exactly one cost row is shown in the visible cost bar.
        assertEquals(1, ((android.widget.LinearLayout) page.findViewById(R.id.linear_itemdetailcosts)).getChildCount());
        // The talents and stats toggle is hidden for this armor piece and shown for the weapon
        // below.
        assertEquals(View.GONE, page.findViewById(R.id.group_itemdetailtoggle).getVisibility());
        assertTrue(((FragmentItem) fragment(item, FragmentItem.class)).restartMarquees());

        item.findViewById(R.id.bn_wishsave).performClick();
        // Saving writes one wish file.
        assertEquals(1, DWish.fileCount(app));
    }

    @Test
    public void weaponDetailsToggleTalentsAndStats() {
        ActivityVendor vendors = loadVendors();
        ActivityItem item = openItem(vendors, "Foundry Hand Cannon");
        View page = fragment(item, FragmentItem.class).getView();
        ListView talents = (ListView) page.findViewById(R.id.list_itemdetailtalents);
        assertEquals(View.VISIBLE, page.findViewById(R.id.group_itemdetailtoggle).getVisibility());
        assertEquals("Smallbore", talents.getAdapter().getItem(2));
        AdapterTalents groups = (AdapterTalents) talents.getAdapter();
        int header = 0;
        while (groups.getItemViewType(header) == 0) header++;
        assertEquals(groups.getGroupIndex(header + 1), groups.getGroupIndex(header));
        // Switching to stats replaces the list with three rows, the first being Rate of Fire.
        page.findViewById(R.id.radio_itemdetailstats).performClick();
        assertEquals("Rate of Fire", talents.getAdapter().getItem(0));
        assertEquals(3, talents.getAdapter().getCount());

        ((android.support.v4.view.ViewPager) item.findViewById(R.id.pager_item)).setCurrentItem(1);
        idle();
        // Saved after moving the pager to page 1, so the wish file holds that page's item, hash
        // 2595349102.
        item.findViewById(R.id.bn_wishsave).performClick();
        File[] wishes = app.getFilesDir().listFiles((dir, name) -> DWish.isSupportedFile(name));
        assertEquals("2595349102", DWish.fileRead(wishes[0].getName(), app).getItem().hash);
    }

    @Test
    public void wishlistShowsSurvivesRecreationAndDeletes() {
        ActivityVendor vendors = loadVendors();
        openItem(vendors, "Tide Crest").findViewById(R.id.bn_wishsave).performClick();
        // The menu entry starts the wishlist, which is built from the same intent.
        shadowOf(vendors).clickMenuItem(R.id.action_wishlist);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityWishlist.class.getName(), intent.getComponent().getClassName());
        ActivityController<ActivityWishlist> controller = Robolectric.buildActivity(ActivityWishlist.class, intent).setup();
        waitForTasks(controller.get());
        assertEquals(1, controller.get().getWishes().size());
        assertEquals("Tide Crest", controller.get().getWishes().get(0).getItem().name);
        assertEquals("Outfitter", controller.get().getWishes().get(0).getVendor().name);

        // Recreation in memory keeps the one wish.
        controller.recreate();
        idle();
        assertEquals(1, controller.get().getWishes().size());
        // Android parcels the saved state: the list also comes back from a parcel.
        Bundle state = new Bundle();
        // Writing the saved state into a Parcel and reading it back from position 0 forces each
        // saved wish through its parcel form.
        controller.saveInstanceState(state);
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle restored = Bundle.CREATOR.createFromParcel(parcel);
        // The restored Bundle needs this class loader to rebuild the app's Parcelable objects.
        restored.setClassLoader(getClass().getClassLoader());
        ActivityWishlist wishlist = Robolectric.buildActivity(ActivityWishlist.class, intent).setup(restored).get();
        idle();
        assertEquals(1, wishlist.getWishes().size());
        ListView list = (ListView) wishlist.findViewById(R.id.list_wishes);
        // Builds the first row directly, without laying the list out.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Tide Crest", text(row, R.id.text_wishname));
        row.findViewById(R.id.bn_wishdelete).performClick();
        // Nothing is deleted until the dialog's positive button is pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Both the list entry and its file are gone.
        assertEquals(0, wishlist.getWishes().size());
        assertEquals(0, DWish.fileCount(app));
    }

    private static <T extends android.os.Parcelable> T throughParcel(T inObject, android.os.Parcelable.Creator<T> inCreator) {
        Parcel parcel = Parcel.obtain();
        inObject.writeToParcel(parcel, 0);
        // Writing leaves the position at the end; it must go back to 0 before reading.
        parcel.setDataPosition(0);
        return inCreator.createFromParcel(parcel);
    }

    @Test
    public void aWishFromItsFileAndAVendorWithoutIconParcel() {
        // A wish made from hashes keeps its item hash and file handle 7 through a parcel, and its
        // bitmap comes back null.
        DWish wish = throughParcel(new DWish("2595349102", 90, "570929315", 7), DWish.CREATOR);
        assertEquals("2595349102", wish.getItem().hash);
        assertNull(wish.getItem().bitmap);
        assertEquals(7, wish.getFileHandle());
        // A vendor with a location but no icon still parcels, and its hash survives.
        DVendor vendor = new DVendor("570929315", 0L);
        vendor.setLoc("Tower");
        assertEquals("570929315", throughParcel(vendor, DVendor.CREATOR).getHash());
    }
}

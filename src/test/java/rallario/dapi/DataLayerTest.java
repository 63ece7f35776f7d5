/*
 * Checks the rules the screens rest on. API error codes must set the matching DPFlag preferences,
 * and an unreachable host must set NO_INTERNET. Manifest downloads and lookups must flag a
 * redownload when a row is missing, and the bitmap cache must be read back from disk and fully
 * cleared.
 */
package rallario.dapi;

import com.cytelix.android.pref.SCPref;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;

import rallario.dapi.glob.DPFlag;
import rallario.dapi.img.DBitmap;
import rallario.dapi.mani.DMani;
import rallario.dapi.mani.DManiTable;
import rallario.dapi.query.DErrorCode;
import rallario.dapi.query.DQuery;
import rallario.dvend.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the screens rest on: the API's error codes, the manifest and the image cache. */
public class DataLayerTest extends AppTest {

    /**
     * Only the error code varies; status and message are fixed filler, so any difference in the
     * result comes from the code alone.
     */
    private boolean check(int inCode) throws Exception {
        return DErrorCode.checkErrorCodeForSuccess(new JSONObject().put("ErrorCode", inCode).put("ErrorStatus", "S").put("Message", "M"), "Test", app);
    }

    private boolean flag(DPFlag inFlag) {
        // Unset flags read as false, so a flag that was never written counts as clear.
        return SCPref.with(app).pref(inFlag).getBoolean(false);
    }

    @Test
    public void errorCodesSetTheirFlags() throws Exception {
        // Code 1 succeeds and sets none of the three flags; codes 5, 1627 and 1670 each fail and
        // set MAINTENANCE, NO_VENDOR and LEGACY in turn.
        assertTrue(check(1));
        assertFalse(flag(DPFlag.MAINTENANCE) || flag(DPFlag.NO_VENDOR) || flag(DPFlag.LEGACY));
        assertFalse(check(5));
        assertTrue(flag(DPFlag.MAINTENANCE));
        assertFalse(check(1627));
        assertTrue(flag(DPFlag.NO_VENDOR));
        assertFalse(check(1670));
        assertTrue(flag(DPFlag.LEGACY));
        // An unmapped code still fails, and a null response fails rather than throwing.
        assertFalse(check(99));
        assertFalse(DErrorCode.checkErrorCodeForSuccess(null, "Test", app));
    }

    @Test
    public void noServerSetsNoInternet() {
        // Nothing listens on port 1 of the loopback address, so the query's connection fails.
        System.setProperty("dapi.host", "http://127.0.0.1:1");
        assertNull(DQuery.jQueryMani(app));
        assertTrue(flag(DPFlag.NO_INTERNET));
    }

    @Test
    public void manifestRowsAndAMissingRowAskForARedownload() {
        // The first run downloads the manifest and reports TRUE; the second finds it present and
        // reports FALSE.
        assertEquals(Boolean.TRUE, DMani.executeTask(app));
        assertEquals(Boolean.FALSE, DMani.executeTask(app));
        DMani mani = new DMani(app);
        JSONObject gunsmith = mani.jQuery(DManiTable.VENDOR, "570929315");
        assertEquals("Gunsmith", gunsmith.optJSONObject("summary").optString("vendorName"));
        assertNotNull(mani.jQuery(DManiTable.VENDOR, "4269570979"));
        assertFalse(flag(DPFlag.FLAG_REDOWNLOAD_MANIFEST));
        // A lookup for a row that is not there returns null and raises FLAG_REDOWNLOAD_MANIFEST.
        assertNull(mani.jQuery(DManiTable.INVENTORY_ITEM, "12345"));
        assertTrue(flag(DPFlag.FLAG_REDOWNLOAD_MANIFEST));
        // A key written as an SQL condition rather than an id gets null back.
        assertNull(mani.query(DManiTable.STAT, "1 OR 1=1"));
        mani.close();
        // With the flag raised, the next run downloads again and clears it.
        assertEquals(Boolean.TRUE, DMani.executeTask(app));
        assertFalse(flag(DPFlag.FLAG_REDOWNLOAD_MANIFEST));
    }

    @Test
    public void cachedIconIsReadBackAndCleared() {
        String url = DBitmap.appendURL("/img/item/1793886019.jpg");
        // Built with a context, the bitmap is fetched and written to the disk cache.
        assertNotNull(new DBitmap(null, app, url, 16, 16).getBitmap());
        DBitmap parceled = new DBitmap(url, 16, 16);
        System.setProperty("dapi.host", "http://127.0.0.1:1");
        // Built without a context and with the host unreachable, it still loads, so it must come
        // from the disk cache.
        assertNotNull(parceled.updateBitmap(null, app, true, false).getBitmap());
        DBitmap.clearBitmapCache(app);
        assertFalse(new File(app.getCacheDir(), "dbitmap").exists());
        // After clearing, the same address gives no bitmap.
        assertNull(new DBitmap(url, 16, 16).updateBitmap(null, app, true, false).getBitmap());
    }
}

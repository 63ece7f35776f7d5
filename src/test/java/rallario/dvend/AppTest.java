package rallario.dvend;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.os.Looper;

import com.cytelix.android.act.SCDialogTaskActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import apistub.ApiServer;
import rallario.dapi.glob.DPCode;
import rallario.dvend.act.ActivityVendor;
import rallario.dvend.item.DVendor;
import rallario.dvend.list.AdapterVendor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The app against the API stand-in, with helpers that wait for the app's background tasks. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected ApiServer server;
    protected Application app;

    @Before
    public void startServer() {
        server = ApiServer.get();
        server.setMaintenance(false);
        app = RuntimeEnvironment.getApplication();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void waitUntil(BooleanSupplier inCondition) {
        long end = System.currentTimeMillis() + 60000;
        idle();
        while (!inCondition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("Timed out waiting");
            try { Thread.sleep(5); } catch (InterruptedException e) { throw new RuntimeException(e); }
            idle();
        }
    }

    /** Waits until the activity's task chain has ended. */
    public static void waitForTasks(SCDialogTaskActivity inActivity) {
        idle();
        waitUntil(() -> !inActivity.isRunning());
    }

    /** Signs in as the authorize page and the token exchange would. */
    protected void signIn() {
        DPCode.getAccessTokensFromCode(server.newCode(), app);
    }

    protected ActivityVendor loadVendors() {
        signIn();
        return openVendors();
    }

    protected ActivityVendor openVendors() {
        ActivityVendor activity = Robolectric.buildActivity(ActivityVendor.class).setup().get();
        waitForTasks(activity);
        return activity;
    }

    /** The activity the app last started, checked to be of class inClass, built and set up. */
    protected <T extends Activity> T startNext(Class<T> inClass) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(inClass.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(inClass, intent).setup().get();
    }

    /** Hands the finished inChild's result back to inParent, as Android does. */
    protected static void returnResult(Activity inParent, Activity inChild) {
        assertTrue(inChild.isFinishing());
        shadowOf(inParent).receiveResult(inChild.getIntent(), shadowOf(inChild).getResultCode(), shadowOf(inChild).getResultIntent());
    }

    protected static <T> T fragment(FragmentActivity inActivity, Class<T> inClass) {
        for (Fragment f : inActivity.getSupportFragmentManager().getFragments())
            if (inClass.isInstance(f)) return inClass.cast(f);
        throw new AssertionError("No " + inClass.getSimpleName());
    }

    /** The vendor of that name in the adapter, or null. */
    protected static DVendor vendor(AdapterVendor inAdapter, String inName) {
        for (DVendor v : inAdapter.getVendors())
            if (v.getName().equals(inName)) return v;
        return null;
    }
}

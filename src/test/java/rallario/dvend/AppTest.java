package rallario.dvend;

import android.app.Application;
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
        org.robolectric.shadows.ShadowLog.stream = System.out;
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
        ActivityVendor activity = Robolectric.buildActivity(ActivityVendor.class).setup().get();
        waitForTasks(activity);
        return activity;
    }
}

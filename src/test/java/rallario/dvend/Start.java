/*
 * Starts the app from its launcher intent on a clean install and drives it the way a user and
 * Android would. A stack of activity controllers plays the system's part: each intent the app
 * starts is launched, a finished activity is popped and its result is handed back when it was
 * started for one, and http view intents are played through a redirect-following browser step. The
 * loop stops with success once the vendor screen reports its download, and fails after 50 steps or
 * when nothing moves. Each screen is printed and saved as a PNG before it is covered or finished.
 */
package rallario.dvend;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cytelix.android.act.SCDialogTaskActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayDeque;
import java.util.Deque;

import rallario.dvend.act.ActivityVendor;
import rallario.dvend.item.DCategory;
import rallario.dvend.item.DItem;
import rallario.dvend.item.DVendor;
import rallario.dvend.list.AdapterVendor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its users do: the API stand-in from stubs/, then the manifest's launcher
 * activity on a clean install. It plays Android's part (starting each activity the app asks for,
 * handing results back) and the browser's in the sign-in, and stops at the vendor screen. Each
 * screen's texts are printed and its screenshot saved under target/screens/.
 * Run it with: mvn -q test -Dtest=Start
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start extends AppTest {
    /**
     * Top of the deque is the foreground activity; it is always pushed and popped together with
     * _forResult.
     */
    private final Deque<ActivityController<? extends Activity>> _stack = new ArrayDeque<>();
    /**
     * Runs parallel to _stack, holding whether each activity was started for a result.
     */
    private final Deque<Boolean> _forResult = new ArrayDeque<>();
    /**
     * Screens already captured, so each activity is saved once, whether it is covered, finished or
     * reached at the end.
     */
    private final java.util.Set<Activity> _shown = new java.util.HashSet<>();
    /**
     * Numbers the screenshots in capture order, giving names like "03-ActivityVendor".
     */
    private int _screen = 0;

    @Test
    public void start() throws Exception {
        System.out.println("API stand-in at " + server.getHost());
        File[] old = new File("target/screens").listFiles();
        // listFiles returns null when the folder does not exist yet, hence the null check.
        for (int x = 0; old != null && x < old.length; x++) old[x].delete();
        // A null stream keeps Robolectric's log output out of the printed screen texts.
        org.robolectric.shadows.ShadowLog.stream = null;
        // Native graphics set themselves up on first use; doing that here, on the main thread,
        // keeps the app's image threads from racing to do it (which can abort the JVM).
        Bitmap warm = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        // Touches the pixels so the native setup really runs here, before any image thread starts.
        warm.copyPixelsToBuffer(java.nio.ByteBuffer.allocate(warm.getByteCount()));
        // No earlier activity exists to receive a result, hence false.
        launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), false);
        // Bounded at 50 steps, so a screen that keeps starting activities cannot loop forever.
        for (int steps = 0; steps < 50 && !_stack.isEmpty(); steps++) {
            Activity top = _stack.peek().get();
            // Waits for the task chain first, so any activity it starts is in the queue read
            // below.
            if (top instanceof SCDialogTaskActivity) waitForTasks((SCDialogTaskActivity) top);
            idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            ShadowActivity.IntentForResult forResult = shadowOf(app).peekNextStartedActivityForResult();
            // The started intent counts as for-result only if the same object heads the for-result
            // queue. That entry is then taken off, so the two queues stay in step for the next
            // step.
            boolean isForResult = forResult != null && forResult.intent == next;
            if (isForResult) shadowOf(app).getNextStartedActivityForResult();
            // A web address goes to browse rather than being launched as an activity.
            if (next != null && Intent.ACTION_VIEW.equals(next.getAction()) && next.getData().getScheme().startsWith("http")) {
                browse(next.getData());
            } else if (next != null) {
                launch(next, isForResult);
            } else if (top.isFinishing()) {
                finish();
            } else if (top instanceof ActivityVendor && ((ActivityVendor) top).FLAG_DOWNLOADED) {
                show(top);
                printVendors((ActivityVendor) top);
                return;
            } else if (top.findViewById(R.id.bn_login) != null && top.findViewById(R.id.bn_login).isShown()) {
                show(top);
                System.out.println("(the user taps Sign in)");
                ((Button) top.findViewById(R.id.bn_login)).performClick();
            } else {
                // Nothing started, nothing finishing and no known screen, so the loop gives up and
                // the error below is thrown.
                break;
            }
        }
        throw new AssertionError("The app did not reach the vendor screen");
    }

    private void launch(Intent inIntent, boolean inForResult) throws Exception {
        // Captures the activity about to be covered, unless it was already saved.
        if (!_stack.isEmpty() && !_shown.contains(_stack.peek().get())) show(_stack.peek().get());
        // Needs an explicit component; asSubclass throws if the class is not an Activity.
        Class<? extends Activity> cls = Class.forName(inIntent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, inIntent);
        _stack.push(controller);
        _forResult.push(inForResult);
        // Pushed before setup, so an activity that starts another during creation is already on
        // the stack.
        controller.setup();
    }

    /** The browser: opens the address, and hands the redirect back as a view intent. */
    private void browse(Uri inUri) throws Exception {
        System.out.println("(browser opens " + inUri + ")");
        HttpURLConnection conn = (HttpURLConnection) new URL(inUri.toString()).openConnection();
        // Redirects are not followed, so the first response's Location header, which leads back
        // into the app, can be read.
        conn.setInstanceFollowRedirects(false);
        String location = conn.getHeaderField("Location");
        conn.disconnect();
        System.out.println("(browser is redirected to " + location + ")");
        // The BROWSABLE category matches what a browser sends, so only activities that accept
        // links can resolve it.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(location)).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo info = app.getPackageManager().resolveActivity(view, 0);
        assertTrue("No activity takes the redirect", info != null);
        // Makes the intent explicit, as launch requires a component name.
        view.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        launch(view, false);
    }

    private void finish() throws Exception {
        // Captures the finishing screen before it is destroyed.
        if (!_shown.contains(_stack.peek().get())) show(_stack.peek().get());
        ActivityController<? extends Activity> child = _stack.pop();
        Activity activity = child.get();
        // Popping _forResult even when no result is handed back keeps it in step with _stack.
        if (_forResult.pop() && !_stack.isEmpty()) {
            shadowOf(_stack.peek().get()).receiveResult(activity.getIntent(), shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        }
        // Runs the lifecycle down to destroy, so onDestroy cleanup such as listener unregistering
        // happens.
        child.pause().stop().destroy();
    }

    /** Prints the screen's visible texts and saves its screenshot. */
    private void show(Activity inActivity) throws Exception {
        idle();
        _shown.add(inActivity);
        String name = String.format("%02d-%s", ++_screen, inActivity.getClass().getSimpleName());
        System.out.println("== Screen " + name + " ==");
        View decor = inActivity.getWindow().getDecorView();
        printTexts(decor);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the latest dialog is printed, and only while it is showing.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("-- dialog --");
            printTexts(dialog.getWindow().getDecorView());
        }
        File dir = new File("target/screens");
        dir.mkdirs();
        // createBitmap rejects a zero width or height, so an unlaid-out view still gets a 1 by 1
        // image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless; the quality value has no effect on it.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void printTexts(View inView) {
        // Hidden views and their whole subtrees are skipped.
        if (!inView.isShown()) return;
        if (inView instanceof TextView && ((TextView) inView).getText().length() > 0)
            System.out.println("  " + ((TextView) inView).getText());
        if (inView instanceof ViewGroup)
            for (int x = 0; x < ((ViewGroup) inView).getChildCount(); x++) printTexts(((ViewGroup) inView).getChildAt(x));
    }

    private static void printVendors(ActivityVendor inActivity) {
        // Tab order here must match the names array below.
        AdapterVendor[] tabs = {inActivity._vendorsItem, inActivity._vendorsBounty, inActivity._vendorsStatic};
        String[] names = {"Items", "Bounties", "Static"};
        for (int t = 0; t < tabs.length; t++) {
            System.out.println("== Tab " + names[t] + " ==");
            for (DVendor vendor : tabs[t].getVendors()) {
                // One line per vendor with its location and refresh state, followed by one
                // indented line per item.
                System.out.println("  " + vendor.getName() + " " + vendor.getLocStrShortP() + " - "
                        + (vendor.doesRefresh() ? "refreshes " + vendor.getRefreshDateStr() : "does not refresh"));
                for (DCategory cat : vendor._categories)
                    for (DItem item : cat._items)
                        System.out.println("      " + item.getName() + " (" + item.getRarity() + " " + item.getType()._name + ")"
                                + (item.getPrimaryStat() != null ? " " + item.getPrimaryStat() : "")
                                + (item.getRollPer().hasPer ? " roll " + item.getRollPer().toString(true, false, true) : "")
                                + (item.isNew() ? " NEW" : ""));
            }
        }
    }
}

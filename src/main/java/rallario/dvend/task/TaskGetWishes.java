/*
 * Loads saved wishes from the app's internal files in two phases. In the first phase each
 * supported file is read on a worker thread, its item and vendor are looked up in the manifest,
 * and a DWish holding a DBitmap is added to a shared list. In the second phase the task waits for
 * the work submitted on _executor by those bitmaps. Both phases report through the shared
 * _progress counter, and _isDownloadingImages tells onProgressUpdate which phase it is in. Any
 * read or lookup failure turns the whole result into null; otherwise the list goes to the wishlist
 * activity.
 */
package rallario.dvend.task;

import android.util.Log;

import com.cytelix.android.debug.SCLog;
import com.cytelix.android.dial.SCDialogLoading;
import com.cytelix.android.query.SCJSON;
import com.cytelix.android.task.SCDialogTask;
import com.cytelix.android.task.SCExecutor;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import rallario.dapi.dapi.Debug;
import rallario.dapi.img.DBitmap;
import rallario.dapi.mani.DMani;
import rallario.dapi.mani.DManiTable;
import rallario.dvend.R;
import rallario.dvend.act.ActivityWishlist;
import rallario.dvend.item.DWish;

public class TaskGetWishes extends SCDialogTask<String, Integer, ArrayList<DWish>>
{
    /*  Constants   */
    public static final String NAME = "TaskGetSaved";
    private static final String TAG = "TGetSaved";

    /* Private Vars */
    protected final DBitmap.Executor _executor = new DBitmap.Executor();

    /* State Vars */
    protected int _progress;
    /**
     * Set from the future count just before the second phase, then used as the dialog maximum.
     */
    protected int _numImages;
    /**
     * Set by worker threads; once true, no more files are submitted and the result becomes null.
     */
    protected boolean _error;
    /**
     * Switches onProgressUpdate from counting files to counting images.
     */
    protected boolean _isDownloadingImages;

    /**
     * Constructor
     *
     * @param inActivity The wishlist activity the task runs in.
     */
    public TaskGetWishes(ActivityWishlist inActivity)
    {
        super(NAME, inActivity);
    }

    public TaskGetWishes(ActivityWishlist inActivity, SCDialogLoading inDialog)
    {
        super(NAME, inActivity, inDialog);
    }

    @Override
    protected void onPreExecute()
    {
        // Reset before any progress is published, so first-phase updates use the file-count
        // maximum.
        _isDownloadingImages = false;

        ((ActivityWishlist) getActivity()).clearEmptyView();

        SCDialogLoading dialog = getDialog();
        dialog.setMessage(R.string.task_getwishes_message);
        dialog.setDetail("Retrieving...");
        dialog.setIndeterminate(false);
        // The maximum is the file count, while progress only counts wishes that loaded, so the bar
        // may stop short of full.
        dialog.setMax(DWish.fileCount(_context));
        dialog.setCancelable(false);
        dialog.setProgress(0);
        showDialog();
    }
    @Override
    protected ArrayList<DWish> doInBackground(String ... inStrings)
    {
        final SCLog.ifNullLogger INLog = new SCLog.ifNullLogger(TAG, "TaskGetSaved", "doInBackground");

        _progress = 0;
        _error = false;

        ArrayList<DWish> res = new ArrayList<>();
        File directory = _context.getFilesDir();
        File[] fList = directory.listFiles();
        final DMani mani = new DMani(_context);
        // The pool gets one slot per directory entry, so every file can be read at the same time.
        SCExecutor executor = new SCExecutor(fList.length);
        for (final File file : fList)
        {
            // _error is checked only when submitting, so workers already submitted still run after
            // another one fails.
            if (file.isFile() && DWish.isSupportedFile(file.getName()) && !_error)
            {
                // res is reassigned to null later and so cannot be captured by the Runnable; this
                // final alias can be.
                final ArrayList<DWish> list = res;
                executor.submitAndAdd
                (
                    new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            final DWish savedWish = DWish.fileRead(file.getName(), TaskGetWishes.this._context);
                            if(savedWish == null)
                            {
                                _error = true;
                            }
                            else
                            {
                                String itemHash = savedWish.getItem().hash;
                                int itemPer = savedWish.getItem().per;
                                String vendorHash = savedWish.getVendor().hash;
                                long fileHandle = savedWish.getFileHandle();
                                JSONObject jItem = mani.jQuery(DManiTable.INVENTORY_ITEM, itemHash);
                                JSONObject jVendor = mani.jQuery(DManiTable.VENDOR, vendorHash);
                                if (INLog.e("jItem", jItem, "jVendor", jVendor))
                                {
                                    _error = true;
                                }
                                else
                                {
                                    String itemIcon = DBitmap.appendURL(SCJSON.getString(jItem, "icon", TAG));
                                    if (INLog.e("itemIcon", itemIcon))
                                    {
                                        _error = true;
                                    }
                                    else
                                    {
                                        // Creating the bitmap ties its work to _executor, which
                                        // the second phase waits on, not to the file-reading pool.
                                        DBitmap itemBitmap = new DBitmap(_executor,
                                                TaskGetWishes.this._context, itemIcon, DWish.BITMAP_W, DWish.BITMAP_H);
                                        String itemName;
                                        String vendorName;
                                        try
                                        {
                                            itemName = jItem.getString("itemName");
                                            vendorName = jVendor.getJSONObject("summary").getString("vendorName");
                                        }
                                        catch (JSONException e)
                                        {
                                            e.printStackTrace();
                                            // A missing name returns without setting _error, so
                                            // this wish is left out but the rest still load.
                                            return;
                                        }

                                        // Wishes are added in completion order, not file order,
                                        // one thread at a time.
                                        synchronized (list)
                                        {
                                            list.add(new DWish(itemHash, itemName, itemBitmap, itemPer, vendorHash, vendorName, fileHandle));

                                            // The increment and publish happen under the lock, so
                                            // two workers cannot push the same count.
                                            publishProgress(++_progress);
                                        }
                                    }
                                }
                            }
                        }
                    }
                );
            }
        }
        // Every worker queries mani, so it may only be closed after all of them have finished.
        executor.waitForAllToFinishThenShutDown();

        mani.close();

        // One failed file throws away the wishes that loaded.
        if(_error)
            res = null;
        else
        {
            // _numImages and _isDownloadingImages are set before publishing 0, so the first image
            // update already sees the new maximum and label.
            _progress = 0;
            _numImages = _executor.getNumFutures();
            _isDownloadingImages = true;
            publishProgress(_progress);
            _executor.waitForAllToFinishThenShutDown(new SCExecutor.OnFinishedCallback()
            {
                @Override public void onFutureFinish()
                {
                    // Called once per finished future: with 12 images, progress goes 1 to 12.
                    publishProgress(++_progress);
                }
            });
        }

        return res;
    }
    @Override
    protected void onProgressUpdate(Integer... inProgress)
    {
        if(!_isDownloadingImages)
        {
            Log.i(TAG, "Progress: " + Integer.toString(inProgress[0]));
        }
        else
        {
            // Image progress is logged through Debug.logIfMod with a step of a tenth of the total,
            // for example every 5th image out of 50.
            Debug.logIfMod(TAG, "Image", inProgress[0], _numImages, _numImages / 10);
        }

        SCDialogLoading dialog = getDialog();
        if (dialog != null && dialog.isShowing())
        {
            if(_isDownloadingImages)
            {
                // The maximum and label are set again on every image update, which also covers the
                // first one, published with progress 0.
                dialog.setMax(_numImages);
                dialog.setDetail("Retrieving Images...");
            }
            dialog.setProgress(inProgress[0]);
        }
    }
    @Override
    protected void onPostExecute(ArrayList<DWish> result)
    {
        dismissDialog();

        // A null result leaves the activity's list unchanged and shows no message.
        if (result != null)
        {
            ((ActivityWishlist) getActivity()).setWishes(result);
            ((ActivityWishlist) getActivity()).setEmptyView();
        }
    }
}

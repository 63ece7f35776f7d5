/*
 * Shows the wishlist in a ListView, either by starting TaskDownloadManifest or by restoring the
 * list saved before recreation. setWishes() takes a loaded list: it sorts it, loads the bitmaps
 * synchronously, refreshes the adapter and marks loading as finished. bundleWishes and
 * unbundleWishes carry the list and the finished flag across recreation.
 */
package rallario.dvend.act;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;

import rallario.dapi.img.DBitmap;
import rallario.dvend.R;
import rallario.dvend.item.DWish;
import rallario.dvend.list.AdapterWishlist;
import rallario.dvend.task.TaskDownloadManifest;

public class ActivityWishlist extends TPDialogTaskActivity {
	
	protected static final String TAG = "ActWish";
	
	private static final String KEY_FINISHED = "ActivitySaved.Key.Finished";
	private static final String KEY_SAVED = "ActivitySaved.Key.Saved";
			
	protected ListView _list_wishes;
	protected LinearLayout _lin_empty;
	protected AdapterWishlist _adapter;
	protected ArrayList<DWish> _wishes;
	protected boolean _finished;
	
	public ActivityWishlist setEmptyView() {
		if(_list_wishes != null && _lin_empty != null) {
			_list_wishes.setEmptyView(_lin_empty);
		}
		return this;
	}
	
	public ActivityWishlist clearEmptyView() {
		if(_list_wishes != null) {
			_list_wishes.setEmptyView(null);
		}
		return this;
	}
	
	public ArrayList<DWish> getWishes() { return _wishes; }
	
	public ActivityWishlist setWishes(ArrayList<DWish> inWishes) {
		_wishes = inWishes;
		// Sorts the caller's list in place by DWish's natural order. A null list throws here.
		Collections.sort(_wishes);
		// Every bitmap load goes to one executor, and the next call blocks until all are done. The
		// adapter is therefore notified only after the images are ready.
		DBitmap.Executor exec = new DBitmap.Executor();
		for(DWish item: _wishes) {
			item.updateBitmaps(exec, this, true, false);
		}
		exec.waitForAllToFinishThenShutDown();
		
		if(_adapter != null) {
			_adapter.notifyDataSetChanged();
		}
		_finished = true;
		return this;
	}
	
	/**
	 * Removes the wish from the backing list only; the caller must notify the adapter afterwards.
	 * An out-of-range position throws IndexOutOfBoundsException.
	 */
	public ActivityWishlist removeWish(int inPosition) {
		_wishes.remove(inPosition);
		return this;
	}
	
	public ActivityWishlist bundleWishes(Bundle outBundle) {
		outBundle.putBoolean(KEY_FINISHED, _finished);
		outBundle.putParcelableArrayList(KEY_SAVED, _wishes);
		return this;
	}
	
	public ActivityWishlist unbundleWishes(Bundle inBundle) {
	
		if(inBundle != null) {
			_finished = inBundle.getBoolean(KEY_FINISHED, false);
			_wishes = inBundle.getParcelableArrayList(KEY_SAVED);
			// A missing list becomes an empty one, so getWishes() does not return null after a
			// restore.
			if(_wishes == null) {
				_wishes = new ArrayList<DWish>();
			} else {
				DBitmap.Executor exec = new DBitmap.Executor();
				for(DWish wish: _wishes) {
					wish.updateBitmaps(exec, this, true, false);
				}
				exec.waitForAllToFinishThenShutDown();
			}
		} else {
			_finished = false;
			_wishes = new ArrayList<DWish>();
		}
		return this;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outBundle) {
		bundleWishes(outBundle);
		super.onSaveInstanceState(outBundle);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wishlist);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		unbundleWishes(savedInstanceState);

		_adapter = new AdapterWishlist(this);

		_list_wishes = (ListView)findViewById(R.id.list_wishes);
		_lin_empty = (LinearLayout)findViewById(R.id.lin_empty);
		_list_wishes.setAdapter(_adapter);
		
		// Downloads only on a fresh start where nothing has finished loading. Otherwise it shows
		// the restored list and attaches the empty view; on the download path that is left to
		// setEmptyView().
		if(_finished == false && !isRestoring(savedInstanceState)) {
			new TaskDownloadManifest(this).execute();
		} else {
			_adapter.notifyDataSetChanged();
			_list_wishes.setEmptyView(_lin_empty);
		}	
	}
	
}

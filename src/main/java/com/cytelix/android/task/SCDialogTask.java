package com.cytelix.android.task;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import com.cytelix.android.act.SCDialogTaskActivity;
import com.cytelix.android.dial.SCDialogLoading;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/** A TaskManager resembling AsyncTask for persistent tasks in Android.
 * 
 * This SCDialogTask can be used almost exactly how AsyncTask is used, but it
 * allows the task to survive across Activity lifecycles using an invisible
 * fragment.
 * <p>
 * There are 5 methods in AsyncTask which are executed, and 4 of them are on the
 * UI thread: <br>
 * - onPreExecute <br>
 * - onPostExecute <br>
 * - onProgressUpdate <br>
 * - onCancelled <br>
 * - doInBackground (<b><u>NOT UI</u></b>)
 * <p>
 * These methods (all except doInBackground) have been redefined in
 * SCDialogTask and are run through the SCDialogTaskFragment once it is
 * ready. Note that calling "publishProgress" just ends up running
 * "onProgressUpdate" in UI thread. The doInBackground is literally doing
 * just that, in Background.
 * @param <Params> The params that will get put into doInBackground
 * @param <Progress> The thing that will be used for progress updating
 * @param <Result> The final result of the task
 */
public abstract class SCDialogTask<Params, Progress, Result> {
	/** Tag for logging purposes. */
	private static final String TAG = "SCDialogTask";

	/** The asynchronous task. */
	protected class InternalAsyncTask extends
			AsyncTask<Params, Progress, Result> {
		/**
		 * Each UI-side hook is handed to the fragment manager instead of run directly, so it runs
		 * through the fragment that outlives the Activity.
		 */
		@Override
		protected void onPreExecute() {
			_manager.runWhenReady(new Runnable() {
				@Override
				public void run() {
					Log.i(TAG, _name + ": onPreExecute()");
					SCDialogTask.this.onPreExecute();
				}
			});
		}

		@Override
		protected Result doInBackground(Params... params) {
			// Runs on the background thread and is not routed through the manager.
			Log.i(TAG, _name + ": doInBackground()");
			return SCDialogTask.this.doInBackground(params);
		}

		@Override
		protected void onProgressUpdate(final Progress... values) {
			_manager.runWhenReady(new Runnable() {
				@Override
				public void run() {
					SCDialogTask.this.onProgressUpdate(values);
				}
			});
		}

		@Override
		protected void onPostExecute(final Result result) {
			_manager.runWhenReady(new Runnable() {
				@Override
				public void run() {
					Log.i(TAG, _name + ": onPostExecute()");
					SCDialogTask.this.onPostExecute(result);
				}
			});
		}

		@Override
		protected void onCancelled() {
			_manager.runWhenReady(new Runnable() {
				@Override
				public void run() {
					Log.i(TAG, _name + ": onCancelled()");
					SCDialogTask.this.onCancelled();
				}
			});
		}

		/**
		 * Gives the outer class access to AsyncTask's protected publishProgress.
		 */
		public void doProgress(Progress... inProgress) {
			publishProgress(inProgress);
		}
	}

	protected SCDialogTaskFragment _manager;
	protected InternalAsyncTask _task;

	protected final Context _context;
	protected final Resources _res;
	protected final String _name;

	/**
	 * A fragment already registered under inTag is reused, else a new one is added. Tasks sharing
	 * a tag share one fragment, and setTask points it at this task. Each call creates a fresh
	 * InternalAsyncTask.
	 */
	public void initTask(SCDialogTaskActivity inActivity, String inTag) {
		FragmentManager fragMan = inActivity.getSupportFragmentManager();
		SCDialogTaskFragment f = (SCDialogTaskFragment) fragMan
				.findFragmentByTag(inTag);

		// If the Fragment is non-null, then it is currently being
		// retained across a configuration change.
		if (f == null) {
			f = new SCDialogTaskFragment();
			// commit() is applied later, so the fragment may not be attached yet and getActivity()
			// can still return null.
			fragMan.beginTransaction().add(f, inTag).commit();
		}
		_manager = f;
		_manager.setTask(this);
		_task = new InternalAsyncTask();
	}

	public SCDialogTask(String inName, SCDialogTaskActivity inActivity,
			String inTag) {
		_name = inName;
		_context = inActivity;
		// This constructor always replaces the activity's dialog with a new SCDialogLoading.
		inActivity.setDialog(new SCDialogLoading(_context));
		_res = _context.getResources();
		initTask(inActivity, inTag);
	}

	public SCDialogTask(String inName, SCDialogTaskActivity inActivity) {
		// Every task built without a tag shares this one fragment tag.
		this(inName, inActivity, "SCDialogTaskFragment");
	}

	public SCDialogTask(String inName, SCDialogTaskActivity inActivity,
			SCDialogLoading inDialog, String inTag) {
		_name = inName;
		_context = inActivity;
		inActivity.setDialog(inDialog);
		_res = _context.getResources();
		initTask(inActivity, inTag);
	}

	public SCDialogTask(String inName, SCDialogTaskActivity inActivity,
			SCDialogLoading inDialog) {
		this(inName, inActivity, inDialog, "SCDialogTaskFragment");
	}

	protected SCDialogLoading getDialog() {
		// Assumes the fragment's activity is an SCDialogTaskActivity. A null activity throws
		// NullPointerException.
		return ((SCDialogTaskActivity) getActivity()).getDialog();
	}

	protected void showDialog() {
		((SCDialogTaskActivity) getActivity()).showDialog();
	}

	public void dismissDialog() {
		((SCDialogTaskActivity) getActivity()).dismissDialog();
	}

	protected abstract Result doInBackground(Params... params);

	protected void onPreExecute() {
	}

	protected void onProgressUpdate(Progress... values) {
	}

	protected void onPostExecute(Result result) {
	}

	protected void onCancelled() {
	}

	protected void publishProgress(Progress... values) {
		_task.doProgress(values);
	}

	/** See AsyncTask doc. */
	public SCDialogTask<Params, Progress, Result> execute(Params... params) {
		// An AsyncTask executes only once, so a second call throws IllegalStateException unless
		// initTask has created a new _task.
		_task.execute(params);
		return this;
	}

	/** Publishes progress, see AsyncTask#publishProgress. */
	public void doProgress(Progress... values) {
		publishProgress(values);
	}

	/** The activity the task fragment is attached to. */
	public FragmentActivity getActivity() {
		return _manager.getActivity();
	}

	/** See AsyncTask doc. */
	public boolean cancel(boolean mayInterruptIfRunning) {
		// A successful cancel routes completion to onCancelled instead of onPostExecute.
		return _task.cancel(mayInterruptIfRunning);
	}

	/** See AsyncTask doc. */
	public boolean isCancelled() {
		return _task.isCancelled();
	}

	/** See AsyncTask doc. */
	public Result get() throws InterruptedException, ExecutionException {
		// Blocks the calling thread until doInBackground returns.
		return _task.get();
	}

	/** See AsyncTask doc. */
	public Result get(long timeout, TimeUnit unit)
			throws InterruptedException, ExecutionException, TimeoutException {
		return _task.get(timeout, unit);
	}

	/** See AsyncTask doc. */
	public AsyncTask.Status getStatus() {
		return _task.getStatus();
	}
}

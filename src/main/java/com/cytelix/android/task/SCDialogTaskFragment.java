package com.cytelix.android.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.util.ArrayList;

/**
 * Invisible fragment kept across configuration changes. It holds the running SCDialogTask and runs
 * the task's UI-side hooks only while it is attached to an activity.
 */
public class SCDialogTaskFragment extends Fragment {

	private SCDialogTask<?, ?, ?> _task;

	/** Hooks that arrived while no activity was attached, run in order on the next attach. */
	private final ArrayList<Runnable> _pending = new ArrayList<Runnable>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
	}

	@Override
	public void onAttach(Activity inActivity) {
		super.onAttach(inActivity);
		ArrayList<Runnable> pending = new ArrayList<Runnable>(_pending);
		_pending.clear();
		for (Runnable r : pending) {
			r.run();
		}
	}

	public void setTask(SCDialogTask<?, ?, ?> inTask) {
		_task = inTask;
	}

	public SCDialogTask<?, ?, ?> getTask() {
		return _task;
	}

	/** True while the task has not finished. */
	public boolean isRunning() {
		return _task != null && _task.getStatus() != AsyncTask.Status.FINISHED;
	}

	/** Runs inRunnable now if attached, otherwise as soon as the fragment attaches. */
	public void runWhenReady(Runnable inRunnable) {
		if (getActivity() != null) {
			inRunnable.run();
		} else {
			_pending.add(inRunnable);
		}
	}
}

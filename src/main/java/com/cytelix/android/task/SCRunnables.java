package com.cytelix.android.task;

/**
 * Special Runnables containing some useful things to carry around.
 */
public abstract class SCRunnables {
	/** Runnable with an index.
	 * Useful if you have a list of Runnables and you want to label them by place.
	 */
	public static abstract class IndexRunnable implements Runnable {
		/**
		 * Set once at construction, so the runnable can report its position in a list.
		 */
		public final int _index;

		public IndexRunnable(int inIndex) {
			this._index = inIndex;
		}
	}
}

package com.cytelix.android.act;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBarActivity;
import android.widget.ImageView;

import com.cytelix.android.dial.SCDialogLoading;
import com.cytelix.android.media.SCAnim;
import com.cytelix.android.task.SCDialogTask;
import com.cytelix.android.task.SCDialogTaskFragment;

/**
 * Base activity that holds one loading dialog beside a task fragment. After a configuration change
 * the dialog is rebuilt only while that fragment's task is still running.
 */
public abstract class SCDialogTaskActivity extends ActionBarActivity {
    
    private SCDialogLoading _dialog;
    
    /**
     * Get the loading image view in the dialog.
     * 
     * @return the image view in the loading dialog
     */
    protected ImageView getDialogLoadingImg() {
        return _dialog.getImg();
    }
    
    /**
     * Gets the dialog currently being used.
     * 
     * It may be false that {@code getDialog().isShowing()}.
     * 
     * @return the dialog currently being used, may be null
     */
    public SCDialogLoading getDialog() {
        return _dialog;
    }
    
    /**
     * Set the loading dialog.
     * 
     * If null, then it won't be shown.
     * 
     * @param inDialog the loading dialog to be used
     * @return 'inDialog' just so the user can do some operations on the dialog directly
     */
    public SCDialogLoading setDialog(SCDialogLoading inDialog) {
        return _dialog = inDialog;
    }
    
    /**
     * Gets the SCDialogTaskFragment with the tag {@code "SCDialogTaskFragment"}.
     * 
     * If it exists in the fragment manager.
     * 
     * @return the SCDialogTaskFragment with the tag {@code "SCDialogTaskFragment"} or NULL
     */
    public SCDialogTaskFragment getTaskFragment() {
        // The fragment is found only if it was added under exactly the tag "SCDialogTaskFragment".
        // Under any other tag, getTask and isRunning see nothing.
        return (SCDialogTaskFragment)getSupportFragmentManager()
                                                    .findFragmentByTag("SCDialogTaskFragment");
    }
    
    /**
     * Gets the task in this activity from the task fragment.
     * 
     * @return the task contained in the fragment, or null if the fragment doesn't exist
     */
    public SCDialogTask getTask() {
        SCDialogTaskFragment fragment = getTaskFragment();
        return (fragment == null) ? null : fragment.getTask(); 
    }
    
    /**
     * Checks to see if the task is running or not.
     * 
     * @return false if task fragment doesn't exist or it's not running any tasks
     */
    public boolean isRunning() {
        SCDialogTaskFragment fragment = getTaskFragment();
        return (fragment != null) && fragment.isRunning();
    }
    
    /**
     * Checks to see if this {@link SCDialogTaskActivity} is restoring the dialog from
     * a bundle.
     * 
     * @param savedInstanceState the bundle containing the possible restore data
     * @return true if a dialog can be restored from 'savedInstanceState'
     */
    public boolean isRestoring(Bundle savedInstanceState) {
        // The null check comes first because SCDialogLoading.isRestoring reads the bundle without
        // checking it.
        return(savedInstanceState != null) &&
                    SCDialogLoading.isRestoring(savedInstanceState);
    }
    
    /**
     * Shows the dialog.
     * Starts the icon animation then calls {@link SCDialogLoading#show()}.
     */
    public void showDialog() {
        if(_dialog != null) {
            // The animation starts before the dialog is shown. getAnim is called on every show, so
            // each show gets a new animation.
            _dialog.animateIcon(getAnim(_dialog.getImg(), this)).show();
        }
    }
    
    /**
     * Hides the dialog.
     */
    public void dismissDialog() {
        if(_dialog != null && _dialog.isShowing()) {
            _dialog.dismiss();
        }
        // Cleared even when the dialog was not showing, so a later showDialog does nothing until
        // setDialog is called again.
        _dialog = null;
    }
    
    @Override
    public void onDestroy() {
        // Dismissing before super.onDestroy keeps a showing dialog from outliving its activity's
        // window.
        dismissDialog();
        super.onDestroy();
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Nothing is written for a hidden dialog, so after a restore isRestoring is false and no
        // dialog comes back.
        if(_dialog != null && _dialog.isShowing()) {
            _dialog.saveDialogIntoBundle(outState);
        }
        super.onSaveInstanceState(outState);
    }
    
    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        // A saved dialog is rebuilt only while the task is still running. If the task finished in
        // the meantime, the dialog stays gone.
        if(isRunning() && isRestoring(savedInstanceState)) {
            _dialog = SCDialogLoading.restoreDialogFromBundle(this, savedInstanceState);
            showDialog();
        }
        super.onRestoreInstanceState(savedInstanceState);
    }
    
    /** Creates the animation for the dialog's loading image. */
	protected abstract SCAnim getAnim(ImageView inImage, Context inContext);
}

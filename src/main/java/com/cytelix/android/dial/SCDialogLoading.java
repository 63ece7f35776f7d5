package com.cytelix.android.dial;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cytelix.android.R;
import com.cytelix.android.media.SCAnim;

/** 
 * Custom implementation of a loading dialog.
 * It has a custom layout, access to its basic content, and has a
 * simpler construction process. 
 * 
 * It can also store and retrieve from a {@link Bundle}.
 */
public class SCDialogLoading {

	// the dialog itself
    protected final Dialog _dial;
    
    // Image, main text, extra text, progress bar, container of 'extra' UI, detail text, percentage text
    protected final ImageView _img;
    protected final TextView _msg,_extra;
    protected final ProgressBar _prog;protected final LinearLayout _lin;
    protected final TextView _detail,_per;
    
    protected boolean _cancelable;
    
    /**
     * Every key starts with "DLoading." so these entries sit beside the host activity's own saved
     * state without clashing.
     */
    private final static String PREFIX = "DLoading";
    
    private static final String CURR_SHOWING = PREFIX + ".Showing",
    						CURR_INDETERMINATE = PREFIX + ".Indeterminate",
    						CURR_CANCELABLE = PREFIX + ".Cancelable",
    						CURR_MAX = PREFIX + ".Max",
    						CURR_PROGRESS = PREFIX + ".Progress",
    						CURR_MESSAGE = PREFIX + ".Message",
    						CURR_EXTRA = PREFIX + ".Extra",
    						CURR_DETAIL = PREFIX + ".Detail"
    					;
    
    
    /**
     * Create a dialog loading message on the given context, this is immediately
     * created.
     * 
     * In this newly created dialog: it is not cancelable.
     * 
     * @param inContext
     */
	public SCDialogLoading(Context inContext) {
        _dial = new Dialog(inContext);
        // Must come before setContentView, because the window refuses feature requests once
        // content is set.
        _dial.requestWindowFeature(Window.FEATURE_NO_TITLE);
		_dial.setContentView(R.layout.dialog_loading);
		
		// These lookups assume dialog_loading contains every id below. The fields are final and
		// never reassigned.
		_img = (ImageView)_dial.findViewById(R.id.img_loaddialog);
		_msg = (TextView)_dial.findViewById(R.id.text_loaddialog);
		_extra = (TextView)_dial.findViewById(R.id.text_loaddialogextra);
        _prog = (ProgressBar)_dial.findViewById(R.id.prog_loaddialog);
        _lin = (LinearLayout)_dial.findViewById(R.id.lin_loaddialog);
        _detail = (TextView)_dial.findViewById(R.id.text_loaddialogdetail);
        _per = (TextView)_dial.findViewById(R.id.text_loaddialogpercent);
        // Also sets _cancelable, which saveDialogIntoBundle needs and the Dialog itself cannot
        // report back.
        setCancelable(false);
    }
    
    /** Store the basic information of this dialog into the
     * given bundle.
     * Does nothing if the dialog is not showing.
     * 
     * @param outState the bundle being used to store data
     */
    public void saveDialogIntoBundle(Bundle outState) {
    	// Only a showing dialog writes CURR_SHOWING, so isRestoring on the same bundle is true
    	// exactly when something was saved here.
    	if(isShowing()) {
        	outState.putBoolean(CURR_SHOWING, true);
        	outState.putBoolean(CURR_INDETERMINATE, _prog.isIndeterminate());
        	outState.putBoolean(CURR_CANCELABLE, _cancelable);
        	
    		outState.putInt(CURR_MAX, _prog.getMax());
    		outState.putInt(CURR_PROGRESS, _prog.getProgress());
    		
    		outState.putCharSequence(CURR_MESSAGE, _msg.getText());
    		outState.putCharSequence(CURR_EXTRA, _extra.getText());
    		outState.putCharSequence(CURR_DETAIL, _detail.getText());
        }
    }
    
    /**
     * Checks to see if this {@link SCDialogLoading} should be restored.
     * 
     * @param savedInstanceState the bundle containing the possible restore data
     * @return true if a dialog can be restored from 'savedInstanceState'
     */
    public static boolean isRestoring(Bundle savedInstanceState) {
        // The bundle must not be null; callers check it first.
        return savedInstanceState.getBoolean(CURR_SHOWING, false);
    }
    
    /** Restore a dialog from a bundle.
     * 
     * Does nothing if the dialog is not showing from the bundle.
     * 
     * @param savedInstanceState the bundle containing the possible restore data
     * @return the restored dialog or null if it couldn't be restored
     */
    public static SCDialogLoading restoreDialogFromBundle(Context inContext, Bundle savedInstanceState) {
    	if(!isRestoring(savedInstanceState)) { return null; }
    	
    	SCDialogLoading result = new SCDialogLoading(inContext);
    	result.setCancelable(savedInstanceState.getBoolean(CURR_CANCELABLE,false));
    	boolean isIndeterminate = savedInstanceState.getBoolean(CURR_INDETERMINATE,false);
    	// Also restores the visibility of the detail and percent row, which setIndeterminate ties
    	// to this flag.
    	result.setIndeterminate(isIndeterminate);
   
    	CharSequence seq = savedInstanceState.getCharSequence(CURR_MESSAGE);
    	if(seq != null) { result.setMessage(seq); }
    	
    	seq = savedInstanceState.getCharSequence(CURR_EXTRA);
    	// Extra is restored in both modes because its visibility depends only on its own text.
    	if(seq != null) { result.setExtra(seq); }
    	
    	// Progress and detail are restored only for a determinate bar, since an indeterminate one
    	// hides that row anyway.
    	if(!isIndeterminate) {
	    	// Max must go in before progress because ProgressBar clamps progress to the max set at
	    	// that moment. With a max of 100, a saved progress of 300 would end up as 100.
	    	result.setMax(savedInstanceState.getInt(CURR_MAX, 0));
	    	result.setProgress(savedInstanceState.getInt(CURR_PROGRESS, 0));
	    	
	    	seq = savedInstanceState.getCharSequence(CURR_DETAIL);
	    	if(seq != null) { result.setDetail(seq); }
    	}
    	
    	return result;
    }
    
    /**
     * Gets the image from this dialog to use your own custom functions.
     * Much like with {@code SCDialogTaskActivity.getDialogLoadingImg()} as this is just that thing.
     * 
     * @return the image used to display stuff
     */
    public ImageView getImg() {
    	return _img;
    }
    
    /** Animates your animation thing.
     * 
     * Just a convenience method to centralise all the animate stuff in this class.
     * 
     * @param inAnim the animation instance to be used
     */
    public SCDialogLoading animateIcon(SCAnim inAnim) {
        // Starts the animation right away, whether or not the dialog is showing yet.
        inAnim.start();
        return this;
    }
    
    /** Set the indeterminacy of this dialog.
     * 
     * This will hide (if True) the extra contents of the dialog (detail and percentage msgs,
     * extra title not included).
     *  
     * @param inIndeterminate
     */
    public SCDialogLoading setIndeterminate(boolean inIndeterminate) {
        _prog.setIndeterminate(inIndeterminate);
        // GONE rather than INVISIBLE, so the hidden row takes no space.
        _lin.setVisibility(inIndeterminate ? View.GONE : View.VISIBLE);
        return this;
    }
    
    /** Sets if this dialog is cancelable.
     */
    public SCDialogLoading setCancelable(boolean inCancelable) {
        _cancelable = inCancelable;
        // Also kept in _cancelable so it can be saved, because Dialog offers no getter for it.
        _dial.setCancelable(inCancelable);
        return this;
    }
    
    /** Sets the max of the progress bar
     * 
     * @param inMax
     */
    public SCDialogLoading setMax(int inMax) {
        _prog.setMax(inMax);
        return this;
    }
    
    /** Set progress thing.
     * 
     * Also sets the percentage thing based on max, so just set here.
     * 
     * @param inProgress
     */
    public SCDialogLoading setProgress(int inProgress) {
        _prog.setProgress(inProgress);
        
		// Progress is read back from the bar, so the clamped value is used. Example: 30 of 200
		// gives 15%, and 1 of 3 truncates to 33%. With max 0 the progress is also 0, 0.0/0.0 is
		// NaN, and the cast gives 0%.
		Integer percent = (int)(100.0 * ((double)_prog.getProgress())
		                            / ((double)_prog.getMax())
		                        );
        String percentStr = percent.toString() + "%";
        _per.setText(percentStr);
        return this;
    }
    
    /** Set message thing, aka title and stuff...
     * 
     * @param inMessage
     */
    public SCDialogLoading setMessage(CharSequence inMessage) {
    	_msg.setText(inMessage);
    	return this;
    }
    
    public SCDialogLoading setMessage(int inMessageResID) {
    	_msg.setText(inMessageResID);
    	return this;
    }
    
    /** Basically if you want to use a string for {@code String.format(res,args)} put that here
     * 
     * @param inMessageResID
     * @param inArgs
     * @return
     */
    public SCDialogLoading setMessage(int inMessageResID, Resources inRes, @Nullable Object ... inArgs) {
    	// Formats with the default locale. The resource string must hold a placeholder for each of
    	// inArgs.
    	return setMessage(String.format(inRes.getString(inMessageResID),inArgs));
    }
    
    /** Sets the extra thing: is invisible if txt is empty (by length)
     */
    public SCDialogLoading setExtra(CharSequence inExtra) {
    	_extra.setText(inExtra);
    	// Hidden when the text has length zero, e.g. after setting "", and shown again as soon as
    	// non-empty text is set.
    	_extra.setVisibility((_extra.getText().length() == 0) ? View.GONE : View.VISIBLE);
    	return this;
    }
    
    public SCDialogLoading setExtra(int inExtraResID) {
    	_extra.setText(inExtraResID);
    	_extra.setVisibility((_extra.getText().length() == 0) ? View.GONE : View.VISIBLE);
    	return this;
    }
    
    /** Basically if you want to use a string for {@code String.format(res,args)} put that here
     * 
     * @param inExtraResID
     * @param inArgs
     * @return
     */
    public SCDialogLoading setExtra(int inExtraResID, Resources inRes, @Nullable Object ... inArgs) {
    	return setExtra(String.format(inRes.getString(inExtraResID),inArgs));
    }
    
    /** Set the detail text.
     * 
     * @param inDetail
     */
    public SCDialogLoading setDetail(CharSequence inDetail) {
    	_detail.setText(inDetail);
    	return this;
    }
    
    public SCDialogLoading setDetail(int inDetailResID) {
    	_detail.setText(inDetailResID);
    	return this;
    }
    
    /**
     * Basically if you want to use a string for {@code String.format(res,args)} put that here
     * 
     * @param inDetailResID
     * @param inArgs
     * @return
     */
    public SCDialogLoading setDetail(int inDetailResID, Resources inRes, @Nullable Object ... inArgs) {
    	return setDetail(String.format(inRes.getString(inDetailResID),inArgs));
    }
    
    /**
     * Checks to see if this dialog is showing.
     * 
     * @return true if this dialog is showing, false if not or is null
     */
    public boolean isShowing() {
    	return  (_dial != null) && _dial.isShowing()
    			;
    }
    
    /**
     * Show this dialog.
     * 
     * Has no effect if the dialog is null.
     */
    public SCDialogLoading show() {
        if(_dial != null) {_dial.show();}
        return this;
    }
    
    /**
     * Dismiss this dialog.
     * 
     * Has no effect if the dialog is not showing (or null).
     */
    public SCDialogLoading dismiss() {
        // Only a showing dialog is dismissed, so calling this twice is harmless.
        if(isShowing()) {_dial.dismiss();}
        return this;
    }
    
}

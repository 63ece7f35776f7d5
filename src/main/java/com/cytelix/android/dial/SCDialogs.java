package com.cytelix.android.dial;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Build;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cytelix.android.R;
import com.cytelix.android.media.SCInfo;

/**
 * Static helpers that return AlertDialog.Builder instances that are not yet shown; callers still
 * call create or show.
 */
public class SCDialogs {
    
    /***
     * Function to build a basic AlertDialog.Builder and set the content view using
     * a created/inflated/whatever View.
     * 
     * Here, the theme is 'android.R.style.Theme_Dialog' but this is ignored for
     * SDK 11 and above.
     * 
     * @param inContext
     * @param inView
     * @return
     */
    public static AlertDialog.Builder customViewBuilder(Context inContext, View inView) {
        AlertDialog.Builder result;
        // Below API 11 the context is wrapped in Theme_Dialog. From 11 on, the builder applies its
        // own theme.
        if(Build.VERSION.SDK_INT < 11) {
            result = new AlertDialog.Builder(new ContextThemeWrapper(
                                                inContext,
                                                android.R.style.Theme_Dialog
                                             ));
        } else {
            result = new AlertDialog.Builder(inContext);
        }
        result.setView(inView);
        return result;
    }
    
    /**
     * Function to build a basic AlertDialog.Builder and set the content view using
     * a xml view resource.
     * 
     * Here, the theme is 'android.R.style.Theme_Dialog' but this is ignored for
     * SDK 11 and above.
     * 
     * @param inContext
     * @param inViewResID the reference to the inflatable XML view resource
     * @return
     */
    public static AlertDialog.Builder customViewBuilder(Context inContext, int inViewResID) {
        // Inflated through customViewInflater, so the view gets the same theme as the dialog it
        // goes into.
        View temp = customViewInflater(inContext).inflate(inViewResID, null);
        return customViewBuilder(inContext, temp);
    }
    
    /**
     * Function to get a custom view inflater used to inflate in SCDialog.
     * 
     * This inflater has the theme set if necessary.
     * 
     * @param inContext
     * @return
     */
    public static LayoutInflater customViewInflater(Context inContext) {
        // From API 11, the builder's getContext carries the dialog theme, so views inflated
        // through it match the dialog.
        return (Build.VERSION.SDK_INT < 11)
                ? LayoutInflater.from(
                        new ContextThemeWrapper(inContext,
                                                android.R.style.Theme_Dialog
                                                )
                            )
                : LayoutInflater.from(new AlertDialog.Builder(inContext).getContext())
                    ;
                            
    }
    
    /**
     * Builds a yes/no 'confirmation' dialog.
     * 
     * Parameters: => context, the activity that calls the dialog
     * title (of the text thing) => mess, the text in the dialog => icon, some little
     * dialog thing => Yes button thing, no button thing
     */
    public abstract static class Confirm {
        /**
         * Simple builder method for a title thing, message, icon, and a single yes click
         * method (default no) thing.
         * 
         * @param inActivity
         * @param inTitle
         * @param inMessage
         * @param inIconRes
         * @param inYesListener
         * @return
         */
        public static AlertDialog.Builder build(Activity inActivity,
                String inTitle, String inMessage, int inIconRes, DialogInterface.OnClickListener inYesListener) {
            AlertDialog.Builder result = new AlertDialog.Builder(inActivity);
            result.setTitle(inTitle);
            result.setIcon(inIconRes);
            
            result.setMessage(inMessage);
            // Button labels are literal English strings, not resources.
            result.setPositiveButton("Yes", inYesListener);
            // With a null listener, "No" still closes the dialog and does nothing else.
            result.setNegativeButton("No", null);
            
            return result;
        }
        
        /**
         * Build the confirm with resource IDs.
         * 
         * @param inActivity
         * @param inTitleRes
         * @param inMessageRes
         * @param inIconRes
         * @param inYesListener
         * @return
         */
        public static AlertDialog.Builder build(Activity inActivity,
                int inTitleRes, int inMessageRes, int inIconRes, DialogInterface.OnClickListener inYesListener) {
            // getString throws for a missing id rather than returning null.
            Resources res = inActivity.getResources();
            return build(inActivity,
                            res.getString(inTitleRes), res.getString(inMessageRes),
                            inIconRes, inYesListener);
        }
    }
    
    /***
     * Builds a 'what's new' dialog.
     * 
     * Parameters: context => the activity that calls the dialog => the layout view resource
     * of the content => icon resource thing.
     */
    public abstract static class WhatsNew {
        /**
         * Function to build a dialog with an app version title, the given layout view to be
         * used inside it, and the single confirm button.
         * 
         * @param inActivity
         * @param inMessageViewRes the layout view resource that can be inflated to be used
         *                          as the content (shown inside the content view) of the
         *                          'whats new' dialog
         * @param inIconRes the resource of the icon
         * @return
         */
        public static AlertDialog.Builder build(Activity inActivity,
                int inMessageViewRes, int inIconRes) {
            
            // The title resource must contain one format placeholder for the app version.
            String title = String.format(inActivity.getResources()
                                                .getString(R.string.dialog_whatsnew_title),
                                            SCInfo.getAppVersion(inActivity));
            AlertDialog.Builder result = SCDialogs.customViewBuilder(inActivity,
                                                                        inMessageViewRes);
            result.setTitle(title);result.setIcon(inIconRes);
            // With a null listener, the button only closes the dialog.
            result.setPositiveButton(R.string.dialog_whatsnew_confirm, null);
            
            return result;
        }
    }
    
    /***
     * Builds a 'help' dialog.
     * 
     * Parameters: => context, the activity that calls the dialog => icon resource,
     * some dialog thing => basic title, something tiny above the rest =>
     * long title, bigger title of the basic info => info, the main text information
     * of this help thing => confirm, the text on the confirm button of the help dialog.
     */
    public abstract static class Help {
        /**
         * Method to build a help dialog.
         * 
         * The long title is hidden if it is null.
         * 
         * @return
         */
        public static AlertDialog.Builder build(Activity inActivity,
                String inShortTitle, String inLongTitle,
                String inInformation, String inConfirm,
                int inIconRes) {
            
            // Get the new view thing and its fields
            View view = SCDialogs.customViewInflater(inActivity)
                                    .inflate(R.layout.dialog_help,null);
            // dialog_help must contain both text_help_longtitle and text_help_information.
            TextView text_longtitle = (TextView)view.findViewById(R.id.text_help_longtitle);
            // Only the String overload can hide the long title, because the resource overload
            // always passes a real string.
            if(inLongTitle == null) {
                text_longtitle.setVisibility(View.GONE);
            } else {
                text_longtitle.setText(inLongTitle);
            }
            TextView text_information = (TextView)view.findViewById(R.id.text_help_information);
            text_information.setText(inInformation);
            
            // Now build it up
            AlertDialog.Builder result = new AlertDialog.Builder(inActivity);
            
            result.setTitle(inShortTitle);
            result.setIcon(inIconRes);
            
            result.setView(view);
            result.setPositiveButton(inConfirm, null);
            
            return result;
        }
        
        /** Method to build the help dialog, but with the title etc. as string resources.
         * 
         * @param inActivity
         * @param inShortTitleRes
         * @param inLongTitleRes
         * @param inInformationRes
         * @param inConfirmRes
         * @param inIconRes
         * @return
         */
        public static AlertDialog.Builder build(Activity inActivity,
                int inShortTitleRes, int inLongTitleRes,
                int inInformationRes, int inConfirmRes,
                int inIconRes) {
            
            // Get the text for the title, long title, and the main information
            Resources res = inActivity.getResources();
            // Each id must exist, since getString throws instead of returning null. From here the
            // long title is therefore always shown.
            return build(inActivity,
                            res.getString(inShortTitleRes),res.getString(inLongTitleRes),
                            res.getString(inInformationRes), res.getString(inConfirmRes),
                            inIconRes
                            );
        }
    }
	
}

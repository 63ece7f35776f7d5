/*
 * Shows a dialog with five donation buttons, one per SKU resource, and starts a purchase when an
 * unbought one is pressed. The constructor picks a context, inflates the layout, sets each button
 * from the PURCHASED_* preferences that DBill's listeners write, and builds the dialog, so show
 * and dismiss work right after construction. Each click calls launchPurchaseFlow with the passed
 * listener and the payload "donate", which DBill.verifyDeveloperPayload requires. Calling
 * updateDonateButtons again refreshes the buttons after a flag changes.
 */
package rallario.dbill.dial;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cytelix.android.pref.SCPref;

import rallario.dbill.R;
import rallario.dbill.bill.IabHelper;
import rallario.dbill.glob.DPBill;

public class DialogDonate
{
    private final Activity _activity;
    private final Context _context;
    private final IabHelper _helper;
    private final IabHelper.OnIabPurchaseFinishedListener _listener;

    private final View _view;
    private final Button _bn_donate_small;
    private final Button _bn_donate_medsmall;
    private final Button _bn_donate_med;
    private final Button _bn_donate_medlarge;
    private final Button _bn_donate_large;

    private Dialog _dialog;

    private class DonateButtonListener implements View.OnClickListener
    {
        /**
         * Resolved once from the resource id when the listener is created.
         */
        private final String _sku;

        public DonateButtonListener(int inSKUResource)
        { _sku = _activity.getResources().getString(inSKUResource); }

        @Override
        public void onClick(View v)
        {
            // 1121 is the request code handed to the helper; the payload must stay "donate" or
            // DBill's purchase listener ignores the result.
            _helper.launchPurchaseFlow(_activity, _sku,
                    1121, _listener, "donate");
        }
    }

    private DialogDonate createDialog()
    {
        AlertDialog.Builder build = new AlertDialog.Builder(_context);
        build.setTitle(R.string.donate_title);
        build.setView(_view);
        // A null listener adds no action of its own; an AlertDialog button still closes the dialog
        // when clicked.
        build.setPositiveButton(R.string.donate_done, null);
        _dialog = build.create();
        return this;
    }

    public DialogDonate(Activity inActivity, Integer inExtraMessageRes, IabHelper inIabHelper,
            IabHelper.OnIabPurchaseFinishedListener inListener)
    {
        _activity = inActivity;
        _helper = inIabHelper;
        _listener = inListener;

        // From API 11 the activity is used as is; below that it is wrapped with the
        // FixedAlertDialog style. This one context serves both the inflated view and the dialog
        // builder.
        if (Build.VERSION.SDK_INT >= 11) _context = _activity;
        else _context = new ContextThemeWrapper(inActivity, R.style.FixedAlertDialog);

        _view = View.inflate(_context,
                R.layout.dialog_donate, null);

        _bn_donate_small = (Button) _view.findViewById(R.id.bn_donate_small);
        _bn_donate_medsmall = (Button) _view.findViewById(R.id.bn_donate_medsmall);
        _bn_donate_med = (Button) _view.findViewById(R.id.bn_donate_med);
        _bn_donate_medlarge = (Button) _view.findViewById(R.id.bn_donate_medlarge);
        _bn_donate_large = (Button) _view.findViewById(R.id.bn_donate_large);

        // Null keeps the extra-message view as the layout defines it; otherwise the view is made
        // visible with the given text.
        if (inExtraMessageRes != null)
        {
            TextView text_donate_extramessage = (TextView) _view.findViewById(R.id.text_donate_extramessage);
            text_donate_extramessage.setVisibility(View.VISIBLE);
            text_donate_extramessage.setText(inExtraMessageRes);
        }

        // Buttons are set before createDialog, which embeds _view. createDialog must run here
        // because show and dismiss use _dialog with no null check.
        updateDonateButtons();

        createDialog();
    }

    public DialogDonate(Activity inActivity, IabHelper inIabHelper,
            IabHelper.OnIabPurchaseFinishedListener inListener)
    { this(inActivity, null, inIabHelper, inListener); }

    private DialogDonate updateDonateButton(Button inButton, int inSKUResource, boolean inPurchased)
    {
        // A bought tier gets a disabled thanks button; an unbought one is enabled and gets a new
        // click listener for its SKU.
        if (inPurchased)
        {
            inButton.setEnabled(false);
            inButton.setText(R.string.donate_thanks);
            inButton.setTextColor(inButton.getResources().getColor(R.color.donate_donat));
        }
        else
        {
            inButton.setEnabled(true);
            inButton.setOnClickListener(new DonateButtonListener(inSKUResource));
        }
        return this;
    }

    public DialogDonate updateDonateButtons()
    {
        // Each flag defaults to false, so a tier never recorded stays buyable.
        updateDonateButton(_bn_donate_small, R.string.sku_donate_small,
                SCPref.with(_activity).pref(DPBill.PURCHASED_SMALL).getBoolean(false));
        updateDonateButton(_bn_donate_medsmall, R.string.sku_donate_medsmall,
                SCPref.with(_activity).pref(DPBill.PURCHASED_MEDSMALL).getBoolean(false));
        updateDonateButton(_bn_donate_med, R.string.sku_donate_med,
                SCPref.with(_activity).pref(DPBill.PURCHASED_MED).getBoolean(false));
        updateDonateButton(_bn_donate_medlarge, R.string.sku_donate_medlarge,
                SCPref.with(_activity).pref(DPBill.PURCHASED_MEDLARGE).getBoolean(false));
        updateDonateButton(_bn_donate_large, R.string.sku_donate_large,
                SCPref.with(_activity).pref(DPBill.PURCHASED_LARGE).getBoolean(false));
        return this;
    }

    public DialogDonate show()
    {
        _dialog.show();
        return this;
    }

    public DialogDonate dismiss()
    {
        _dialog.dismiss();
        return this;
    }
}

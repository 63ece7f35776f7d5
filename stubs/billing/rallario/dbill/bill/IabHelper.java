/*
 * Stand-in for the store's in-app billing helper, which can't be had here. It answers as a store
 * would for a player who has paid nothing: setup succeeds, the inventory holds no purchase, and a
 * purchase flow ends unpaid. It makes no key and has no paid path.
 */
package rallario.dbill.bill;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class IabHelper
{
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

    public interface OnIabSetupFinishedListener
    {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener
    {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener
    {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mDisposed = false;

    public IabHelper(Context ctx, String base64PublicKey)
    {
    }

    public static String getResponseDesc(int code)
    {
        switch (code)
        {
            case BILLING_RESPONSE_RESULT_OK: return "OK";
            case BILLING_RESPONSE_RESULT_USER_CANCELED: return "User Canceled";
            default: return "Unknown response: " + code;
        }
    }

    /** Answers on the main thread after the caller returns, as the store's service does. */
    private void answer(Runnable r)
    {
        mHandler.post(r);
    }

    public void startSetup(final OnIabSetupFinishedListener listener)
    {
        answer(new Runnable()
        {
            @Override
            public void run()
            {
                if (!mDisposed) listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        });
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener)
    {
        answer(new Runnable()
        {
            @Override
            public void run()
            {
                if (!mDisposed) listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), new Inventory());
            }
        });
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode, final OnIabPurchaseFinishedListener listener, String extraData)
    {
        answer(new Runnable()
        {
            @Override
            public void run()
            {
                listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "No purchase was made."), null);
            }
        });
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
    {
        return false;
    }

    public void dispose()
    {
        mDisposed = true;
    }
}

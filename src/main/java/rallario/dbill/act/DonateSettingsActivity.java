/*
 * Base action-bar activity that sets up in-app billing for donations. Subclasses supply an
 * encrypted key and a flip flag, and DBill.getKey derives from them the key the IabHelper is built
 * with. Setup starts in onCreate and, when it finishes, queries inventory with the shared
 * listener. Purchase results are routed through onActivityResult to the helper, and onDestroy
 * disposes of it. The donate dialog reuses the same helper and purchase listener.
 */
package rallario.dbill.act;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;

import rallario.dbill.bill.DBill;
import rallario.dbill.bill.IabHelper;
import rallario.dbill.bill.IabResult;
import rallario.dbill.dial.DialogDonate;

@TargetApi(11)
public abstract class DonateSettingsActivity extends ActionBarActivity {

  private static final String TAG = "ActSettings";
  
  protected abstract String getEncryptedKey();
  protected abstract boolean getDoFlipKey();
  protected Integer getExtraMessage() { return null; }
  
  // The billing
  private IabHelper _iabHelper;
  /**
   * Both listeners are made once per activity from DBill with this activity, so inventory queries
   * and purchases report back to the same place.
   */
  private final IabHelper.QueryInventoryFinishedListener _gotInventoryListener = DBill.getQueryFinishedListener(this);
  private final IabHelper.OnIabPurchaseFinishedListener _purchaseFinishedListener = DBill.getPurchaseFinishedListner(this);
  
  private DialogDonate _dialogDonate;
  
  public IabHelper getIabHelper() {
    return _iabHelper;
  }
  
  public IabHelper.QueryInventoryFinishedListener getGotInventoryListener() {
    return _gotInventoryListener;
  }
  
  public IabHelper.OnIabPurchaseFinishedListener getPurchaseFinishedListener() {
    return _purchaseFinishedListener;
  }
    
  public void showDonateDialog() {
    _dialogDonate = new DialogDonate(this, getExtraMessage(), _iabHelper, _purchaseFinishedListener);
    _dialogDonate.show();
  }

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    
    _iabHelper = new IabHelper(this, DBill.getKey(getEncryptedKey(), getDoFlipKey()));
    _iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
      @Override
      public void onIabSetupFinished(IabResult result) {
        // The inventory query still runs after a failed setup. The null check skips it if
        // onDestroy has already cleared the helper.
        if (!result.isSuccess()) {
          Log.d(TAG, "Problem setting up in-app billing: " + result);
        }
        if (_iabHelper != null) {
          _iabHelper.queryInventoryAsync(_gotInventoryListener);
        }
      }
    });
  }

  @Override
  protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    // Results the helper doesn't claim, and every result once the helper is gone, go to the
    // default handling.
    if ((_iabHelper == null) || !_iabHelper.handleActivityResult(requestCode, resultCode, data)) {
      Log.i(TAG, "The IABHelper did not handle the activity result.");
      super.onActivityResult(requestCode, resultCode, data);
    } else {
      Log.i(TAG, "The IABHelper handled the activity result.");
    }
  }
  
  @Override
  public void onDestroy() {
    super.onDestroy();
    if (_iabHelper != null) _iabHelper.dispose();
    _iabHelper = null;
  }

}

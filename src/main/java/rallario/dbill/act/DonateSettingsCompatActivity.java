/*
 * Preference-screen counterpart of the action-bar donate base. It runs the same billing setup,
 * inventory query, activity-result routing and disposal, and also appends a donate category to the
 * subclass's preferences. A subclass supplies the encrypted key, the flip flag and
 * overrideOnCreate, which builds its own preferences. Clicking the added entry opens the donate
 * dialog with the shared helper and purchase listener.
 */
package rallario.dbill.act;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.util.Log;

import rallario.dbill.R;
import rallario.dbill.bill.DBill;
import rallario.dbill.bill.IabHelper;
import rallario.dbill.bill.IabResult;
import rallario.dbill.dial.DialogDonate;

public abstract class DonateSettingsCompatActivity extends PreferenceActivity {

  private static final String TAG = "ActSettingsCompat";
  
  protected abstract String getEncryptedKey();
  protected abstract boolean getDoFlipKey();
  protected abstract void overrideOnCreate(final Bundle savedInstanceState);
  protected Integer getExtraMessage() { return null; }
  
  // The billing
  private IabHelper _iabHelper;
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
    
    // Runs before billing setup and before the donate entries are added, so the subclass sets up
    // its preference screen here. The root below is read from that screen, and the donate category
    // lands after the subclass's own entries.
    overrideOnCreate(savedInstanceState);
    
    _iabHelper = new IabHelper(this, DBill.getKey(getEncryptedKey(), getDoFlipKey()));
    _iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
      @Override
      public void onIabSetupFinished(IabResult result) {
        // Inventory is queried even after a failed setup. The null check skips it once onDestroy
        // has cleared the helper.
        if (!result.isSuccess()) {
          Log.d(TAG, "Problem setting up in-app billing: " + result);
        }
        if (_iabHelper != null) {
          _iabHelper.queryInventoryAsync(_gotInventoryListener);
        }
      }
    });
    
    Resources res = getResources();
    PreferenceScreen root = getPreferenceScreen();
    
    final PreferenceCategory cat_donate = new PreferenceCategory(this);
    cat_donate.setTitle(res.getString(R.string.cat_donate_title));
    root.addPreference(cat_donate);
    
    final Preference set_donate = new Preference(this);
    set_donate.setTitle(res.getString(R.string.setting_donate_title));
    set_donate.setSummary(res.getString(R.string.setting_donate_summary));
    set_donate.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
      @Override
      public boolean onPreferenceClick(Preference preference) {
        showDonateDialog();
        // Returning true marks the click as handled.
        return true;
      }
    });
    cat_donate.addPreference(set_donate);
    
    setPreferenceScreen(root);
  }
  
  @Override
  public void onDestroy() {
    super.onDestroy();
    // Nulling the field after dispose is what the null checks in the setup callback and in
    // onActivityResult rely on.
    if (_iabHelper != null) _iabHelper.dispose();
    _iabHelper = null;
  }

  @Override
  protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    // The helper gets first claim on results, since purchase flows return through here. Results it
    // doesn't claim, and all results after onDestroy, go to the default handling.
    if ((_iabHelper == null) || !_iabHelper.handleActivityResult(requestCode, resultCode, data)) {
      Log.i(TAG, "The IABHelper did not handle the activity result.");
      super.onActivityResult(requestCode, resultCode, data);
    } else {
      Log.i(TAG, "The IABHelper handled the activity result.");
    }
  }

}

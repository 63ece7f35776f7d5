/*
 * Hosts three tabbed vendor lists in a ViewPager: vendors that refresh, bounty vendors, and
 * vendors that do not refresh (the static tab). It also tracks the selected account and character.
 * Picking an account flows through changeAcc(int), changeAcc() and changeChar(-1) to changeChar(),
 * which writes the chosen IDs to preferences and calls refresh() to clear the lists and start
 * TaskRefreshTokens. The download flag, accounts, toggles and adapter contents are saved in
 * bundle() and rebuilt in unbundle(), which onCreate must run before anything touches the
 * adapters. While the maintenance preference is set, the toggles, wishlist and filters menu
 * entries only show a toast.
 */
package rallario.dvend.act;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.Toast;

import com.cytelix.android.dial.SCDialogs;
import com.cytelix.android.pref.SCPref;

import java.util.ArrayList;

import rallario.dapi.act.CharActivity;
import rallario.dapi.dial.DialogCharacters;
import rallario.dapi.glob.DPAcc;
import rallario.dapi.glob.DPFlag;
import rallario.dapi.img.DBitmap;
import rallario.dapi.user.DAcc;
import rallario.dapi.user.DAccs;
import rallario.dapi.user.DChar;
import rallario.dapi.user.DChars;
import rallario.dvend.R;
import rallario.dvend.dapi.DToggles;
import rallario.dvend.frag.FragmentVendor;
import rallario.dvend.frag.FragmentVendorBounties;
import rallario.dvend.frag.FragmentVendorItems;
import rallario.dvend.frag.FragmentVendorStatic;
import rallario.dvend.glob.DGlobal;
import rallario.dvend.glob.DPSet;
import rallario.dvend.glob.DPVend;
import rallario.dvend.glob.DResponse;
import rallario.dvend.item.DVendor;
import rallario.dvend.list.AdapterVendor;
import rallario.dvend.list.AdapterVendorBounties;
import rallario.dvend.list.AdapterVendorItems;
import rallario.dvend.task.TaskBuildFilters;
import rallario.dvend.task.TaskRefreshTokens;

public class ActivityVendor extends TPDialogTaskActivity implements CharActivity {

	/**
	 * Bundle keys shared by bundle() and unbundle(). A key changed in one place must change in the
	 * other, or restored state reads back as null or false.
	 */
	private static final String KEY_ADAPT_ITEM = "ActivityVendor._adaptItem";
	private static final String KEY_ADAPT_BOUNTY = "ActivityVendor._adaptBounty";
	private static final String KEY_ADAPT_STATIC = "ActivityVendor._adaptStatic";
	private static final String KEY_DOWNLOADED = "ActivityVendor.FLAG_DOWNLOADED";
	private static final String KEY_TOGGLES = "ActivityVendor._toggles";
	private static final String KEY_ACCOUNTS = "ActivityVendor._accs";

	private PagerVendor _pagerAdapter;
	private ViewPager _viewPager;
	
	/**
	 * Restored from the bundle. While it is false, onCreate starts the GET_CHARACTERS download,
	 * unless a restore finds isRunning() true.
	 */
	public boolean FLAG_DOWNLOADED = false;
	
	/**
	 * All three adapters are created fresh in unbundle(). _vendorsStatic is also an
	 * AdapterVendorItems, so static vendors are listed the same way as item vendors.
	 */
	public AdapterVendor _vendorsItem;
	public AdapterVendor _vendorsBounty;
	public AdapterVendor _vendorsStatic; 
	/**
	 * Comes from DToggles.readOrInitialize on a fresh start and from the bundle on recreation. It
	 * is replaced by the toggles screen's result in onActivityResult.
	 */
	public DToggles _toggles;
	
	/**
	 * Stays null until setAccs() or a restored bundle supplies it. getChars, changeAcc and the
	 * account dialog all handle the null case.
	 */
	private DAccs _accs;
	
	private ActionBar _actionBar;
	
	public void setAccs(DAccs inAccs) {
		_accs = inAccs;
	}
	
	/**
	 * Returns the characters of the account DAccs reports as current for this context. Returns
	 * null when no accounts are loaded or none is current, and callers treat null as "nothing to
	 * select".
	 */
	@Override
	public DChars getChars() {
		if(_accs != null) {
			DAcc currAcc = _accs.getCurrAcc(this);
			if(currAcc != null) {
				return currAcc.mChars;
			}
		} 
		return null;
	}
		
	/**
	 * Saves the current character's ID and triggers a full reload. Returns false, with no reload,
	 * when there are no characters or no current character. changeChar(int) sets chars._charIndex
	 * before calling this, so the character saved is the newly chosen one.
	 */
	@Override
	public boolean changeChar() {
		DChars chars = getChars();
		if(chars != null) {
			DChar currChar = chars.getCurrUser();
			if(currChar != null) {
				SCPref.with(this).pref(DPAcc.CHAR_ID).putString(currChar.getCharID());
				refresh();
				return true;
			}
		}
		return false;
	}
		
	/**
	 * Saves the current account's ID, its type and its full character list, then selects that
	 * account's first character. It passes -1 rather than 0 on purpose: with 0, changeChar(int)
	 * would skip the reload whenever _charIndex was already 0.
	 */
	public boolean changeAcc() {
		if(_accs != null) {
			DAcc currAcc = _accs.getCurrAcc(this);
			if(currAcc != null) {
				SCPref.with(this).pref(DPAcc.MEM_ID).putString(currAcc.mID);
				SCPref.with(this).pref(DPAcc.MEM_TYPE).putString(currAcc.mType);
				SCPref.with(this).pref(DPAcc.CHAR_ID_ALL).putString(currAcc.mChars.getAllChars());
				return changeChar(-1);
			}
		}
		return false;
	}
	
	// A negative index means the account changed: select the first character
	@Override
	public boolean changeChar(int inUserIndex) {
		boolean allowed = true;
		boolean fromAcc = false;
		
		if(inUserIndex < 0) {
			fromAcc = true;
			inUserIndex = 0;
		}
		
		DChars chars = getChars();
		// Returns false when there are no characters or the index is past the end. Choosing the
		// already selected character returns true without reloading. Example: with _charIndex 2,
		// passing 2 does nothing; passing -1 becomes index 0 and reloads even if _charIndex is
		// already 0.
		if(chars != null && inUserIndex < chars._chars.size()) {
			if(fromAcc || chars._charIndex != inUserIndex) {
				chars._charIndex = inUserIndex;
				allowed = changeChar();
			}
		} else {
			allowed = false;
		}
		return allowed;
	}
	
	public boolean changeAcc(int inAccountIndex) {
		boolean allowed = false;
		
		// The stored account index (default 0) is compared before anything is written. Example:
		// with 3 accounts and 0 stored, choosing 2 stores 2 and calls changeAcc(). Choosing 0
		// returns true with no reload, and choosing 3 or -1 returns false.
		if(_accs != null && inAccountIndex >= 0 && inAccountIndex < _accs.accs.size()) {
			int storedAccount = SCPref.with(this).pref(DPAcc.ACC).getInt(0);
			if(storedAccount != inAccountIndex) {
				SCPref.with(this).pref(DPAcc.ACC).putInt(inAccountIndex);
				allowed = changeAcc();
			} else {
				allowed = true;
			}
		}
		
		return allowed;
	}

	
	/**
	 * Needs the adapters that unbundle() creates. refresh() calls this so old vendors vanish
	 * before the new download fills the lists.
	 */
	public ActivityVendor clearVendors() {
		_vendorsItem.clearVendors();
		_vendorsBounty.clearVendors();
		_vendorsStatic.clearVendors();
		return this;
	}

	/**
	 * onCreate calls this only on a fresh start, never while restoring.
	 */
	public ActivityVendor setAdapters() {
		_pagerAdapter.setAdapters(_vendorsItem, _vendorsBounty, _vendorsStatic);
		return this;
	}

	// Vendors offering both bounties and items are split across the lists
	public ActivityVendor addVendor(DVendor inVendor) {
		// A vendor that sells items, or neither kind, goes to the item tab if doesRefresh() is
		// true, and to the static tab otherwise. A pure bounty vendor goes to the bounty tab. Any
		// other vendor is split: split(false) goes to bounties, and split(true) is routed by
		// doesRefresh() like an item vendor.
		if(inVendor.isItemVendor() || inVendor.isNeitherVendor()) {
			if(inVendor.doesRefresh()) {
				_vendorsItem.addVendor(inVendor);
			} else {
				_vendorsStatic.addVendor(inVendor);
			}
		} else if(inVendor.isBountyVendor()) {
			_vendorsBounty.addVendor(inVendor);
		} else {
			_vendorsBounty.addVendor(inVendor.split(false));
			if(inVendor.doesRefresh()) {
				_vendorsItem.addVendor(inVendor.split(true));
			} else {
				_vendorsStatic.addVendor(inVendor.split(true));
			}
		}
		return this;
	}
	
	public ActivityVendor addToggle(DVendor inVendor) {
		_toggles.addVendor(inVendor, this);
		return this;
	}

	/**
	 * Saves everything unbundle() reads back. That covers the download flag, the accounts, the
	 * toggles and each adapter's current vendor list.
	 */
	public void bundle(Bundle outBundle) {
		outBundle.putBoolean(KEY_DOWNLOADED, FLAG_DOWNLOADED);
		outBundle.putParcelable(KEY_ACCOUNTS, _accs);
		outBundle.putParcelableArrayList(KEY_ADAPT_ITEM, _vendorsItem.getVendors());
		outBundle.putParcelableArrayList(KEY_ADAPT_BOUNTY, _vendorsBounty.getVendors());
		outBundle.putParcelableArrayList(KEY_ADAPT_STATIC, _vendorsStatic.getVendors());
		
		outBundle.putParcelable(KEY_TOGGLES, _toggles);
	}

	/**
	 * Always replaces the three adapters, so it must run before setAdapters(), clearVendors() or
	 * addVendor(). A null bundle means a fresh start: toggles are read or initialized, and _accs
	 * is left as it was.
	 */
	public void unbundle(Bundle inBundle) {
		_vendorsItem = new AdapterVendorItems(this);
		_vendorsBounty = new AdapterVendorBounties(this);
		_vendorsStatic = new AdapterVendorItems(this);
		
		if(inBundle == null) {
			FLAG_DOWNLOADED = false;
			_toggles = DToggles.readOrInitialize(this);
		} else {
			FLAG_DOWNLOADED = inBundle.getBoolean(KEY_DOWNLOADED);
			_toggles = inBundle.getParcelable(KEY_TOGGLES);
			
			_accs = inBundle.getParcelable(KEY_ACCOUNTS);
			// The restored accounts' bitmaps are updated immediately, before the vendor lists are
			// refilled.
			DBitmap.updateBitmapsNow(_accs, this, true, false);
			
			ArrayList<DVendor> itemVendors = inBundle.getParcelableArrayList(KEY_ADAPT_ITEM);
			ArrayList<DVendor> bountyVendors = inBundle.getParcelableArrayList(KEY_ADAPT_BOUNTY);
			ArrayList<DVendor> staticVendors = inBundle.getParcelableArrayList(KEY_ADAPT_STATIC);

			_vendorsItem.addVendors(itemVendors, true);
			_vendorsBounty.addVendors(bountyVendors, true);
			_vendorsStatic.addVendors(staticVendors, true);	
		}
		
	}
	
	/**
	 * A full reload: empty all tabs, reset the logo, clear the maintenance flag and notify
	 * fragments, then start TaskRefreshTokens with DOWNLOAD_MANIFEST (onCreate uses GET_CHARACTERS).
	 */
	private ActivityVendor refresh() {
		clearVendors();
		updateLogo();
		// Clearing the flag reopens the toggles, wishlist and filters menu entries. updateMaint()
		// then lets each fragment react to the cleared flag before the new download starts.
		SCPref.with(this).pref(DPFlag.MAINTENANCE).putBoolean(false);
		updateMaint();
		new TaskRefreshTokens(this, TaskRefreshTokens.DOWNLOAD_MANIFEST).execute();
		return this;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outBundle) {
		// This activity's state is written before the superclass saves its own state into the same
		// bundle.
		bundle(outBundle);
		super.onSaveInstanceState(outBundle);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only results marked as updated are acted on. TOGGLES comes from the toggles screen and
		// also replaces the toggles; SETTINGS comes from settings. Those two and FILTERS all trigger
		// refresh().
		if(data != null && data.getBooleanExtra(DGlobal.KEY_UPDATED, false) == true) {
			if(requestCode == DResponse.TOGGLES) {
				// The new toggles are stored before refresh() runs below.
				_toggles = data.getParcelableExtra(DGlobal.KEY_TOGGLES);
			}
			if(
					requestCode == DResponse.TOGGLES ||
					requestCode == DResponse.FILTERS ||
					requestCode == DResponse.SETTINGS
			) {
				refresh();
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Layout
		setContentView(R.layout.activity_vendor);

		_actionBar = getSupportActionBar();
		_actionBar.setLogo(R.mipmap.ic_launcher_pad);
		_actionBar.setDisplayUseLogoEnabled(true);
		_actionBar.setDisplayShowHomeEnabled(true);
		_actionBar.setTitle(R.string.title_activity_vendor);
		// Tab navigation mode is what makes the tabs added below visible. Tabs and pages stay in
		// step both ways: swiping a page selects its tab, and tapping a tab moves the pager.
		_actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		// Pager
		_pagerAdapter = new PagerVendor(getSupportFragmentManager());
		_viewPager = (ViewPager)findViewById(R.id.pager_vendor);
		_viewPager.setAdapter(_pagerAdapter);
		_viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){
			@Override
			public void onPageSelected(int inPosition) {
				getSupportActionBar().setSelectedNavigationItem(inPosition);				
			}		
		});
		ActionBar.TabListener tabListener = new ActionBar.TabListener(){
			@Override
			public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
			}
			@Override
			public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
				_viewPager.setCurrentItem(tab.getPosition());
			}
			@Override
			public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
			}			
		};
		// Adds one tab per pager page, titled by the fragment's getName(). PagerVendor's fields
		// already hold fragments at this point, so the titles are never null for positions 0 to 2.
		for(int x = 0; x < _pagerAdapter.getCount(); x++) {
			_actionBar.addTab(_actionBar.newTab().setText(_pagerAdapter.getPageTitle(x)).setTabListener(tabListener));
		}

		// Must come before setAdapters() and the download task, because it creates the adapters
		// they fill.
		unbundle(savedInstanceState);
		
		if(!isRestoring(savedInstanceState)) {
			setAdapters();
		}
		
		// Downloads only if nothing has been downloaded yet, and only on a fresh start or on a
		// restore where isRunning() is false. Example: a restore with FLAG_DOWNLOADED false and
		// isRunning() true starts no second task.
		if(!FLAG_DOWNLOADED && (!isRestoring(savedInstanceState) || !isRunning())) {
			new TaskRefreshTokens(this, TaskRefreshTokens.GET_CHARACTERS).execute();
		}
		
		// Runs last, so the logo can use the accounts and characters that unbundle() may have
		// restored.
		updateLogo();
	}

	/**
	 * Fixed three-page adapter: position 0 is items, 1 is bounties and 2 is static. The fields
	 * start as new fragments, so tab titles and setAdapters work before any page exists.
	 * instantiateItem then replaces them with the fragments the FragmentManager really holds.
	 */
	private class PagerVendor extends FragmentPagerAdapter {
		
		private FragmentVendor _fragItem = new FragmentVendorItems();
		private FragmentVendor _fragBounty = new FragmentVendorBounties();
		private FragmentVendor _fragStatic = new FragmentVendorStatic();
		
		private FragmentVendor getFragment(int inPosition) {
			switch(inPosition) {
			case 0: return _fragItem;
			case 1: return _fragBounty;
			case 2: return _fragStatic;
			}
			// Any position outside 0 to 2 yields null, and getPageTitle turns that into a null
			// title.
			return null;
		}
		
		
		public PagerVendor(FragmentManager inManager) {
			super(inManager);
		}
		
		/**
		 * Forwards the maintenance update to all three fragments.
		 */
		public PagerVendor updateMaint() {
			if(_fragItem != null) {
				_fragItem.updateMaint();
			}
			if(_fragBounty != null) {
				_fragBounty.updateMaint();
			}
			if(_fragStatic != null) {
				_fragStatic.updateMaint();
			}
			return this;
		}
		
		public PagerVendor setAdapters(AdapterVendor inItemAdapter, AdapterVendor inBountyAdapter, AdapterVendor inStaticAdapter) {
			if(_fragItem != null) {
				_fragItem.setAdapter(inItemAdapter);
			}
			if(_fragBounty != null) {
				_fragBounty.setAdapter(inBountyAdapter);
			}
			if(_fragStatic != null) {
				_fragStatic.setAdapter(inStaticAdapter);
			}
			return this;
		}
		
		@Override
		public Fragment getItem(int inPosition) {
			return getFragment(inPosition);
		}

		@Override
		public int getCount() {
			// Must match the cases in getFragment and instantiateItem, and the tab loop in
			// onCreate.
			return 3;
		}
		
		@Override
		public CharSequence getPageTitle(int inPosition) {
			FragmentVendor frag = getFragment(inPosition);
			return frag == null ? null : frag.getName();
		}
		
		// Keeps references to the fragments the manager actually uses (restored ones included)
		@Override
		public Object instantiateItem(ViewGroup inContainer, int inPosition) {
			switch(inPosition) {
			case 0: 
				// The superclass returns the fragment already held by the manager, or calls
				// getItem for a new one. The casts assume each position keeps its fragment type.
				_fragItem = (FragmentVendorItems)super.instantiateItem(inContainer, inPosition);
				return _fragItem;
			case 1: 
				_fragBounty = (FragmentVendorBounties)super.instantiateItem(inContainer, inPosition);
				return _fragBounty;
			case 2:
				_fragStatic = (FragmentVendorStatic)super.instantiateItem(inContainer, inPosition);
				return _fragStatic;
			}
			return null;
		}
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu inMenu) {
		getMenuInflater().inflate(R.menu.menu_vendor, inMenu);
		return true;
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem inItem) {
		int id = inItem.getItemId();
		switch(id) {
		case R.id.action_acc: 
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(R.mipmap.ic_launcher);
			builder.setTitle("Select Account");
			builder.setNegativeButton("Cancel", null);		
			// Before the accounts arrive the chooser is empty, like the character dialog.
			builder.setAdapter((_accs == null ? new DAccs(new ArrayList<DAcc>()) : _accs).getAdapter(this), new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// which is the tapped row index, range-checked against the account count in
					// changeAcc(int).
					changeAcc(which);									
				}
			});
			builder.create().show();
			return true;
		case R.id.action_char: 
			new DialogCharacters<ActivityVendor>(this, R.mipmap.ic_launcher).show();
			return true;
		case R.id.action_settings:
			// Pre-Honeycomb devices get the compat settings screen. Both report back with SETTINGS,
			// so a change triggers a refresh.
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				startActivityForResult(new Intent(this, ActivitySettingsCompat.class), DResponse.SETTINGS);
			} else {
				startActivityForResult(new Intent(this, ActivitySettings.class), DResponse.SETTINGS);
			}
			return true;
		case R.id.action_refresh:
			refresh();
			return true;
		case R.id.action_toggles:
			// While the maintenance flag is set, toggles, wishlist and filters are refused with a
			// toast. refresh() clears the flag again.
			if(!SCPref.with(this).pref(DPFlag.MAINTENANCE).getBoolean(false)) {
				Intent intent = new Intent(this, ActivityToggles.class);
				intent.putExtra(DGlobal.KEY_TOGGLES, (Parcelable)_toggles);
				startActivityForResult(intent, DResponse.TOGGLES);
			} else {
				Toast.makeText(this, R.string.toast_disabled_due_to_maintenance, Toast.LENGTH_LONG).show();			
			}
			return true;
		case R.id.action_whatsnew:
			// Passing true shows the dialog whatever the stored flag says.
			displayWhatsNewIfNewVersion(true);
			return true;
		case R.id.action_wishlist:
			if(!SCPref.with(this).pref(DPFlag.MAINTENANCE).getBoolean(false)) {
				startActivity(new Intent(this, ActivityWishlist.class));
			} else {
				Toast.makeText(this, R.string.toast_disabled_due_to_maintenance, Toast.LENGTH_LONG).show();			
			}
			return true;
		case R.id.action_filters:
			if(!SCPref.with(this).pref(DPFlag.MAINTENANCE).getBoolean(false)) {
				new TaskBuildFilters(this).execute();
			} else {
				Toast.makeText(this, R.string.toast_disabled_due_to_maintenance, Toast.LENGTH_LONG).show();			
			}
			return true;
		case R.id.action_logout:
			SCDialogs.Confirm.build(this, R.string.logout_title, R.string.logout_message, R.mipmap.ic_launcher, 
					new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Logout runs only from the dialog's confirm button.
							ActivitySplash.logout(ActivityVendor.this);
						}
					}
			).create().show();
			return true;
		default: return super.onOptionsItemSelected(inItem);			
		}
	}
	
	public void resetLogo() {
		_actionBar.setLogo(R.mipmap.ic_launcher_pad);
	}
	
	/**
	 * Uses the current character's bitmap at 25 by 25 only when the custom emblem setting is on.
	 * With no accounts, no current character or the setting off, it falls back to the default
	 * logo.
	 */
	public void updateLogo() {
		DChars chars = getChars();
		if(chars != null) {
			DChar char_ = chars.getCurrUser();
			if(char_ != null && SCPref.with(this).pref(DPSet.SETTING_CUSTOM_EMBLEM).getBoolean(false)) {
				_actionBar.setLogo(char_.getBitmap().getBitmapDrawable(this, 25, 25));
			} else {
				resetLogo();
			}
		} else {
			resetLogo();
		}
	}

	public void updateMaint() {
		_pagerAdapter.updateMaint();
	}
	
	public void displayWhatsNewIfNewVersion(boolean inDisplayAnyway) {
		// Because of short-circuit evaluation, compareAndSet on the flag runs, and can change it,
		// only when the display is not forced.
		if(inDisplayAnyway || SCPref.with(this).pref(DPVend.FLAG_DISPLAY_WHATSNEW).compareAndSet(true, false, true)) {
			SCDialogs.WhatsNew.build(this, R.layout.dialog_whatsnew, R.mipmap.ic_launcher).create().show();
		}
	}
	public void displayWhatsNewIfNewVersion() {
		displayWhatsNewIfNewVersion(false);
	}
	
	public void displayAPIDownIfDown() {
		// Shows a dialog with a single dismiss button only when compareAndSet on the API-down flag
		// returns true.
		if(SCPref.with(this).pref(DPVend.FLAG_API_DOWN).compareAndSet(true, false, true)) {			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.apidown_title);
			builder.setMessage(R.string.apidown_message);
			builder.setIcon(R.mipmap.ic_launcher);
			builder.setPositiveButton(R.string.apidown_confirm, null);			
			builder.create().show();
		}
	}
	
}

/*
 * Shows one vendor's items in a ViewPager with one FragmentItem page per item, built from the
 * DVendor passed in the Intent. Selecting a page restarts that page's marquees. The save button
 * stores a DWish built from the vendor and the index of the item on screen.
 */
package rallario.dvend.act;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import rallario.dvend.R;
import rallario.dvend.frag.FragmentItem;
import rallario.dvend.glob.DGlobal;
import rallario.dvend.item.DVendor;
import rallario.dvend.item.DWish;

/**
 * Pages through one vendor's items, starting at the tapped one, and saves the shown item to the
 * wishlist.
 */
public class ActivityItem extends ActionBarActivity {

	private DVendor _vendor;
	private boolean _isBounty;
	private ViewPager _pager;
	private PagerItem _pagerAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_item);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		_vendor = getIntent().getParcelableExtra(DGlobal.KEY_VENDOR_DETAIL);
		_isBounty = getIntent().getBooleanExtra(DGlobal.KEY_IS_BOUNTY, false);
		// The Intent must carry the vendor, because every later step reads from _vendor.
		setTitle(_vendor.getName());

		_pagerAdapter = new PagerItem(getSupportFragmentManager());
		_pager = (ViewPager) findViewById(R.id.pager_item);
		_pager.setAdapter(_pagerAdapter);
		_pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			// instantiateItem returns the fragment the adapter already holds for that position, so
			// the marquees restart on the page now on screen.
			@Override
			public void onPageSelected(int inPosition) {
				((FragmentItem) _pagerAdapter.instantiateItem(_pager, inPosition)).restartMarquees();
			}
		});
		// This runs only on first launch; after recreation the pager restores its own page, and
		// jumping again would override it.
		if(savedInstanceState == null) {
			_pager.setCurrentItem(getIntent().getIntExtra(DGlobal.KEY_ITEM_INDEX, 0));
		}

		Button bn_wishsave = (Button) findViewById(R.id.bn_wishsave);
		bn_wishsave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View inView) {
				// The wish stores the pager's current index, so it names the item on screen at the
				// moment of the tap.
				new DWish(_vendor, _pager.getCurrentItem()).fileSave(ActivityItem.this);
				Toast.makeText(ActivityItem.this, R.string.wishlist_saved, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem inItem) {
		if(inItem.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(inItem);
	}

	/**
	 * The adapter keeps fragments only for nearby pages and saves the state of the others, which
	 * limits memory for vendors with many items.
	 */
	private class PagerItem extends FragmentStatePagerAdapter {

		public PagerItem(FragmentManager inManager) {
			super(inManager);
		}

		@Override
		public Fragment getItem(int inPosition) {
			Bundle args = new Bundle();
			// Each page receives its item as a Parcelable argument, so the fragment can be rebuilt
			// from its arguments after recreation.
			args.putParcelable(DGlobal.KEY_ITEM_DETAIL, _vendor.getItem(inPosition));
			args.putBoolean(DGlobal.KEY_IS_BOUNTY, _isBounty);
			FragmentItem fragment = new FragmentItem();
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public int getCount() {
			return _vendor.getNumItems();
		}
	}
}

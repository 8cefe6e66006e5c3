/*
 * Shows a swipeable sign gallery. It reads the gallery type from SoodexApp, maps it to a fixed
 * page count, and gives that count to a FragmentStatePagerAdapter that builds one
 * SignImageFragment per position. The screen name, with the type added, is tracked on create and
 * reused for the Back event.
 */
package com.valtetor.qml;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;

import com.crashlytics.android.Crashlytics;

public class SignsGallery extends FragmentActivity{
	public static class GalleryPagerAdapter extends FragmentStatePagerAdapter {
		private final int pageCount;

		public GalleryPagerAdapter(FragmentManager fm, int pageCount) {
			super(fm);
			this.pageCount = pageCount;
		}

		@Override
		public Fragment getItem(int position) {
			// Holds the last position the pager asked for, which may be a neighbouring page being
			// prepared rather than the one on screen.
			this.currentPage = position;
			return SignImageFragment.newInstance(position);
		}

		@Override
		public int getCount() {
			return pageCount;
		}

		public int currentPage;
	}

	private ViewPager viewPager;
	private GalleryPagerAdapter pagerAdapter;
	private String screenName = "SignGallery";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signs_gallery);

		((SoodexApp)getApplication()).trackScreen(screenName = screenName + " (" + String.valueOf(SoodexApp.getGalleryType()) + ")");

		int pageCount = 0;
		
		// Type 4 gives 18 pages, positions 0 to 17; an unlisted type leaves the count at 0 and an
		// empty pager.
		switch(SoodexApp.getGalleryType()) {
		case 1:
			pageCount = 53;
			break;
		case 2:
			pageCount = 55;
			break;
		case 3:
			pageCount = 58;
			break;
		case 4:
			pageCount = 18;
			break;
		case 5:
			pageCount = 9;
			break;
		}
		
		// Instantiate a ViewPager and a PagerAdapter.
		try {
			pagerAdapter = new GalleryPagerAdapter(getSupportFragmentManager(), pageCount);
			viewPager = (ViewPager) findViewById(R.id.pager);
			viewPager.setAdapter(pagerAdapter);

		}catch (Exception ex){
			Crashlytics.logException(ex);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaches background callbacks and empties the view groups under the gallery root.
		SoodexApp.recycleView(findViewById(R.id.SignsGalleryRoot));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The tracked event carries the page index on screen as its value, then default handling
        // continues.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	((SoodexApp)getApplication()).trackEvent(this.screenName, "Back", "Type:" + String.valueOf(SoodexApp.getGalleryType()), viewPager.getCurrentItem());
        }

		return super.onKeyDown(keyCode, event);
	}
	
}

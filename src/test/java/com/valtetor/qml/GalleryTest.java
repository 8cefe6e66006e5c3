/*
 * Opens SignsGallery either from the menu or directly after setting the gallery type in SoodexApp.
 * It inspects pages through the SignImageFragment instances the pager made, matched by their int
 * argument "resId" against the page index. The checks cover page count, numbering, description and
 * drawable, the Analytics log line that Back writes, and that the zoom toggle changes every loaded
 * page and is read back after a new process.
 */
package com.valtetor.qml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

public class GalleryTest extends AppTestBase {

	/**
	 * The idle after setup lets the pager create its first page fragments before the test looks
	 * for them.
	 */
	static SignsGallery openGallery(Intent intent) {
		SignsGallery gallery = Robolectric.buildActivity(SignsGallery.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return gallery;
	}

	/**
	 * The view of the page at the zero-based index, once the pager made it.
	 */
	static View page(SignsGallery gallery, int index) {
		// Only pages the pager has already made are found; any other index throws.
		for (Fragment fragment : gallery.getSupportFragmentManager().getFragments())
			if (fragment instanceof SignImageFragment && fragment.getArguments().getInt("resId") == index)
				return fragment.getView();
		throw new AssertionError("no page " + index);
	}

	static int image(View page) {
		return shadowOf(((ImageView) page.findViewById(R.id.signFragment_ivSign)).getDrawable()).getCreatedFromResId();
	}

	static int imageWidth(View page) {
		// Width -2 is WRAP_CONTENT (unzoomed) and -1 is MATCH_PARENT (zoomed).
		return page.findViewById(R.id.signFragment_ivSign).getLayoutParams().width;
	}

	@Test
	public void signsGalleryFromMenuPagesThroughEverySign() throws Exception {
		MainActivity main = menuAfterConsent();
		main.findViewById(R.id.main_btnSigns).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// This button opens the type 2 gallery: 55 pages, and Back logs "Type:2".
		main.findViewById(R.id.signSelect_btnPre).performClick();
		SignsGallery gallery = openGallery(shadowOf(main).getNextStartedActivity());

		ViewPager pager = gallery.findViewById(R.id.pager);
		assertEquals(55, pager.getAdapter().getCount());
		View first = page(gallery, 0);
		assertEquals("1/55", text(first, R.id.signFragment_tvImageNumber));
		assertEquals(gallery.getString(R.string.signPre_1), text(first, R.id.signFragment_tvDescription));
		assertEquals(R.drawable.ic_p01, image(first));

		// Index 54 is the 55th and last sign, so its page shows "55/55" and ic_p55.
		pager.setCurrentItem(54);
		shadowOf(Looper.getMainLooper()).idle();
		View last = page(gallery, 54);
		assertEquals("55/55", text(last, R.id.signFragment_tvImageNumber));
		assertEquals(gallery.getString(R.string.signPre_55), text(last, R.id.signFragment_tvDescription));
		assertEquals(R.drawable.ic_p55, image(last));

		// Cleared so the first Analytics entry comes from the Back press.
		ShadowLog.clear();
		pressBack(gallery);
		assertTrue(ShadowLog.getLogsForTag("Analytics").get(0).msg.contains("category=SignGallery (2), action=Back, label=Type:2"));
	}

	@Test
	public void zoomHoldsOnEveryPageAndAcrossStarts() throws Exception {
		SoodexApp.setGalleryType(1);
		SignsGallery gallery = openGallery(new Intent());
		assertEquals(-2, imageWidth(page(gallery, 1)));
		// Toggled on page 0 only; page 1 must follow without being touched.
		page(gallery, 0).findViewById(R.id.signFragment_tglZoom).performClick();
		// The preloaded neighbour changed with it.
		assertEquals(-1, imageWidth(page(gallery, 0)));
		assertEquals(-1, imageWidth(page(gallery, 1)));

		// A new process reads the stored choice; the educational signs have no descriptions.
		newProcess();
		// newProcess reset the zoom field, so the zoomed page below proves that loadSettings read
		// the stored choice.
		SoodexApp.loadSettings();
		SoodexApp.setGalleryType(5);
		SignsGallery educational = openGallery(new Intent());
		View first = page(educational, 0);
		// Type 5 has nine pages.
		assertEquals(9, ((ViewPager) educational.findViewById(R.id.pager)).getAdapter().getCount());
		assertEquals("1/9", text(first, R.id.signFragment_tvImageNumber));
		assertEquals(View.GONE, first.findViewById(R.id.signFragment_tvDescription).getVisibility());
		assertTrue(((ToggleButton) first.findViewById(R.id.signFragment_tglZoom)).isChecked());
		assertEquals(-1, imageWidth(first));
	}
}

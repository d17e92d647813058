/*
 * Tests the detail screen, the picture grid and the MMS send, all for the second row of the
 * recommended list, whose item has two pictures. listed loads the data and opens VouchActivity.
 * detail deletes that item's cached picture files, so the screen must fetch them again, then taps
 * row 1 and opens the activity it started.
 */
package com.brivanix.coolmmsuv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ListView;

import com.brivanix.coolmmsuv.bean.InitBean;
import com.brivanix.coolmmsuv.bean.KeyWordItem;
import com.brivanix.coolmmsuv.control.ButtonAction;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DetailTest extends AppTest {
	/**
	 * Set by listed; used as the launching activity whose started intents the tests read.
	 */
	private VouchActivity vouch;

	/** The recommended message with two pictures, as the list's row built it (ID 69). */
	private KeyWordItem listed() {
		load();
		vouch = Robolectric.buildActivity(VouchActivity.class).setup().get();
		waitFor(() -> true);
		return (KeyWordItem) list(vouch).getAdapter().getItem(1);
	}

	private ViewDetailActivity detail(KeyWordItem item) throws Exception {
		// Deleting the cached files makes the detail screen fetch them again, and the tests then
		// wait for the new files.
		picture(item, 0).delete();
		picture(item, 1).delete();
		clickRow(list(vouch), 1);
		return open(shadowOf(vouch).getNextStartedActivity());
	}

	private static File picture(KeyWordItem item, int i) {
		// Picture names are separated by '&', each beginning with "pics/". The cached file drops
		// that prefix: for "pics/a.jpg&pics/b.jpg" with i = 1 this is b.jpg in the data directory.
		return new File(InitBean.getDataDir(), item.getImgFileNames().split("&")[i].substring("pics/".length()));
	}

	@Test
	public void detailShowsPicturesTextAndCount() throws Exception {
		KeyWordItem item = listed();
		ViewDetailActivity screen = detail(item);
		// The gallery's adapter has one entry per picture.
		assertEquals(2, all(screen, Gallery.class).get(0).getAdapter().getCount());
		// Waits until both files are over 3000 bytes, so the fetches have written real images
		// rather than an empty file.
		waitFor(() -> picture(item, 0).length() > 3000 && picture(item, 1).length() > 3000);
		// The message, its length label in the form "[共N字]" (a 12-character message gives
		// "[共12字]") and the favourite button.
		for (String text : new String[] { item.getSmsContent(), "[共" + item.getSmsContent().length() + "字]", "收藏" }) {
			View view = withText(screen, text);
			int[] at = new int[2];
			// The view's top in window coordinates; its bottom must not pass the decor view's
			// height.
			view.getLocationInWindow(at);
			assertTrue(text + " lies outside the window", view.getHeight() > 0
					&& at[1] + view.getHeight() <= screen.getWindow().getDecorView().getHeight());
		}
	}

	@Test
	public void shareCombinesPicturesAndCopiesText() throws Exception {
		KeyWordItem item = listed();
		ViewDetailActivity screen = detail(item);
		waitFor(() -> picture(item, 0).length() > 3000 && picture(item, 1).length() > 3000);
		// The combined image is named by the item's id followed by combine.jpg; deleting it first
		// proves the share creates it.
		File combined = new File(InitBean.getDataDir(), item.getId() + "combine.jpg");
		combined.delete();
		withText(screen, "分享").performClick();
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(Uri.fromFile(combined), share.getParcelableExtra(Intent.EXTRA_STREAM));
		// Both the shared text and the clipboard get the message with "@时尚酷信" appended.
		assertEquals(item.getSmsContent() + "@时尚酷信", share.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(combined.length() > 0);
		ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(item.getSmsContent() + "@时尚酷信", clip.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void favouriteAddedShowsInFavouritesAndRemovalDropsIt() throws Exception {
		KeyWordItem item = listed();
		ViewDetailActivity screen = detail(item);
		withText(screen, "收藏").performClick();
		// Adding finishes later; the wait ends when its toast appears.
		waitFor(() -> "已经添加到收藏夹".equals(toast()));
		withText(screen, "移除");
		assertTrue(item.IsFav());
		// Loading again reads the favourites back. The item must then be the first FAV item, and
		// the second NEWSMS item must carry the favourite mark.
		load();
		assertEquals(item.getId(), item("FAV", 0).getId());
		assertTrue(item("NEWSMS", 1).IsFav());
		FavActivity favourites = Robolectric.buildActivity(FavActivity.class).setup().get();
		waitFor(() -> true);
		ListView list = list(favourites);
		assertEquals(1, list.getAdapter().getCount());
		withText(favourites, "移除").performClick();
		// Removal also finishes later; the wait ends when the list is empty.
		waitFor(() -> list.getAdapter().getCount() == 0);
		assertEquals("已从收藏夹删除", toast());
	}

	@Test
	public void emptyPictureNameLeavesAnEmptyCell() throws Exception {
		KeyWordItem item = listed();
		// An empty [IMG][/IMG] tag leaves an empty name before the pictures.
		item.setImgFileNames("&" + item.getImgFileNames());
		ViewDetailActivity screen = open(new Intent(app, ViewDetailActivity.class).putExtra("ThisItem", item));
		assertTrue(all(screen, Gallery.class).get(0).getChildCount() > 0);
		new ButtonAction.SendOnClickListener(vouch, item).onClick(null);
		gridViewDetailActivity grid = open(shadowOf(vouch).getNextStartedActivity());
		assertEquals(3, all(grid, GridView.class).get(0).getChildCount());
	}

	@Test
	public void pictureGridShowsEachPicture() throws Exception {
		KeyWordItem item = listed();
		new ButtonAction.SendOnClickListener(vouch, item).onClick(null);
		gridViewDetailActivity grid = open(shadowOf(vouch).getNextStartedActivity());
		// Two pictures, so two grid cells.
		assertEquals(2, all(grid, GridView.class).get(0).getAdapter().getCount());
	}

	@Test
	public void sendHandsTheMessageToTheMmsComposer() throws Exception {
		KeyWordItem item = listed();
		// This listener goes through SendActivity, which starts the composer in onCreate before
		// open returns.
		new ButtonAction.SendOnClickListenerold(vouch, item).onClick(null);
		SendActivity send = open(shadowOf(vouch).getNextStartedActivity());
		Intent mms = shadowOf(send).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mms.getAction());
		assertEquals(item.getTitle(), mms.getStringExtra("subject"));
		// The body is the item's message text as loaded from the service data.
		assertEquals("星星睡了，你也早点休息，晚安。第4条", mms.getStringExtra("sms_body"));
		// The attached stream is the item's second, and last, picture.
		String last = item.getImgFileNames().split("&")[1].substring("pics/".length());
		assertEquals(Uri.fromFile(new File(InitBean.getDataDir(), last)), mms.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals("image/jpeg", mms.getType());
		// SendActivity finishes itself right after handing over to the composer.
		assertTrue(send.isFinishing());
	}
}

/*
 * Opens SearchResultActivity by category or by search term and checks paging, sorting, the
 * empty-result dialog and how failures are shown. Results come 30 rows to a page, with a load-more
 * footer that goes once every row is shown.
 */
package com.brivanix.coolmmsuv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ImageButton;
import android.widget.ListView;

import com.brivanix.coolmmsuv.bean.KeyWordItem;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ResultTest extends AppTest {

	private static Intent results(String mode, String key) {
		return new Intent().setClassName("com.brivanix.coolmmsuv", SearchResultActivity.class.getName())
				.putExtra("mode", mode).putExtra("key", key);
	}

	private static KeyWordItem row(ListView list, int position) {
		return (KeyWordItem) list.getAdapter().getItem(position);
	}

	@Test
	public void categoryPagesSortsAndOpensDetail() throws Exception {
		SearchResultActivity screen = open(results("cat", "prom1"));
		ListView list = list(screen);
		// 31 counts a first page of 30 rows plus the footer; the newest item, by id, comes first.
		waitFor(() -> list.getAdapter().getCount() == 31);
		assertEquals("生日祝福35", row(list, 0).getTitle());
		loadMore(screen);
		// The second page brings the last 5 of 35 rows, so the footer is removed.
		waitFor(() -> list.getAdapter().getCount() == 35);
		assertEquals(0, list.getFooterViewsCount());
		// The second image button of the top panel sorts by forward count, which is checked below
		// as never rising down the list.
		all(screen.findViewById(R.id.top_panel), ImageButton.class).get(1).performClick();
		waitFor(() -> list.getAdapter().getCount() == 30);
		for (int i = 1; i < 30; i++) assertTrue(row(list, i - 1).getFwCount() >= row(list, i).getFwCount());
		clickRow(list, 0);
		Intent detail = shadowOf(screen).getNextStartedActivity();
		assertEquals(row(list, 0).getId(), ((KeyWordItem) detail.getSerializableExtra("ThisItem")).getId());
	}

	@Test
	public void emptySearchOffersToGoBack() throws Exception {
		SearchResultActivity screen = open(results("search", "没有这个词"));
		waitFor(() -> dialog() != null);
		assertTrue(shadowOf(dialog()).getMessage().toString().contains("没有找到与“没有这个词”相关的酷信"));
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> screen.isFinishing());
	}

	@Test
	public void countOf61MakesThreePagesThenFooterGoes() throws Exception {
		// COUNT 61 at 30 rows a page makes three pages of 30, 30 and 1. The footer stays after
		// page 2 and goes once page 3 has been asked for.
		AtomicInteger requests = answerAll("{\"DATA\":[{\"COUNT\":61},{\"MESSAGE\":[]},{\"RESULT\":0}]}");
		SearchResultActivity screen = open(results("cat", "prom1"));
		ListView list = list(screen);
		waitFor(() -> requests.get() == 1 && popup(screen).equals("查询数据完成!"));
		// A second tap while the page is on its way asks for nothing more.
		loadMore(screen);
		loadMore(screen);
		waitFor(() -> popup(screen).equals("查询数据完成!"));
		assertEquals(2, requests.get());
		assertEquals(1, list.getFooterViewsCount());
		loadMore(screen);
		waitFor(() -> requests.get() == 3 && list.getFooterViewsCount() == 0);
	}

	@Test
	public void failuresAreReportedByKind() throws Exception {
		serverDown();
		SearchResultActivity down = open(results("cat", "prom1"));
		waitFor(() -> "网络请求失败".equals(toast()));
		// A server that cannot be reached is reported in the popup as a failed request. A bad or
		// refused answer, below, instead ends with the usual finished message and an empty list.
		assertEquals("网络请求失败!", popup(down));

		for (String body : new String[] { "not json", "{\"DATA\":[{\"RESULT\":1}]}" }) {
			// Toasts are reset so that each pass reads only its own toast.
			ShadowToast.reset();
			answerAll(body);
			SearchResultActivity failed = open(results("cat", "prom1"));
			waitFor(() -> "网络请求失败".equals(toast()) && popup(failed).equals("查询数据完成!"));
			assertEquals(0, list(failed).getCount());
		}
	}
}

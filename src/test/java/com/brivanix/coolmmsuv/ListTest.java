/*
 * Checks the list screens (recommended, hot, market, search and more) against the data from
 * load(). Each test counts the rows, clicks one, and reads the intent Robolectric records as next
 * started to see which screen and extras it opens. checkList serves both tab lists, which differ
 * only in the screen class and in the attribute of the items they show.
 */
package com.brivanix.coolmmsuv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.brivanix.coolmmsuv.bean.InitBean;
import com.brivanix.coolmmsuv.bean.KeyWordItem;
import com.brivanix.coolmmsuv.view.WebImageButton;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ListTest extends AppTest {

	@Test
	public void recommendedListShowsNewestAndOpensDetailAndCategory() {
		checkList(VouchActivity.class, "NEWSMS");
	}

	@Test
	public void hotListShowsMostForwardedAndOpensDetailAndCategory() {
		checkList(HotListActivity.class, "HOTSMS");
	}

	private void checkList(Class<? extends Activity> type, String attr) {
		load();
		KeyWordItem first = item(attr, 0);
		// The file name is the thumbnail path without its thumbs/ prefix; for example,
		// thumbs/holi1.png is read from holi1.png in the data directory.
		File thumbnail = new File(InitBean.getDataDir(), first.getThumbnail().substring("thumbs/".length()));
		// Deleting the file first makes the screen fetch the picture again; the wait at the end
		// passes only once the file has content.
		thumbnail.delete();
		Activity screen = Robolectric.buildActivity(type).setup().get();
		waitFor(() -> true);
		ListView list = list(screen);
		assertEquals(10, list.getAdapter().getCount());
		assertEquals(first.getTitle(), ((KeyWordItem) list.getAdapter().getItem(0)).getTitle());
		clickRow(list, 0);
		Intent detail = shadowOf(screen).getNextStartedActivity();
		assertEquals(ViewDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(first.getId(), ((KeyWordItem) detail.getSerializableExtra("ThisItem")).getId());
		// The row's picture button opens the item's category, not its detail, so it is found
		// inside the first row rather than reached by clicking the row.
		all(list.getChildAt(0), WebImageButton.class).get(0).performClick();
		Intent category = shadowOf(screen).getNextStartedActivity();
		assertEquals(SearchResultActivity.class.getName(), category.getComponent().getClassName());
		assertEquals("cat", category.getStringExtra("mode"));
		assertEquals(first.getTypeId(), category.getStringExtra("key"));
		waitFor(() -> thumbnail.length() > 0);
	}

	@Test
	public void marketShowsRecommendedFirstAndSwitchesTypes() {
		load();
		MarketActivity market = Robolectric.buildActivity(MarketActivity.class).setup().get();
		GridView grid = all(market, GridView.class).get(0);
		assertEquals(3, grid.getAdapter().getCount());
		Button holidays = (Button) withText(market, "最近节日");
		// Three entries show first; the holiday button switches the grid to two entries, and the
		// classic button switches it back to three.
		holidays.performClick();
		assertEquals(2, grid.getAdapter().getCount());
		withText(market, "经典分类").performClick();
		assertEquals(3, grid.getAdapter().getCount());
		waitFor(() -> true);
		// Position 1 and id 1 click the second grid item, whose category key is main2.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Intent open = shadowOf(market).getNextStartedActivity();
		assertEquals("cat", open.getStringExtra("mode"));
		assertEquals("main2", open.getStringExtra("key"));
		Drawable background = holidays.getBackground();
		Drawable normal = background.getCurrent();
		// Pressing must change the drawable that the background currently shows, so the button's
		// background follows its pressed state.
		holidays.setPressed(true);
		assertNotSame(normal, background.getCurrent());
	}

	@Test
	public void searchOpensResultsFromHotWordButtonAndKeyboard() {
		load();
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		ListView words = search.findViewById(R.id.searchTop_List);
		assertEquals(4, words.getAdapter().getCount());
		clickRow(words, 2);
		assertEquals("加油", shadowOf(search).getNextStartedActivity().getStringExtra("key"));
		EditText edit = search.findViewById(R.id.edit_text);
		edit.setText("晚安");
		search.findViewById(R.id.ib_query).performClick();
		Intent byButton = shadowOf(search).getNextStartedActivity();
		assertEquals("search", byButton.getStringExtra("mode"));
		assertEquals("晚安", byButton.getStringExtra("key"));
		edit.setText("春节");
		// IME_ACTION_SEARCH stands for the keyboard's search key, which must open results just as
		// the query button does.
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("春节", shadowOf(search).getNextStartedActivity().getStringExtra("key"));
	}

	@Test
	public void moreRowsOpenFavouritesHelpFeedbackAndAbout() {
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		waitFor(() -> true);
		ListView rows = list(more);
		assertEquals(4, rows.getAdapter().getCount());
		clickRow(rows, 0);
		assertEquals(FavActivity.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
		clickRow(rows, 1);
		// The help row opens a web address rather than a screen, so its data string is checked
		// instead of a class name.
		assertEquals("http://help.example/kx/help.jsp", shadowOf(more).getNextStartedActivity().getDataString());
		clickRow(rows, 2);
		assertEquals(IdeaActivity.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
		clickRow(rows, 3);
		assertEquals("示例公司酷信客户端 V1.0", shadowOf(dialog()).getTitle().toString());
	}
}

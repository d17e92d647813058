/*
 * Drives the app's form screens under Robolectric (feedback, settings, keyword matching, usage log
 * and registration) by filling their fields and clicking their buttons. Each test then checks what
 * the service received, what a fresh load brings back, or what the screen, toast, popup or next
 * started intent shows. Work that the screens hand to other threads is awaited with waitFor. The
 * paging tests count requests through answerAll to see that a double tap on load-more asks for
 * only one page.
 */
package com.brivanix.coolmmsuv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brivanix.coolmmsuv.bean.InitBean;
import com.brivanix.coolmmsuv.bean.KeyItem;
import com.brivanix.coolmmsuv.bean.KeyWordItem;
import com.brivanix.coolmmsuv.bean.LogItem;
import com.brivanix.coolmmsuv.bean.SystemSetBean;
import com.brivanix.coolmmsuv.control.ButtonAction;
import com.brivanix.coolmmsuv.control.Utils;
import com.brivanix.coolmmsuv.net.HttpSend;
import com.brivanix.coolmmsuv.view.SpeechView;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

public class FormsTest extends AppTest {

	@Test
	public void feedbackIsPostedOnlyWhenWritten() {
		IdeaActivity idea = Robolectric.buildActivity(IdeaActivity.class).setup().get();
		EditText text = all(idea, EditText.class).get(0);
		// Three spaces count as nothing written. The list checked at the end holds one entry, so
		// this first OK must post nothing.
		text.setText("   ");
		withText(idea, "OK").performClick();
		text.setText("希望多一些节日彩信");
		withText(idea, "OK").performClick();
		waitFor(() -> idea.isFinishing());
		assertEquals(List.of("希望多一些节日彩信"), service.feedback);
	}

	@Test
	public void settingsAreLinkedAndSavedToTheService() {
		load();
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		List<CheckBox> boxes = all(setting, CheckBox.class);
		SystemSetBean bean = InitBean.getInstance().getSetBean();
		assertTrue(boxes.get(0).isChecked() && !boxes.get(1).isChecked());
		// Unchecking the first box turns off all three switches in the shared bean at once, not
		// only one of them.
		boxes.get(0).performClick();
		assertFalse(bean.isOraSwitch() || bean.isTarSwitch() || bean.isSwitch());
		boxes.get(1).performClick();
		assertTrue(bean.isSwitch());
		withText(setting, "确    定").performClick();
		waitFor(() -> "设置成功！".equals(toast()));
		// Loading again takes the settings back from the service, so the checks below prove they
		// were saved there and not only changed in the local bean.
		load();
		assertFalse(bean.isOraSwitch());
		assertTrue(bean.isTarSwitch() && bean.isSwitch());
	}

	@Test
	public void keywordMatchListsFoundKeywordsAndOpensTheirMessages() throws Exception {
		FilterActivity filter = Robolectric.buildActivity(FilterActivity.class).setup().get();
		EditText text = all(filter, EditText.class).get(0);
		// Index 1 is taken as the query button, so a layout that adds or reorders image buttons
		// ahead of it breaks this test.
		ImageButton query = all(filter, ImageButton.class).get(1);
		text.setText("你好");
		query.performClick();
		waitFor(() -> "未找到符合条件的关键字!".equals(toast()));
		// The match answers with every keyword this text contains, so three rows come back and the
		// second of them is 加油.
		text.setText("祝你生日快乐，加油");
		query.performClick();
		ListView list = list(filter);
		waitFor(() -> list.getCount() == 3);
		assertEquals("加油", ((KeyItem) list.getAdapter().getItem(1)).getKey());
		clickRow(list, 0);
		Intent open = shadowOf(filter).getNextStartedActivity();
		assertEquals(1, open.getIntExtra("id", 0));
		assertEquals("祝你生日快乐，加油", open.getStringExtra("content"));

		FilterResultActivity result = open(open);
		ListView rows = list(result);
		// 31 is a full page of 30 messages holding the keyword, plus the load-more footer row.
		waitFor(() -> rows.getCount() == 31);
		assertTrue(((KeyWordItem) rows.getAdapter().getItem(0)).getKeyWord().contains("生日"));
		SpeechView row = (SpeechView) rows.getChildAt(0);
		TextView send = all(row, TextView.class).stream().filter(v -> v.getText().toString().contains("收藏")).findFirst().get();
		assertFalse(send.isShown());
		clickRow(rows, 0);
		assertTrue(send.isShown());
	}

	@Test
	public void matchTextIsCappedAt140Characters() {
		FilterActivity filter = Robolectric.buildActivity(FilterActivity.class).setup().get();
		EditText text = all(filter, EditText.class).get(0);
		// Setting 200 characters at once leaves only 140, so the cap is kept by the field itself
		// rather than by the query button.
		text.setText("好".repeat(200));
		assertEquals(140, text.getText().length());
	}

	@Test
	public void usageLogShowsContactNamesAndClears() throws Exception {
		Utils.setIni(app, "Mobile", "13800138000");
		load();
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		new ButtonAction.LogOnClickListener(more).onClick(null);
		LogActivity log = open(shadowOf(more).getNextStartedActivity());
		ListView list = list(log);
		// Footer rows are subtracted so that only log entries are counted; the three entries are
		// the ones stored for this mobile number.
		waitFor(() -> list.getCount() - list.getFooterViewsCount() == 3);
		assertEquals("王五(13912345678)", ((LogItem) list.getAdapter().getItem(0)).getMobile());
		assertEquals("张三(13500001111)", ((LogItem) list.getAdapter().getItem(1)).getMobile());
		withText(log, "清除").performClick();
		waitFor(() -> list.getCount() - list.getFooterViewsCount() == 0);
		// Asking the service directly after the clear shows that the log was removed there, not
		// only emptied on screen.
		String left = new HttpSend().connectURL("GBK", "http://wap.gd.10086.cn/kx/app/mate.jsp?mobile=13800138000&uid=&p=1",
				"", "application/x-www-form-urlencoded", "en-US", false);
		assertTrue(left.contains("\"COUNT\":0"));
	}

	@Test
	public void usageLogTakesEachPageOnceOnTheUiThread() throws Exception {
		// Every answer carries one row and COUNT 61, so rows on screen equal pages taken: the two
		// requests expected below must give two rows.
		AtomicInteger requests = answerAll("{\"DATA\":[{\"RESULT\":0},{\"COUNT\":61},{\"MATE\":[{\"DESTMOBILE\":"
				+ "\"13912345678\",\"SENDDATE\":\"2026-12-01\",\"KEYWORD\":\"生日\",\"MMSTATUS\":\"1\"}]}]}");
		LogActivity log = Robolectric.buildActivity(LogActivity.class).setup().get();
		ListView list = list(log);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		while (requests.get() < 1) Thread.sleep(20);
		Thread.sleep(500);
		// The list is moved, as when the screen above it changes, while the page is on its way.
		list.layout(list.getLeft(), list.getTop() + 1, list.getRight(), list.getBottom() + 1);
		waitFor(() -> popup(log).equals("查询数据完成!"));
		// Two taps in a row must start only the second page; a third request would fail both
		// counts.
		loadMore(log);
		loadMore(log);
		waitFor(() -> popup(log).equals("查询数据完成!"));
		assertEquals(2, requests.get());
		assertEquals(2, list.getCount() - list.getFooterViewsCount());
	}

	@Test
	public void keywordMessagesAskForEachPageOnce() throws Exception {
		AtomicInteger requests = answerAll("{\"DATA\":[{\"COUNT\":61},{\"MESSAGE\":[]},{\"RESULT\":0}]}");
		FilterResultActivity result = open(new Intent(app, FilterResultActivity.class).putExtra("id", 1)
				.putExtra("key", "生日").putExtra("content", "生日快乐"));
		waitFor(() -> requests.get() == 1 && popup(result).equals("查询数据完成!"));
		loadMore(result);
		loadMore(result);
		waitFor(() -> popup(result).equals("查询数据完成!"));
		assertEquals(2, requests.get());
	}

	@Test
	public void registrationIssuesCodeAndActivates() throws Exception {
		RegistedActivity reg = Robolectric.buildActivity(RegistedActivity.class).setup().get();
		((EditText) reg.findViewById(R.id.etMobile)).setText("13800138000");
		reg.findViewById(R.id.btGetCode).performClick();
		TextView tips = reg.findViewById(R.id.tvTips);
		waitFor(() -> tips.getText().toString().startsWith("数据请求完成"));
		// The popup tells the user to expect the SMS for a while, and the screen stays live.
		PopupWindow pop = ReflectionHelpers.getField(ReflectionHelpers.getField(reg, "m_popProgress"), "mPop");
		assertTrue(pop.isShowing());
		waitFor(() -> !pop.isShowing());
		((EditText) reg.findViewById(R.id.etCode)).setText(service.codes.get("13800138000"));
		// The code typed above is drawn at random for each request, so it can only be read from
		// what the service recorded for this number.
		reg.findViewById(R.id.bt_OK).performClick();
		waitFor(() -> reg.isFinishing());
		assertEquals("13800138000", Utils.getIniString(app, "Mobile"));
		assertEquals("460001234567890", Utils.getIniString(app, "uid"));
		load();
		assertTrue(InitBean.getInstance().isRegisted());
	}

	@Test
	public void registrationChecksNumberCodeAndSubscription() {
		RegistedActivity reg = Robolectric.buildActivity(RegistedActivity.class).setup().get();
		EditText mobile = reg.findViewById(R.id.etMobile);
		mobile.setText("12345678901");
		reg.findViewById(R.id.btGetCode).performClick();
		// The dialog is read at once, without waiting, so this number is refused before any
		// request goes out.
		assertEquals("本系统仅支持移动用户,请输入正确的手机号码!", shadowOf(dialog()).getMessage().toString());
		mobile.setText("13800138000");
		((EditText) reg.findViewById(R.id.etCode)).setText("123");
		reg.findViewById(R.id.bt_OK).performClick();
		assertEquals("本系统仅支持移动用户,请输入正确的手机号码和验证码!", shadowOf(dialog()).getMessage().toString());
		((EditText) reg.findViewById(R.id.etCode)).setText("000000");
		// No code was issued to this number in this test, because the earlier request was refused
		// on the phone. So 000000 cannot match and activation fails.
		reg.findViewById(R.id.bt_OK).performClick();
		TextView tips = reg.findViewById(R.id.tvTips);
		waitFor(() -> tips.getText().toString().equals("系统激活失败, 请确认激活码是否正确!"));
		// This number is not among the service's subscribed numbers, so asking for a code gets
		// ISREG 0 and the app offers to subscribe by SMS instead.
		mobile.setText("13500001111");
		reg.findViewById(R.id.btGetCode).performClick();
		waitFor(() -> shadowOf(dialog()).getMessage().toString().startsWith("您尚未注册"));
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
		Intent sms = shadowOf(reg).getNextStartedActivity();
		assertEquals("smsto:10086", sms.getDataString());
		assertEquals("BLKXYW", sms.getStringExtra("sms_body"));
	}
}

/*
 * Covers the tab screen and the analytics agent. Radio buttons switch tabs by tag, and LogAgent
 * sends each start, resume and pause as one record, which the service keeps in service.analytics;
 * while offline, records stay on disk. Also checks the exit and upgrade dialogs and the pinyin
 * first-letter lookup.
 */
package com.brivanix.coolmmsuv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.RadioButton;

import com.brivanix.coolmmsuv.control.ButtonAction;
import com.brivanix.coolmmsuv.control.PinYin;

import net.solradex.analytics.android.LogAgent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;

public class MainTest extends AppTest {

	@Test
	public void radioButtonsSwitchTabsAndAgentSendsStartRecord() {
		CoolMms main = Robolectric.buildActivity(CoolMms.class, load()).setup().get();
		// Tabs are told apart by tag, and checking a radio button must switch to the tab with the
		// matching tag, for example rb_Market to 2.
		assertEquals("0", main.getTabHost().getCurrentTabTag());
		((RadioButton) main.findViewById(R.id.rb_Market)).setChecked(true);
		assertEquals("2", main.getTabHost().getCurrentTabTag());
		((RadioButton) main.findViewById(R.id.rb_more)).setChecked(true);
		assertEquals("4", main.getTabHost().getCurrentTabTag());
		waitFor(() -> service.analytics.size() == 1);
		assertTrue(service.analytics.get(0).contains("log_type=1"));
	}

	@Test
	public void agentUploadsEachRecordOnceAndMarksOnlyFirstStart() {
		LogAgent agent = new LogAgent(app);
		agent.onResume();
		waitFor(() -> service.analytics.size() == 1);
		agent.onResume();
		waitFor(() -> service.analytics.size() == 2);
		agent.onPause();
		waitFor(() -> service.analytics.size() == 3);
		assertTrue(service.analytics.get(0).contains("app_key=coolmmsuv&user_id=860000000000001"));
		// The first resume is sent as log_type=1, a later resume as 0 and a pause as 2, so only
		// the first start is marked.
		assertTrue(service.analytics.get(0).endsWith("log_type=1"));
		assertTrue(service.analytics.get(1).endsWith("log_type=0"));
		assertTrue(service.analytics.get(2).endsWith("log_type=2"));
		// Once records are sent, no .log file is left in the files directory, so each record is
		// uploaded only once.
		waitFor(() -> app.getFilesDir().list((dir, name) -> name.endsWith(".log")).length == 0);
	}

	@Test
	public void agentKeepsRecordWhileOffline() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network leaves the device offline; the record must then stay as one
		// terminfo_ file and nothing may be sent.
		shadowOf(cm).setActiveNetworkInfo(null);
		new LogAgent(app).onResume();
		waitFor(() -> app.getFilesDir().list((dir, name) -> name.startsWith("terminfo_")).length == 1);
		assertEquals(0, service.analytics.size());
	}

	@Test
	public void agentUploadsOverWifiWithoutMobileRadio() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// Only Wi-Fi is up and the mobile network info is null, which must not stop the upload.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		new LogAgent(app).onResume();
		waitFor(() -> service.analytics.size() == 1);
	}

	@Test
	public void backOnATabAsksBeforeExit() {
		load();
		VouchActivity tab = Robolectric.buildActivity(VouchActivity.class).setup().get();
		tab.onBackPressed();
		assertTrue(shadowOf(dialog()).getMessage().toString().contains("您是否确定退出"));
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> tab.isFinishing());
	}

	@Test
	public void upgradeOpensUpgradePageAndFinishes() {
		MoreActivity screen = Robolectric.buildActivity(MoreActivity.class).setup().get();
		new ButtonAction.NewButtonOnClickListener(screen).onClick(new View(screen));
		assertEquals("即将打开升级页面? 是否确认升级?", shadowOf(dialog()).getMessage().toString());
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> screen.isFinishing());
		Intent page = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("http://wap.mms-service.example/kx/client.jsp?cat=1", page.getDataString());
	}

	@Test
	public void pinyinGivesFirstLetterInRangeAndHashOutside() {
		PinYin pinyin = PinYin.getInstance(app);
		assertEquals('Z', pinyin.pingYinFirstLetter('中'));
		assertEquals('K', pinyin.pingYinFirstLetter('酷'));
		// A Latin letter lies outside the range the lookup covers, so it gives #.
		assertEquals('#', pinyin.pingYinFirstLetter('A'));
	}
}

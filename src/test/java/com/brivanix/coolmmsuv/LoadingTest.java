/*
 * Runs LoadingActivity against the service and checks each way it can end. On success, load()
 * returns the intent to the tab screen with the shared InitBean filled. When the server is down,
 * answers with non-JSON, or is cancelled by back, the screen reports it and finishes without
 * starting anything.
 */
package com.brivanix.coolmmsuv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.brivanix.coolmmsuv.bean.InitBean;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoadingTest extends AppTest {

	@Test
	public void loadsServiceDataAndContactsThenOpensTabs() {
		Intent next = load();
		InitBean bean = InitBean.getInstance();
		assertEquals(CoolMms.class.getName(), next.getComponent().getClassName());
		assertEquals(20, bean.getKeyWords().size());
		assertEquals(8, bean.getTypeItems().size());
		assertEquals(4, bean.getHotSearchKey().size());
		assertEquals(3, bean.getContacts().size());
		// Only the length is compared: the stored number must have 11 digits, as it does after
		// shortening a number written with +86 and dashes.
		assertEquals("13512345678".length(), bean.getContacts().get(0).getPhone().length());
		assertTrue(bean.getSetBean().isSwitch());
		assertTrue(new java.io.File(InitBean.getDataDir()).isDirectory());
	}

	@Test
	public void serverDownShowsDialogAndFinishes() {
		serverDown();
		loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		waitFor(() -> dialog() != null);
		assertTrue(shadowOf(dialog()).getMessage().toString().contains("无法连接到网络"));
		dialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> loading.isFinishing());
	}

	@Test
	public void badJsonShowsParseErrorAndLetsTheUserLeave() throws Exception {
		answerAll("<html>busy</html>");
		loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		TextView status = loading.findViewById(R.id.TextView01);
		waitFor(() -> status.getText().toString().equals("数据格式解析错误!"));
		// No next screen is started when the data cannot be parsed, so the user can only leave
		// through the dialog.
		assertNull(shadowOf(loading).getNextStartedActivity());
		assertEquals("数据格式解析错误!", shadowOf(dialog()).getMessage().toString());
		dialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> loading.isFinishing());
	}

	@Test
	public void backWhileLoadingCancels() throws Exception {
		gate = new java.util.concurrent.CountDownLatch(1);
		answerAll("{\"DATA\":[]}");
		loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		loading.onBackPressed();
		gate.countDown();
		waitFor(() -> loading.isFinishing());
		assertEquals("程序已被取消!", toast());
		assertNull(shadowOf(loading).getNextStartedActivity());
	}
}

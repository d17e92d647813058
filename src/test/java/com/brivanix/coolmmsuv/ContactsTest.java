/*
 * Tests the two contact screens. One sends a recommended message to ticked contacts; the other
 * checks that blacklist ticks survive reopening. Each test first calls load so InitBean holds the
 * three contacts AppTest registers.
 */
package com.brivanix.coolmmsuv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;

import com.brivanix.coolmmsuv.bean.ContactsBean;
import com.brivanix.coolmmsuv.bean.InitBean;
import com.brivanix.coolmmsuv.bean.KeyWordItem;
import com.brivanix.coolmmsuv.control.ButtonAction;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ContactsTest extends AppTest {

	@Test
	public void groupSendPassesTickedNumbersAndTextToSmsComposer() throws Exception {
		load();
		VouchActivity vouch = Robolectric.buildActivity(VouchActivity.class).setup().get();
		waitFor(() -> true);
		ListView rows = list(vouch);
		// Read before the reuse below, so it is the message that row should show afterwards.
		KeyWordItem other = (KeyWordItem) rows.getAdapter().getItem(5);
		// The list hands its first row back to the adapter to show another message.
		rows.getAdapter().getView(5, rows.getChildAt(0), rows);
		withText(vouch, "发短信").performClick();
		// The group send intent carries the text in its "content" extra.
		Intent start = shadowOf(vouch).getNextStartedActivity();
		String text = start.getStringExtra("content");
		assertEquals(other.getSmsContent(), text);
		GroupSendActivity screen = open(start);
		withText(screen, text);
		withText(screen, "发送").performClick();
		// Sending with nothing ticked only shows this message and starts no activity.
		assertEquals("请选择联系人", toast());
		assertNull(shadowOf(screen).getNextStartedActivity());
		ListView list = list(screen);
		// One row for each of the three contacts.
		assertEquals(3, list.getCount());
		// Ticks the first and third contacts, so the expected recipients are contacts 0 and 2
		// joined by ';'.
		clickRow(list, 0);
		clickRow(list, 2);
		withText(screen, "发送").performClick();
		Intent sms = shadowOf(screen).getNextStartedActivity();
		List<ContactsBean> contacts = InitBean.getInstance().getContacts();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:" + contacts.get(0).getPhone() + ";" + contacts.get(2).getPhone(), sms.getDataString());
		// The message text rides in the sms_body extra.
		assertEquals(text, sms.getStringExtra("sms_body"));
	}

	@Test
	public void blackListKeepsTicksWhenOpenedAgain() throws Exception {
		load();
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		// Calls the More screen's blacklist listener directly instead of tapping a view.
		new ButtonAction.BlackListOnClickListener(more).onClick(null);
		Intent start = shadowOf(more).getNextStartedActivity();
		BlackListActivity first = open(start);
		List<CheckBox> boxes = all(first, CheckBox.class);
		assertEquals(3, boxes.size());
		// Ticking the second box must mark contact 1 as both selected and in the blacklist.
		boxes.get(1).performClick();
		ContactsBean contact = InitBean.getInstance().getContacts().get(1);
		assertTrue(contact.isSelected() && contact.isInBlackList());
		withText(first, contact.getName());
		first.finish();
		// A new instance from the same intent must show the tick again, taken from the shared
		// contact objects.
		BlackListActivity again = open(start);
		assertTrue(all(again, CheckBox.class).get(1).isChecked());
		// Exactly one box is ticked: the earlier tick did not spread to other rows.
		assertEquals(1, all(again, CheckBox.class).stream().filter(CheckBox::isChecked).count());
	}
}

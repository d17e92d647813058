package com.brivanix.coolmmsuv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.brivanix.coolmmsuv.bean.InitBean;

import org.junit.Test;

public class LoadingTest extends AppTest {

	@Test
	public void loadsServiceDataAndContactsThenOpensTabs() {
		Intent next = load();
		InitBean bean = InitBean.getInstance();
		assertEquals(CoolMms.class.getName(), next.getComponent().getClassName());
		assertEquals(20, bean.getKeyWrods().size());
		assertEquals(8, bean.getTypeItems().size());
		assertEquals(4, bean.getHotSearchKey().size());
		assertEquals(3, bean.getContacts().size());
		assertTrue(bean.getSetBean().isSwitch());
	}
}

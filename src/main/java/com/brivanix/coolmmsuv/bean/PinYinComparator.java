/*
 * Orders ContactsBean objects by the numeric value of their pinyin char. Any other argument type
 * throws ClassCastException.
 */
package com.brivanix.coolmmsuv.bean;

import java.util.Comparator;

public class PinYinComparator implements Comparator<Object> {
	public int compare(Object o1, Object o2) {
		ContactsBean p1 = (ContactsBean) o1; // 强制转换
		ContactsBean p2 = (ContactsBean) o2;

		Character cr = p1.getPinyin();
		Character cr2 = p2.getPinyin();
		int r = cr.compareTo(cr2);
		
		return r;
	}
}

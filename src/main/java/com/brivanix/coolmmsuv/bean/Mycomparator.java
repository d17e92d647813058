/*
 * Orders ContactsBean objects by name and ignores case through toLowerCase. Both arguments must be
 * ContactsBean instances with non-null names, or compare throws.
 */
package com.brivanix.coolmmsuv.bean;

import java.util.Comparator;

public class Mycomparator implements Comparator<Object>{  
	  
    public int compare(Object oo1, Object oo2) {  //实现接口中的方法  
    	ContactsBean p1=(ContactsBean) oo1; //强制转换  
        ContactsBean p2=(ContactsBean) oo2;  
        
        String name=p1.getName();
        String name2=p2.getName();
        
        int cr=name.toLowerCase().compareTo(name2.toLowerCase());
        
        return cr;  
    }  
}

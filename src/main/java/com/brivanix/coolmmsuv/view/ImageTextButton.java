/*
 * A Button that draws a bitmap icon centred horizontally near its top, then draws its usual text
 * shifted down below it. The icon comes from an "icon" resource attribute in a custom namespace
 * when the button is built from XML, or from setIcon at runtime.
 */
package com.brivanix.coolmmsuv.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.Button;

public class ImageTextButton extends Button {
private final String namespace = "http://www.javaeye.com/custom";
 private Bitmap m_Bitmap;
 private int m_ResourceId=0;
 public ImageTextButton(Context context, AttributeSet attrs) {
   super(context, attrs);
   setClickable(true);
   if( attrs != null){
	   // The default 0 means no icon attribute was given, and the bitmap then stays null.
	   m_ResourceId = attrs.getAttributeResourceValue(namespace,
       "icon",//first attribute name
       0);    
   }
   if (m_ResourceId != 0) 
	   m_Bitmap = BitmapFactory.decodeResource(getResources(), m_ResourceId);
   else m_Bitmap = null;
 }
 
 public ImageTextButton(Context context) {
  this(context,null);
 }
 
 public ImageTextButton(Context context,int m_ResourceId) {
  this(context);
  setClickable(true);
  this.m_ResourceId=m_ResourceId;
  m_Bitmap = BitmapFactory.decodeResource(getResources(), m_ResourceId);
 }
 
 @Override
 protected void onDraw(Canvas canvas) {
	final int top = 5;
	if(m_Bitmap!=null) 
		canvas.drawBitmap(m_Bitmap, (getMeasuredWidth()-m_Bitmap.getWidth())>>1, top, null);
	// The text is moved down by half the height less the text size, e.g. 100 high with size 20
	// gives 30, which leaves room for the icon above it.
	int iTranslateY = (getMeasuredHeight()>>1)-(int)getTextSize();
	canvas.translate( 0, iTranslateY);
	super.onDraw(canvas);
}
 
 public void setIcon(Bitmap bitmap){
	 m_Bitmap=bitmap;
	 invalidate();
 }
 
 public void setIcon(int resourceId){
	 this.m_ResourceId=resourceId;
	 // Each call decodes a new bitmap from resources and then redraws the button.
	 m_Bitmap=BitmapFactory.decodeResource(getResources(), resourceId);
	 invalidate();
 };
}

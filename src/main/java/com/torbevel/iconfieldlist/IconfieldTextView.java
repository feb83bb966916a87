/*
 * Builds the on-screen row for one IconfieldText, laid out by RelativeLayout: an optional delete
 * button on the left, the title after it and the price pinned to the right. The data is copied in
 * once at construction, and the setters later change only the text or picture of the views that
 * already exist.
 */
package com.torbevel.iconfieldlist;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class IconfieldTextView extends RelativeLayout {

	private TextView mtitle; 
	private TextView mprice;
	private Button mbtndelete;
	private ImageView mpic;  

	public IconfieldTextView(Context context, IconfieldText aIconfieldText) {
		super(context);

		// The delete flag is read only here, so changing it on the IconfieldText later does not
		// add or remove the button; when it is false, mbtndelete stays null.
		if (aIconfieldText.getbtndeletevisible()){
			mbtndelete = new Button(context);
			mbtndelete.setId(100);
			// A focusable child inside a list row keeps the row itself from receiving item clicks,
			// so the button gives up focus but still accepts its own clicks.
			mbtndelete.setFocusable(false); 
			mbtndelete.setClickable(true); 
			// Widths such as 60 and 230 are raw pixels, which is how RelativeLayout.LayoutParams
			// takes them.
			RelativeLayout.LayoutParams lpLeft= new RelativeLayout.LayoutParams(60, ViewGroup.LayoutParams.WRAP_CONTENT); 
			lpLeft.addRule(ALIGN_PARENT_LEFT);
			addView(mbtndelete, lpLeft); 
		}
		
		mtitle = new TextView(context); 
		mtitle.setTextSize(17);
		mtitle.setId(101);
		mtitle.setText(aIconfieldText.gettitle()); 
		RelativeLayout.LayoutParams lpLeft= new RelativeLayout.LayoutParams(230, ViewGroup.LayoutParams.WRAP_CONTENT); 
		// The title follows the delete button, or starts the row when there is none.
		lpLeft.addRule(RIGHT_OF, 100);
		addView(mtitle, lpLeft); 

		mprice = new TextView(context); 
		mprice.setText(aIconfieldText.getprice());
		RelativeLayout.LayoutParams lpRight= new RelativeLayout.LayoutParams(60, ViewGroup.LayoutParams.WRAP_CONTENT); 
		
		lpRight.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		addView(mprice, lpRight); 

		// setpic keeps its picture here; the row's layout does not place it.
		mpic = new ImageView(context);
	} 

	/**
	 * These update the views in place without rebuilding the row; they do not write back to the
	 * IconfieldText.
	 */
	public void settitle(String words) {mtitle.setText(words);}  
	public void setprice(String words) {mprice.setText(words);}  
	public void setpic(Drawable pic) {mpic.setImageDrawable(pic);}
}

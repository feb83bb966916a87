/*
 * Holds the data for one list row: item id, title, price, picture, whether the row can be selected
 * and whether a delete button is shown. Rows sort by their num_iid strings.
 */
package com.torbevel.iconfieldlist;

import android.graphics.drawable.Drawable;

public class IconfieldText implements Comparable<IconfieldText> { 
	private String mnum_iid = ""; 
	private String mtitle = ""; 
	private String mprice = ""; 
	/**
	 * Rows start selectable, and neither constructor changes this.
	 */
	private boolean mSelectable = true;
	private Drawable mpic; 
	private boolean mbtndeletevisible = false; 

	// Constructor
	public IconfieldText(String num_iid, String title,String price, Drawable pic) {
		// The four-argument form leaves the delete button hidden.
		mnum_iid = num_iid;
		mtitle = title;
		mprice = price;
		mpic = pic;
	} 
	
	public IconfieldText(	String num_iid, String title,String price, Drawable pic, boolean btndeletevisible) {
		mnum_iid = num_iid;
		mtitle = title;
		mprice = price;
		mpic = pic;
		mbtndeletevisible = btndeletevisible;
	}

	public boolean isSelectable() {return mSelectable;}
	public void setSelectable(boolean selectable) {this.mSelectable = selectable;}
	
	public String getnum_iid() {return mnum_iid;}
	public void setnum_iid(String num_iid) {mnum_iid = num_iid;}
	
	public String gettitle() {return mtitle;}
	public void settitle(String title) {mtitle = title;}
	
	public String getprice() {return mprice;}
	
	public void setbtndeletevisible(boolean btndeletevisible) {mbtndeletevisible = btndeletevisible;}
	public boolean getbtndeletevisible() {return mbtndeletevisible;}
	
	public void setpic(Drawable pic) {mpic = pic;}
	public void setprice(String price) {mprice = price;}
	
	public Drawable getpic() { return mpic; }

	public int compareTo(IconfieldText other) {
		// Ordering is plain String comparison of ids, so "10" sorts before "9". A null id on this
		// row throws IllegalArgumentException, while a null id on the other row makes
		// String.compareTo throw NullPointerException.
		if(mnum_iid != null)
			return mnum_iid.compareTo(other.getnum_iid());
		else 
			throw new IllegalArgumentException();
	}
	

}

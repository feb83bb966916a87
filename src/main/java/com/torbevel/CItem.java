package com.torbevel;

/**
 * One category in a spinner: its cid and the name that the spinner shows.
 */
public class CItem {
	private String id = "";
	private String name = "";

	public CItem(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String GetID() {return id;}

	// ArrayAdapter shows an entry's toString().
	public String toString() {return name;}
}

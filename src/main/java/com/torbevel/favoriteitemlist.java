/*
 * Lists the saved items from the local SQLite database one page at a time, with first, previous,
 * next and last buttons. onStart opens the handler, reads the total count and calls browseItems.
 * browseItems fills the adapter for the current page, works out the page count, sets the button
 * states and writes the page label. onClick moves pageindex and calls browseItems again, and
 * onStop closes the handler. Tapping a row opens itemdetail with that row's num_iid and the source
 * "local".
 */
package com.torbevel;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torbevel.dbhelper.SQLiteHandler;
import com.torbevel.iconfieldlist.IconfieldText;
import com.torbevel.iconfieldlist.IconfieldTextListAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class favoriteitemlist extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener
{
	String tag = "torbevel";
	private ListView itemlv;
	private TextView tvpage;
	private Button btnfirstpage;
	private Button btnprevpage;
	private Button btnnextpage;
	private Button btnlastpage;
	SQLiteHandler dbhandler;
	private List<IconfieldText> itemEntries = new ArrayList<IconfieldText>();
	IconfieldTextListAdapter itla= new IconfieldTextListAdapter(this);
	/**
	 * These paging fields are static, so every instance of this activity shares them; onCreate
	 * resets pageindex and pagecount so that each new screen starts on page 1.
	 */
	static Integer pageindex = 1;
	static Integer pagesize = 8;
	static Integer pagecount = 0;
	static Integer maxpage = 1280;
	static Integer totalcount = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favoriteitemlist);
		itemlv = (ListView) findViewById(R.id.itemlist);
		tvpage = (TextView) findViewById(R.id.tvpage);
		btnfirstpage=(Button)findViewById(R.id.btnfirstpage);
		btnfirstpage.setOnClickListener(this);
		btnfirstpage.setEnabled(false);
		btnprevpage=(Button)findViewById(R.id.btnprevpage);
		btnprevpage.setOnClickListener(this);
		btnprevpage.setEnabled(false);
		btnnextpage=(Button)findViewById(R.id.btnnextpage);
		btnnextpage.setOnClickListener(this);
		btnnextpage.setEnabled(false);
		btnlastpage=(Button)findViewById(R.id.btnlastpage);
		btnlastpage.setOnClickListener(this);
		btnlastpage.setEnabled(false);

		itemlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
				Bundle b = new Bundle();
				Intent i=new Intent(favoriteitemlist.this,itemdetail.class);
				// position indexes itemEntries, which browseItems rebuilds in the same order as
				// the adapter's rows, so the tapped row maps to its own num_iid.
				b.putString("num_iid",itemEntries.get(position).getnum_iid() );
				b.putString("source", "local");
				i.putExtras(b);
				startActivity(i);
		}});
		pageindex = 1;
		pagecount = 0;
		Log.i(tag, "itemlist Activity onCreate");
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.i(tag, "itemlist Activity onStart");
		// The handler is opened here and closed in onStop. The count is read before browseItems
		// because the page count and button states come from it. Reloading on every start also
		// lets deletions made in itemdetail show on return.
		dbhandler = new SQLiteHandler(this,"torbevel.db",1);
		totalcount = dbhandler.getItemCount();
		browseItems();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i(tag, "itemlist Activity onResume");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.v(tag, "itemlist Activity onPause");
	}

	@Override
	protected void onStop() {
		super.onStop();
		dbhandler.close();
		Log.v(tag, "itemlist Activity onStop");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.v(tag, "itemlist Activity onDestroy");
		finish();
	}

	private void browseItems() {
		// Each returned map must hold num_iid, title and price, because toString is called on each
		// of them. Every row gets the same folder icon.
		List<Map<String, Object>> listItems = dbhandler.selectItemsBypage(pageindex, pagesize);
		itemEntries.clear();
		Drawable currentpic = getResources().getDrawable(R.drawable.folder);
		for(int i=0;i<listItems.size();i++)
		{
			itemEntries.add(new IconfieldText(listItems.get(i).get("num_iid").toString(),
					listItems.get(i).get("title").toString(), listItems.get(i).get("price").toString(), currentpic));
		}
		itla.setListItems(itemEntries);
		itemlv.setAdapter(itla);
		
		// number of pages, rounded up and capped at maxpage
		pagecount = totalcount / pagesize;
		// For example, 17 items at 8 per page gives 17/8 = 2, and the remainder of 1 adds a third
		// page.
		if (totalcount % pagesize > 0)
			pagecount = pagecount + 1;
		if (pagecount > maxpage)
			pagecount = maxpage;
		
		if (totalcount> 0)
		{
			btnfirstpage.setEnabled(true);
			btnlastpage.setEnabled(true);
		}
		else
		{
			btnfirstpage.setEnabled(false);
			btnlastpage.setEnabled(false);		
		}
		// The Integer fields are compared with equals, because == on boxed values compares
		// references. With 3 pages: page 2 enables both prev and next; page 3 takes the second
		// branch, which disables next and enables prev; page 1 takes the third branch, which
		// disables prev and enables next. With a single page the second branch runs, so next is
		// disabled and prev keeps its earlier state.
		if (pageindex < pagecount && pageindex>1) {
			btnprevpage.setEnabled(true);
			btnnextpage.setEnabled(true);
		}
		else if (pageindex.equals(pagecount)) {
			btnnextpage.setEnabled(false);
			if (pagecount > 1)
				btnprevpage.setEnabled(true);
		}
		else if (pageindex.equals(1)) {
			btnprevpage.setEnabled(false);
			if (pagecount > pageindex)
				btnnextpage.setEnabled(true);
		}
		// With no saved items pagecount is 0, so the label reads 1/0; the third branch disables
		// prev and leaves next as it was.
		tvpage.setText(pageindex.toString() + "/" + pagecount.toString());
	}
	
	@Override
	public void onClick(View src) {
		switch (src.getId()) {
			case R.id.btnfirstpage:
				pageindex = 1;
				browseItems();
				break;
			case R.id.btnprevpage:
				// Nothing here clamps pageindex; it stays between 1 and pagecount only because
				// browseItems disables the buttons that would leave that range.
				pageindex = pageindex - 1;
				browseItems();
				break;
			case R.id.btnnextpage:
				pageindex = pageindex + 1;
				browseItems();
				break;
			case R.id.btnlastpage:
				// Last jumps to the pagecount set by the latest browseItems call.
				pageindex = pagecount;
				browseItems();
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> av, View v, int index, long arg3) {
		Toast.makeText(getApplicationContext(), String.valueOf(index),
				Toast.LENGTH_LONG).show();
	}
	
    // trims ordinary and full-width (U+3000) spaces from both ends
    public static String trimFullSpace(String testStr)
    {  
        String resultStr;
        if (testStr == null || testStr == "")
        	resultStr = testStr;
        else
        {
            // trim removes characters up to U+0020 at both ends but not U+3000, so the two regexes
            // then strip runs of full-width or plain spaces. For example, a full-width space, then
            // "abc", then a space and a full-width space: trim changes nothing because both ends
            // are U+3000, and the regexes leave "abc".
            resultStr = testStr.trim().replaceAll("^[\u3000 ]*", "").replaceAll("[\u3000 ]*$", "");
        }
        return resultStr;
    }
}

/*
 * Shows one page of search results for the category, keyword and price range passed in by
 * torbevel, and lets the user page through them or open an item. onStart and each paging button
 * call browseItems. browseItems sends the query built by formatParam on a worker task. When the
 * JSON answer arrives, it rebuilds itemEntries, rebinds the list adapter, recomputes pagecount and
 * sets which paging buttons are enabled. pageindex and pagecount are static, so every instance
 * shares them; onCreate resets them, and paging changes pageindex before each browseItems call.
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

import com.torbevel.iconfieldlist.IconfieldText;
import com.torbevel.iconfieldlist.IconfieldTextListAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class itemlist extends Activity implements View.OnClickListener {
	String tag = "torbevel";
	private ListView itemlv;
	/**
	 * Rows of the current page, cleared and refilled by each browseItems answer. The click handler
	 * indexes it by row position, so it must stay the same list the adapter shows.
	 */
	private List<IconfieldText> itemEntries = new ArrayList<IconfieldText>();
	/**
	 * One adapter serves every page: browseItems hands it the refilled itemEntries and sets it on
	 * the ListView again.
	 */
	IconfieldTextListAdapter itla = new IconfieldTextListAdapter(this);
	/**
	 * Search criteria copied from the intent in onCreate and sent unchanged with every page
	 * request. title is also the keyword whose highlight markup is stripped from item titles.
	 */
	private String cid = "";
	private String title = "";
	private String start_price = "";
	private String end_price = "";
	/**
	 * Paging state is static, so all itemlist instances share it and it outlives one screen.
	 * pagesize is sent as page_size and also divides total_results into pages, and maxpage caps
	 * pagecount.
	 */
	static Integer pageindex = 1;
	static Integer pagesize = 8;
	static Integer pagecount = 0;
	static Integer maxpage = 1280;
	private Button btnfirstpage, btnprevpage, btnnextpage, btnlastpage;
	private TextView tvpage;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.itemlist);

		itemlv = (ListView) findViewById(R.id.itemlist);
		tvpage = (TextView) findViewById(R.id.tvpage);

		btnfirstpage = (Button) findViewById(R.id.btnfirstpage);
		btnfirstpage.setOnClickListener(this);
		// Every paging button starts disabled and is enabled only from the browseItems answer
		// handler, once the page count is known.
		btnfirstpage.setEnabled(false);

		btnprevpage = (Button) findViewById(R.id.btnprevpage);
		btnprevpage.setOnClickListener(this);
		btnprevpage.setEnabled(false);

		btnnextpage = (Button) findViewById(R.id.btnnextpage);
		btnnextpage.setOnClickListener(this);
		btnnextpage.setEnabled(false);

		btnlastpage = (Button) findViewById(R.id.btnlastpage);
		btnlastpage.setOnClickListener(this);
		btnlastpage.setEnabled(false);

		itemlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				Bundle b = new Bundle();
				Intent i = new Intent(itemlist.this, itemdetail.class);
				// position indexes itemEntries, the list the adapter shows, so the tapped row's
				// num_iid is sent; source is fixed to top for itemdetail.
				b.putString("num_iid", itemEntries.get(position).getnum_iid());
				b.putString("source", "top");
				i.putExtras(b);
				startActivity(i);
			}

		});

		// The extras are required, and every one is read as a string. torbevel fills cid,
		// title, start_price and end_price before it starts this activity.
		Bundle b = this.getIntent().getExtras();
		cid = b.getString("cid");
		title = b.getString("title");
		start_price = b.getString("start_price");
		end_price = b.getString("end_price");

		// Reset the shared static paging state, otherwise a new search would open on the page the
		// previous one left behind.
		pageindex = 1;
		pagecount = 0;
		Log.i(tag, "itemlist Activity onCreate");
	}

	@Override
	protected void onStart() {
		super.onStart();

		Log.i(tag, "itemlist Activity onStart");
		// onStart runs again whenever the activity comes back into view, such as after returning
		// from itemdetail, so the current page is requested again each time.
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
		Log.v(tag, "itemlist Activity onStop");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.v(tag, "itemlist Activity onDestroy");
		finish();
	}

	private void browseItems() {
		// formatParam signs the request with the current pageindex, so callers must set pageindex
		// before calling browseItems. The request runs on a worker thread, and the page is shown
		// when its answer arrives.
		new TopUtil.JsonResultTask() {
			@Override
			protected void onPostExecute(String jsonresult) {
				// Stays 0 when the answer is null; otherwise it holds total_results, from which
				// the page count is derived below.
				Integer totalcount = 0;
				List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
				if (jsonresult != null) {

					String e_num_iid = "";
					String e_price = "";
					String e_title = "";
					String e_pic_url = "";

					try {
						JSONObject obj = new JSONObject(jsonresult);
						JSONObject items_get_response = obj
								.getJSONObject("items_get_response");
						totalcount = Integer.parseInt(items_get_response
								.getString("total_results"));
						// With no results, the list, the buttons and the page label keep what the
						// previous answer set; only a toast is shown.
						if (totalcount == 0) {
							Toast.makeText(getApplicationContext(), "没有搜索结果。",
									Toast.LENGTH_LONG).show();
							return;
						}

						JSONObject items = items_get_response.getJSONObject("items");
						JSONArray childitems = items.getJSONArray("item");
						for (int i = 0; i < childitems.length(); i++) {
							JSONObject item = childitems.getJSONObject(i);
							// Reset per item so a field missing from this item reads as an empty
							// string instead of the previous item's value. Each getString is
							// caught on its own, so one missing field does not drop the item.
							e_num_iid = "";
							e_price = "";
							e_title = "";
							e_pic_url = "";
							try {
								e_num_iid = item.getString("num_iid");
							} catch (JSONException j) {

							}
							try {
								e_price = item.getString("price");
							} catch (JSONException j) {

							}
							try {
								e_title = item.getString("title");
							} catch (JSONException j) {

							}
							try {
								e_pic_url = item.getString("pic_url");
							} catch (JSONException j) {

							}

							Map<String, Object> map = new HashMap<String, Object>();
							map.put("num_iid", e_num_iid);
							map.put("price", e_price);
							// An item without a title gets a placeholder title instead of an empty
							// row label.
							if (e_title.equals("")) {
								map.put("title", "无宝贝名称");
							} else {
								map.put("title", e_title);
							}
							map.put("pic_url", e_pic_url);
							listItems.add(map);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// An answer without the items, such as an error response, is reported like
						// an unreachable API, and the page stays as it was.
						Toast.makeText(getApplicationContext(), "初始化数据错误。",
								Toast.LENGTH_LONG).show();
						return;
					}

					itemEntries.clear();

					// One drawable instance is shared as the icon of every row on the page.
					Drawable currentpic = getResources().getDrawable(R.drawable.folder);
					// Pattern.quote makes any regex characters in the keyword match literally, and
					// trimFullSpace trims the keyword the same way formatParam does for q.
					// Example: keyword shoe and title red <span class=H>Shoe</span> give red Shoe.
					for (int i = 0; i < listItems.size(); i++) {
						// strip the highlight markup around the search keyword, in any case, and keep
						// the keyword
						String _title = listItems.get(i).get("title").toString()
								.replaceAll("(?i)<span class=H>(" + Pattern.quote(trimFullSpace(title))
										+ ")</span>", "$1");
				
						// Falls back to the placeholder again when stripping the markup left
						// nothing, as with an empty keyword and empty markup.
						if(_title.equals("")) {
							_title = "无宝贝名称";
						}
				
						itemEntries.add(new IconfieldText(listItems.get(i).get("num_iid")
								.toString(), _title ,
								listItems.get(i).get("price").toString(), currentpic));
					}
					// Setting the adapter again makes the ListView show the refilled itemEntries.
					itla.setListItems(itemEntries);
					itemlv.setAdapter(itla);

					// Pages are total_results divided by pagesize, rounded up, then capped at
					// maxpage. Example: 20 results with pagesize 8 gives 20 / 8 = 2 with remainder
					// 4, so pagecount is 3.
					pagecount = totalcount / pagesize;
					if (totalcount % pagesize > 0) {
						pagecount = pagecount + 1;
					}
					if (pagecount > maxpage) {
						pagecount = maxpage;
					}
					if (totalcount > 0) {
						btnfirstpage.setEnabled(true);
						btnlastpage.setEnabled(true);
					} else {
						btnfirstpage.setEnabled(false);
						btnlastpage.setEnabled(false);
					}
					// Prev and next follow pageindex within 1..pagecount. With pagecount 3, page 2
					// enables both, page 3 disables next and enables prev, and page 1 disables
					// prev and enables next. With pagecount 1, page 1 takes the equals branch:
					// next is disabled and prev keeps its earlier state.
					if (pageindex < pagecount && pageindex > 1) {
						btnprevpage.setEnabled(true);
						btnnextpage.setEnabled(true);
					} else {
						// equals compares the Integer values; == on the two boxed objects would
						// compare references.
						if (pageindex.equals(pagecount)) {
							btnnextpage.setEnabled(false);
							if (pagecount > 1) {
								btnprevpage.setEnabled(true);
							}
						} else {
							if (pageindex.equals(1)) {
								btnprevpage.setEnabled(false);
								if (pagecount > pageindex) {
									btnnextpage.setEnabled(true);
								}
							}
						}
					}
					// Shows the position as pageindex/pagecount, for example 2/3.
					tvpage.setText(pageindex.toString() + "/" + pagecount.toString());
				} else {
					Toast.makeText(getApplicationContext(), "初始化数据错误。",
							Toast.LENGTH_LONG).show();
				}
			}
		}.execute(TopUtil.url, formatParam());
	}

	/**
	 * Each button only moves pageindex and reloads. It relies on browseItems disabling prev on the
	 * first page and next on the last, which keeps pageindex within 1..pagecount.
	 */
	public void onClick(View src) {
		switch (src.getId()) {
		case R.id.btnfirstpage:
			pageindex = 1;
			browseItems();
			break;
		case R.id.btnprevpage:
			pageindex = pageindex - 1;
			browseItems();
			break;
		case R.id.btnnextpage:
			pageindex = pageindex + 1;
			browseItems();
			break;
		case R.id.btnlastpage:
			// Example: with pagecount 3 this requests page_no 3.
			pageindex = pagecount;
			browseItems();
			break;
		}
	}

	/**
	 * Builds the signed query string for one page. The TreeMap keeps the keys sorted, so the
	 * string runs app_key, cid, end_price and so on through v. TopUtil.md5Signature computes sign
	 * over all the other parameters with the app secret, and sign is only added afterwards, so it
	 * never signs itself.
	 */
	public String formatParam() {
		TreeMap<String, String> apiparamsMap = new TreeMap<String, String>();
		// 1.增加除签名外的所有参数
		apiparamsMap.put("format", "json");
		apiparamsMap.put("method", "taobao.items.get");
		apiparamsMap.put("sign_method", "md5");
		apiparamsMap.put("app_key", TopUtil.appkey);
		apiparamsMap.put("v", "2.0");
		// Formatted afresh for each request, in the device's default time zone.
		String timestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
				.format(new Date());
		apiparamsMap.put("timestamp", timestamp);
		apiparamsMap.put("fields", "num_iid,title,price,pic_url");
		apiparamsMap.put("q", trimFullSpace(title));
		apiparamsMap.put("cid", cid);
		apiparamsMap.put("order_by", "price:asc");
		apiparamsMap.put("page_size", Integer.toString(pagesize));
		apiparamsMap.put("page_no", String.valueOf(pageindex));
		apiparamsMap.put("start_price", start_price);
		apiparamsMap.put("end_price", end_price);

		// 2.生成签名，增加sign参数
		String sign = TopUtil.md5Signature(apiparamsMap, TopUtil.appSecret);
		apiparamsMap.put("sign", sign);

		// 3.组织url请求参数，每一项以&连接
		StringBuilder param = new StringBuilder();
		for (Iterator<Map.Entry<String, String>> it = apiparamsMap.entrySet()
				.iterator(); it.hasNext();) {
			Map.Entry<String, String> e = it.next();
			param.append("&").append(e.getKey()).append("=").append(e.getValue());
		}
		// Every pair was prefixed with &, so dropping the first character leaves
		// key=value&key=value.
		return param.toString().substring(1);
	}

	/**
	 * Returns null unchanged. Otherwise String.trim removes ASCII whitespace and control
	 * characters, and the two regexes strip any leading and trailing runs of full-width and plain
	 * spaces, which trim leaves. Example: a keyword with a full-width space at each end comes back
	 * without them.
	 */
	public static String trimFullSpace(String testStr) {
		String resultStr = testStr;
		if ((resultStr != null) && (resultStr != "")) {
			resultStr = resultStr.trim().replaceAll("^[　 ]*", "")
					.replaceAll("[　 ]*$", "");
		}

		return resultStr;
	}

}

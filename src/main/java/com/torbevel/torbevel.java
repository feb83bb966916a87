/*
 * Search form that loads top-level item categories into spcate and the children of the selected
 * one into splittlecate. On search it starts itemlist with the chosen category, keyword and price
 * range. browseCates and browseLittleCates each build a sorted, md5-signed parameter string and
 * run a TopUtil.JsonResultTask, then fill their spinner with CItem entries when the JSON answer
 * arrives. Selecting a top category is what triggers browseLittleCates. The options menu opens
 * favoriteitemlist or finishes the activity.
 */
package com.torbevel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.torbevel.iconfieldlist.IconfieldTextListAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class torbevel extends Activity implements View.OnClickListener {
	String tag = "torbevel";
	private Button btnsearch;
	private EditText ettitle, etstartprice, etendprice;
	/**
	 * spcate holds top-level categories and splittlecate the children of the one selected in
	 * spcate. Both hold CItem objects whose GetID supplies the cid.
	 */
	private Spinner spcate, splittlecate;
	IconfieldTextListAdapter itla = new IconfieldTextListAdapter(this);

	/**
	 * Menu item ids, built from Menu.FIRST, that onOptionsItemSelected switches on.
	 */
	public static final int OPEN_FAVORITE_ID = Menu.FIRST;
	public static final int EXIT_ID = Menu.FIRST + 1;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		btnsearch = (Button) findViewById(R.id.btnsearch);
		btnsearch.setOnClickListener(this);

		ettitle = (EditText) findViewById(R.id.ettitle);
		etstartprice = (EditText) findViewById(R.id.etstartprice);
		etendprice = (EditText) findViewById(R.id.etendprice);

		spcate = (Spinner) findViewById(R.id.spcate);
		splittlecate = (Spinner) findViewById(R.id.splittlecate);

		// Picking a top category reloads the sub-category spinner. Setting the first adapter also
		// triggers a selection, and that loads the sub-categories at start.
		spcate.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// A new request is sent for each change, and each answer replaces splittlecate's
				// adapter when it arrives.
				browseLittleCates();
			}

			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// browseCates answers later, on the UI thread, so this browseLittleCates finds spcate still
		// empty and skips its request.
		browseCates();
		browseLittleCates();
	}

	protected void onResume() {
		super.onResume();
		Log.i(tag, "Activity onResume");
	}

	/* 创建菜单 */
	public boolean onCreateOptionsMenu(Menu menu) {

		super.onCreateOptionsMenu(menu);
		// The order values 0 and 3 place the favorites item before exit.
		menu.add(0, OPEN_FAVORITE_ID, 0, R.string.openfavorite);
		menu.add(0, EXIT_ID, 3, R.string.exit);
		return true;
	}

	// 菜单响应
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		// Started without flags, so the search form stays underneath on the back stack.
		case OPEN_FAVORITE_ID:
			Intent i = new Intent(this, favoriteitemlist.class);
			startActivity(i);

			break;

		case EXIT_ID:
			finish();
			break;

		}

		Log.e("Player", "stop dThread");
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Requests the categories for parent_cid 0; browseLittleCates sends the selected category's id
	 * there instead. The parameters are sorted by the TreeMap, signed by TopUtil.md5Signature and
	 * joined as key=value pairs with &, the same way as itemlist.formatParam.
	 */
	private void browseCates() {
		TreeMap<String, String> apiparamsMap = new TreeMap<String, String>();
		// 1.增加除签名外的所有参数
		apiparamsMap.put("format", "json");
		apiparamsMap.put("method", "taobao.itemcats.get");
		apiparamsMap.put("sign_method", "md5");
		apiparamsMap.put("app_key", TopUtil.appkey);
		apiparamsMap.put("v", "2.0");
		String timestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
		.format(new Date());
		apiparamsMap.put("timestamp", timestamp);
		apiparamsMap.put("fields", "cid,parent_cid,name,is_parent");
		apiparamsMap.put("parent_cid", "0");

		// 2.生成签名，增加sign参数
		String sign = TopUtil.md5Signature(apiparamsMap, TopUtil.appSecret);
		// sign is added only after signing, so it is not part of its own input.
		apiparamsMap.put("sign", sign);

		// 3.组织url请求参数，每一项以&连接
		StringBuilder param = new StringBuilder();
		for (Iterator<Map.Entry<String, String>> it = apiparamsMap.entrySet()
				.iterator(); it.hasNext();) {
			Map.Entry<String, String> e = it.next();
			param.append("&").append(e.getKey()).append("=")
			.append(e.getValue());
		}

		// The request runs on a worker thread; the categories are shown when it answers.
		new TopUtil.JsonResultTask() {
			@Override
			protected void onPostExecute(String jsonresult) {
				List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
				if (jsonresult != null) {

					String e_cid = "";
					String e_name = "";

					try {
						// Expects itemcats_get_response.item_cats.item_cat as an array; a missing
						// level throws and ends the handler.
						JSONObject obj = new JSONObject(jsonresult);
						JSONObject items_get_response = obj
								.getJSONObject("itemcats_get_response");
						JSONObject items = items_get_response.getJSONObject("item_cats");
						JSONArray childitems = items.getJSONArray("item_cat");
						for (int i = 0; i < childitems.length(); i++) {
							JSONObject item = childitems.getJSONObject(i);
							// A missing cid or name becomes an empty string instead of skipping
							// the category.
							e_cid = "";
							e_name = "";
							try {
								e_cid = item.getString("cid");
							} catch (JSONException j) {

							}
							try {
								e_name = item.getString("name");
							} catch (JSONException j) {

							}

							Map<String, Object> map = new HashMap<String, Object>();
							map.put("cid", e_cid);
							map.put("name", e_name);
							listItems.add(map);
						}
					} catch (JSONException e) {
						// Returns without a toast, so spcate stays empty; the search button then
						// reports the data error because nothing is selected.
						return;
					}
					List<CItem> lst = new ArrayList<CItem>();
					for (int i = 0; i < listItems.size(); i++) {
						String _cid = listItems.get(i).get("cid").toString();
						String _name = listItems.get(i).get("name").toString();
						CItem ct = new CItem(_cid, _name);
						lst.add(ct);
					}
					// ArrayAdapter shows each CItem in the spinner through its toString.
					ArrayAdapter<CItem> Adapter = new ArrayAdapter<CItem>(torbevel.this,
							android.R.layout.simple_spinner_item, lst);
					spcate.setAdapter(Adapter);
				} else {
					Toast.makeText(getApplicationContext(), "初始化数据错误。",
							Toast.LENGTH_LONG).show();
				}
			}
		}.execute(TopUtil.url, param.toString().substring(1));
	}

	/**
	 * Loads the children of the category selected in spcate into splittlecate, using that CItem's
	 * GetID as parent_cid.
	 */
	private void browseLittleCates() {
		TreeMap<String, String> apiparamsMap = new TreeMap<String, String>();
		// 1.增加除签名外的所有参数
		apiparamsMap.put("format", "json");
		apiparamsMap.put("method", "taobao.itemcats.get");
		apiparamsMap.put("sign_method", "md5");
		apiparamsMap.put("app_key", TopUtil.appkey);
		apiparamsMap.put("v", "2.0");
		String timestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
				.format(new Date());
		apiparamsMap.put("timestamp", timestamp);
		apiparamsMap.put("fields", "cid,parent_cid,name,is_parent");
		
		// Without a selected category there is no parent_cid to sign, so no request is made and
		// splittlecate keeps its current entries.
		if(spcate.getSelectedItem() != null) {
			apiparamsMap.put("parent_cid", ((CItem) spcate.getSelectedItem())
					.GetID());

			// 2.生成签名，增加sign参数
			String sign = TopUtil.md5Signature(apiparamsMap, TopUtil.appSecret);
			apiparamsMap.put("sign", sign);

			// 3.组织url请求参数，每一项以&连接
			StringBuilder param = new StringBuilder();
			for (Iterator<Map.Entry<String, String>> it = apiparamsMap.entrySet()
					.iterator(); it.hasNext();) {
				Map.Entry<String, String> e = it.next();
				param.append("&").append(e.getKey()).append("=")
						.append(e.getValue());
			}

			// The request runs on a worker thread; the sub-categories are shown when it answers.
			new TopUtil.JsonResultTask() {
				@Override
				protected void onPostExecute(String jsonresult) {
					List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
					if (jsonresult != null) {

						String e_cid = "";
						String e_name = "";

						// Unlike browseCates, a parse error here is swallowed and the adapter is
						// still built from the items read so far. For an answer without item_cats
						// that list is empty, splittlecate then has no selection, and the search
						// falls back to spcate's cid.
						try {
							JSONObject obj = new JSONObject(jsonresult);
							JSONObject items_get_response = obj
									.getJSONObject("itemcats_get_response");
							JSONObject items = items_get_response
									.getJSONObject("item_cats");
							JSONArray childitems = items.getJSONArray("item_cat");
							for (int i = 0; i < childitems.length(); i++) {
								JSONObject item = childitems.getJSONObject(i);
								e_cid = "";
								e_name = "";
								try {
									e_cid = item.getString("cid");
								} catch (JSONException j) {

								}
								try {
									e_name = item.getString("name");
								} catch (JSONException j) {

								}

								Map<String, Object> map = new HashMap<String, Object>();
								map.put("cid", e_cid);
								map.put("name", e_name);
								listItems.add(map);
							}
						} catch (JSONException e) {

						}
						List<CItem> lst = new ArrayList<CItem>();
						for (int i = 0; i < listItems.size(); i++) {
							String _cid = listItems.get(i).get("cid").toString();
							String _name = listItems.get(i).get("name").toString();
							CItem ct = new CItem(_cid, _name);
							lst.add(ct);
						}
						ArrayAdapter<CItem> Adapter = new ArrayAdapter<CItem>(torbevel.this,
								android.R.layout.simple_spinner_item, lst);
						// Replacing the adapter drops the previous category's children.
						splittlecate.setAdapter(Adapter);
					} else {
						Toast.makeText(getApplicationContext(), "初始化数据错误。",
								Toast.LENGTH_LONG).show();
					}
				}
			}.execute(TopUtil.url, param.toString().substring(1));
		}
	}

	/**
	 * Checks run in order and only the first failure is shown: categories loaded, keyword present,
	 * no plain space in the keyword, then both prices present. Only the ASCII space is rejected,
	 * so a full-width space passes and itemlist.trimFullSpace trims it at the ends. Prices are
	 * passed as typed; only emptiness is checked.
	 */
	public void onClick(View src) {
		switch (src.getId()) {
		case R.id.btnsearch:
			if (spcate.getSelectedItem() == null) {
				Toast.makeText(getApplicationContext(), "初始化数据错误!",
						Toast.LENGTH_LONG).show();
			} else if (ettitle.getText().toString().length() == 0) {
				Toast.makeText(getApplicationContext(), "请输入宝贝名称!",
						Toast.LENGTH_LONG).show();
			} else if (ettitle.getText().toString().indexOf(" ") > -1) {
				Toast.makeText(getApplicationContext(), "不能输入空格!",
						Toast.LENGTH_LONG).show();
			} else if (etstartprice.getText().toString().length() == 0) {
				Toast.makeText(getApplicationContext(), "请输入最低价!",
						Toast.LENGTH_LONG).show();
			} else if (etendprice.getText().toString().length() == 0) {
				Toast.makeText(getApplicationContext(), "请输入最高价!",
						Toast.LENGTH_LONG).show();
			} else {
				Bundle b = new Bundle();
				Intent i = new Intent(this, itemlist.class);
				// A selected sub-category is preferred; when the sub-category list is empty, the
				// top category's id is sent.
				if (splittlecate.getSelectedItem() == null) {
					b.putString("cid", ((CItem) spcate.getSelectedItem())
							.GetID());
				} else {
					b.putString("cid", ((CItem) splittlecate
							.getSelectedItem()).GetID());
				}
				b.putString("title", ettitle.getText().toString()
						.replace(" ", ""));
				b.putString("start_price", etstartprice.getText().toString());
				b.putString("end_price", etendprice.getText().toString());
				b.putString("fromactivity", "torbevel");
				i.putExtras(b);
				startActivity(i);
			}
			break;
		}
	}

}

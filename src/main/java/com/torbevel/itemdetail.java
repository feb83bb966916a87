/*
 * Shows one item's details. If the extras' source is "local", the details come from the local
 * SQLite store; otherwise they come from a taobao.item.get request signed through TopUtil. Both
 * paths copy the item's values into the String fields and then fill the same views. The single
 * button deletes the local record, or saves the remote item together with its picture as PNG
 * bytes. saveItemDetail writes whatever the remote response left in those fields, so the button
 * stays disabled until that response arrives. Each database use opens its own SQLiteHandler and
 * closes it when done.
 */
package com.torbevel;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torbevel.dbhelper.SQLiteHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class itemdetail extends Activity implements View.OnClickListener{
	ImageView imView;
	TextView tvtype;
	TextView tvprice;
	TextView tvnick;
	TextView tvnum;
	TextView tvpostfee;
	String num_iid ="";
	String pic_url = "";
	String type = "";
	String price = "";
	String nick = "";
	String num = "";
	String volume = "";
	String post_fee = "";
	String express_fee = "";
	String ems_fee = "";
	String title = "";
	Bitmap bmImg;
	Button btnsaveanddel;
	SQLiteHandler dbhandler;
	/**
	 * _source decides both the load path and the button's action; only the exact string "local"
	 * selects the database.
	 */
	String _source;
	
	@Override 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.itemdetail);
		imView = (ImageView) findViewById(R.id.imview);
		tvtype = (TextView) findViewById(R.id.tvtype);
		tvprice = (TextView) findViewById(R.id.tvprice);
		tvnick = (TextView) findViewById(R.id.tvnick);
		tvnum = (TextView) findViewById(R.id.tvnum);
		tvpostfee = (TextView) findViewById(R.id.tvpostfee);
		btnsaveanddel = (Button)findViewById(R.id.btnsaveanddel);
		btnsaveanddel.setOnClickListener(this);
		
		// The extras must carry num_iid and source. favoriteitemlist sends "local"; any other
		// source takes the remote path.
		Bundle b = this.getIntent().getExtras();
		num_iid = b.getString("num_iid");
		_source = b.getString("source");
		if ( _source.equals("local"))
		{
			btnsaveanddel.setText(R.string.btndelete);
			browseItemDetailFromLocal(num_iid);
		}
		else
		{
			btnsaveanddel.setText(R.string.btnsave);
			browseItemDetailFromTop(num_iid);
		}
	}

	private void browseItemDetailFromTop(String num_iid)
	{
		// A TreeMap keeps the parameters sorted by key, so the signature and the query string
		// built below see them in the same order.
		TreeMap<String,String> apiparamsMap =new TreeMap<String,String>();
        apiparamsMap.put("format", "json"); 
        apiparamsMap.put("method", "taobao.item.get");
        apiparamsMap.put("sign_method", "md5");
        apiparamsMap.put("app_key", TopUtil.appkey);
        apiparamsMap.put("v", "2.0");
        // The timestamp is formatted in the device's default time zone.
        String timestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").
		format(new Date());
        apiparamsMap.put("timestamp", timestamp);
        apiparamsMap.put("fields", "detail_url,num_iid,title,volume,nick,type,cid,seller_cids," +
        		"props,input_pids,input_str,desc,pic_url,num,valid_thru,list_time,delist_time,stuff_status," +
        		"location,price,post_fee,express_fee,ems_fee,has_discount,freight_payer,has_invoice,has_warranty," +
        		"has_showcase,modified,increment,approve_status,postage_id,product_id,auction_point,property_alias," +
        		"item_img,prop_img,sku,video,outer_id,is_virtual");
        apiparamsMap.put("num_iid", num_iid); 

        // sign the sorted parameters, then add the signature itself
        String sign=TopUtil.md5Signature(apiparamsMap,TopUtil.appSecret);
        apiparamsMap.put("sign", sign);
        Iterator<Map.Entry<String,String>> iter = apiparamsMap.entrySet().iterator();
        StringBuilder param=new StringBuilder();
        
        // Each pair is appended with a leading &, so two entries give "&a=1&b=2"; substring(1) at
        // execute drops the first & to give "a=1&b=2".
        while (iter.hasNext()) {
            Map.Entry<String,String> e = iter.next();
            param.append("&"+e.getKey()+"="+e.getValue());
        }
        
        // The request runs on a worker thread; the item is shown when it answers, and save waits
        // for that answer.
        btnsaveanddel.setEnabled(false);
        // The task is given the service URL and the query string, and onPostExecute receives the
        // JSON text or null. The button is re-enabled whatever the outcome.
        new TopUtil.JsonResultTask() {
            @Override
            protected void onPostExecute(String jsonresult) {
                btnsaveanddel.setEnabled(true);
                if(jsonresult==null)
                {
                	Toast.makeText(getApplicationContext(), "初始化数据错误。", Toast.LENGTH_LONG)
					.show();
                }
                else
                {
                	 try
			         {
			            JSONObject jsonObject=new JSONObject(jsonresult);
			            // The item sits under item_get_response.item. If either level is missing, the
			            // outer catch shows the same error as a null result.
			            JSONObject itemjObj = jsonObject.getJSONObject("item_get_response").getJSONObject("item");
			            // Each key is read in its own try, so one missing key does not stop the
			            // rest. A missing pic_url, type, price or nick keeps its earlier value
			            // (empty at start); num and the three fees fall back to "0", and title
			            // falls back to empty.
			            try{pic_url = itemjObj.getString("pic_url");} catch (JSONException e) {}
			            try{type = itemjObj.getString("type");} catch (JSONException e) {}
			            try{price = itemjObj.getString("price");} catch (JSONException e) {}
			            try{nick = itemjObj.getString("nick");} catch (JSONException e) {}
			            try{num = itemjObj.getString("num");}  catch (JSONException e) {num="0";}
			            try{post_fee = itemjObj.getString("post_fee");}  catch (JSONException e) {post_fee="0";}
			            try{express_fee = itemjObj.getString("express_fee");}  catch (JSONException e) {express_fee="0";}
			            try{ems_fee = itemjObj.getString("ems_fee");}  catch (JSONException e) {ems_fee="0";}
			            try{title = itemjObj.getString("title");}  catch (JSONException e) {title="";}
			            // An empty pic_url shows the noimage placeholder. Otherwise the picture is
			            // downloaded on a worker thread and shown when it arrives.
			            if(pic_url.length()>0)
			            	new AsyncTask<String, Void, Bitmap>() {
			            		@Override
			            		protected Bitmap doInBackground(String... url) {
			            			return returnBitMapFromTop(url[0]);
			            		}

			            		@Override
			            		protected void onPostExecute(Bitmap picture) {
			            			imView.setImageBitmap(picture);
			            		}
			            	}.execute(pic_url);
			            else
			             	imView.setImageBitmap(
				 			   BitmapFactory.decodeResource(getResources(),R.drawable.noimage));
			            // Only the type "fixed" gets the fixed-price label; any other value,
			            // including empty, gets the auction label.
			            if(type.equals("fixed"))
			                tvtype.setText("一口价(元)：");
			            else
			                tvtype.setText("拍卖价(元)：");
			            tvprice.setText(price);
			            tvnick.setText("卖家昵称："+nick);
			            tvnum.setText("数量："+num);
			            tvpostfee.setText("平邮:"+post_fee+"元,快递:"+express_fee+"元,EMS:"+ems_fee+"元");
			         }
			         catch (JSONException e)
			         {
			         	Toast.makeText(getApplicationContext(), "初始化数据错误。", Toast.LENGTH_LONG)
			         	.show();
			         }
                }
            }
        }.execute(TopUtil.url, param.toString().substring(1));
	}
	
	private void browseItemDetailFromLocal(String num_iid)
	{
        // The local load opens and closes its own handler. onClick and saveItemDetail reuse the
        // same field, and each opens a new handler.
        dbhandler = new SQLiteHandler(this,"torbevel.db",1);
        Map<String, Object> item = dbhandler.getSingleItem(num_iid);

        // An empty map, returned when num_iid is not stored, leaves every view as the layout set
        // it and shows no picture.
        if (!item.isEmpty())
        {
            // Null columns become empty strings here, unlike the remote path's "0" defaults, so a
            // missing fee shows as empty.
            if (item.get("pic_url") == null)
            	pic_url = "";
            else
            	pic_url = item.get("pic_url").toString();
            if (item.get("type") == null)
            	type = "";
            else
            	type = item.get("type").toString();
            if (item.get("price") == null)
            	price = "";
            else
            	price = item.get("price").toString();
            if (item.get("nick") == null)
            	nick = "";
            else
            	nick = item.get("nick").toString();
            if (item.get("num") == null)
            	num = "";
            else
            	num = item.get("num").toString();
            if (item.get("post_fee") == null)
            	post_fee = "";
            else
            	post_fee = item.get("post_fee").toString();
            if (item.get("express_fee") == null)
            	express_fee = "";
            else
            	express_fee = item.get("express_fee").toString();
            if (item.get("ems_fee") == null)
            	ems_fee = "";
            else
            	ems_fee = item.get("ems_fee").toString();
            if (item.get("title") == null)
            	title = "";
            else
            	title = item.get("title").toString();
            if(type.equals("fixed"))
                tvtype.setText("一口价(元)：");
            else
                tvtype.setText("拍卖价(元)：");
            tvprice.setText(price);
            tvnick.setText("卖家昵称："+nick);
            tvnum.setText("数量："+num);
            tvpostfee.setText("平邮:"+post_fee+"元,快递:"+express_fee+"元,EMS:"+ems_fee+"元");
            // pic_body holds the PNG bytes written by saveItemDetail; they are cast to byte[] and
            // decoded, and null shows the placeholder.
            Object _pic_body = item.get("pic_body");
            if (_pic_body ==null)
	            imView.setImageBitmap(
		 			   BitmapFactory.decodeResource(getResources(),R.drawable.noimage));
			else
			{
			    byte[] in = (byte[])_pic_body;
            	Bitmap bmpout = BitmapFactory.decodeByteArray(in, 0, in.length);
				imView.setImageBitmap(bmpout);
			}
        }
        dbhandler.close();
	}
	
	public Bitmap returnBitMapFromTop(String url)
	{
	        // Returns null when the connection or the read fails, because IOException is only
	        // printed; decodeStream also yields null for data it cannot decode. This is blocking
	        // network I/O, so its callers run it on worker threads.
	        Bitmap bitmap = null;
		        URL myFileUrl =null;
		        try {
		            myFileUrl= new URL(url);
		        } catch (MalformedURLException e) {
		            e.printStackTrace();
		        }
		        try {
		            HttpURLConnection conn= (HttpURLConnection)myFileUrl.openConnection();
		            conn.setDoInput(true);
		            conn.connect();
		            InputStream is = conn.getInputStream();
		            bitmap = BitmapFactory.decodeStream(is);
		            is.close();
		        } catch (IOException e) {
		           e.printStackTrace();
		        }
		        return bitmap;
	  }
	
	public Bitmap returnBitMapFromLocal(String num_iid)
	{
        // Reads through the dbhandler field, which must already be open, and expects the stored
        // item to carry pic_body bytes.
        Map<String, Object> item = dbhandler.getSingleItem(num_iid);
	    byte[] in = (byte[])item.get("pic_body");
        Bitmap bmpout = BitmapFactory.decodeByteArray(in, 0, in.length);
        return bmpout;
	}

	@Override
	public void onClick(View src) {
		switch (src.getId()) {
			case R.id.btnsaveanddel:
				// After the delete, finish returns straight to the calling screen.
				if ( _source.equals("local"))
				{
					dbhandler = new SQLiteHandler(this,"torbevel.db",1);
					dbhandler.deleteItem(num_iid);
					dbhandler.close();
					finish();
				}
				else
					// Saving downloads the picture, so it runs on a worker thread; the toast follows.
					new AsyncTask<Void, Void, Integer>() {
						@Override
						protected Integer doInBackground(Void... none) {
							return saveItemDetail();
						}

						@Override
						protected void onPostExecute(Integer saved) {
							// saveItemDetail returns 1 at its end, so each save that finishes
							// shows this toast.
							if (saved == 1)
							{
								Toast.makeText(getApplicationContext(), "收藏成功。", Toast.LENGTH_LONG)
									.show();
							}
						}
					}.execute();
				break;
		}
	}
	
	private Integer saveItemDetail()
	{
		// Runs on the save task's worker thread and reads the fields set by the remote load, so it
		// depends on that load's response having arrived.
		dbhandler = new SQLiteHandler(this,"torbevel.db",1);
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		Bitmap bmp ;
		// The picture is downloaded from pic_url when it is set; otherwise, or when the download
		// returns null, the noimage placeholder is used instead.
		if (pic_url.length()>0)
			bmp = returnBitMapFromTop(pic_url);
		else
			bmp = BitmapFactory.decodeResource(getResources(),R.drawable.noimage);
		if (bmp == null)
			bmp = BitmapFactory.decodeResource(getResources(),R.drawable.noimage);
		// The bitmap is written as PNG into os, and os is passed to insertItem along with the
		// other fields.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
		dbhandler.insertItem(num_iid, type, nick, price, title, pic_url, os, num, post_fee, express_fee, ems_fee);
		dbhandler.close();
		return 1;
	}

}

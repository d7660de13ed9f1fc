/*
 * Backs a list of the user's saved home addresses, held as a string set under "myHomeAddess" in
 * the "token" preferences and mirrored in strs, with isCheckMap marking by position the row whose
 * text equals the stored "index". The constructor applies a pending edit from the edit screen or
 * seeds the set from the address argument, then marks the checked row. Checking a row's box stores
 * that address as index and user_Address, geocodes it with the Baidu GeoCoder, saves the
 * coordinates and starts saveaddress, which posts address and coordinates to the server and
 * reports to handler; delete removes an address after a dialog, and edit records it and opens the
 * edit activity.
 */
package com.bratator.wheel.widget.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.bratator.R;
import com.bratator.activity.useractivities.ChangMyHomeAddressActivity;
import com.bratator.activity.useractivities.MyHomeAddressActivity;
import com.bratator.entity.Operaton;
import com.bratator.entity.SystemConstant;
import com.bratator.geocoder.MyHomeAddress_GeoCoder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class MyAdapter_MyhomeAddress extends BaseAdapter{
	/** Android LayoutInflater **/
	private LayoutInflater inflater;
	CheckBox personalfavorate;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	/**
	 * Row order follows the HashSet's iteration order, not the order addresses were added;
	 * positions in strs are the keys of isCheckMap.
	 */
	List<String> strs =new ArrayList<String>();
	Set set;
	private Context mcontext;
	private LinearLayout ll;
	private GeoCoder geoCoder;
	private MyHomeAddress_GeoCoder geocoder;
	Map<Integer,Boolean> isCheckMap =new HashMap<Integer, Boolean>();
	private int edittext_index;
	private LatLng latlng;
	private String edittext_address;
	private PopupWindow popupWindow;
	private double wd;//纬度
	private double jd;//经度
	private String address;
	private RelativeLayout rl;
	private String userId;
	private String appid;
	private String token;
	
	public MyAdapter_MyhomeAddress(Context context,RelativeLayout rl,String appid,String userId,String token,String address)
	{
		this.mcontext=context;
		this.rl = rl;
		this.userId = userId;
		this.appid = appid;
		this.token = token;
		this.address = address;
		inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		preferences=mcontext.getSharedPreferences("token", Context.MODE_PRIVATE);
		editor=preferences.edit();
		String indexflag=preferences.getString("index", "asdas");
		String edittext_old_address=preferences.getString("edittext_old_address", "asdas");
		// A copy: the set the preferences hand out must not be changed in place.
		set=new HashSet(preferences.getStringSet("myHomeAddess", new HashSet()));
		// A pending edit from the edit screen: the old text is swapped for the new one, and
		// edittext_address is removed (putString with null) so the swap is applied only once.
		edittext_address=preferences.getString("edittext_address", null);
		if(edittext_address!=null)
		{
			if(edittext_old_address!=null)
			{
				set.remove(edittext_old_address);
			}
			
			set.add(edittext_address);
			strs.addAll(set);
			editor.putStringSet("myHomeAddess", set);
			editor.putInt("edittext_index", -1);
			editor.putString("edittext_address",null);
			editor.commit();
		}else {
			if (set != null && set.size() > 0){
				strs.addAll(set);
			} else {
				if (address != null && address.length() > 0) {
					set = new HashSet();
					set.add(address);
					strs.addAll(set);
					editor.putStringSet("myHomeAddess", set);
					editor.commit();
				} else {
					// Returning here leaves strs and isCheckMap empty and skips SDK
					// initialization; getCount then returns 0.
					Toast.makeText(mcontext, "点击右上角添加地址", Toast.LENGTH_SHORT).show();
					return;
				}
			}
		}
		//地址列表中默认地址选中
		for (int i = 0; i < strs.size(); i++) {
			if (indexflag.equals(strs.get(i))) {
				isCheckMap.put(i, true);
			} else {
				isCheckMap.put(i, false);
			}
		}
		// A lone address is checked even when it does not match the stored index.
		if(strs.size()==1){
			isCheckMap.put(0, true);
		}
		
		if (set != null && set.size() != 0) {
			rl.setVisibility(View.GONE);
		}
		
		// The Baidu map SDK is initialized here, before myGeoCoder can create a GeoCoder.
		SDKInitializer.initialize(context);
		
	}

	
	@Override
	public int getCount() {
		return strs.size();
	}

	@Override
	public Object getItem(int position) {
		return strs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A fresh row is inflated on every call and convertView is not reused, so each row's
		// listeners capture that call's position.
		View view=inflater.inflate(R.layout.myhome_item, null);
		TextView addresstext=(TextView)view.findViewById(R.id.myhomeaddress_txt);
		// Spaces are dropped for display only; the stored text keeps them, and the listeners below
		// take the second space-separated token as the city, e.g. "A B C" gives "B".
		addresstext.setText(strs.get(position).replace(" ", ""));
		TextView edittext=(TextView)view.findViewById(R.id.edit);
		TextView deletetext=(TextView)view.findViewById(R.id.delete);
		final ImageView navi = (ImageView) view.findViewById(R.id.myhomelocation_imgview);
		Drawable drawable = mcontext.getResources().getDrawable(R.drawable.delete);
		// setCompoundDrawables uses the drawable's own bounds, so they are set to 30 by 30 px
		// first.
		drawable.setBounds(0, 0, 30, 30);
		deletetext.setCompoundDrawables(drawable,null,null,null);
		 personalfavorate = (CheckBox) view.findViewById(R.id.collection_radbtn);
		 personalfavorate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked){
						String address = strs.get(position);
						 String cityName = address.split(" ")[1];
						// Binding the default row checks it too: only an address not yet stored as
						// the user's is refreshed and saved, so the rebuild ends there.
						boolean changed = !address.equals(preferences.getString("user_Address", ""));
						isCheckMap.put(position, isChecked);
						
						editor.putString("index", strs.get(position));
						editor.putString("user_Address", strs.get(position));
						editor.commit();
						personalfavorate.setButtonDrawable(R.drawable.default1);
						navi.setImageResource(R.drawable.main_icon_nearby);
						navi.setVisibility(View.VISIBLE);
						
						// Unchecking every other position in the map makes this the only checked
						// row when the list is rebound.
						for(int i=0;i<strs.size();i++){
							if(i!=position){
								isCheckMap.put(i, false);
							}
						}
						if(changed){
							notifyDataSetChanged();
							// The same string is used for the geocoding query and for the address
							// later sent to the server.
							myGeoCoder(address, cityName, address);
						}
					}else{
						// Unchecking clears the stored coordinates and user_Address but leaves
						// index set.
						navi.setVisibility(View.GONE);
						editor.putString("myhome_wd", "");
						editor.putString("myhome_jd", "");
						isCheckMap.put(position, isChecked);
						editor.putString("user_Address", "");
						editor.commit();
						personalfavorate.setButtonDrawable(R.drawable.setto_default);
						notifyDataSetChanged();
					}
					
				}
			});
					
			// The listener is attached before this call. If the stored state differs from the
			// layout's initial state, the listener runs now: it writes preferences and, for a
			// checked row not yet the stored default, refreshes the list and starts geocoding.
			// isCheckMap needs an entry for every position, or unboxing null throws.
			personalfavorate.setChecked(isCheckMap.get(position));
		    edittext.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					//点击编辑转到编辑界面
					editor.putInt("edittext_index", position);
					// The constructor later swaps edittext_old_address for the edited text when
					// edittext_address is present.
					editor.putString("edittext_old_address", strs.get(position));
					editor.commit();
					Intent intent =new Intent(mcontext,ChangMyHomeAddressActivity.class);
					// FLAG_ACTIVITY_NEW_TASK lets the activity start from a context that may not
					// be an Activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					
					mcontext.startActivity(intent);
					MyHomeAddressActivity.mMyHomeAddressActivity.finish();
					
				}
			});
		    deletetext.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(set!=null)
					{
						showDialog();
					}
					
					
				}

				private void showDialog() {
					final AlertDialog.Builder builder=new AlertDialog.Builder(mcontext);
					builder.setTitle("提示");
					builder.setMessage("是否需要删除该地址？");
					builder.setPositiveButton("是", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Whether the row was the default is read before strs is rebuilt,
							// since positions shift once the set is re-listed.
							String deleteAddress=strs.get(position);
							boolean deletedDefault=isCheckMap.get(position);
							System.out.println(deleteAddress);
							set.remove(deleteAddress);
							editor.putStringSet("myHomeAddess", set);
							editor.putInt("edittext_index", -1);
							// Deleting clears the stored coordinates. If the deleted row was the
							// default, an empty address with 0,0 is also sent to the server.
							editor.putString("myhome_wd", "");
							editor.putString("myhome_jd", "");
							editor.commit();
							strs.clear();
							strs.addAll(set);
							for (int i = 0; i < strs.size(); i++) {
								// Rows are rechecked against the stored index, which deleting does
								// not change, so after deleting the default no row matches.
								isCheckMap.put(i, strs.get(i).equals(preferences.getString("index", "asdas")));
							}
							
							if(deletedDefault){
								jd=0.0;
								wd =0.0;
								saveaddress savedaddress = new saveaddress("");
								savedaddress.start();
							}
							
							// notifyDataSetChanged only schedules a rebind, so the put below is
							// still seen; binding a lone remaining row then passes true to
							// setChecked, which can run the checkbox listener above.
							notifyDataSetChanged();
							if(strs.size()==1){
								isCheckMap.put(0, true);
							}
							
						}
					});
					builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.create().show();
				}
			});
		    
		    navi.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String address = strs.get(position);
					String cityName = address.split(" ")[1];
					// Building a MyHomeAddress_GeoCoder with the activity, city and full address
					// is all this click does.
					geocoder = new MyHomeAddress_GeoCoder(MyHomeAddressActivity.mMyHomeAddressActivity,cityName,address);
				}
			});

		return view;
	}
	
	
	//处理保存地址的结果
		Handler handler = new Handler(){
			public void handleMessage(Message msg) {			
				switch (msg.what) {
				// Case 1 comes from saveaddress after the server accepted the change.
				case 1:
					Toast.makeText(MyHomeAddressActivity.mMyHomeAddressActivity,"保存地址成功",Toast.LENGTH_SHORT).show();
					String add = (String) msg.obj;
					// An empty address, as sent after deleting the default, is not stored locally.
					if(!add.equals("")){
						Set<String> str=new HashSet<String>();
						str.add(add);
						// The editor is shared and not committed here, so this write is persisted
						// by the next commit made through it.
						editor.putStringSet(SystemConstant.USERADDRESSSETExtra, str);//把用户地址存入到本地
					}
					
					break;
				case 2:
					
					break;
				}
			}
		};
		
		/**
		 * Runs the server request off the main thread and reports through handler: what 1 with the
		 * address on success, what 2 on failure.
		 */
		class saveaddress extends Thread{
			String savedAddress;
			public saveaddress(String address){
				savedAddress = address;
			}
			@Override
			public void run() {
				Message msg = new Message();
				String param[] = new String[] { "tocken", "address","userId","appId","lng","lat"};
				// Values pair with param by position; jd and wd are read when the thread runs, and
				// both callers set them before start().
				String value[] = new String[] { token, savedAddress, userId, appid, jd + "", wd + "" };
						
				Operaton op = new Operaton();
				String str = op.getDatafromService("Park","changeAddress_V2.do", "user", param, value);
				// A returned "f" is treated as failure; a parsed reply sends what 1 only when res
				// and flag are both 1 and sends no message otherwise.
				if (!str.equals("f")) {
					JSONObject jsonObj;
					try {
						jsonObj = new JSONObject(str);
						int res = jsonObj.getInt("res");
						int flag=jsonObj.getInt("flag");
						if(flag==1&&res==1){
						 msg.what = 1;
						 msg.obj = savedAddress;
						 handler.sendMessage(msg);
						}
							
					} catch (JSONException e) {
						e.printStackTrace();
						msg.what = 2;
						 handler.sendMessage(msg);
					}
				}else{
					msg.what = 2;
				 handler.sendMessage(msg);
				}
			}
			
		}

	//根据地址取得经纬度
	public void myGeoCoder(final String addressToSave,String cityName,String address){
	
			// A new GeoCoder is created per call; the query runs asynchronously and the result
			// arrives in the listener below.
			geoCoder = GeoCoder.newInstance();
			System.out.println("geo");
			OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener(){
			
			@Override
			public void onGetGeoCodeResult(GeoCodeResult result) {
				if(result!=null&&result.error==SearchResult.ERRORNO.NO_ERROR){
					// Latitude goes to wd and longitude to jd, stored as strings and then sent
					// with the address.
					latlng =result.getLocation();
					wd = latlng.latitude;
					jd = latlng.longitude;
					
					editor.putString("myhome_wd", String.valueOf(wd));
					editor.putString("myhome_jd", String.valueOf(jd));
					editor.commit();
					geoCoder.destroy();
				// The save starts only after the coordinates are set, so the request carries them.
				saveaddress savedaddress = new saveaddress(addressToSave);
				savedaddress.start();
				}else{
					Toast.makeText(MyHomeAddressActivity.mMyHomeAddressActivity,"没有检索到该地址", Toast.LENGTH_SHORT).show();
				}
				
				
			}
	
			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
				if(result==null||result.error!=SearchResult.ERRORNO.NO_ERROR){
					Toast.makeText(MyHomeAddressActivity.mMyHomeAddressActivity,"对不起，没有找到对应的地址", Toast.LENGTH_SHORT).show();	
				}
				 geoCoder.destroy();
			}
	
	
		};
		geoCoder.setOnGetGeoCodeResultListener(listener);
		geoCoder.geocode(new GeoCodeOption().city(cityName).address(address));
		
	}

}

/*
 * Resolves a city name and address to coordinates through the map SDK's GeoCoder, saves them and
 * opens the home-address location screen. The constructor stores its arguments, opens the "token"
 * preferences and then calls myGeoCoder, so a lookup starts as soon as an instance is built. The
 * result arrives later in the listener. On success, the latitude and longitude are written under
 * myhome_wd and myhome_jd and passed on as a two-element double array. On failure, only a toast is
 * shown.
 */
package com.bratator.geocoder;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.bratator.activity.useractivities.MyHomeAddressLocationActivity;

public class MyHomeAddress_GeoCoder {
    private LatLng latlng;
    private String flag;
    private GeoCoder geoCoder;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private double wd;
    private double jd;
    private Context context;
    private String cityName;
    private String address;
    /**
     * 地理编码
     * @param context 1----当前活动页面
     * @param cityName 2----市名
     * @param address 3----地点名称
     */
    public MyHomeAddress_GeoCoder(Context context, String cityName, String address) {
        this.context = context;
        this.cityName = cityName;
        this.address = address;
        // Preferences and the editor are set up before myGeoCoder runs, so editor already exists
        // when the success callback writes coordinates.
        preferences = context.getSharedPreferences("token", Context.MODE_PRIVATE);
        editor = preferences.edit();
        myGeoCoder();
    }
    /**
     * 地理编码
     */
    public void myGeoCoder(){
        // A fresh GeoCoder is created on each call. The success branch and the reverse callback
        // destroy it once they have handled a result.
        geoCoder = GeoCoder.newInstance();

        OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {

                if (result == null
                        || result.error != SearchResult.ERRORNO.NO_ERROR) {

                    Toast.makeText(context, "对不起，没有找到对应的地址", Toast.LENGTH_SHORT).show();
                }
                geoCoder.destroy();

            }

            @Override
            public void onGetGeoCodeResult(GeoCodeResult result) {

                // A null result and any error code other than NO_ERROR are treated alike: a toast
                // only, with no preference write and no navigation.
                if (result == null
                        || result.error != SearchResult.ERRORNO.NO_ERROR) {

                    Toast.makeText(context, "没有检索到结果", Toast.LENGTH_SHORT).show();
                } else {
                    latlng = result.getLocation();
                    System.out.println(latlng.latitude);
                    System.out.println(latlng.longitude);

                    wd = latlng.latitude;
                    jd = latlng.longitude;

                    // Both values are stored as strings through String.valueOf, so 31.2 is saved
                    // as "31.2". commit writes synchronously, before the next screen is started.
                    editor.putString("myhome_wd", String.valueOf(wd));
                    editor.putString("myhome_jd", String.valueOf(jd));
                    editor.commit();
                    Intent intent = new Intent(context, MyHomeAddressLocationActivity.class);
                    Bundle bundle = new Bundle();
                    // The array order is latitude then longitude, so the receiver must read index
                    // 0 as wd and index 1 as jd.
                    bundle.putDoubleArray("Geocoder", new double[] {wd, jd});
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                    geoCoder.destroy();


                }

            }
        };
        // 设置地理编码检索监听者
        geoCoder.setOnGetGeoCodeResultListener(listener);
        // 通过地址检索经纬度
        geoCoder.geocode(new GeoCodeOption().city(cityName).address(address));

    }
}

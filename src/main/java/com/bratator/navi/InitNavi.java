package com.bratator.navi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.bratator.entity.GasStation;
import com.bratator.igas.entity.MyLocation_simple;
import com.bratator.weights.CustomToast;

/**
 * Hands the route to a station to the platform's navigation app (an ACTION_VIEW intent on the
 * station's geo: point, bd09ll): "origin" is the start "lat,lng" (left out while there is no fix,
 * so the app starts where the device is) and "preference" the route choice SetnavigationchoseActivity
 * stores ("system", "highspeed" or "passtoilstation").
 */
public class InitNavi {
	private final Activity activity;

	public InitNavi(Activity activity) {
		this.activity = activity;
	}

	public void routeplanToNavi(GasStation gas, MyLocation_simple me) {
		routeplanToNavi(gas, me.getEwt(), me.getEjt());
	}

	public void routeplanToNavi(GasStation gas, double myLat, double myLng) {
		String to = gas.getLat() + "," + gas.getLng();
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("geo:" + to + "?q=" + to + "(" + Uri.encode(gas.getGas_name()) + ")"));
		if (myLat != 0 || myLng != 0) {
			intent.putExtra("origin", myLat + "," + myLng);
		}
		intent.putExtra("coord_type", "bd09ll");
		intent.putExtra("preference", activity.getSharedPreferences("LOCATION_TAG", Context.MODE_PRIVATE)
				.getString("NAVIGATION", "system"));
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			CustomToast.showToast(activity, "没有可以导航的应用", 1000);
		}
	}
}

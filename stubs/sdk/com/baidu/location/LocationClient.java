// Stand-in for the Baidu location SDK's LocationClient (a location device, not served): after start() delivers one fix from the system properties location.lat/lng/city/province/address (default Nanjing).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private boolean started;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	/**
	 * The option is ignored in this stub, which sends one fix per start(); the SDK takes scan
	 * span, coordinate type and GPS use from it.
	 */
	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
		started = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (!started)
					return;
				BDLocation fix = new BDLocation(Double.parseDouble(System.getProperty("location.lat", "32.052984")),
						Double.parseDouble(System.getProperty("location.lng", "118.804616")),
						System.getProperty("location.city", "南京市"), System.getProperty("location.province", "江苏省"),
						System.getProperty("location.address", "江苏省南京市玄武区"));
				for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners))
					l.onReceiveLocation(fix);
			}
		});
	}

	public void stop() {
		started = false;
	}
}

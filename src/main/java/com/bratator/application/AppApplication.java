/*
 * Starts LoginService from the application context as soon as the process creates the application,
 * and stops it with that same Intent in onTerminate.
 */
package com.bratator.application;

import android.app.Application;
import android.content.Intent;

import com.bratator.service.LoginService;

public class AppApplication extends Application {
	
	Intent loginintent;

	
	public void onCreate() {
		super.onCreate();
		
		loginintent=new Intent(getApplicationContext(), LoginService.class);
		startService(loginintent);
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		if(loginintent!=null){
			stopService(loginintent);
			loginintent = null;
		}
	}
 
}

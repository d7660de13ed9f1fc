/*
 * Handles the reply to an ad click request: a failure is logged with its response code, and a
 * successful body is parsed as UTF-8 JSON. When ret is 0, the dstlink and clickid from data are
 * combined with three URL arrays built through the tracker. The resulting JSON string is handed,
 * after the tracker's f value, to the handler that a.a returns for the tracker's b. Any exception
 * while handling the body is printed and dropped.
 */
package com.iflytek.voiceads.c;

import android.app.Activity;

import com.iflytek.voiceads.g.l;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONObject;

class ClickResponseCallback implements com.iflytek.voiceads.request.a.a_2 {

	final t tracker;
	
	ClickResponseCallback(t tracker) {
		this.tracker = tracker;
	}
	
	@Override
	public void a(Exception e, int responseCode) {
		e.printStackTrace();
		l.g("Ad_Android_SDK", "Request click response failed!");
		l.g("Ad_Android_SDK", "Response code: "+responseCode);
	}

	@Override
	public void a(byte[] response) {
		try {
			if (response != null) {
	    		String rspStr = EncodingUtils.getString(response, "utf-8");
	    		l.a(tracker.b, "GDT 2th requested, response: " + rspStr, 2);
	    		JSONObject object = new JSONObject(rspStr);
	    		// optInt returns 0 when ret is absent, so a reply without ret is treated as
	    		// success; a non-zero ret ends with nothing logged.
	    		if(object.optInt("ret") == 0){//返回成功
		    		String dstlink=object.optJSONObject("data").optString("dstlink");
		    		String clickid=object.optJSONObject("data").optString("clickid");
		    		
		    		JSONArray downloadStartUrls=new JSONArray();
		    		// Each array starts empty and is passed with the clickid to tracker.a. A false
		    		// return logs the source field and stops before the handler is reached, so all
		    		// three calls must succeed.
		    		if(!tracker.a(tracker.c, downloadStartUrls, clickid)){
		    			l.f("Ad_Android_SDK", "download start url error: "+tracker.c);
	    				return;
	    			}
		    		JSONArray downloadSuccessUrls=new JSONArray();
		    		if(!tracker.a(tracker.d, downloadSuccessUrls, clickid)){
		    			l.f("Ad_Android_SDK", "download success url error: "+tracker.d);
	    				return;
	    			}
		    		
		    		JSONArray installSuccessUrls=new JSONArray();
		    		if(!tracker.a(tracker.e, installSuccessUrls, clickid)){
		    			l.f("Ad_Android_SDK", "install success url error: "+tracker.e);
	    				return;
	    			}
		    		
		    		JSONObject params = new JSONObject();
		    		params.put("url", dstlink);
		    		params.put("url_download_start", downloadStartUrls);
		    		params.put("url_download_success", downloadSuccessUrls);
		    		params.put("url_install_success", installSuccessUrls);
		    		
	    			a gdtHandler = a.a(tracker.b);
	    			gdtHandler.a(tracker.f);
					// tracker.b is cast to Activity here; a non-Activity value throws and is
					// caught below.
					gdtHandler.a((Activity)tracker.b, params.toString());
	    		}
	    		
	    	} else {
	    		l.c("Ad_Android_SDK", "invalid ad content!");
	    	}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void b(byte[] response) {
		
	}
}

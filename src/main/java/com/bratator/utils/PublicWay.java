package com.bratator.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/** The screens of the change-phone flow, finished together when it ends. */
public class PublicWay {

	public static List<Activity> activityList = new ArrayList<Activity>();
}

package com.bratator.utils;

/** Where UploadUtil posts the pictures (avatar, bill, certificates). */
public class UpdateConstant {

	public static String requestURL = "https://www.parking-app.example/Park/m/upload/uploadImg.do";
}

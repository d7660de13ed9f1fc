/*
 * Wraps the "user" remote service calls. Each method pairs a fixed array of parameter names with
 * the caller's values array by position and sends both through Operaton.getDatafromService under a
 * method name. It then reads the JSON reply, whose string fields "flag" and "res" decide the
 * result. A res of "1" counts as success, and some methods also require flag to be "1".
 * String-returning methods give flag (or the whole reply for login) on success and null otherwise,
 * while boolean ones return true only on success. Three methods take an HttpClient, so one client
 * can be passed to both sending and checking a verification code.
 */
package com.bratator.entity;

import org.apache.http.client.HttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class UserConn {

	/**
	 * values[0..2] fill the keys phone, diviceId and appId in that order. A reply whose res is "1"
	 * yields flag; any other res yields null.
	 */
	public static String checkMobile(String[] values) {
		Operaton operation = new Operaton();
		String[] params = { "phone", "diviceId", "appId" };
		String jsonResult = operation.getDatafromService("checkMobile", "user", params,
				values);
		// A reply of "f" skips parsing and returns null. Any other text goes to JSONObject, where
		// non-JSON text or a missing "flag" or "res" key throws JSONException and ends in null.
		if ("f" != jsonResult) {
			JSONObject obj;
			try {
				obj = new JSONObject(jsonResult);
				String flag = obj.getString("flag");
				String res = obj.getString("res");
				if (res.equals("1")) {

					return flag;
				} else {
					return null;
				}

			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		} else {
			return null;
		}

	}

	/**
	 * Sends phone and appId through the caller's HttpClient to the remote method sendValiCode and
	 * returns flag when res is "1".
	 */
	public static String sendValiCode(HttpClient httpClient, String[] values) {
		Operaton operation = new Operaton();
		String[] params = { "phone", "appId" };
		String jsonResult = operation.getDatafromService(httpClient, "sendValiCode",
				"user", params, values);
		if ("f" != jsonResult) {
			JSONObject obj;
			try {
				obj = new JSONObject(jsonResult);
				String flag = obj.getString("flag");
				String res = obj.getString("res");
				if (res.equals("1")) {

					return flag;
				} else {
					return null;
				}

			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		} else {
			return null;
		}

	}

	/**
	 * Takes the same two values as sendValiCode but calls the remote method sendValiCodeChangeP.
	 */
	public static String sendValiCodeForCropP(HttpClient httpClient,
			String[] values) {
		Operaton operation = new Operaton();
		String[] params = { "phone", "appId" };
		String jsonResult = operation.getDatafromService(httpClient,
				"sendValiCodeChangeP", "user", params, values);
		if ("f" != jsonResult) {
			JSONObject obj;
			try {
				obj = new JSONObject(jsonResult);
				String flag = obj.getString("flag");
				String res = obj.getString("res");
				if (res.equals("1")) {

					return flag;
				} else {
					return null;
				}

			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		} else {
			return null;
		}

	}

	/**
	 * values must be phone, pass, appId in that order; returns flag on res "1", otherwise null.
	 */
	public static String user_setPassword(String[] values) {
		Operaton operation = new Operaton();
		String[] params = { "phone", "pass", "appId" };
		String jsonResult = operation.getDatafromService("user_setPassword", "user",
				params, values);
		if ("f" != jsonResult) {
			JSONObject obj;
			try {
				obj = new JSONObject(jsonResult);
				String flag = obj.getString("flag");
				String res = obj.getString("res");

				if (res.equals("1")) {

					return flag;
				} else {
					return null;
				}

			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		} else {
			return null;
		}

	}

	/**
	 * Takes an HttpClient just as the two send methods do; values are phone, code and appId, and
	 * flag is returned when res is "1".
	 */
	public static String checkValiCode(HttpClient httpClient, String[] values) {
		Operaton operation = new Operaton();
		String[] params = { "phone", "code", "appId" };
		String jsonResult = operation.getDatafromService(httpClient, "checkValiCode",
				"user", params, values);
		if ("f" != jsonResult) {
			JSONObject obj;
			try {
				obj = new JSONObject(jsonResult);
				String flag = obj.getString("flag");
				String res = obj.getString("res");
				if (res.equals("1")) {

					return flag;
				} else {
					return null;
				}

			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		} else {
			return null;
		}

	}

	/**
	 * Key order is phone, pwd, deviceId, appId. This key is spelled deviceId, while checkMobile
	 * and the token and login calls send diviceId; the server receives the names exactly as
	 * written here.
	 */
	public static String reg(String[] values) {
		Operaton operation = new Operaton();
		String[] params = { "phone", "pwd", "deviceId", "appId" };
		String jsonResult = operation.getDatafromService("reg", "user", params, values);
		if ("f" != jsonResult) {
			JSONObject obj;
			try {
				obj = new JSONObject(jsonResult);
				String flag = obj.getString("flag");
				String res = obj.getString("res");
				if (res.equals("1")) {

					return flag;
				} else {
					return null;
				}

			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		} else {
			return null;
		}

	}

	/*
	 * deviceId String 设备号 Y tocken String Token N appId String 应用ID Y
	 * userId String 用户ID Y
	 */
	public static String user_checkToken(String[] values) {

		Operaton operation = new Operaton();
		// values fill diviceId, tocken, appId and userId by position.
		String[] params = { "diviceId", "tocken", "appId", "userId", };
		String jsonResult = operation.getDatafromService("user_checkToken", "user",
				params, values);
		if ("f" != jsonResult) {
			JSONObject obj;
			try {
				obj = new JSONObject(jsonResult);
				String flag = obj.getString("flag");
				String res = obj.getString("res");

			} catch (JSONException e) {
				e.printStackTrace();

			}
		}
		return null;
	}

	public static String user_doLogin(String[] values) {

		Operaton operation = new Operaton();
		// The four values map to diviceId, phoneNumber, appId and pwdMd5 by position.
		String[] params = { "diviceId", "phoneNumber", "appId", "pwdMd5", };
		String jsonResult = operation.getDatafromService("user_doLogin", "user", params,
				values);
		if ("f" != jsonResult) {
			JSONObject obj;
			try {
				obj = new JSONObject(jsonResult);

				String res = obj.getString("res");

				// On res "1" the whole JSON text is returned rather than flag, so the caller
				// parses the login payload itself; flag is never read here.
				if (res.equals("1")) {

					return jsonResult;
				} else {
					return null;
				}

			} catch (JSONException e) {
				e.printStackTrace();
				return null;

			}
		}
		return null;

	}

	/*
	 * deviceId String 设备号 Y tocken String Token N appId String 应用ID Y
	 * userId String 用户ID Y
	 */
	public static boolean user_logout(String[] values) {

		Operaton operation = new Operaton();
		// Key order is tocken, appId, userId, device_id.
		String[] params = { "tocken", "appId", "userId", "device_id", };
		String jsonResult = operation.getDatafromService("user_logout", "user", params,
				values);
		if ("f" != jsonResult) {
			JSONObject obj;
			try {
				obj = new JSONObject(jsonResult);
				String res = obj.getString("res");
				// Only res is checked: "1" gives true. Any other res, or a JSON error falling
				// through to the last line, gives false.
				if (res.equals("1")) {
					return true;
				} else {
					return false;
				}

			} catch (JSONException e) {
				e.printStackTrace();

			}
		}
		return false;
	}

	/*
	 * tocken String Token Y appId String 应用ID Y userId String 用户ID Y phone
	 * String 用户手机号 Y oldPass String 旧密码 Y newPass String 用户新密码 Y deviceId String
	 * 设备id Y
	 */
	public static String changePass(String[] values) {

		Operaton operation = new Operaton();
		// Seven values are expected, in the order tocken, appId, userId, phone, oldPass, newPass,
		// deviceId.
		String[] params = { "tocken", "appId", "userId", "phone", "oldPass",
				"newPass", "deviceId", };
		String jsonResult = operation.getDatafromService("changePass", "user", params,
				values);
		if ("f" != jsonResult) {
			JSONObject obj;
			try {
				obj = new JSONObject(jsonResult);
				String flag = obj.getString("flag");
				String res = obj.getString("res");
				// Returns flag rather than a boolean, so the caller reads the server's flag text
				// itself.
				if (res.equals("1")) {
					return flag;
				} else {
					return null;
				}

			} catch (JSONException e) {
				e.printStackTrace();

			}
		}
		return null;

	}

	/*
	 * username String 用户名 Y tocken String Token N appId String 应用ID Y userId
	 * String 用户ID Y
	 */
	public static boolean changeUsername(String[] values) {

		Operaton operation = new Operaton();
		// values fill username, tocken, appId and userId by position.
		String[] params = { "username", "tocken", "appId", "userId", };
		String jsonResult = operation.getDatafromService("changeUsername", "user",
				params, values);
		if ("f" != jsonResult) {
			JSONObject obj;
			try {
				obj = new JSONObject(jsonResult);
				String flag = obj.getString("flag");
				String res = obj.getString("res");

			} catch (JSONException e) {
				e.printStackTrace();

			}
		}
		return false;

	}

	/*
	 * tocken String Token Y appId String 应用ID Y userId String 用户ID Y oldPass
	 * String 旧密码 Y newPass String 用户新密码 Y
	 */
	public static boolean changePayPass(String[] values) {

		Operaton operation = new Operaton();
		// newPass comes before oldPass in this list, so the values array must put the new pass
		// first.
		String[] params = { "tocken", "appId", "userId", "newPass", "oldPass", };
		String jsonResult = operation.getDatafromService("changePayPass", "user",
				params, values);
		if ("f" != jsonResult) {
			JSONObject obj;
			try {
				obj = new JSONObject(jsonResult);
				String flag = obj.getString("flag");
				String res = obj.getString("res");
				// Both fields must be "1". For example, flag "0" with res "1" gives false, and so
				// does any JSON error.
				if (flag.equals("1") && res.equals("1")) {
					return true;
				} else {
					return false;
				}

			} catch (JSONException e) {
				e.printStackTrace();

			}
		}
		return false;
	}

	/*
	 * tocken String Token Y appId String 应用ID Y userId String 用户ID Y pass
	 * String 支付密码 Y
	 */
	public static boolean user_setPayPassword(String[] values) {

		Operaton operation = new Operaton();
		// values fill tocken, appId, userId and pass by position; true needs both flag and res
		// equal to "1".
		String[] params = { "tocken", "appId", "userId", "pass", };
		String jsonResult = operation.getDatafromService("user_setPayPassword", "user",
				params, values);
		if ("f" != jsonResult) {
			JSONObject obj;
			try {
				obj = new JSONObject(jsonResult);
				String flag = obj.getString("flag");
				String res = obj.getString("res");
				if (flag.equals("1") && res.equals("1")) {
					return true;
				} else {
					return false;
				}

			} catch (JSONException e) {
				e.printStackTrace();

			}
		}
		return false;
	}

	/*
	 * nikename String 用户昵称 Y tocken String Token N appId String 应用ID Y
	 * userId String 用户ID Y
	 */
	public static boolean changeNikename(String[] values) {

		Operaton operation = new Operaton();
		// The first key is spelled nikename and must line up with values[0].
		String[] params = { "nikename", "tocken", "appId", "userId", };
		String jsonResult = operation.getDatafromService("changeNikename", "user",
				params, values);
		if ("f" != jsonResult) {
			JSONObject obj;
			try {
				obj = new JSONObject(jsonResult);
				String flag = obj.getString("flag");
				String res = obj.getString("res");

			} catch (JSONException e) {
				e.printStackTrace();

			}
		}
		return false;

	}

	/*
	 * address String 地址 N tocken String Token N appId String 应用ID N userId
	 * String 用户ID N
	 */
	public static boolean changeAddress(String[] values) {

		Operaton operation = new Operaton();
		// values fill address, tocken, appId and userId by position.
		String[] params = { "address", "tocken", "appId", "userId", };
		String jsonResult = operation.getDatafromService("changeAddress", "user",
				params, values);
		if ("f" != jsonResult) {
			JSONObject obj;
			try {
				obj = new JSONObject(jsonResult);
				String flag = obj.getString("flag");
				String res = obj.getString("res");

			} catch (JSONException e) {
				e.printStackTrace();

			}
		}
		return false;
	}

	/*
	 * birthday String 生日 N tocken String Token N appId String 应用ID N userId
	 * String 用户ID N
	 */
	public static boolean changeBirthday(String[] values) {

		Operaton operation = new Operaton();
		// values fill birthday, tocken, appId and userId by position.
		String[] params = { "birthday", "tocken", "appId", "userId", };
		String jsonResult = operation.getDatafromService("changeBirthday", "user",
				params, values);
		if ("f" != jsonResult) {
			JSONObject obj;
			try {
				obj = new JSONObject(jsonResult);
				String flag = obj.getString("flag");
				String res = obj.getString("res");

			} catch (JSONException e) {
				e.printStackTrace();

			}
		}
		return false;
	}

	/*
	 * tocken String Token Y appId String 应用ID N userId String 用户ID N phone
	 * String 用户新手机号 Y pass String 密码密文 Y
	 */
	public static boolean changePhone(String[] values) {
		Operaton operation = new Operaton();
		// Eight values, matched to phone, tocken, appId, userId, pass, paypass, oldpass and
		// oldpaypass, go to the remote method changePhone_V2.
		String[] params = { "phone", "tocken", "appId", "userId", "pass",
				"paypass", "oldpass", "oldpaypass" };
		String jsonResult = operation.getDatafromService("changePhone_V2", "user",
				params, values);
		if ("f" != jsonResult) {
			JSONObject obj;
			try {
				obj = new JSONObject(jsonResult);
				String flag = obj.getString("flag");
				String res = obj.getString("res");
				// True needs both res and flag to be "1"; any other pair, or a JSON error, gives
				// false.
				if (res.equals("1") && flag.equals("1")) {

					return true;
				} else {
					return false;
				}

			} catch (JSONException e) {
				e.printStackTrace();

			}
		}
		return false;
	}

	/*
	 * sex String 性别 N tocken String Token N appId String 应用ID N userId
	 * String 用户ID N
	 */
	public static boolean changeSex(String[] values) {

		Operaton operation = new Operaton();
		// values fill sex, tocken, appId and userId by position.
		String[] params = { "sex", "tocken", "appId", "userId", };
		String jsonResult = operation.getDatafromService("changeSex", "user", params,
				values);
		if ("f" != jsonResult) {
			JSONObject obj;
			try {
				obj = new JSONObject(jsonResult);
				String flag = obj.getString("flag");
				String res = obj.getString("res");

			} catch (JSONException e) {
				e.printStackTrace();

			}
		}
		return false;

	}

	/*
	 * tocken String Token Y appId String 应用ID N userId String 用户ID N name
	 * String 用户真实姓名 N nikeName String 用户昵称 N birthday String 用户生日 N sex
	 * String 用户性别 N
	 */
	public static boolean changeAllInfo(String[] values) {

		Operaton operation = new Operaton();
		// Seven values are expected: tocken, appId, userId, name, nikeName, birthday and sex.
		String[] params = { "tocken", "appId", "userId", "name", "nikeName",
				"birthday", "sex", };
		String jsonResult = operation.getDatafromService("changeAllInfo", "user",
				params, values);
		JSONObject obj;
		if ("f" != jsonResult) {

			try {
				obj = new JSONObject(jsonResult);
				String flag = obj.getString("flag");
				String res = obj.getString("res");

			} catch (JSONException e) {
				e.printStackTrace();

			}
		}
		return false;
	}

	/*
	 * corpRegStatus状态接口 appId String 应用ID Y userName String 用户名 Y
	 */
	public static boolean corpRegStatus(String[] values) {

		Operaton operation = new Operaton();
		// Sends three keys, phone, userName and appId, so values needs three entries in that
		// order.
		String[] params = { "phone", "userName", "appId", };
		String jsonResult = operation.getDatafromService("corpRegStatus", "user",
				params, values);
		if ("f" != jsonResult) {
			JSONObject obj;
			try {
				obj = new JSONObject(jsonResult);
				String flag = obj.getString("flag");
				String res = obj.getString("res");

			} catch (JSONException e) {
				e.printStackTrace();

			}
		}
		return false;
	}
}

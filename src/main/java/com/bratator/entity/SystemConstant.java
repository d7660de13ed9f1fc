/*
 * Holds shared string values: two app ids, a device id, the key names used for extras and stored
 * user fields, two share tags and a UUID string. All of them are public static and not final, so
 * any code can reassign them at run time.
 */
package com.bratator.entity;

public class SystemConstant {
    public static String TINGCHEWEIAPPID="10";

    public static String GASAPPID="20";

    public static String DIVICEID="123";

    /**
     * The *Extra fields below are key names, not values. The sender and the receiver must use the
     * same constant for a value to be found.
     */
    public static String APPIDNAMEExtra="appid";

    public static String USERIDNAMEExtra="userid";

    public static String TOCKENNAMEExtra="tocken";

    public static String USERPHONENAMEExtra="userphone";

    public static String USERNAMENAMEExtra="username";

    public static String NICKNAMENAMEExtra="nickname";

    public static String PASSWORDNAMEExtra="userpassword";

    public static String PAYPASSWORDNAMEExtra="paypassword";

    public static String ADDRESSNAMEExtra="home_address";

    public static String USERSEXNAMEExtra="usersex";

    public static String USERBIRTHNAMEExtra="birthday";

    public static String USER_LOGIN_STATE_Extra="loadFlag";

    public static String USERIMGSMALLExtra="imgurlsmall";

    public static String USERIMGLARGEExtra="imgurllarge";

    public static String USERADDRESSSETExtra="addressset";

    public static String USERPAYPASSExtra="userpaypass";

    public static String OILBEANExtra="oil_bean";

    public static String OILBEANJSONExtra="oil_beanjson";

    public static String USERAUTHExtra="auth";
    public static String TTLNAMEExtra="ttl";

    public static String H5TITLENAMEExtra="title";
    public static String H5URLNAMEExtra="webviewurl";

    /**
     * Tags that tell the two app areas apart in shared storage or messages that use them.
     */
    public static String SHARE_TINGCHEWEI_TAG="TINGCHEWEI";

    public static String SHARE_GAS_TAG="GAS";

    /**
     * Kept as text, so callers must parse it themselves if they need a UUID object.
     */
    public static String TINCHEWEIBTUUID="8888A025-0001-8888-9999-666677778888";


}

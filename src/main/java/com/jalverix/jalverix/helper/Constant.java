/*
 * Holds shared string constants: a web service base URL, preference key names, a device type, unit
 * and gender labels, and two package-namespaced identifiers. Most fields are static but not final,
 * so any code can reassign them at run time; only the device type and the two namespaced strings
 * are final.
 */
package com.jalverix.jalverix.helper;

/**
 * Helper class for constants
 * <p>
 */
public class Constant {

    /**
     * Ends with a slash, so endpoint names can be appended directly.
     */
    public static String MAIN_URL = "http://api.example:81/API/index.php/Webservice/";

    /**
     * Shared Preferences keys names
     */
    public static String PREFS_NAME = "AIO_SLEEVE_Preferences";
    /**
     * Each value names an entry in the preferences file called PREFS_NAME, so changing a value
     * stops earlier saved data from being found.
     */
    public static String PREFS_DEVICE_TOKEN = "pref_device_token";
    public static String PREFS_ACCESS_TOKEN = "pref_access_token";
    public static String PREFS_USER_ID = "pref_user_id";
    public static String PREFS_USER_NAME = "pref_user_name";
    public static String PREFS_MOBILE_NUMBER = "pref_mobile_number";
    /**
     * The role id is kept under the key string "pref_user_type".
     */
    public static String PREFS_USER_ROLE_ID = "pref_user_type";
    public static String PREFS_EMAIL = "pref_email";
    public static String PREFS_DOB = "pref_dob";
    public static String PREFS_IMAGE = "pref_image";
    public static String PREFS_GENDER = "pref_gender";
    public static String PREFS_IS_ACTIVE = "pref_is_active";
    public static String PREFS_HEIGHT = "pref_height";
    public static String PREFS_WEIGHT = "pref_weight";
    public static String PREFS_TOWN = "pref_town";
    public static String PREFS_LAT = "pref_lat";
    public static String PREFS_LON = "pref_lon";
    public static String PREFS_CREATED_DATE = "pref_created_date";
    public static String PREFS_CREATED_BY = "pref_created_by";


    /**
     * Device Types
     */
    public static final String ANDROID_DEVICE_TYPE = "android";


    public static String UNIT_METRIC = "Metric";
    public static String UNIT_IMPERIAL = "Imperial";

    public static String GENDER_MALE = "Male";
    public static String GENDER_FEMALE = "Female";
    /**
     * Prefixed with the package name to keep it distinct from identifiers defined elsewhere.
     */
    public static final String EXTENDED_DATA_STATUS =
            "com.jalverix.jalverix.STATUS";
    public static final String BROADCAST_ACTION =
            "com.jalverix.jalverix.BROADCAST";
}

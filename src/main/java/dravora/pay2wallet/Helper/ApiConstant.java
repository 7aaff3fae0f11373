/*
 * Holds the server base address, relative endpoint paths, an email pattern and two helpers that
 * pad numbers to two digits for dates and times.
 */
package dravora.pay2wallet.Helper;

public class ApiConstant {

    /**
     * The base address can be replaced through the pay2wallet.base_url system property; it is read
     * once when the class loads, and the terms address below is built from it at that time.
     */
    public static final String BASE_URL = System.getProperty("pay2wallet.base_url", "https://backend.example/bike/");
    public static final String SIGN_UP_API = "api/register";
    public static final String LOGIN_API = "api/login";
    public static final String SERVICES_LIST = "api/servicesList";
    public static final String UPCOMING_LIST = "api/upcomingServiceList";
    public static final String TODAY_LIST = "api/gettodayServiceList";
    public static final String OLD_LIST = "api/getoldServiceList";
    public static final String CREATE_SERVICE = "api/createService/";
    public static final String UPDATE_SERVICE = "api/updateService/";
    public static final String VALIDATE_PHONE = "api/validatePhone";
    public static final String RESET_PASSWORD = "api/resetPassword";
    public static final String GET_USER_PROFILE = "api/profile/";
    public static final String UDATE_USER_PROFILE = "api/updateProfile";
    public static final String CHANGE_PASSWORD = "api/changePassword";
    public static final String SAVE_JOB = "api/saveJob";
    /**
     * Matches letters, digits, dots, underscores or hyphens, then @, lowercase letters, one or
     * more dots and more lowercase letters.
     */
    public static final String EMAIl_PATTERN = "[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+";
    public static final String TERMS_AND_CONDITION_URL = BASE_URL + "terms-condition";

    /**
     * Pads one-digit numbers to two characters, so 7 gives "07" and 12 gives "12".
     */
    public static String convert(int number) {
        return number < 10 ? "0" + number : "" + number;
    }
    /**
     * Same padding as convert; the time picker uses it for hours and minutes.
     */
    public static String convert_time(int time) {
        return time < 10 ? "0" + time : "" + time;
    }

}

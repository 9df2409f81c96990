/*
 * Holds fixed settings for the app. These are the field-name lists for profile, visibility and
 * search settings, the array resources for the four profile choices, and the service address.
 * buildBaseUrl joins getScheme with the default branch of getHost, unless a system property
 * overrides the whole URL.
 */
package info.band.app;

public class ServerConfig {

    static final String[] PROFILE_INTRO_FIELDS = {"selfIntroduction", "height", "param1",
            "param2", "param3", "param4", "attachment"};
    static final String[] OPEN_SETTING_FIELDS = {"nickName", "area", "age", "height",
            "param1", "param2", "param3", "param4", "image"};
    static final String[] SEARCH_SETTING_FIELDS = {"sex", "age", "area", "height", "param1", "param2", "param3", "param4", "attachment", "order"};

    /**
     * The male and female lists each hold four resources and share their third and fourth entries;
     * only the first two differ.
     */
    static final int[] MALE_PROFILE_PARAM_RES = {R.array.profileParamsMale1,
                                            R.array.profileParams2, R.array.profileParams3, R.array.profileParams4};
    static final int[] FEMALE_PROFILE_PARAM_RES = {R.array.profileParamsFemale1,
                                                   R.array.profileParamsFemale2, R.array.profileParams3, R.array.profileParams4};

    static final int[] PROFILE_PARAM_INDEXES = {11, 12, 13, 14};
    static final int[] CHOICE_IDS_7 = {7, 8, 9, 10};

    static String buildBaseUrl() {
        // The setting band.server.url, when given, points the app at another service host.
        if (System.getProperty("band.server.url") != null) return System.getProperty("band.server.url");
        // With no override, the empty scope takes getHost's default branch, so the result is the
        // scheme, "://", the api subdomain host and a trailing slash.
        String protocol = getScheme();
        String host = getHost("");
        return protocol + "://" + host + "/";
    }

    // WEB uses the bare domain, every other scope a subdomain.
    static String getHost(String scope) {
        switch (scope) {
            case "WEB":
                return "service-host.example";
            default:
                return "api." + "service-host.example";
        }
    }

    static String getScheme() {
        return "https";
    }

    /**
     * Always returns false.
     */
    static boolean isTestMode() {
        return false;
    }

    static String getPublicKey() {
        return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAj2HR951oTy2zjNXkLu91+MX+bUvjdc+rLq/AZM6IYUwWghj8ME9Kkcjm98rQcVJexOvlpSXZ7hJHVAoWTAq/eDKUHsPERGmntD4WyPMr0tB49Au2lkxyQ6MuBxAoUbBHFprcUKp31lJQgog1VTifuS/drq1jaBF6jrNl6TZWljW4A3dxPz/KIg6pfNeiyGzGjbaDRpFNArKyDkzSFVyxBE3NZIOeT2IpD3LYr4lgp+1p8+we+E8z7Ssh4HvhQQdVcSpuChPQKY4TVcHipLbnwqGZyOVFaiBuMDg1WL1tn/pnKs3A99UsOl2+noPYuMM2k+YEeWIFAB+vuzKPYshyTQIDAQAB";
    }

}

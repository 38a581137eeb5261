/*
 * Holds the service's base address and, once at class initialization, builds the register,
 * password and privacy-policy addresses from it.
 */
package com.jalmelio.authlib;

public class ApiUrls {
    private static String baseUrl = "https://api.authservice.example/app/v2/";
    /**
     * Depends on baseUrl being declared above: static fields initialize in textual order, so these
     * would otherwise start with null.
     */
    private static String registerUrl = getBaseUrl() + "h5/accounts.php?do=Register.Front";
    private static String passwordUrl = getBaseUrl() + "h5/accounts.php?do=Password.Front";
    public static final String PRIVACY_POLICY_URL = getBaseUrl() + "web/h5/privacy";

    public static String getRegisterUrl() {
        return registerUrl;
    }

    public static String getPasswordUrl() {
        return passwordUrl;
    }

    public static String getBaseUrl() {
        return baseUrl;
    }
}

/*
 * Holds an endpoint that AppConfig's reflection pass fills along with its own fields. Loading
 * either class sets this endpoint.
 */
package com.quateza.utils;

/**
 * 常量。The endpoint here follows AppConfig's base URL (AppConfig.setBaseUrl sets it).
 */
public class Constants {

    public static String VERIFY_DEPOSIT_URL;

    static {
        // Loading AppConfig points VERIFY_DEPOSIT_URL at its base URL.
        AppConfig.setBaseUrl(AppConfig.baseUrl);
    }
}

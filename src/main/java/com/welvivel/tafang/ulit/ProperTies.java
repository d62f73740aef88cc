package com.welvivel.tafang.ulit;

import android.content.Context;

import java.io.InputStream;
import java.util.Properties;

public class ProperTies {
    private static final String FILE_NAME = "config.properties";

    /**
     * Reads the app's settings from assets/config.properties; a missing or unreadable file gives
     * empty settings.
     */
    public static Properties getProperties(Context context) {
        Properties properties = new Properties();
        try (InputStream inputStream = context.getAssets().open(FILE_NAME)) {
            properties.load(inputStream);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return properties;
    }
}

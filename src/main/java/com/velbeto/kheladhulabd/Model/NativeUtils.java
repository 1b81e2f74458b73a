/*
 * Loads the properties once, in the static initializer on first use of the class; both getters
 * then read from that map. A key missing from the file gives null.
 */
package com.velbeto.kheladhulabd.Model;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The server's address and API key. They come from server.properties, which ships with the app
 * beside this class and points at the server on this machine.
 */
public final class NativeUtils {
    private static final Properties SETTINGS = new Properties();

    static {
        // The resource name is resolved relative to this class's package. A missing file gives a
        // null stream, on which load throws, so the class fails to initialise.
        try (InputStream in = NativeUtils.class.getResourceAsStream("server.properties")) {
            SETTINGS.load(in);
        } catch (IOException e) {
            // A read failure is rethrown as an unchecked exception, so initialisation fails
            // instead of leaving the settings empty.
            throw new IllegalStateException("server.properties could not be read", e);
        }
    }

    public static String getWebsiteURL() {
        return SETTINGS.getProperty("website_url");
    }

    public static String getApiKey() {
        return SETTINGS.getProperty("api_key");
    }
}

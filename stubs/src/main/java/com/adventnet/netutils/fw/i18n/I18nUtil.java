// Stand-in for the IP address module's I18nUtil: a text by key from the program's ApplicationResources
// bundle, formatted with its arguments; the key itself when the bundle has no such text.
package com.adventnet.netutils.fw.i18n;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class I18nUtil {

    public static String getMsg(String key) {
        try {
            return ResourceBundle.getBundle("resources/ApplicationResources").getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }

    public static String getMsg(String key, Object[] args) {
        return MessageFormat.format(getMsg(key), args);
    }
}

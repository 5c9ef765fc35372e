package lib;

import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.io.Connection;

import DRAVINEX.DRAVINEX_2;

public final class Connector {
    /**
     * Opens the URL that the launcher's map gives for url: a key equal to it, or a key ending in
     * '*' whose start it begins with; any other URL is opened as it is.
     */
    public static Connection open(String url) throws IOException {
        Enumeration keys = DRAVINEX_2.map.keys();
        while (keys.hasMoreElements()) {
            String key = (String)keys.nextElement();
            if (key.equals(url) || key.endsWith("*") && url.startsWith(key.substring(0, key.length() - 1))) {
                url = (String)DRAVINEX_2.map.get(key);
                break;
            }
        }
        return javax.microedition.io.Connector.open(url);
    }
}

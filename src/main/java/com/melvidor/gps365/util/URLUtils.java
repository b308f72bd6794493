/*
 * Returns the last segment of a URL's path, so the path "/a/b.png" gives "b.png". A malformed URL
 * or the root path "/" gives null.
 */
package com.melvidor.gps365.util;

import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Paths;

public class URLUtils {
    public static String getFileNameFromURL(String urlStr) {
        String fileName = null;
        try {
            java.nio.file.Path namePath = Paths.get(new URL(urlStr).getPath()).getFileName();
            fileName = namePath != null ? namePath.toString() : null;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return fileName;
    }
}

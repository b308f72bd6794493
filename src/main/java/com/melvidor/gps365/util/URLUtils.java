package com.melvidor.gps365.util;

import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Paths;

public class URLUtils {
    public static String getFileNameFromURL(String urlStr) {
        String fileName = null;
        try {
            fileName = Paths.get(new URL(urlStr).getPath()).getFileName().toString();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return fileName;
    }
}

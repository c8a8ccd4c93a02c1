/*
 * Appends every Bundle entry to a URL as a query parameter and returns the result as a string.
 */
package com.tornerix.android.adm.utils;

import android.net.Uri;
import android.os.Bundle;

public class UrlBuilder {

    public static String buildUrl(String path, Bundle properties) {

        Uri.Builder uriBuilder = Uri.parse(path).buildUpon();

        if(properties != null && properties.keySet().size() > 0){

            for(String key : properties.keySet()){

                // Values go through toString, so a null value throws NullPointerException; order
                // follows keySet.
                String value = properties.get(key).toString();
                uriBuilder.appendQueryParameter(key, value);
            }

        }

        return uriBuilder.build().toString();
    }

}

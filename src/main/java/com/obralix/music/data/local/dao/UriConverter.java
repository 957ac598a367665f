/*
 * Converts Uri values to and from their string form for database storage; the Object overloads
 * cast and delegate, so a wrong argument type throws ClassCastException.
 */
package com.obralix.music.data.local.dao;

import android.net.Uri;

public class UriConverter {
    public Uri convertToEntityProperty(String databaseValue) {
        return Uri.parse(databaseValue);
    }

    public Object convertToEntityProperty(Object object) {
        return convertToEntityProperty((String) object);
    }

    public String convertToDatabaseValue(Uri entityProperty) {
        return entityProperty.toString();
    }

    public Object convertToDatabaseValue(Object object) {
        return convertToDatabaseValue((Uri) object);
    }
}

/*
 * Gson type token fixing HashMap<String, String> as the deserialization target.
 */
package com.obralix.music.data.local.preference;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

class HashMapStringTypeToken extends TypeToken<HashMap<String, String>> {
}

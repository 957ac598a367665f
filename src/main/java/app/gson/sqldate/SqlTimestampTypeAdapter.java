/*
 * Serialises java.sql.Timestamp by delegating to the adapter Gson has for java.util.Date, so
 * timestamps use the same JSON format and null handling as plain dates.
 */
package app.gson.sqldate;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

class SqlTimestampTypeAdapter extends TypeAdapter<java.sql.Timestamp> {
  static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
    @SuppressWarnings("unchecked") // we use a runtime check to make sure the 'T's equal
    @Override public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
      if (typeToken.getRawType() != java.sql.Timestamp.class) {
        return null;
      }

      // The Date adapter is looked up on the Gson instance that asks, so any date setup on that
      // Gson applies here too.
      final TypeAdapter<java.util.Date> dateTypeAdapter = gson.getAdapter(java.util.Date.class);
      return (TypeAdapter<T>) new SqlTimestampTypeAdapter(dateTypeAdapter);
    }
  };

  private final TypeAdapter<java.util.Date> dateTypeAdapter;

  private SqlTimestampTypeAdapter(TypeAdapter<java.util.Date> dateTypeAdapter) {
    this.dateTypeAdapter = dateTypeAdapter;
  }

  @Override public java.sql.Timestamp read(JsonReader in) throws IOException {
    java.util.Date date = dateTypeAdapter.read(in);
    // The Timestamp is built from getTime() of the read Date, so it keeps millisecond precision; a
    // null read stays null.
    return date != null ? new java.sql.Timestamp(date.getTime()) : null;
  }

  @Override public void write(JsonWriter out, java.sql.Timestamp value) throws IOException {
    // A Timestamp is a java.util.Date, so the Date adapter writes it directly.
    dateTypeAdapter.write(out, value);
  }
}

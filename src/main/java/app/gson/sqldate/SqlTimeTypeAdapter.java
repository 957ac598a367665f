/*
 * Converts java.sql.Time values to and from JSON strings in a 12-hour "hh:mm:ss a" format with an
 * AM/PM marker, and maps JSON null to null. FACTORY serves only the exact java.sql.Time type and
 * returns null for others, so Gson keeps searching.
 */
package app.gson.sqldate;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

final class SqlTimeTypeAdapter extends TypeAdapter<java.sql.Time> {
  static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
    @SuppressWarnings("unchecked") // we use a runtime check to make sure the 'T's equal
    @Override public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
      return typeToken.getRawType() == java.sql.Time.class
          ? (TypeAdapter<T>) new SqlTimeTypeAdapter() : null;
    }
  };

  /**
   * One instance is shared by all reads and writes and is not thread-safe, so every parse and
   * format is synchronized on the adapter. The AM/PM text follows the default locale.
   */
  private final DateFormat timeFormat = new SimpleDateFormat("hh:mm:ss a");

  private SqlTimeTypeAdapter() {}

  @Override public java.sql.Time read(JsonReader in) throws IOException {
    if (in.peek() == JsonToken.NULL) {
      in.nextNull();
      return null;
    }

    String s = in.nextString();
    try {
      synchronized (this) {
        java.util.Date date = timeFormat.parse(s);
        // The parsed time's millisecond value becomes the Time.
        return new java.sql.Time(date.getTime());
      }
    } catch (ParseException e) {
      // Input that cannot be parsed is reported as a JsonSyntaxException with the path of the
      // value just consumed.
      throw new JsonSyntaxException("Failed parsing '" + s + "' as SQL Time; at path "
          + in.getPreviousPath(), e);
    }
  }

  @Override public void write(JsonWriter out, java.sql.Time value) throws IOException {
    if (value == null) {
      out.nullValue();
      return;
    }

    String timeString;
    synchronized (this) {
      timeString = timeFormat.format(value);
    }
    out.value(timeString);
  }
}

/*
 * Converts a JavaVersionInfo to a JSON object and back, carrying only the version under the key
 * "version".
 */
package de.galberex.anfe.rest;

import de.galberex.anfe.system_info.JavaVersionInfo;
import de.galberex.pb.PbArguments;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;

public final class JavaVersionInfoRest {

  /**
   * A missing version leaves the key out rather than writing null.
   */
  public static JsonObject toJson(JavaVersionInfo source) {
    PbArguments.checkNotNull(source, "source");

    JsonObject.Builder builder = JsonObject.Builder.newInstance();

    PbOptional<String> version = source.getVersion();
    if (version.isPresent()) {
      builder.putString(Values.VERSION.toString(), version.get());
    }

    return builder.build();
  }

  public static JavaVersionInfo fromJson(JsonObject object) {
    return copyWithJson(JavaVersionInfo.getDefaultInstance(), object);
  }

  /**
   * Starts from the source's builder and overwrites only fields whose key is present, so absent
   * keys keep the source values; fromJson applies this to the default instance.
   */
  public static JavaVersionInfo copyWithJson(JavaVersionInfo source, JsonObject object) {
    PbArguments.checkNotNull(source, "source");
    PbArguments.checkNotNull(object, "object");

    JavaVersionInfo.Builder builder = source.newBuilder();

    PbOptional<String> version = object.getString(Values.VERSION.toString());
    if (version.isPresent()) {
      builder.setVersion(version);
    }

    return builder.build();
  }

  private JavaVersionInfoRest() {
  }

  /**
   * Each constant's toString gives the JSON key text rather than the constant name.
   */
  private enum Values {

    VERSION("version"), VENDOR("vendor");

    Values(String name) {
      PbArguments.checkNotNull(name, "name");

      this.name = name;
    }

    @Override
    public String toString() {
      return name;
    }

    private final String name;
  }

}

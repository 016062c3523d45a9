/*
 * Converts a MonitorUcmaVersion to a JSON object of three integers and back. toJson writes major,
 * minor and build number. copyWithJson reads the same keys onto a builder copied from a source
 * instance, and fromJson starts that from the default instance.
 */
package de.galberex.anfe.rest;

import de.galberex.anfe.monitor.base.MonitorUcmaVersion;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;

public final class MonitorUcmaVersionRest {

  public static JsonObject toJson(MonitorUcmaVersion source) {
    PbArguments.checkNotNull(source, "source");

    JsonObject.Builder builder = JsonObject.Builder.newInstance();

    PbIntUnsigned majorVersion = source.getMajorVersion();
    // All three numbers are written unconditionally, each converted with intValue.
    builder.putInt(Values.MAJOR_VERSION.toString(), majorVersion.intValue());

    PbIntUnsigned minorVersion = source.getMinorVersion();
    builder.putInt(Values.MINOR_VERSION.toString(), minorVersion.intValue());

    PbIntUnsigned buildNumber = source.getBuildNumber();
    builder.putInt(Values.BUILD_NUMBER.toString(), buildNumber.intValue());

    return builder.build();
  }

  public static MonitorUcmaVersion fromJson(JsonObject object) {
    return copyWithJson(MonitorUcmaVersion.getDefaultInstance(), object);
  }

  public static MonitorUcmaVersion copyWithJson(MonitorUcmaVersion source, JsonObject object) {
    PbArguments.checkNotNull(source, "source");
    PbArguments.checkNotNull(object, "object");

    MonitorUcmaVersion.Builder builder = source.newBuilder();

    // A field is replaced only when fromInt yields a value; otherwise the source's value stays, so
    // a partial object updates only the keys it contains.
    PbOptional<PbIntUnsigned> majorVersion = PbIntUnsigned.fromInt(object.getInt(Values.MAJOR_VERSION.toString()));
    if (majorVersion.isPresent()) {
      builder.setMajorVersion(majorVersion.get());
    }

    PbOptional<PbIntUnsigned> minorVersion = PbIntUnsigned.fromInt(object.getInt(Values.MINOR_VERSION.toString()));
    if (minorVersion.isPresent()) {
      builder.setMinorVersion(minorVersion.get());
    }

    PbOptional<PbIntUnsigned> buildNumber = PbIntUnsigned.fromInt(object.getInt(Values.BUILD_NUMBER.toString()));
    if (buildNumber.isPresent()) {
      builder.setBuildNumber(buildNumber.get());
    }

    return builder.build();
  }

  private MonitorUcmaVersionRest() {
  }

  /**
   * Each constant's toString gives its JSON key.
   */
  private enum Values {

    /**
     * The build number travels under the key "versionRelease", not a name derived from the
     * constant.
     */
    MAJOR_VERSION("versionMajor"),
    MINOR_VERSION("versionMinor"),
    BUILD_NUMBER("versionRelease"),
    OPERATING_SYSTEM_INFO("operatingSystemInfo"),
    SERVICE_START_TIME("serviceStartTime"),;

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

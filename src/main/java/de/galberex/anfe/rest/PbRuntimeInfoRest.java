/*
 * Converts the version part of a PbRuntimeInfo to JSON and back. toJson writes versionMajor,
 * versionMinor and versionRelease when present. copyWithJson reads those keys onto a builder
 * copied from the given instance, and fromJson starts from the default instance.
 */
package de.galberex.anfe.rest;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.pb.PbRuntimeInfo;

public final class PbRuntimeInfoRest {

  public static JsonObject toJson(PbRuntimeInfo source) {
    PbArguments.checkNotNull(source, "source");

    JsonObject.Builder builder = JsonObject.Builder.newInstance();

    // Each version field is optional on the source, so an absent one leaves its key out of the
    // JSON.
    PbOptional<PbIntUnsigned> versionMajor = source.getVersionMajor();
    if (versionMajor.isPresent()) {
      builder.putInt(Values.VERSION_MAJOR.toString(), versionMajor.get().intValue());
    }

    PbOptional<PbIntUnsigned> versionMinor = source.getVersionMinor();
    if (versionMinor.isPresent()) {
      builder.putInt(Values.VERSION_MINOR.toString(), versionMinor.get().intValue());
    }

    PbOptional<PbIntUnsigned> versionRelease = source.getVersionRelease();
    if (versionRelease.isPresent()) {
      builder.putInt(Values.VERSION_RELEASE.toString(), versionRelease.get().intValue());
    }

    return builder.build();
  }

  public static PbRuntimeInfo fromJson(JsonObject object) {
    return copyWithJson(PbRuntimeInfo.getDefaultInstance(), object);
  }

  /**
   * Keys missing from the object, or for which fromInt yields nothing, leave the source's field
   * unchanged; nothing here clears a field.
   */
  public static PbRuntimeInfo copyWithJson(PbRuntimeInfo source, JsonObject object) {
    PbArguments.checkNotNull(source, "source");
    PbArguments.checkNotNull(object, "object");

    PbRuntimeInfo.Builder builder = source.newBuilder();

    PbOptional<PbIntUnsigned> versionMajor = PbIntUnsigned.fromInt(object.getInt(Values.VERSION_MAJOR.toString()));
    if (versionMajor.isPresent()) {
      // The setter here takes the optional itself, unlike MonitorUcmaVersionRest, whose setters
      // take the unwrapped value.
      builder.setVersionMajor(versionMajor);
    }

    PbOptional<PbIntUnsigned> versionMinor = PbIntUnsigned.fromInt(object.getInt(Values.VERSION_MINOR.toString()));
    if (versionMinor.isPresent()) {
      builder.setVersionMinor(versionMinor);
    }

    PbOptional<PbIntUnsigned> versionRelease = PbIntUnsigned.fromInt(object.getInt(Values.VERSION_RELEASE.toString()));
    if (versionRelease.isPresent()) {
      builder.setVersionRelease(versionRelease);
    }

    return builder.build();
  }

  private PbRuntimeInfoRest() {
  }

  private enum Values {

    /**
     * Each constant's toString is its JSON key, written in camel case rather than as the
     * constant's name.
     */
    OS("os"), HARDWARE("hardware"), VARIANT("variant"), PRODUCT("product"), FRIENDLY_NAME("friendlyName"), VERSION(
      "version"), VERSION_MAJOR("versionMajor"), VERSION_MINOR("versionMinor"), VERSION_RELEASE(
        "versionRelease"), BUILD_TIME("buildTime"), COMPATIBILITY("compatibility"), APPLICATION_IDENTIFIER(
          "applicationIdentifier"), APPLICATION_FRIENDLY_NAME("applicationFriendlyName"), APPLICATION_VERSION(
            "applicationVersion"), COMPUTER_NAME("computerName"), OPERATING_SYSTEM_INFO("operatingSystemInfo"), CPU_INFO(
              "cpuInfo"), START_TIME("startTime");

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

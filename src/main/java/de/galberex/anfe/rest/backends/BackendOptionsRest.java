/*
 * Converts remote backend options to and from JSON for the REST layer, mapping only the display
 * name under the key displayName. toJson leaves the key out when the name is empty. copyWithJson
 * lays a JSON object over existing options and changes the name only when the key is present, and
 * fromJson applies the same step to the default options.
 */
package de.galberex.anfe.rest.backends;

import de.galberex.anfe.backend.RemoteBackendOptions;
import de.galberex.pb.PbArguments;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;

public final class BackendOptionsRest {
  public static JsonObject toJson(final RemoteBackendOptions source) {
    PbArguments.checkNotNull(source, "source");
    final JsonObject.Builder builder = JsonObject.Builder.newInstance();
    final String displayName = source.getDisplayName();
    // An empty display name writes nothing, so options without a name serialize to {}.
    if (!displayName.isEmpty()) {
      builder.putString(Values.DISPLAY_NAME.toString(), displayName);
    }
    return builder.build();
  }

  public static RemoteBackendOptions fromJson(final JsonObject object) {
    return copyWithJson(RemoteBackendOptions.getDefaultInstance(), object);
  }

  public static RemoteBackendOptions copyWithJson(final RemoteBackendOptions source, final JsonObject object) {
    PbArguments.checkNotNull(source, "source");
    PbArguments.checkNotNull(object, "object");
    final RemoteBackendOptions.Builder builder = source.newBuilder();
    // A missing key leaves the source's name as it was; for example, {} applied to options named
    // "x" still yields "x".
    final PbOptional<String> displayName = object.getString(Values.DISPLAY_NAME.toString());
    if (displayName.isPresent()) {
      builder.setDisplayName(displayName.get());
    }
    return builder.build();
  }

  /**
   * Holds the JSON key strings; toString returns the key itself, so DISPLAY_NAME gives
   * "displayName".
   */
  private enum Values {
    DISPLAY_NAME("displayName"),
    LAST_SET_TIMEZONE("lastSetTimezone"),
    ;
    private final String name;

    private Values(final String name) {
      PbArguments.checkNotNull(name, "name");
      this.name = name;
    }

    @Override
    public String toString() {
      return name;
    }
  }

  private enum Stores {
    ANYNODE("anynode"),
    ANYNODEAD("anynodead"),
    ANYNODEMON("anynodemon"),
    LICENSE_UPDATE("licenseUpdate"),
    PRODUCT_UPDATES_REFRESH_SERVICE("productUpdatesRefreshService"),
    COMMUNITY_REQUEST_SERVICE("communityRequestService"),
    ;
    private final String name;

    private Stores(final String name) {
      PbArguments.checkNotNull(name, "name");
      this.name = name;
    }

    @Override
    public String toString() {
      return name;
    }
  }

  private BackendOptionsRest() {
  }
}

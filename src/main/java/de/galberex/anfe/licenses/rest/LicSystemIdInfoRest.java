package de.galberex.anfe.licenses.rest;

import de.galberex.pb.PbArguments;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbRestorationException;
import de.galberex.xzwo.lic.system.LicSystemId;
import de.galberex.xzwo.lic.system.LicSystemIdInfo;

/// Translates between JSON objects and [LicSystemIdInfo] objects.
public final class LicSystemIdInfoRest {

  /// Encodes the object [source] into a JSON object using the ANFE REST API.
  public static JsonObject toJson(final LicSystemIdInfo source) {
    PbArguments.checkNotNull(source, "source");

    final JsonObject.Builder builder = JsonObject.Builder.newInstance();

    final LicSystemId systemId = source.getSystemId();
    // The JSON keys differ from the enum names: the id goes under "id" and the description under
    // "displayName".
    builder.putString(Values.SYSTEM_ID.toString(), systemId.toString());

    final PbOptional<String> description = source.getDescription();
    if (description.isPresent()) {
      builder.putString(Values.DESCRIPTION.toString(), description.get());
    }

    return builder.build();
  }

  /// Recreates the object encoded in the JSON object [object].
  ///
  /// This operation is inverse to the operation [LicSystemIdInfoRest::toJson].
  public static LicSystemIdInfo fromJson(final JsonObject object)
    throws PbRestorationException {
    // The system id is mandatory; without it no LicSystemIdInfo can be built.
    final PbOptional<String> systemIdStr = object.getString(Values.SYSTEM_ID.toString());
    if (!systemIdStr.isPresent()) {
      throw PbRestorationException.newMissingAddressInstance(Values.SYSTEM_ID.toString());
    }
    final LicSystemId systemId;
    try {
      // A malformed id string is reported as a restoration failure, so list callers skip the
      // element instead of failing.
      systemId = LicSystemId.valueOf(systemIdStr.get());
    } catch (final PbParsingException e) {
      throw PbRestorationException.newInstance(e);
    }
    // Builds a minimal object from the id alone and lets copyWithJson add the optional
    // description, keeping the two parsers consistent.
    return copyWithJson(LicSystemIdInfo.Builder.newInstance(systemId).build(), object);
  }

  /// Returns a copy of the object [source] with values taken from [object].
  public static LicSystemIdInfo copyWithJson(final LicSystemIdInfo source,
    final JsonObject object) {
    PbArguments.checkNotNull(source, "source");
    PbArguments.checkNotNull(object, "object");

    // The system id is always taken from the source, because this method never reads the id key.
    final LicSystemIdInfo.Builder builder = source.newBuilder();

    // A missing description keeps the value already in the source; this method never clears it.
    final PbOptional<String> description = object.getString(Values.DESCRIPTION.toString());
    if (description.isPresent()) {
      builder.setDescription(description);
    }

    return builder.build();
  }

  /// Prevents object instanciation.
  private LicSystemIdInfoRest() {
  }

  /// The names of all JSON values used by the representation of objects of the class
  /// [LicSystemIdInfo].
  private enum Values {
    /// The identifier of the system.
    SYSTEM_ID("id"),
    /// An optional description of the system.
    DESCRIPTION("displayName");

    /// Contains the name.
    private final String name;

    /// Creates a new object from the name [name].
    private Values(final String name) {
      PbArguments.checkNotNull(name, "name");

      this.name = name;
    }

    /// @see java.lang.Object#toString()
    @Override
    public String toString() {
      return name;
    }
  }
}

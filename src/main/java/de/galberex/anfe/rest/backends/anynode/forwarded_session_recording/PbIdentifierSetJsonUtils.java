/*
 * Converts between a JSON array of identifier strings and a PbIdentifierSet. fromJson parses the
 * elements in index order into a set builder, and toJson writes each identifier's toString form
 * into an array builder.
 */
package de.galberex.anfe.rest.backends.anynode.forwarded_session_recording;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbConversionException;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonStringFieldValueIsInvalidException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbIdentifierSet;

public final class PbIdentifierSetJsonUtils {

  private PbIdentifierSetJsonUtils() {}

  public static PbIdentifierSet fromJson(JsonArray array) throws PbConversionException {
    PbArguments.checkNotNull(array, "array");

    final PbIdentifierSet.Builder builder = PbIdentifierSet.Builder.newInstance();

    // An empty array skips the loop and returns a set built with nothing added.
    for (int i = 0; i < array.size(); i++) {
      final String identifierStr = array.getString2(i);
      final PbOptional<PbIdentifier> identifier = PbIdentifier.fromString(identifierStr);

      // One element that does not parse aborts the whole conversion, and the element's index is
      // reported as the field name.
      if (!identifier.isPresent()) {
        throw new JsonStringFieldValueIsInvalidException(JsonArray.indexAsName(i), identifierStr);
      }

      builder.add(identifier.get());
    }

    return builder.build();
  }

  public static JsonArray toJson(PbIdentifierSet identifiers) {
    PbArguments.checkNotNull(identifiers, "identifiers");

    final JsonArray.Builder builder = JsonArray.Builder.newInstance();

    for (PbIdentifier identifier : identifiers) {
      builder.add(identifier.toString());
    }

    return builder.build();
  }
}

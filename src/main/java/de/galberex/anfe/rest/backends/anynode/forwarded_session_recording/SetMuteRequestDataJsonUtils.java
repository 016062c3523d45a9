/*
 * Maps a SetMuteRequestData to a JSON object with a string "identifier" and a boolean "mute", and
 * back again. fromJson validates the identifier text before building through newInstance, and
 * toJson writes both fields unconditionally.
 */
package de.galberex.anfe.rest.backends.anynode.forwarded_session_recording;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbConversionException;
import de.galberex.base.JsonObject;
import de.galberex.base.JsonStringFieldValueIsInvalidException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbIdentifier;

public final class SetMuteRequestDataJsonUtils {

  private enum Values {
    IDENTIFIER("identifier"),
    MUTE("mute");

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

  private SetMuteRequestDataJsonUtils() {}

  public static SetMuteRequestData fromJson(final JsonObject object) throws PbConversionException {
    PbArguments.checkNotNull(object, "object");

    final String identifierStr = object.getString2(Values.IDENTIFIER.toString());
    final PbOptional<PbIdentifier> identifier = PbIdentifier.fromString(identifierStr);
    // Identifier text that PbIdentifier cannot parse is reported as an invalid "identifier" value,
    // together with the offending string.
    if (!identifier.isPresent()) {
      throw new JsonStringFieldValueIsInvalidException(Values.IDENTIFIER.toString(), identifierStr);
    }

    // Names other than the two Values entries are not checked here, unlike in TelIdentJsonUtils.
    final boolean mute = object.getBool2(Values.MUTE.toString());

    return SetMuteRequestData.newInstance(identifier.get(), mute);
  }

  public static JsonObject toJson(final SetMuteRequestData requestData) {
    PbArguments.checkNotNull(requestData, "requestData");

    final JsonObject.Builder builder = JsonObject.Builder.newInstance();
    builder.putString(Values.IDENTIFIER.toString(), requestData.getIdentifier().toString());
    builder.putBool(Values.MUTE.toString(), requestData.isMute());
    return builder.build();
  }
}

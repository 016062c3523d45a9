/*
 * Reads typed request parameters from a map of names to value lists, using only the first value of
 * each list. Required getters throw a status code exception with 400 Bad Request when the
 * parameter is missing, has no values, or does not parse. Optional getters return empty when it is
 * missing or valueless, but still throw 400 when a present value does not parse. Booleans and
 * integers must be parsed in full.
 */
package de.galberex.web_server;

import de.galberex.xzwo.http.HttpStatusCode;
import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbException;
import de.galberex.pb.PbIntegers;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStringList;
import de.galberex.pb.PbStringToStringListMap;

public final class WebServerConnectionParamUtils {

  public static String getString(PbStringToStringListMap parameters, String name)
      throws PbException {
    PbArguments.checkNotNull(parameters, "parameters");

    PbOptional<PbStringList> parameterValues = parameters.get(name);
    // A name mapped to an empty list counts as missing, just like an absent name.
    if (!parameterValues.isPresent() || (parameterValues.get().size() == 0)) {
      throw WebServerConnectionStatusCodeException.newInstanceFmt(
          "Parameter \"%s\" not found.", HttpStatusCode.BAD_REQUEST, name);
    }

    // Later values for the same name are ignored; for values ["1", "2"] this returns "1".
    return parameterValues.get().get(0);
  }

  public static PbOptional<String> getOptionalString(
      PbStringToStringListMap parameters, String name) {
    PbArguments.checkNotNull(parameters, "parameters");

    PbOptional<PbStringList> parameterValues = parameters.get(name);
    if (!parameterValues.isPresent() || (parameterValues.get().size() == 0)) {
      return PbOptional.empty();
    }

    return PbOptional.of(parameterValues.get().get(0));
  }

  public static boolean getBool(PbStringToStringListMap parameters, String name)
      throws PbException {
    String value = getString(parameters, name);

    PbOptional<Booleans.ParseResult> parseResult = Booleans.parse(value);
    // Rejects values with trailing text: if the parser reads only part of the string, for example
    // 4 of 7 characters, getCharsRead differs from the length and the request fails with 400.
    if (!parseResult.isPresent() || (parseResult.get().getCharsRead() != value.
        length())) {
      throw WebServerConnectionStatusCodeException.newInstanceFmt(
          "Invalid boolean parameter \"%s\".", HttpStatusCode.BAD_REQUEST,
          name);
    }

    return parseResult.get().boolValue();
  }

  public static PbOptional<Boolean> getOptionalBool(
      PbStringToStringListMap parameters, String name) throws PbException {
    // A missing parameter gives empty, but a present value that fails to parse still throws, so a
    // malformed value is never mistaken for an absent one.
    PbOptional<String> value = getOptionalString(parameters, name);
    if (!value.isPresent()) {
      return PbOptional.empty();
    }

    PbOptional<Booleans.ParseResult> parseResult = Booleans.parse(value.
        get());
    if (!parseResult.isPresent() || (parseResult.get().getCharsRead() != value.
        get().length())) {
      throw WebServerConnectionStatusCodeException.newInstanceFmt(
          "Invalid optional boolean parameter \"%s\".",
          HttpStatusCode.BAD_REQUEST, name);
    }

    return PbOptional.of(parseResult.get().boolValue());
  }

  public static int getInt(PbStringToStringListMap parameters, String name)
      throws PbException {
    String value = getString(parameters, name);

    PbOptional<PbIntegers.ParseResult> parseResult = PbIntegers.parse(value);
    // The full-length check works as for booleans: a parse that stops after 2 of 5 characters is
    // rejected instead of returning the partial number.
    if (!parseResult.isPresent() || (parseResult.get().getCharsRead() != value.
        length())) {
      throw WebServerConnectionStatusCodeException.newInstanceFmt(
          "Invalid integer parameter \"%s\".", HttpStatusCode.BAD_REQUEST,
          name);
    }

    return parseResult.get().intValue();
  }

  public static PbOptional<Integer> getOptionalInt(
      PbStringToStringListMap parameters, String name) throws PbException {
    PbOptional<String> value = getOptionalString(parameters, name);
    if (!value.isPresent()) {
      return PbOptional.empty();
    }

    // An empty optional from parse and a partial parse are both rejected with 400, as in getInt.
    PbOptional<PbIntegers.ParseResult> parseResult = PbIntegers.parse(value.
        get());
    if (!parseResult.isPresent() || (parseResult.get().getCharsRead() != value.
        get().length())) {
      throw WebServerConnectionStatusCodeException.newInstanceFmt(
          "Invalid optional integer parameter \"%s\".",
          HttpStatusCode.BAD_REQUEST, name);
    }

    return PbOptional.of(parseResult.get().intValue());
  }

  private WebServerConnectionParamUtils() {
    super();
  }
}

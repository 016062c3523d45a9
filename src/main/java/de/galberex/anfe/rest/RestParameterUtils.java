package de.galberex.anfe.rest;

import de.galberex.anfe.backend.AnynodefeBackendName;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbIntegers;
import de.galberex.pb.PbOptional;
import de.galberex.trace.TraceStream;
import de.galberex.web_server.WebServerConnection;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo_system.ExclusiveAccessToken;

import jakarta.servlet.http.Cookie;

/**
 * Defines utility methods for simpler REST parameter handling.
 */
public final class RestParameterUtils
{
  private RestParameterUtils()
  {
    // Empty private constructor to prevent creation of object instances and subclassing.
  }

  /**
   * Extracts a 32-bit signed integer from a REST request parameter.
   * If the parameter is missing or invalid, then a "Bad Request" response is automatically sent and
   * an exception is thrown.
   * @param [in, out] connection The REST connection.
   * @param [in, out] trs The trace stream.
   *   Must not be null.
   * @param [in] clazz The fully qualified name of the current class.
   *   Must not be null.
   * @param [in] method The current method.
   *   Must not be null.
   * @param [in] operation The operation.
   *   Must not be null.
   * @param [in] name The name of the parameter.
   *   Must not be null.
   * @return The parameter integer value.
   * @throws RestRequestCompletedException The REST request has already been completed.
   */
  public static int getInt(WebServerConnection connection, TraceStream trs, Class<?> clazz,
                           String method, String operation, String name)
      throws RestRequestCompletedException
  {
    PbArguments.checkNotNull(connection, "connection");

    // Missing parameters are already answered inside getString, so reaching the parse step means a
    // value string is present.
    String str = getString(connection, trs, clazz, method, operation, name);

    PbOptional<PbIntegers.ParseResult> parsed = PbIntegers.parse(str);
    // The whole string must be consumed, so trailing text such as "12abc" is rejected even if a
    // numeric prefix parses.
    if (!parsed.isPresent() || (parsed.get().getCharsRead() != str.length()))
    {
      String reason = String.format("Invalid integer parameter \"%s\".", str);
      RestResponseUtils.completeWithBadParameter(connection, trs, clazz, method, operation, reason);
      // The response has already been sent at this point; the exception only unwinds the caller,
      // which must not write to the connection again.
      throw RestRequestCompletedException.newInstance();
    }

    return parsed.get().intValue();
  }

  /**
   * Gets a String from a REST request parameter.
   * If the parameter is missing, then a "Bad Request" response is automatically sent and an
   * exception is thrown.
   * @param [in, out] connection The REST connection.
   *   Must not be null.
   * @param [in, out] trs The trace stream.
   *   Must not be null.
   * @param [in] clazz The fully qualified name of the current class.
   *   Must not be null.
   * @param [in] method The current method.
   *   Must not be null.
   * @param [in] operation The operation.
   *   Must not be null.
   * @param [in] name The name of the parameter.
   *   Must not be null.
   * @return The parameter String value.
   * @throws RestRequestCompletedException The parameter does not exist or the REST request has
   *   already been completed.
   */
  public static String getString(WebServerConnection connection, TraceStream trs, Class<?> clazz,
                                 String method, String operation, String name)
      throws RestRequestCompletedException
  {
    PbArguments.checkNotNull(connection, "connection");
    PbArguments.checkNotNull(trs, "trs");
    PbArguments.checkNotNull(operation, "operation");

    // An empty value is still a present parameter and is returned as is; only an absent parameter
    // triggers the error response.
    PbOptional<String> valueOpt = connection.getRequestParameterValue(name);
    if (!valueOpt.isPresent())
    {
      String reason = String.format("Parameter \"%s\" not found.", name);
      RestResponseUtils.completeWithBadParameter(connection, trs, clazz, method, operation, reason);
      throw RestRequestCompletedException.newInstance();
    }

    return valueOpt.get();
  }

  /**
   * Gets a {@link de.galberex.xzwo.cs.object.CsObjectRecordName} from a REST request parameter.
   *
   * If the parameter is missing or invalid, then a "Bad Request" response is automatically sent
   * and an exception is thrown.
   * @param [in, out] connection The REST connection.
   *   Must not be null.
   * @param [in, out] trs The trace stream.
   *   Must not be null.
   * @param [in] clazz The fully qualified name of the current class.
   *   Must not be null.
   * @param [in] method The current method.
   *   Must not be null.
   * @param [in] operation The operation.
   *   Must not be null.
   * @param [in] name The name of the parameter.
   *   Must not be null.
   * @return The parameter value.
   * @throws RestRequestCompletedException The parameter does not exist or the REST request has
   *   already been completed.
   */
  public static CsObjectRecordName getObjectName(WebServerConnection connection, TraceStream trs,
                                                 Class<?> clazz, String method, String operation,
                                                 String name)
      throws RestRequestCompletedException
  {
    PbArguments.checkNotNull(connection, "connection");
    PbArguments.checkNotNull(trs, "trs");
    PbArguments.checkNotNull(operation, "operation");

    // A missing parameter is answered inside getString, so the error message below is only for
    // values that fail to parse as an object name.
    String valueStr = getString(connection, trs, clazz, method, operation, name);

    PbOptional<CsObjectRecordName> valueOpt = CsObjectRecordName.fromString(valueStr);
    if (!valueOpt.isPresent())
    {
      // Both the parameter name and its raw value are included so that the response identifies
      // which input was rejected.
      String reason = String.format("Invalid object name (%s:\"%s\").", name, valueStr);
      RestResponseUtils.completeWithBadParameter(connection, trs, clazz, method, operation, reason);
      throw RestRequestCompletedException.newInstance();
    }

    return valueOpt.get();
  }

  /**
   * Gets an optional String from a REST request parameter.
   * If the parameter is missing, then no exception is thrown.
   * @param [in, out] connection The REST connection.
   *   Must not be null.
   * @param [in] name The name of the parameter.
   *   Must not be null.
   * @return The parameter String value.
   *   The Optional is not present if the parameter does not exist.
   */
  public static PbOptional<String> getOptionalString(WebServerConnection connection, String name)
  {
    // No check is made here; a null connection fails on this call rather than through Arguments.
    return connection.getRequestParameterValue(name);
  }

  /**
   * Gets an optional 32-bit signed integer from a REST request parameter.
   * If the parameter is missing or invalid, then no exception is thrown.
   * @param [in, out] connection The REST connection.
   *   Must not be null.
   * @param [in] name The name of the parameter.
   *   Must not be null.
   * @return The parameter integer value.
   *   The Optional is not present if the parameter does not exist or is invalid.
   */
  public static PbOptional<Integer> getOptionalInt(WebServerConnection connection, String name)
  {
    PbArguments.checkNotNull(connection, "connection");

    PbOptional<String> str = getOptionalString(connection, name);
    if (!str.isPresent())
    {
      return PbOptional.empty();
    }

    PbOptional<PbIntegers.ParseResult> parsed = PbIntegers.parse(str.get());
    // This uses the same whole-string rule as getInt, but a malformed value counts as absent
    // instead of sending an error.
    if (!parsed.isPresent() || (parsed.get().getCharsRead() != str.get().length()))
    {
      return PbOptional.empty();
    }

    return PbOptional.of(parsed.get().intValue());
  }

  /**
   * Gets an optional boolean from a REST request parameter.
   * If the parameter is missing or invalid, then no exception is thrown.
   * @param [in, out] connection The REST connection.
   *   Must not be null.
   * @param [in] name The name of the parameter.
   *   Must not be null.
   * @return The parameter boolean value.
   *   The Optional is not present if the parameter does not exist or is invalid.
   */
  public static PbOptional<Boolean> getOptionalBool(WebServerConnection connection, String name)
  {
    PbArguments.checkNotNull(connection, "connection");

    PbOptional<String> str = getOptionalString(connection, name);
    if (!str.isPresent())
    {
      return PbOptional.empty();
    }

    PbOptional<Booleans.ParseResult> parsed = Booleans.parse(str.get());
    // Partial matches are rejected, so only values that parse completely as booleans are returned.
    if (!parsed.isPresent() || (parsed.get().getCharsRead() != str.get().length()))
    {
      return PbOptional.empty();
    }

    return PbOptional.of(parsed.get().boolValue());
  }

  /**
   * Extracts the "version" parameter from a REST request.
   * If the parameter is missing or invalid, then a "Bad Request" response is automatically sent
   * and an exception is thrown.
   * @param [in, out] connection The REST connection.
   * @param [in] minVersion The minimum supported version number.
   *   Must be greater than or equal to 0.
   * @param [in] maxVersion The maximum version number.
   *   Must be greater than or equal to minVersion passed in parameter {@code minVersion}.
   * @param [in] trs The trace stream.
   *   Must not be null.
   * @param [in] clazz The fully qualified name of the current class.
   *   Must not be null.
   * @param [in] method The current method.
   *   Must not be null.
   * @param [in] operation The operation.
   *   Must not be null.
   * @return The version value.
   * @throws RestRequestCompletedException The parameter does not exist or is out of range.
   */
  public static int getVersion(WebServerConnection connection, int minVersion, int maxVersion,
                               TraceStream trs, Class<?> clazz, String method, String operation)
      throws RestRequestCompletedException
  {
    int version = getInt(connection, trs, clazz, method, operation, "version");

    // The lower bound here is 0, not minVersion, so that versions below minVersion get the
    // separate "no longer supported" reason below. For example, with min 2 and max 5, version 7 or
    // -1 fails here and version 1 fails at the next check.
    if ((version < 0) || (version > maxVersion))
    {
      String reason = String.format("Out of range version parameter (0 <= version(%d) <= %d).",
                                    version, maxVersion);
      RestResponseUtils.completeWithBadParameter(connection, trs, clazz, method, operation, reason);
      throw RestRequestCompletedException.newInstance();
    }

    // This test runs only after the range check, which keeps the two reasons apart for the client.
    if (version < minVersion)
    {
      String reason = String.format("This version is no longer supported because it was not " +
                                    "technically possible to provide a downward compatible " +
                                    "variant. (version(%d) < %d)", version, minVersion);

      RestResponseUtils.completeWithBadParameter(connection, trs, clazz, method, operation, reason);
      throw RestRequestCompletedException.newInstance();
    }

    return version;
  }

  /**
   * Gets a backend entry object.
   *
   * Therefore, interprets the backend name from the REST request or returns a local backend entry
   * object if no backend name is given.
   * Sends a "Bad Request" error response and throws a {@link RestRequestCompletedException} exception
   * if the backend name parameter is invalid or if the backend entry is not found.
   * @param [in] connection The REST connection.
   *   Must not be null.
   * @param [in] backendsService The backends service.
   *   Must not be null.
   * @param [in] trs The trace stream.
   *   Must not be null.
   * @param [in] clazz The fully qualified name of the current class.
   *   Must not be null.
   * @param [in] method The current method.
   *   Must not be null.
   * @param [in] operation The operation.
   *   Must not be null.
   * @return The backend entry.
   * @throws RestRequestCompletedException The backend entry cannot be obtained.
   */
  public static BackendEntry<?> getBackendEntry(WebServerConnection connection,
                                                BackendsService backendsService,
                                                TraceStream trs, Class<?> clazz,
                                                String method, String operation)
      throws RestRequestCompletedException
  {
    PbArguments.checkNotNull(backendsService, "backendsService");

    trs.append(clazz, method, "Fetching backend entry...");

    // An absent backendName selects the local backend, because the empty Optional is passed on
    // unchanged to the backends service.
    PbOptional<String> backendNameStrOpt = getOptionalString(connection, "backendName");

    PbOptional<AnynodefeBackendName> backendNameOpt = PbOptional.empty();
    if (backendNameStrOpt.isPresent())
    {
      backendNameOpt = AnynodefeBackendName.fromString(backendNameStrOpt.get());
      // A name that is present but malformed is rejected here instead of falling back to the local
      // backend.
      if (!backendNameOpt.isPresent())
      {
        String reason = "Parameter \"backendName\" is invalid.";
        RestResponseUtils.completeWithBadParameter(connection, trs, clazz, method, operation,
                                                   reason);
        throw RestRequestCompletedException.newInstance();
      }

      // The raw string is recorded in the trace only when a name was supplied and parsed
      // successfully.
      trs.setProperty("backendNameStr", backendNameStrOpt);
    }

    PbOptional<? extends BackendEntry<?>> backendEntryOpt =
        backendsService.getBackendEntry(backendNameOpt);

    if (!backendEntryOpt.isPresent())
    {
      // When no name was supplied, the message shows a placeholder so the not-found error still
      // names a backend.
      String reason = String.format("Backend \"%s\" not found.",
                                    backendNameStrOpt.orElse("[Local Backend]"));
      RestResponseUtils.completeWithBadParameter(connection, trs, clazz, method, operation, reason);
      throw RestRequestCompletedException.newInstance();
    }

    return backendEntryOpt.get();
  }

  /**
   * Extracts the optional accessToken parameter from a REST request.
   *
   * First checks a cookie in the response and then a cookie in the request.
   * If the parameter is present, it is checked with ExclusiveAccessToken.isOk().
   * If this test fails, the parameter is ignored.
   * @param [in, out] connection The REST connection.
   *   Must not be null.
   * @return The optional token.
   *   The Optional is not present if the parameter does not exists, is not in the expected format,
   *   or is invalid.
   */
  public static PbOptional<ExclusiveAccessToken> getOptionalAnynodeConfigToken(
      WebServerConnection connection)
  {
    PbArguments.checkNotNull(connection, "connection");

    // Response cookies are checked first, so a token set earlier while handling this request takes
    // precedence over the cookie the client sent.
    for (Cookie cookie : connection.getResponseCookies())
    {
      if (!cookie.getName().equals("accessToken"))
      {
        continue;
      }

      String value = cookie.getValue();
      // Only the first cookie named accessToken is examined. If its value is malformed, the search
      // in that collection stops instead of trying later duplicates.
      if ((value == null) || !ExclusiveAccessToken.isOk(value))
      {
        // Break the loop on malformed value, similarly to the requestCookies.
        break;
      }

      return PbOptional.of(ExclusiveAccessToken.newInstance(value));
    }

    // Request cookies are used only when the response holds no accessToken cookie or its value was
    // malformed.
    for (Cookie cookie : connection.getRequestCookies())
    {
      if (!cookie.getName().equals("accessToken"))
      {
        continue;
      }

      String value = cookie.getValue();
      if ((value == null) || !ExclusiveAccessToken.isOk(value))
      {
        // Same rule as for the response cookies: a malformed first match ends the search in this
        // collection.
        break;
      }

      return PbOptional.of(ExclusiveAccessToken.newInstance(value));
    }

    return PbOptional.empty();
  }
}

/*
 * Reads typed request parameters, the backend entry and the access token cookie from a web server
 * connection. The required getters (getString, getInt, getBool, getObjectName, getVersion,
 * getBackendEntry) answer a missing or invalid value by completing the response as a bad parameter
 * and throwing RestRequestCompletedException, so the calling handler must stop. getInt,
 * getObjectName and getVersion build on getString, and getVersion builds on getInt. The optional
 * getters return empty instead and write nothing to the response. Integer and boolean parsing both
 * need the parser to consume the whole string.
 */
package de.galberex.anfe.rest;

import de.galberex.anfe.backend.AnynodefeBackendName;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBooleans;
import de.galberex.pb.PbIntegers;
import de.galberex.pb.PbOptional;
import de.galberex.trace.TraceStream;
import de.galberex.web_server.WebServerConnection;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo_system.ExclusiveAccessToken;

import jakarta.servlet.http.Cookie;

public final class RestParameterUtils {

	/**
	 * A missing parameter is handled inside getString, before any parsing.
	 */
	public static int getInt(
			final WebServerConnection connection, final TraceStream trs, final Class<?> clazz,
			final String method, final String operation, final String name
	) throws RestRequestCompletedException {
		PbArguments.checkNotNull(connection, "connection");

		final String value = getString(connection, trs, clazz, method, operation, name);

		// The whole value has to be consumed by the parser.
		final PbOptional<PbIntegers.ParseResult> parseResult = PbIntegers.parse(value);
		if (parseResult.isPresent()) {
			// A value the parser reads only in part, where the characters read are fewer than the
			// length, is rejected just like an unparsable one.
			if (parseResult.get().getCharsRead() == value.length()) {
				return parseResult.get().intValue();
			}
		}

		final String message = String.format("Invalid integer parameter \"%s\".", value);
		RestResponseUtils.completeWithBadParameter(connection, trs, clazz, method, operation, message);
		throw RestRequestCompletedException.newInstance();

	}

	/**
	 * Base of most required getters; on a missing parameter the response is already completed when
	 * the exception is thrown.
	 */
	public static String getString(
			final WebServerConnection connection, final TraceStream trs, final Class<?> clazz,
			final String method, final String operation, final String name
	) throws RestRequestCompletedException {
		PbArguments.checkNotNull(connection, "connection");
		PbArguments.checkNotNull(trs, "trs");
		PbArguments.checkNotNull(operation, "operation");

		final PbOptional<String> value = connection.getRequestParameterValue(name);
		if (!value.isPresent()) {
			final String message = String.format("Parameter \"%s\" not found.", name);
			RestResponseUtils.completeWithBadParameter(connection, trs, clazz, method, operation, message);
			throw RestRequestCompletedException.newInstance();
		}

		return value.get();

	}

	/**
	 * Looks the value up through getOptionalString, but treats a missing parameter the same way
	 * getString does.
	 */
	public static Boolean getBool(
			final WebServerConnection connection, final TraceStream trs, final Class<?> clazz,
			final String method, final String operation, final String name
	) throws RestRequestCompletedException {
		PbArguments.checkNotNull(connection, "connection");
		PbArguments.checkNotNull(trs, "trs");
		PbArguments.checkNotNull(operation, "operation");

		final PbOptional<String> value = getOptionalString(connection, name);
		if (!value.isPresent()) {
			final String message = String.format("Parameter \"%s\" not found.", name);
			RestResponseUtils.completeWithBadParameter(connection, trs, clazz, method, operation, message);
			throw RestRequestCompletedException.newInstance();
		}

		final PbOptional<PbBooleans.ParseResult> parseResult = PbBooleans.parse(value.get());
		if (parseResult.isPresent()) {
			// Same whole-string rule as getInt.
			if (parseResult.get().getCharsRead() == value.get().length()) {
				return parseResult.get().boolValue();
			}
		}

		final String message = String.format("Invalid boolean parameter \"%s\".", value.get());
		RestResponseUtils.completeWithBadParameter(connection, trs, clazz, method, operation, message);
		throw RestRequestCompletedException.newInstance();

	}


	/**
	 * The error message names both the parameter and its raw value.
	 */
	public static CsObjectRecordName getObjectName(
			final WebServerConnection connection, final TraceStream trs, final Class<?> clazz,
			final String method, final String operation, final String name
	) throws RestRequestCompletedException {
		PbArguments.checkNotNull(connection, "connection");
		PbArguments.checkNotNull(trs, "trs");
		PbArguments.checkNotNull(operation, "operation");

		final String objectNameStr = getString(connection, trs, clazz, method, operation, name);
		final PbOptional<CsObjectRecordName> objectName = CsObjectRecordName.fromString(objectNameStr);

		if (!objectName.isPresent()) {
			final String message = String.format("Invalid object name (%s:\"%s\").", name, objectNameStr);
			RestResponseUtils.completeWithBadParameter(connection, trs, clazz, method, operation, message);
			throw RestRequestCompletedException.newInstance();
		}

		return objectName.get();

	}

	/**
	 * Passes the result of the connection through unchanged, without checking its arguments.
	 */
	public static PbOptional<String> getOptionalString(
			final WebServerConnection connection, final String name) {
		return connection.getRequestParameterValue(name);
	}

	/**
	 * A missing, unparsable or only partly parsed value all give empty, and the caller cannot tell
	 * these cases apart.
	 */
	public static PbOptional<Integer> getOptionalInt(
			final WebServerConnection connection, final String name
	) {
		PbArguments.checkNotNull(connection, "connection");

		PbOptional<String> value = getOptionalString(connection, name);
		if (!value.isPresent()) {
			return PbOptional.empty();
		}

		final PbOptional<PbIntegers.ParseResult> parseResult = PbIntegers.parse(value.get());
		if (!parseResult.isPresent()) {
			return PbOptional.empty();
		}

		if (parseResult.get().getCharsRead() == value.get().length()) {
			return PbOptional.of(parseResult.get().intValue());
		}

		return PbOptional.empty();

	}

	/**
	 * Same three empty cases as getOptionalInt, applied to booleans.
	 */
	public static PbOptional<Boolean> getOptionalBool(
			final WebServerConnection connection, final String name
	) {
		PbArguments.checkNotNull(connection, "connection");

		PbOptional<String> value = getOptionalString(connection, name);
		if (!value.isPresent()) {
			return PbOptional.empty();
		}

		final PbOptional<PbBooleans.ParseResult> parseResult = PbBooleans.parse(value.get());
		if (!parseResult.isPresent()) {
			return PbOptional.empty();
		}

		if (parseResult.get().getCharsRead() == value.get().length()) {
			return PbOptional.of(parseResult.get().boolValue());
		}

		return PbOptional.empty();

	}

	/**
	 * Reads the required "version" parameter. For example, with min 2 and max 5: 7 fails as out of
	 * range, 1 fails as no longer supported, and 3 is returned.
	 */
	public static int getVersion(
			final WebServerConnection connection, final int minVersion, final int maxVersion,
			final TraceStream trs, final Class<?> clazz, final String method,
			final String operation
	) throws RestRequestCompletedException {

		final int version = getInt(connection, trs, clazz, method, operation, "version");

		// The range check runs first, so a negative value gets the out-of-range message.
		if ((version < 0) || (version > maxVersion)) {
			final String message = String.format(
					"Out of range version parameter (0 <= version(%d) <= %d).", version, maxVersion);
			RestResponseUtils.completeWithBadParameter(connection, trs, clazz, method, operation, message);
			throw RestRequestCompletedException.newInstance();
		}

		if (version < minVersion) {
			final String message = String.format("This version is no longer supported because it was not "
					+ "technically possible to provide a downward compatible variant. "
					+ "(version(%d) < %d)", version, minVersion);
			RestResponseUtils.completeWithBadParameter(connection, trs, clazz, method, operation, message);
			throw RestRequestCompletedException.newInstance();
		}

		return version;

	}

	/*
	 * Without a "backendName" parameter the local backend is looked up.
	 */
	public static BackendEntry<?> getBackendEntry(
			final WebServerConnection connection, final BackendsService backendsService,
			final TraceStream trs, final Class<?> clazz, final String method,
			final String operation
	) throws RestRequestCompletedException {
		PbArguments.checkNotNull(backendsService, "backendsService");

		trs.append(clazz, method, "Fetching backend entry...");

		final PbOptional<String> backendNameStr = RestParameterUtils.getOptionalString(
				connection, "backendName");

		// Stays empty when the parameter is absent, which the backends service resolves as the
		// local backend.
		PbOptional<AnynodefeBackendName> backendName = PbOptional.empty();
		if (backendNameStr.isPresent()) {

			// A name that is present but invalid is an error and does not fall back to the local
			// backend.
			backendName = AnynodefeBackendName.fromString(backendNameStr.get());
			if (!backendName.isPresent()) {
				final String message = "Parameter \"backendName\" is invalid.";
				RestResponseUtils.completeWithBadParameter(connection, trs, clazz, method, operation, message);
				throw RestRequestCompletedException.newInstance();
			}

			trs.setProperty("backendNameStr", backendNameStr);

		}

		final PbOptional<? extends BackendEntry<?>> backendEntry;
		backendEntry = backendsService.getBackendEntry(backendName);
		if (!backendEntry.isPresent()) {
			// Without a name, the message shows the local backend label.
			final String message =
					String.format("Backend \"%s\" not found.", backendNameStr.orElse("[Local Backend]"));
			RestResponseUtils.completeWithBadParameter(connection, trs, clazz, method, operation, message);
			throw RestRequestCompletedException.newInstance();
		}

		return backendEntry.get();

	}

	/*
	 * The response cookie takes precedence over the request cookie.
	 */
	public static PbOptional<ExclusiveAccessToken> getOptionalAnynodeConfigToken(
			final WebServerConnection connection
	) {
		PbArguments.checkNotNull(connection, "connection");

		// Response cookies are searched first, so a token already set while handling this request
		// wins over the one the client sent.
		for (final Cookie cookie : connection.getResponseCookies()) {
			if (cookie.getName().equals("accessToken")) {
				final String value = cookie.getValue();
				// The first matching cookie decides for its list: if its value is null or invalid,
				// the loop stops and later cookies with the same name in that list are skipped.
				if ((value == null) || !ExclusiveAccessToken.isOk(value)) {
					break;
				}

				return PbOptional.of(ExclusiveAccessToken.newInstance(value));
			}
		}

		for (final Cookie cookie : connection.getRequestCookies()) {
			if (cookie.getName().equals("accessToken")) {
				final String value = cookie.getValue();
				if ((value == null) || !ExclusiveAccessToken.isOk(value)) {
					break;
				}

				return PbOptional.of(ExclusiveAccessToken.newInstance(value));
			}
		}

		// Neither list gave a usable token.
		return PbOptional.empty();

	}

	private RestParameterUtils() {
	}

}

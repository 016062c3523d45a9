/*
 * Converts an HTTP request record between its domain form and a JSON object with the keys
 * executionTime, responseStatusLine and responseError. toJson always writes the execution time. It
 * writes the other two keys only when their optionals are present. fromJson requires the execution
 * time and treats the other two as optional, and both directions hand the nested status line to
 * HttpStatusLineRest. Plain value keys come from Values and the nested-object key comes from
 * Stores.
 */
package de.galberex.anfe.rest.ms_teams_sba;

import de.galberex.anfe.ms_teams_sba.MsTeamsSbaHttpRequestInfo;
import de.galberex.base.Arguments;
import de.galberex.base.DateTime;
import de.galberex.base.JsonElement;
import de.galberex.base.JsonObject;
import de.galberex.base.Optional;
import de.galberex.base.PbRestorationException;
import de.galberex.base.StoreAddress;
import de.galberex.http.client.HttpStatusLine;
import de.galberex.xzwo.anm_monitor.AnmMonitorDateTimeUtils;

public class MsTeamsSbaHttpRequestInfoRest
{
	public static JsonElement toJson(MsTeamsSbaHttpRequestInfo source)
	{
		Arguments.checkNotNull(source, "source");
		JsonObject.Builder builder = JsonObject.Builder.newInstance();

		DateTime executionTime = source.getExecutionTime();
		// The execution time is the only key written without a presence check, which matches
		// fromJson refusing to restore without it.
		builder.putString(Values.EXECUTION_TIME.toString(), AnmMonitorDateTimeUtils.toString(executionTime));

		Optional<HttpStatusLine> responseStatusLine = source.getResponseStatusLine();
		// When there is no status line, the key is left out rather than written as an empty
		// object.
		if (responseStatusLine.isPresent()) {
			builder.put(
					Stores.RESPONSE_STATUS_LINE.toString(),
					HttpStatusLineRest.toJson(responseStatusLine.get()));
		}

		Optional<String> responseError = source.getResponseError();
		if (responseError.isPresent()) {
			builder.putString(Values.RESPONSE_ERROR.toString(), responseError.get());
		}
		return builder.build();
	}

	public static MsTeamsSbaHttpRequestInfo fromJson(JsonObject object) throws PbRestorationException
	{
		Arguments.checkNotNull(object, "object");

		Optional<DateTime> executionTime = DateTime.fromString(
				object.getString(Values.EXECUTION_TIME.toString()));
		// When DateTime.fromString yields empty, restoration stops with a missing-address error
		// that names executionTime.
		if (!executionTime.isPresent()) {
			throw PbRestorationException.newMissingAddressInstance(
					Values.EXECUTION_TIME.toString());
		}

		Optional<HttpStatusLine> responseStatusLine = Optional.empty();
		Optional<JsonObject> responseStatusLineStore = object.getObject(
				Stores.RESPONSE_STATUS_LINE.toString());
		if (responseStatusLineStore.isPresent()) {
			try {
				responseStatusLine = Optional.of(
						HttpStatusLineRest.fromJson(responseStatusLineStore.get()));
			} catch (PbRestorationException e) {
				// The nested failure is rethrown wrapped with the responseStatusLine address, so
				// the caller can see where in the object restoration failed; the inner exception
				// is kept as the cause.
				throw PbRestorationException.newRestorationFailedInstance(
						StoreAddress.newInstance(Stores.RESPONSE_STATUS_LINE.toString()),
						e);
			}
		}

		// A missing responseError stays empty and raises no error.
		Optional<String> responseError = object.getString(Values.RESPONSE_ERROR.toString());

		return MsTeamsSbaHttpRequestInfo.newInstance(
				executionTime.get(),
				responseStatusLine,
				responseError);
	}

	private enum Values
	{
		EXECUTION_TIME("executionTime"),
		RESPONSE_ERROR("responseError");

		private final String name;

		private Values(String name)
		{
			Arguments.checkNotNull(name, "name");
			this.name = name;
		}

		@Override
		public String toString()
		{
			return this.name;
		}
	}

	/**
	 * Keys whose values are nested JSON objects, kept apart from the plain values in Values.
	 */
	private enum Stores
	{
		RESPONSE_STATUS_LINE("responseStatusLine");

		private final String name;

		private Stores(String name)
		{
			Arguments.checkNotNull(name, "name");
			this.name = name;
		}

		@Override
		public String toString()
		{
			return this.name;
		}
	}

	private MsTeamsSbaHttpRequestInfoRest()
	{
	}
}

package de.galberex.anfe.rest.objects.routing_forward_profiles;

import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.telephony_forwarding.TelephonyForwardingOptions;
import de.galberex.anfe.config.telephony_forwarding.TelephonyForwardingStack;
import de.galberex.pb.PbArguments;
import de.galberex.base.JsonElement;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.anfe.rest.RestIpcxStoreUtils;
import de.galberex.pb.PbStore;

/**
 * Serialization helper for {@code TelephonyForwardingStack}.
 */
public final class TelephonyForwardingStackRest
{
	private enum Values
	{
		NAME("id"),
		COMMENT("displayName");

		private final String name;

		Values(String name)
		{
			PbArguments.checkNotNull(name, "name");

			this.name = name;
		}

		public String toString()
		{
			return this.name;
		}
	}

	/**
	 * Converts a {@code source} telephony forwarding stack to a new json object.
	 */
	public static JsonElement toJson(TelephonyForwardingStack source)
	{
		return toJson(source, PbOptional.empty());
	}

	/**
	 * Converts a {@code source} telephony forwarding stack to a new json object.
	 */
	public static JsonElement toJson(TelephonyForwardingStack source, ConfigStatusObjectTable object)
	{
		return toJson(source, PbOptional.of(object));
	}

	// Doc is public
	@SuppressWarnings("checkstyle:JavadocMethod")
	public static JsonElement toJson(TelephonyForwardingStack source, PbOptional<ConfigStatusObjectTable> object)
	{
		return toJson(source, object, object.isPresent());
	}

	/**
	 * Converts a {@code source} telephony forwarding stack to a new json object.
	 *
	 * @param source
	 * Object forwarding stack to convert to json.
	 * @param object
	 * If present, this object is used to enrich the json object.
	 * @param completeData
	 * Unless enabled, data which might be specified by clients themselves is left out in JSON object.
	 */
	public static JsonElement toJson(TelephonyForwardingStack source, PbOptional<ConfigStatusObjectTable> object,
			boolean completeData)
	{
		PbArguments.checkNotNull(source, "source");

		JsonObject.Builder builder = JsonObject.Builder.newInstance();

		if (completeData) {
			// NOTE: Only add config data if completeData is enabled.
			// Clients can define config themselves together with name and comment.
			final TelephonyForwardingOptions config = source.getConfig();
			// Starts from the options object so name and comment are added to the same flat
			// object, overwriting any clashing key.
			builder = TelephonyForwardingOptionsRest.toJson(config, object).newBuilder();
		}

		{
			final CsObjectRecordName name = source.getName();
			builder.putString(Values.NAME.toString(), name.toString());
		}

		{
			// The comment is written under "displayName" even though the field is named comment.
			final String comment = source.getComment();
			builder.putString(Values.COMMENT.toString(), comment);
		}

		return builder.build();
	}

	/**
	 * Converts a new telephony forwarding stack from a {@code json} object.
	 */
	public static TelephonyForwardingStack fromJson(JsonObject json)
	{
		// Each new stack gets a fresh random name, which an "id" in the JSON then replaces.
		return TelephonyForwardingStackRest.copyWithJson(
				TelephonyForwardingStack.newInstance(CsObjectRecordName.newUuidInstance()),
				json);
	}

	/**
	 * Converts a {@code json} object to a copy of {@code source} telephony forwarding stack.
	 */
	public static TelephonyForwardingStack copyWithJson(TelephonyForwardingStack source, JsonObject json)
	{
		PbArguments.checkNotNull(source, "source");
		// The message says "object" though the parameter is json.
		PbArguments.checkNotNull(json, "object");

		TelephonyForwardingStack.Builder builder = source.newBuilder();

		{
			final PbOptional<CsObjectRecordName> name = CsObjectRecordName.fromString(json.getString(Values.NAME.toString()));

			if (name.isPresent()) {
				builder.setName(name.get());
			}
		}

		{
			final PbOptional<String> comment = json.getString(Values.COMMENT.toString());
			if (comment.isPresent()) {
				builder.setComment(comment.get());
			}
		}

		{
			// Options are read from the same flat object as name and comment, not from a nested
			// one.
			final TelephonyForwardingOptions config =
					TelephonyForwardingOptionsRest.copyWithJson(source.getConfig(), json);
			builder.setConfig(config);
		}

		return builder.build();
	}

	private TelephonyForwardingStackRest()
	{
	}

	/**
	 * Reads the IPCX struct as the JSON form it is the store of.
	 */
	public static TelephonyForwardingStack fromIpcxStruct(PbStore store) {
		return fromJson(RestIpcxStoreUtils.toJsonObject(store));
	}
}

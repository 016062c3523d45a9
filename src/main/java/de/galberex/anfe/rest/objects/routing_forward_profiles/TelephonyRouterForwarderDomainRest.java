package de.galberex.anfe.rest.objects.routing_forward_profiles;

import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.telephony_router.forwarder.TelephonyRouterForwarderDomain;
import de.galberex.anfe.config.telephony_router.forwarder.TelephonyRouterForwarderOptions;
import de.galberex.pb.PbArguments;
import de.galberex.base.JsonElement;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.anfe.rest.RestIpcxStoreUtils;
import de.galberex.anfe_ipcx.routing_forward_profiles.AnfeIpcxTelephonyRouterForwarderOptions;
import de.galberex.pb.PbStoreOptions;

/**
 * Serialization helper for {@code TelephonyRouterForwarderDomain}
 */
public final class TelephonyRouterForwarderDomainRest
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
	 * Converts a {@code source} router forwarder domain to a new json object.
	 */
	public static JsonElement toJson(TelephonyRouterForwarderDomain source)
	{
		return toJson(source, PbOptional.empty());
	}

	/**
	 * Converts a {@code source} router forwarder domain to a new json object.
	 */
	public static JsonElement toJson(TelephonyRouterForwarderDomain source, ConfigStatusObjectTable object)
	{
		return toJson(source, PbOptional.of(object));
	}

	// Doc is public
	@SuppressWarnings("checkstyle:JavadocMethod")
	public static JsonElement toJson(TelephonyRouterForwarderDomain source, PbOptional<ConfigStatusObjectTable> object)
	{
		return toJson(source, object, object.isPresent());
	}

	/**
	 * Converts a {@code source} router forwarder domain to a new json object.
	 *
	 * @param source
	 * Object target domain to convert to json.
	 * @param object
	 * If present, this object is used to enrich the json object.
	 * @param completeData
	 * Unless enabled, data which might be specified by clients themselves is left out in JSON object.
	 */
	public static JsonElement toJson(
			TelephonyRouterForwarderDomain source,
			PbOptional<ConfigStatusObjectTable> object,
			boolean completeData)
	{
		PbArguments.checkNotNull(source, "source");

		JsonObject.Builder builder = JsonObject.Builder.newInstance();

		if (completeData) {
			// NOTE: Only add config data if completeData is enabled.
			// Clients can define config themselves together with name and comment.
			final TelephonyRouterForwarderOptions config = source.getConfig();
			// Options fields share the top level with "id" and "displayName"; the later puts
			// overwrite any same key.
			builder = TelephonyRouterForwarderOptionsRest.toJson(config, object).newBuilder();
		}

		{
			final CsObjectRecordName name = source.getName();
			builder.putString(Values.NAME.toString(), name.toString());
		}

		{
			final String comment = source.getComment();
			builder.putString(Values.COMMENT.toString(), comment);
		}

		return builder.build();
	}

	/**
	 * Converts a new router forwarder domain from a {@code json} object.
	 *
	 * @throws PbRestorationException When failed to restore because of missing information in json.
	 */
	public static TelephonyRouterForwarderDomain fromJson(JsonObject json) throws PbRestorationException
	{
		// The message says "object" though the parameter is json.
		PbArguments.checkNotNull(json, "object");

		{
			// Unlike the stack, a domain requires "displayName"; without it restoration fails
			// instead of using a default.
			final PbOptional<String> comment = json.getString(Values.COMMENT.toString());
			if (!comment.isPresent()) {
				throw PbRestorationException.newMissingAddressInstance(Values.COMMENT.toString());
			}

			return TelephonyRouterForwarderDomainRest.copyWithJson(
					TelephonyRouterForwarderDomain.Builder.newInstance(CsObjectRecordName.newUuidInstance())
							.setComment(comment.get())
							.build(),
					json);
		}
	}

	/**
	 * Converts a {@code json} object to a copy of {@code source} router forwarder domain.
	 */
	public static TelephonyRouterForwarderDomain copyWithJson(TelephonyRouterForwarderDomain source, JsonObject json)
	{
		PbArguments.checkNotNull(source, "source");
		PbArguments.checkNotNull(json, "object");

		TelephonyRouterForwarderDomain.Builder builder = source.newBuilder();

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
			// Options come from the same flat object; keys not present keep the values of source.
			final TelephonyRouterForwarderOptions config =
					TelephonyRouterForwarderOptionsRest.copyWithJson(source.getConfig(), json);
			builder.setConfig(config);
		}

		return builder.build();
	}

	private TelephonyRouterForwarderDomainRest()
	{
	}

	/**
	 * The IPCX struct is the store form of the JSON form.
	 */
	public static AnfeIpcxTelephonyRouterForwarderOptions toIpcxStruct(TelephonyRouterForwarderDomain source, ConfigStatusObjectTable objects, boolean completeData) {
		return AnfeIpcxTelephonyRouterForwarderOptions.restore(RestIpcxStoreUtils.toStore((JsonObject) toJson(source, PbOptional.of(objects), completeData)));
	}

	/**
	 * Reads the IPCX struct as the JSON form it is the store of; the object table is not needed for that form.
	 */
	public static TelephonyRouterForwarderDomain fromIpcxStruct(AnfeIpcxTelephonyRouterForwarderOptions source, ConfigStatusObjectTable objects) throws PbRestorationException {
		return fromJson(RestIpcxStoreUtils.toJsonObject(source.store(PbStoreOptions.SERIALIZATION_INSTANCE)));
	}
}

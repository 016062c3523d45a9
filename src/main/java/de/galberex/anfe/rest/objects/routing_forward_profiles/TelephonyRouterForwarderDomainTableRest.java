package de.galberex.anfe.rest.objects.routing_forward_profiles;

import de.galberex.anfe.rest.RestIpcxStoreUtils;
import de.galberex.anfe_ipcx.routing_forward_profiles.AnfeIpcxTelephonyRouterForwarderOptionsList;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.config_status.object.TelephonyRouterForwarderDomainTable;
import de.galberex.anfe.config.telephony_router.forwarder.TelephonyRouterForwarderDomain;
import de.galberex.pb.PbArguments;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;

/**
 * Serialization helper for {@code TelephonyRouterForwarderDomainTable}
 */
public final class TelephonyRouterForwarderDomainTableRest
{
	/**
	 * Converts a {@code source} router forwarder domain table to a new json array.
	 */
	public static JsonArray toJsonList(TelephonyRouterForwarderDomainTable source)
	{
		return toJsonList(source, PbOptional.empty());
	}

	/**
	 * Converts a {@code source} router forwarder domain table to a new json array.
	 */
	public static JsonArray toJsonList(TelephonyRouterForwarderDomainTable source, ConfigStatusObjectTable object)
	{
		return toJsonList(source, PbOptional.of(object));
	}

	// Doc is public
	@SuppressWarnings("checkstyle:JavadocMethod")
	public static JsonArray toJsonList(TelephonyRouterForwarderDomainTable source, PbOptional<ConfigStatusObjectTable> object)
	{
		return toJsonList(source, object, object.isPresent());
	}

	/**
	 * Converts a {@code source} router forwarder domain table to a new json array.
	 *
	 * @param source
	 * Object domain target table to convert to json.
	 * @param object
	 * If present, this object is used to enrich the json object.
	 * @param completeData
	 * Unless enabled, data which might be specified by clients themselves is left out in JSON object.
	 */
	public static JsonArray toJsonList(
			TelephonyRouterForwarderDomainTable source,
			PbOptional<ConfigStatusObjectTable> object,
			boolean completeData)
	{
		PbArguments.checkNotNull(source, "source");

		final JsonArray.Builder builder = JsonArray.Builder.newInstance();

		for (final TelephonyRouterForwarderDomain item : source) {
			builder.add(TelephonyRouterForwarderDomainRest.toJson(item, object, completeData));
		}

		return builder.build();
	}

	/**
	 * Converts a new router forwarder domain table from a {@code objectList} json.
	 * Only successfully restored domains are added to the new table.
	 */
	public static TelephonyRouterForwarderDomainTable fromJson(JsonArray objectList)
	{
		return TelephonyRouterForwarderDomainTableRest.copyWithJson(
				ConfigStatusObjectTable.getEmptyInstance().telephonyRouterForwarderDomains(),
				objectList);
	}

	/**
	 * Converts a {@code objectList} json to a copy of {@code source} router forwarder domain table.
	 * Only successfully restored domains are added to the new table.
	 */
	public static TelephonyRouterForwarderDomainTable copyWithJson(
			TelephonyRouterForwarderDomainTable source,
			JsonArray objectList)
	{
		PbArguments.checkNotNull(source, "source");
		PbArguments.checkNotNull(objectList, "objectList");

		// Existing domains go in first so restored ones are added after them in one object table.
		ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();

		for (final TelephonyRouterForwarderDomain routerForwarderDomain: source) {
			builder.add(routerForwarderDomain);
		}

		// Entries that are not JSON objects are skipped silently.
		for (int i = 0; i < objectList.size(); i++) {
			final PbOptional<JsonObject> object = objectList.getObject(i);

			if (object.isPresent()) {
				final TelephonyRouterForwarderDomain item;
				try {
					item = TelephonyRouterForwarderDomainRest.fromJson(object.get());
				} catch (PbRestorationException e) {
					// A domain that cannot be restored, such as one missing "displayName", is
					// dropped and the rest still load.
					continue;
				}

				builder.add(item);
			}
		}

		return builder.build().telephonyRouterForwarderDomains();
	}

	private TelephonyRouterForwarderDomainTableRest()
	{
	}

	/**
	 * The IPCX struct is the store form of the json list of
	 * {@link #toJsonList(TelephonyRouterForwarderDomainTable, PbOptional, boolean)}, enriched with
	 * {@code object}; both use the same keys.
	 */
	public static AnfeIpcxTelephonyRouterForwarderOptionsList toIpcxStruct(
			TelephonyRouterForwarderDomainTable source,
			ConfigStatusObjectTable object,
			boolean completeData)
	{
		return AnfeIpcxTelephonyRouterForwarderOptionsList.restore(
				RestIpcxStoreUtils.toStore(toJsonList(source, PbOptional.of(object), completeData)));
	}
}

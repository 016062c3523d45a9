package de.galberex.anfe.rest.objects.routing_domains;

import de.galberex.anfe.config.routing_domain.RoutingDomainOptions;
import de.galberex.anfe.config.telephony_router.TelephonyRouterStack;
import de.galberex.anfe.config.routing_domain.route.RoutingDomainRouteList;
import de.galberex.anfe.rest.objects.CsObjectRecordNameSetRest;
import de.galberex.pb.PbArguments;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.object.CsObjectRecordNameSet;

/**
 * This class reads and writes TelephonyRouterStack objects from or to JSON-Objects.
 */
public final class TelephonyRouterStackRest
{
	// - Public class methods --------------------------------------------------

	// --- Generation ----------------------------------------------

	/**
	 * Creates a JSON-representation of the provided
	 * TelephonyRouterStack instance.
	 */
	public static JsonObject toJson(TelephonyRouterStack source)
	{
		PbArguments.checkNotNull(source, "source");

		final JsonObject.Builder jsonBuilder = JsonObject.Builder.newInstance();

		// NAME

		final CsObjectRecordName name = source.getName();
		// The name and comment are written unconditionally, because a stack always carries both.
		jsonBuilder.putString(Values.NAME.toString(), name.toString());

		// COMMENT

		final String comment = source.getComment();
		// The comment goes into the JSON unchecked, whatever the stack returns for it.
		jsonBuilder.putString(Values.COMMENT.toString(), comment);

		// Stores (SOURCE_TELEPHONY_STACK_NAMES, ESTABLISHMENT_ROUTES, PATH_REPLACEMENT_ROUTES)
		final RoutingDomainOptions config = source.getConfig();

		final CsObjectRecordNameSet sourceTelephonyStackNames =
			config.getSourceTelephonyStackNames();

		final JsonArray sourceTelephonyStackNamesJsonArray =
			CsObjectRecordNameSetRest.toJsonList(sourceTelephonyStackNames);

		// All three route containers are always written, as empty arrays when they have no
		// entries.
		jsonBuilder.putArray(Stores.SOURCE_TELEPHONY_STACK_NAMES.toString(),
			sourceTelephonyStackNamesJsonArray);

		final RoutingDomainRouteList establishmentRoutes =
			config.getEstablishmentRoutes();

		final JsonArray establishmentRoutesJsonArray =
			TelephonyRouterRouteListRest.toJsonList(establishmentRoutes);

		jsonBuilder.putArray(Stores.ESTABLISHMENT_ROUTES.toString(),
			establishmentRoutesJsonArray);

		final RoutingDomainRouteList pathReplacementRoutes =
			config.getPathReplacementRoutes();

		final JsonArray pathReplacementRoutesJsonArray =
			TelephonyRouterRouteListRest.toJsonList(pathReplacementRoutes);

		jsonBuilder.putArray(Stores.PATH_REPLACEMENT_ROUTES.toString(),
			pathReplacementRoutesJsonArray);

		return jsonBuilder.build();
	}

	// - Consumption -------------------------------------------------

	/**
	 * Creates a TelephonyRouterStack instance according 
	 * to the provided JSON-object.
	 */
	public static TelephonyRouterStack fromJson(JsonObject object)
		throws PbRestorationException
	{
		final PbOptional<CsObjectRecordName> name =
			CsObjectRecordName.fromString(object.getString(Values.NAME.toString()));
		// A stack cannot be built without a name, so a missing or unparsable "id" is reported as a
		// missing-address failure before any other field is read.
		if(!name.isPresent())
			throw PbRestorationException.newMissingAddressInstance(
				Values.NAME.toString());

		// copyWithJson reads "id" again and sets the same name a second time; the two steps agree
		// because they use the same key.
		return copyWithJson(TelephonyRouterStack.newInstance(
			name.get()), object);
	}

	/**
	 * Creates a new TelephonyRouterStack instance
	 * according to the provided parameters.
	 * The returned TelephonyRouterStack will be a copy of the
	 * provided source instance with overwritten parameters  where
	 * provided in the JSON-object.
	 * 
	 * @param source another TelephonyRouterStack instance
	 * @param object the JSON-object containing the values to overwrite 
	 * 	of the source instance 
	 */
	public static TelephonyRouterStack copyWithJson(TelephonyRouterStack source,
		JsonObject object)
	{
		PbArguments.checkNotNull(source, "source");
		PbArguments.checkNotNull(object, "object");

		final TelephonyRouterStack.Builder builder = source.newBuilder();

		final PbOptional<CsObjectRecordName> name =
			CsObjectRecordName.fromString(object.getString(Values.NAME.toString()));
		if(name.isPresent())
			builder.setName(name.get());

		final PbOptional<String> comment =
			object.getString(Values.COMMENT.toString());

		if(comment.isPresent())
			builder.setComment(comment.get());

		// The config is rebuilt from the stack builder's current config, so options not given in
		// the JSON are carried over from the source.
		final RoutingDomainOptions.Builder configBuilder =
			builder.getConfig().newBuilder();

		final PbOptional<JsonArray> sourceTelephonyStackNames =
			object.getArray(Stores.SOURCE_TELEPHONY_STACK_NAMES.toString());
		// Only the source stack names are read back; "routes" and "pathReplacementRoutes" are
		// written by toJson but ignored here, so the source's routes are kept.
		if(sourceTelephonyStackNames.isPresent())
		{
			configBuilder.setSourceTelephonyStackNames(
				CsObjectRecordNameSetRest.fromJson(
				sourceTelephonyStackNames.get()));
		}

		builder.setConfig(configBuilder.build());

		return builder.build();
	}

	// - Private constructors --------------------------------------------------

	private TelephonyRouterStackRest()
	{}

	// - Nested classes --------------------------------------------------------

	private enum Values
	{
		// - Enum constants --------------------------

		NAME("id"),
		COMMENT("displayName");

		// - Object variables ------------------------

		private final String name;

		// - Private constructors --------------------

		private Values(String name)
		{
			PbArguments.checkNotNull(name, "name");
			this.name = name;
		}

		// - Overridden methods ----------------------

		@Override
		public String toString()
		{
			return name;
		}
	}

	private enum Stores
	{
		// - Enum constants --------------------------

		SOURCE_TELEPHONY_STACK_NAMES("sourceNodeIds"),
		ESTABLISHMENT_ROUTES("routes"),
		PATH_REPLACEMENT_ROUTES("pathReplacementRoutes");

		// - Object variables ------------------------

		private final String name;

		// - Private constructors --------------------

		private Stores(String name)
		{
			PbArguments.checkNotNull(name, "name");
			this.name = name;
		}

		// - Overridden methods ----------------------

		@Override
		public String toString()
		{
			return name;
		}
	}
}

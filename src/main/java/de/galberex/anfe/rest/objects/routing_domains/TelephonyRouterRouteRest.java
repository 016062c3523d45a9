/*
 * Converts a telephony router route between its configuration object and a JSON object. toJson
 * writes the id, display name and enabled flag, hands the filters, establishment and path
 * replacement to their own converters, and adds two supervision keys when a supervision name is
 * set. fromJson starts from the default route and calls copyWithJson, which overlays onto a
 * builder of the source only those keys that are present in the JSON. copyWithJson reads no
 * supervision keys, so the source's supervision name passes through unchanged.
 */
package de.galberex.anfe.rest.objects.routing_domains;

import de.galberex.anfe.config.telephony_router.route.TelephonyRouterRoute;
import de.galberex.anfe.config.telephony_router.route.TelephonyRouterRouteEstablish;
import de.galberex.anfe.config.routing_domain.route.RoutingDomainRouteFilterList;
import de.galberex.pb.PbArguments;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbIdentifier;
import de.galberex.xzwo.telrt.route.TelrtRouteReplace;

/**
 * This class reads and writes TelephonyRouterRoute objects from or to JSON-Objects.
 */
public final class TelephonyRouterRouteRest
{
	// - Public class methods --------------------------------------------------

	// --- Generation ----------------------------------------------

	/**
	 * Creates a JSON-representation of the provided
	 * TelephonyRouterRoute instance.
	 */
	public static JsonObject toJson(TelephonyRouterRoute source)
	{
		PbArguments.checkNotNull(source, "source");

		final JsonObject.Builder jsonBuilder = JsonObject.Builder.newInstance();

		// Values (IDENTIFIER, COMMENT, ENABLED)

		final PbOptional<PbIdentifier> identifier = source.getIdentifier();
		// The id and display name are written only when present, so an absent value produces no
		// key at all rather than an empty string.
		if(identifier.isPresent())
			jsonBuilder.putString(Values.IDENTIFIER.toString(),
				identifier.get().toString());

		final PbOptional<String> comment = source.getComment();
		if(comment.isPresent())
			jsonBuilder.putString(Values.COMMENT.toString(), comment.get());

		// The enabled flag is always written, so readers can rely on this key being present.
		jsonBuilder.putBool(Values.ENABLED.toString(), source.isEnabled());

		// Stores (FILTERS, ESTABLISHMENT, PATH_REPLACEMENT)

		final RoutingDomainRouteFilterList filters = source.getFilters();

		// The filters key is written unconditionally, unlike the establishment and path
		// replacement objects, which appear only when set.
		final JsonArray filterListJsonArray =
			TelephonyRouterRouteFilterListRest.toJsonList(filters);

		jsonBuilder.putArray(Stores.FILTERS.toString(), filterListJsonArray);

		PbOptional<TelephonyRouterRouteEstablish> establish = source.getEstablish();
		if(establish.isPresent())
		{
			JsonObject establishJson = TelephonyRouterRouteEstablishRest.toJson(
				establish.get());

			jsonBuilder.putObject(Stores.ESTABLISHMENT.toString(), establishJson);
		}

		PbOptional<TelrtRouteReplace> replace = source.getReplace();
		if(replace.isPresent())
		{
			JsonObject replaceJson =
				TelephonyRouterRoutePathReplacementRest.toJson(replace.get());

			jsonBuilder.putObject(Stores.PATH_REPLACEMENT.toString(), replaceJson);
		}

		// Supervision

		PbOptional<CsObjectRecordName> supervisionName = source.getSupervisionName();
		// Both supervision keys are written together, and useRouteSupervision is only ever emitted
		// as true; without a supervision name neither key appears.
		if(supervisionName.isPresent())
		{
			jsonBuilder.putString(Values.SUPERVISION_ID.toString(),
				supervisionName.get().toString());
			jsonBuilder.putBool(Values.USE_ROUTE_SUPERVISION.toString(), true);
		}

		return jsonBuilder.build();
	}

	// - Consumption -------------------------------------------------

	/**
	 * Creates a TelephonyRouterRoute instance according 
	 * to the provided JSON-object by calling
	 * copyWithJson(TelephonyRouterRoute.getDefaultInstance(),
	 * object).
	 */
	public static TelephonyRouterRoute fromJson(JsonObject object)
		throws PbRestorationException
	{
		// Using the default route as the base means that any key missing from the JSON takes the
		// default's value.
		return copyWithJson(TelephonyRouterRoute.getDefaultInstance(), object);
	}

	/**
	 * Creates a new TelephonyRouterRoute instance
	 * according to the provided parameters. The 
	 * returned TelephonyRouterRoute will be a copy of the
	 * provided source instance with overwritten parameters  where
	 * provided in the JSON-object.
	 * 
	 * @param source another TelephonyRouterRoute instance
	 * @param object the JSON-object containing the values to overwrite 
	 * 	of the source instance 
	 */
	public static TelephonyRouterRoute copyWithJson(TelephonyRouterRoute source,
		JsonObject object) throws PbRestorationException
	{
		PbArguments.checkNotNull(source, "source");
		PbArguments.checkNotNull(object, "object");

		// The builder starts as a copy of the source, so every field the JSON does not mention
		// keeps the source's value.
		final TelephonyRouterRoute.Builder builder = source.newBuilder();

		// The optional string is passed straight to fromString, so a missing id key leaves the
		// identifier as it was in the source.
		PbOptional<PbIdentifier> identifier =
			PbIdentifier.fromString(object.getString(Values.IDENTIFIER.toString()));
		if(identifier.isPresent())
			builder.setIdentifier(identifier.get());

		// COMMENT & ENABLED
		final PbOptional<String> comment =
			object.getString(Values.COMMENT.toString());

		if(comment.isPresent())
			builder.setComment(comment.get());

		final PbOptional<Boolean> enabled =
			object.getBool(Values.ENABLED.toString());

		if(enabled.isPresent())
			builder.setEnabled(enabled.get());

		final PbOptional<JsonArray> jsonFilters =
			object.tryGetArray(TelephonyRouterRouteRest.Stores.FILTERS.toString());

		// A present filters array replaces the whole filter list rather than merging entries into
		// the source's list.
		if(jsonFilters.isPresent())
		{
			final RoutingDomainRouteFilterList filters =
				TelephonyRouterRouteFilterListRest.fromJson(jsonFilters.get());

			builder.setFilters(filters);
		}

		final PbOptional<JsonObject> jsonEstablish =
			object.getObject(TelephonyRouterRouteRest.Stores.ESTABLISHMENT.toString());
		// A PbRestorationException raised while parsing the nested establishment object propagates
		// to the caller and aborts the whole conversion.
		if(jsonEstablish.isPresent())
		{
			final TelephonyRouterRouteEstablish establish =
				TelephonyRouterRouteEstablishRest.fromJson(
					jsonEstablish.get());

			builder.setEstablish(establish);
		}

		final PbOptional<JsonObject> jsonPathReplacement =
			object.getObject(
			TelephonyRouterRouteRest.Stores.PATH_REPLACEMENT.toString());
		// The replacement is built from the default replacement through fromJson, not merged with
		// the source's current one, so fields missing from the nested object take default values.
		if(jsonPathReplacement.isPresent())
		{
			builder.setReplace(
				TelephonyRouterRoutePathReplacementRest.fromJson(
				jsonPathReplacement.get()));
		}

		return builder.build();
	}

	// - Private constructors --------------------------------------------------

	private TelephonyRouterRouteRest()
	{}

	// - Nested classes --------------------------------------------------------

	private enum Values
	{
		// - Enum constants --------------------------

		IDENTIFIER("id"),
		/**
		 * The comment is exchanged under the key displayName, not comment.
		 */
		COMMENT("displayName"),
		ENABLED("enabled"),
		/**
		 * These two keys are only written by toJson and never read back by copyWithJson.
		 */
		USE_ROUTE_SUPERVISION("useRouteSupervision"),
		SUPERVISION_ID("supervisionId");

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
	/**
	 * JSON key names for the nested arrays and objects, kept apart from the plain scalar keys in
	 * Values.
	 */
	private enum Stores
	{
		// - Enum constants --------------------------

		FILTERS("filters"),
		ESTABLISHMENT("establishment"),
		PATH_REPLACEMENT("pathReplacement");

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

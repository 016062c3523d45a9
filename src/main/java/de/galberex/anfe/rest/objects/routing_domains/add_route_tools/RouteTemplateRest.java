/*
 * Converts a RouteTemplate to and from a JSON object and reads one from an IPCX struct. toJson
 * always writes the filters and the three flags, and writes the supervision name, the
 * establishment and path-replacement sub-objects and the comment only when they are present.
 * copyWithJson lays the keys found in a JSON object over a builder made from an existing template,
 * so any key that is absent keeps the source's value. fromJson applies that overlay to the default
 * instance, and fromIpcxStruct stores the struct as JSON and then hands it to fromJson. The JSON
 * key strings come from the two private enums.
 */
package de.galberex.anfe.rest.objects.routing_domains.add_route_tools;

import de.galberex.anfe.config.routing_domain.route.RoutingDomainRouteFilterList;
import de.galberex.anfe.rest.objects.routing_domains.TelephonyRouterRouteFilterListRest;
import de.galberex.pb.PbArguments;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonElement;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.anfe.rest.RestIpcxStoreUtils;
import de.galberex.anfe_ipcx.routing_domain.AnfeIpcxRouteTemplate;
import de.galberex.pb.PbStoreOptions;

public final class RouteTemplateRest {

	/**
	 * includeDefaults is only passed on to the establishment and path-replacement converters; the
	 * fields of this object are written the same way whatever its value.
	 */
	public static JsonElement toJson(
			RouteTemplate source,
			boolean includeDefaults) {

		PbArguments.checkNotNull(source, "source");

		JsonObject.Builder jsonBuilder = JsonObject.Builder.newInstance();
		{
			RoutingDomainRouteFilterList value = source.getFilters();

			JsonArray filtersJson = TelephonyRouterRouteFilterListRest.toJsonList(value);

			// The filters array is written on every call, so a reader can always expect the
			// "filters" key.
			jsonBuilder.putArray(Stores.FILTERS.toString(), filtersJson);
		}
		{
			boolean value = source.isUnconditionalRouting();

			jsonBuilder.putBool(Values.UNCONDITIONAL_ROUTING.toString(), value);
		}
		{
			boolean value = source.isUseRouteSupervision();

			jsonBuilder.putBool(Values.USE_ROUTE_SUPERVISION.toString(), value);
		}
		{
			PbOptional<CsObjectRecordName> value = source.getSupervisionName();

			// An absent supervision name leaves the "supervisionId" key out of the output rather
			// than writing a null.
			if (value.isPresent())
				jsonBuilder.putString(Values.SUPERVISION_NAME.toString(), value.get().toString());
		}

		{
			PbOptional<RouteEstablishTemplate> value = source.getEstablishOptions();

			if (value.isPresent()) {
				// A nested template is written only when present, so "establishment" and
				// "pathReplacement" may be missing from the output.
				JsonElement valueJson = RouteEstablishTemplateRest.toJson(value.get(), includeDefaults);

				jsonBuilder.put(Stores.ESTABLISH_OPTIONS.toString(), valueJson);
			}
		}
		{
			PbOptional<RouteReplaceTemplate> value = source.getReplaceOptions();

			if (value.isPresent()) {
				JsonElement valueJson = RouteReplaceTemplateRest.toJson(value.get(), includeDefaults);

				jsonBuilder.put(Stores.REPLACE_OPTIONS.toString(), valueJson);
			}
		}
		{
			PbOptional<String> value = source.getComment();

			if (value.isPresent())
				jsonBuilder.putString(Values.COMMENT.toString(), value.get());
		}
		{
			boolean value = source.isTrMark();

			jsonBuilder.putBool(Values.TR_MARK.toString(), value);
		}

		return jsonBuilder.build();
	}

	public static RouteTemplate fromJson(JsonObject object) throws PbRestorationException {

		// Any key missing from the JSON keeps the value of the default instance.
		return copyWithJson(RouteTemplate.getDefaultInstance(), object);
	}

	public static RouteTemplate copyWithJson(
			RouteTemplate source,
			JsonObject object) throws PbRestorationException {

		PbArguments.checkNotNull(source, "source");
		PbArguments.checkNotNull(object, "object");

		// Each block below sets a field only when its key yields a value, so for example
		// {"trMark": true} applied to a template changes trMark and nothing else.
		RouteTemplate.Builder builder = source.newBuilder();
		{
			PbOptional<JsonArray> filtersJson = object.tryGetArray(Stores.FILTERS.toString());

			if (filtersJson.isPresent()) {
				RoutingDomainRouteFilterList value = TelephonyRouterRouteFilterListRest.fromJson(filtersJson.get());

				builder.setFilters(value);
			}
		}
		{
			PbOptional<Boolean> value = object.getBool(Values.UNCONDITIONAL_ROUTING.toString());

			if (value.isPresent())
				builder.setUnconditionalRouting(value.get());
		}
		{
			PbOptional<Boolean> value = object.getBool(Values.USE_ROUTE_SUPERVISION.toString());

			if (value.isPresent())
				builder.setUseRouteSupervision(value.get());
		}
		{
			// The supervision name is set only when the optional string converts to a present
			// record name; otherwise the source's name is kept.
			PbOptional<CsObjectRecordName> value = CsObjectRecordName.fromString(object.getString(Values.SUPERVISION_NAME.toString()));

			if (value.isPresent())
				builder.setSupervisionName(value.get());
		}

		{
			PbOptional<JsonObject> valueJson = object.getObject(Stores.ESTABLISH_OPTIONS.toString());

			if (valueJson.isPresent()) {
				// The nested object is parsed with fromJson, not merged with the source's existing
				// establish options, and the result replaces them as a whole.
				RouteEstablishTemplate value = RouteEstablishTemplateRest.fromJson(valueJson.get());

				builder.setEstablishOptions(value);
			}
		}
		{
			PbOptional<JsonObject> valueJson = object.getObject(Stores.REPLACE_OPTIONS.toString());

			if (valueJson.isPresent()) {
				// Path-replacement options are handled the same way: the parsed value replaces the
				// source's options rather than being merged into them.
				RouteReplaceTemplate value = RouteReplaceTemplateRest.fromJson(valueJson.get());

				builder.setReplaceOptions(value);
			}
		}
		{
			PbOptional<String> value = object.getString(Values.COMMENT.toString());

			if (value.isPresent())
				builder.setComment(value.get());
		}
		{
			PbOptional<Boolean> value = object.getBool(Values.TR_MARK.toString());

			if (value.isPresent())
				builder.setTrMark(value.get());
		}

		return builder.build();
	}

	/**
	 * Keys for nested values (an array and two objects); the scalar keys are in Values.
	 */
	private enum Stores {

		FILTERS("filters"),
		ESTABLISH_OPTIONS("establishment"),
		REPLACE_OPTIONS("pathReplacement"),
		;

		private final String name;

		private Stores(String name) {

			PbArguments.checkNotNull(name, "name");

			this.name = name;
		}

		@Override
		public String toString() {

			return name;
		}
	}

	private enum Values {

		UNCONDITIONAL_ROUTING("useUnconditionalRouting"),
		USE_ROUTE_SUPERVISION("useRouteSupervision"),
		SUPERVISION_NAME("supervisionId"),
		/**
		 * The comment field is exposed under the JSON key "displayName".
		 */
		COMMENT("displayName"),
		TR_MARK("trMark"),
		;

		private final String name;

		private Values(String name) {

			PbArguments.checkNotNull(name, "name");

			this.name = name;
		}

		@Override
		public String toString() {

			return name;
		}
	}

	private RouteTemplateRest() {
	}

	/**
	 * Reads the IPCX struct as the JSON form it is the store of.
	 */
	public static RouteTemplate fromIpcxStruct(AnfeIpcxRouteTemplate source) throws PbRestorationException {
		// A PbRestorationException raised while parsing the stored JSON propagates to the caller.
		return fromJson(RestIpcxStoreUtils.toJsonObject(source.store(PbStoreOptions.SERIALIZATION_INSTANCE)));
	}
}

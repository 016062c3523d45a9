/*
 * Converts RouteReplaceTemplate values to and from a JSON object, and reads them from a PbStore
 * that uses the same keys. toJson writes each field under the key held by the Values enum,
 * translating the replace type and the forwarder mode through private name tables. copyWithJson
 * overlays the keys that are present onto a builder made from an existing template, so absent keys
 * keep their old values. fromJson and fromIpcxStruct both start from the default instance instead.
 * Reading and writing share the same name tables, so a type, or one of the four listed modes,
 * written by toJson reads back to the same enum constant.
 */
package de.galberex.anfe.rest.objects.routing_domains.add_route_tools;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.base.JsonElement;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.mns.forwarder.MnsForwarderMode;
import de.galberex.xzwo.telrt.route.TelrtRouteReplaceType;
import de.galberex.pb.PbStore;

/**
 * Only static methods are offered; the private constructor below prevents instances.
 */
public final class RouteReplaceTemplateRest {

	/**
	 * Maps each field to its wire key. The constant names differ from the keys (for example
	 * ACCEPT_FORWARDER_DOMAIN_NAME is stored as routingForwardProfileId), so the key must always
	 * come from toString(), which both the JSON path and the PbStore path use.
	 */
	private enum Values {
		TYPE("type"),
		ACCEPT_FORWARDER_DOMAIN_SELECTION("routingForwardProfileSelection"),
		ACCEPT_NEW_FORWARDER_DOMAIN_COMMENT("routingForwardProfileDisplayName"),
		ADJUST_ACCEPT_NEW_FORWARDER_DOMAIN_COMMENT("adjustRoutingForwardProfileDisplayName"),
		ACCEPT_NEW_FORWARDER_DOMAIN_MODE("routingForwardProfileMode"),
		ACCEPT_FORWARDER_DOMAIN_NAME("routingForwardProfileId");

		private final String name;

		private Values(final String name) {
			PbArguments.checkNotNull(name, "name");
			this.name = name;
		}

		@Override
		public String toString() {
			return name;
		}

	}

	/**
	 * Always writes type, selection, comment and the adjust flag. Writes the forwarder profile id
	 * only when it is present, and writes the mode only when it differs from its default or
	 * includeDefaults is true.
	 */
	public static JsonElement toJson(final RouteReplaceTemplate source, final boolean includeDefaults) {
		PbArguments.checkNotNull(source, "source");

		final JsonObject.Builder builder = JsonObject.Builder.newInstance();

		final TelrtRouteReplaceType type = source.getType();
		builder.putString(Values.TYPE.toString(), typeToString(type));

		final ReplaceCallRoutingForwardProfileSelection acceptForwarderDomainSelection = source.getAcceptForwarderDomainSelection();
		builder.putString(Values.ACCEPT_FORWARDER_DOMAIN_SELECTION.toString(), acceptForwarderDomainSelection.toString());

		final String acceptNewForwarderDomainComment = source.getAcceptNewForwarderDomainComment();
		builder.putString(Values.ACCEPT_NEW_FORWARDER_DOMAIN_COMMENT.toString(), acceptNewForwarderDomainComment);

		final boolean adjustAcceptNewForwarderDomainComment = source.isAdjustAcceptNewForwarderDomainComment();
		builder.putBool(Values.ADJUST_ACCEPT_NEW_FORWARDER_DOMAIN_COMMENT.toString(), adjustAcceptNewForwarderDomainComment);

		if (source.getAcceptForwarderDomainName().isPresent()) {
			builder.putString(Values.ACCEPT_FORWARDER_DOMAIN_NAME.toString(), source.getAcceptForwarderDomainName().get().toString());
		}

		final PbDefaultable<MnsForwarderMode> acceptNewForwarderDomainMode = source.getAcceptNewForwarderDomainMode();
		// Example: a template whose mode was never set gets no routingForwardProfileMode key when
		// includeDefaults is false. When includeDefaults is true, orDefault supplies the template
		// default and its wire name is written.
		if (!acceptNewForwarderDomainMode.isDefault() || includeDefaults) {
			builder.putString(Values.ACCEPT_NEW_FORWARDER_DOMAIN_MODE.toString(), mnsForwarderModeToString(acceptNewForwarderDomainMode.orDefault(RouteReplaceTemplate.getAcceptNewForwarderDomainModeDefault())));
		}

		// An absent name leaves the key out, so a reader keeps whatever value its starting
		// template has for this field.
		final PbOptional<CsObjectRecordName> acceptForwarderDomainName = source.getAcceptForwarderDomainName();
		if (acceptForwarderDomainName.isPresent()) {
			builder.putString(Values.ACCEPT_FORWARDER_DOMAIN_NAME.toString(), acceptForwarderDomainName.get().toString());
		}
		return builder.build();
	}

	/**
	 * Every key missing from object takes its value from the default instance.
	 */
	public static RouteReplaceTemplate fromJson(final JsonObject object) throws PbRestorationException {
		return copyWithJson(RouteReplaceTemplate.getDefaultInstance(), object);
	}

	/**
	 * Applies object as a partial update. Each present key replaces the matching field in a
	 * builder created from source, and each absent key leaves that field as it was.
	 */
	public static RouteReplaceTemplate copyWithJson(final RouteReplaceTemplate source, final JsonObject object) throws PbRestorationException {
		PbArguments.checkNotNull(source, "source");
		PbArguments.checkNotNull(object, "object");


		final RouteReplaceTemplate.Builder builder = source.newBuilder();

		// A present but unknown type string throws PbRestorationException before build, so the
		// whole copy fails rather than returning a partly updated template.
		final PbOptional<String> typeStr = object.getString(Values.TYPE.toString());
		if (typeStr.isPresent()) {
			builder.setType(stringToType(typeStr.get()));
		}

		final PbOptional<ReplaceCallRoutingForwardProfileSelection> acceptForwarderDomainSelection = ReplaceCallRoutingForwardProfileSelection.fromString(object.getString(Values.ACCEPT_FORWARDER_DOMAIN_SELECTION.toString()));
		if (acceptForwarderDomainSelection.isPresent()) {
			builder.setAcceptForwarderDomainSelection(acceptForwarderDomainSelection.get());
		}

		final PbOptional<String> acceptNewForwarderDomainComment = object.getString(Values.ACCEPT_NEW_FORWARDER_DOMAIN_COMMENT.toString());
		if (acceptNewForwarderDomainComment.isPresent()) {
			builder.setAcceptNewForwarderDomainComment(acceptNewForwarderDomainComment.get());
		}

		final PbOptional<Boolean> adjustAcceptNewForwarderDomainComment = object.getBool(Values.ADJUST_ACCEPT_NEW_FORWARDER_DOMAIN_COMMENT.toString());
		if (adjustAcceptNewForwarderDomainComment.isPresent()) {
			builder.setAdjustAcceptNewForwarderDomainComment(adjustAcceptNewForwarderDomainComment.get());
		}

		// An unrecognised mode string maps to empty, so unlike type it raises no error and the
		// mode taken from source stays.
		final PbOptional<MnsForwarderMode> acceptNewForwarderDomainMode = mnsForwarderModeFromString(object.getString(Values.ACCEPT_NEW_FORWARDER_DOMAIN_MODE.toString()));
		if (acceptNewForwarderDomainMode.isPresent()) {
			builder.setAcceptNewForwarderDomainMode(acceptNewForwarderDomainMode.get());
		}

		final PbOptional<CsObjectRecordName> acceptForwarderDomainName = CsObjectRecordName.fromString(object.getString(Values.ACCEPT_FORWARDER_DOMAIN_NAME.toString()));
		if (acceptForwarderDomainName.isPresent()) {
			builder.setAcceptForwarderDomainName(acceptForwarderDomainName.get());
		}


		return builder.build();
	}

	/**
	 * Wire names differ from enum names here: ACCEPT is written as REPLACE, and REJECT as REJECT.
	 * Any other constant throws UnimplementedEnumError.
	 */
	private static String typeToString(final TelrtRouteReplaceType type) {
		switch (type) {
			case ACCEPT:
				return "REPLACE";
			case REJECT:
				return "REJECT";
			default:
				throw new UnimplementedEnumError(type);
		}
	}

	private static TelrtRouteReplaceType stringToType(final String string) throws PbRestorationException {
		// The comparison ignores case, so "replace" and "Replace" both give ACCEPT, while
		// typeToString always emits upper case.
		if (string.equalsIgnoreCase("REPLACE")) {
			return TelrtRouteReplaceType.ACCEPT;
		} else if (string.equalsIgnoreCase("REJECT")) {
			return TelrtRouteReplaceType.REJECT;
		} else {
			throw PbRestorationException.newInstance("Invalid value for \"type\".");
		}
	}

	/**
	 * Translates a mode to its wire name. The names are shifted relative to the enum: TERMINATE is
	 * written as PASSTHROUGH and PASSTHROUGH as BYPASS. This table and mnsForwarderModeFromString
	 * must therefore be changed together.
	 */
	private static String mnsForwarderModeToString(final MnsForwarderMode mode) {
		PbArguments.checkNotNull(mode, "mode");
		String result;

		switch (mode) {
			case MEDIA:
				result = "TRANSCODING";
				break;

			case PASSTHROUGH:
				result = "BYPASS";
				break;

			case TERMINATE:
				result = "PASSTHROUGH";
				break;

			case TERMINATE_PASSTHROUGH:
				result = "PASSTHROUGH_WITH_FALLBACK_TO_BYPASS";
				break;

			default:
				result = "";
		}

		return result;
	}

	/**
	 * Works as the inverse of mnsForwarderModeToString. Matching is case-sensitive, so "bypass"
	 * yields empty, and an absent input also yields empty.
	 */
	private static PbOptional<MnsForwarderMode> mnsForwarderModeFromString(final PbOptional<String> mode) {
		PbArguments.checkNotNull(mode, "mode");
		PbOptional<MnsForwarderMode> result = PbOptional.empty();

		if (mode.isPresent()) {
			switch (mode.get()) {
				case "TRANSCODING":
					result = PbOptional.of(MnsForwarderMode.MEDIA);
					break;

				case "BYPASS":
					result = PbOptional.of(MnsForwarderMode.PASSTHROUGH);
					break;

				case "PASSTHROUGH":
					result = PbOptional.of(MnsForwarderMode.TERMINATE);
					break;

				case "PASSTHROUGH_WITH_FALLBACK_TO_BYPASS":
					result = PbOptional.of(MnsForwarderMode.TERMINATE_PASSTHROUGH);
					break;

				default:
					result = PbOptional.empty();
			}
		}

		return result;
	}

	private RouteReplaceTemplateRest() {
	}

	/**
	 * Reads the version 0 IPC store, which holds the same keys as the JSON form.
	 */
	public static RouteReplaceTemplate fromIpcxStruct(final PbStore object) throws PbRestorationException {
		// Follows the same steps in the same order as copyWithJson, but reads through getValue and
		// getValueBool. It always starts from the default instance, so absent keys keep the
		// default values.
		PbArguments.checkNotNull(object, "object");

		final RouteReplaceTemplate.Builder builder = RouteReplaceTemplate.getDefaultInstance().newBuilder();

		final PbOptional<String> typeStr = object.getValue(Values.TYPE.toString());
		if (typeStr.isPresent()) {
			builder.setType(stringToType(typeStr.get()));
		}

		final PbOptional<ReplaceCallRoutingForwardProfileSelection> acceptForwarderDomainSelection = ReplaceCallRoutingForwardProfileSelection.fromString(object.getValue(Values.ACCEPT_FORWARDER_DOMAIN_SELECTION.toString()));
		if (acceptForwarderDomainSelection.isPresent()) {
			builder.setAcceptForwarderDomainSelection(acceptForwarderDomainSelection.get());
		}

		final PbOptional<String> acceptNewForwarderDomainComment = object.getValue(Values.ACCEPT_NEW_FORWARDER_DOMAIN_COMMENT.toString());
		if (acceptNewForwarderDomainComment.isPresent()) {
			builder.setAcceptNewForwarderDomainComment(acceptNewForwarderDomainComment.get());
		}

		final PbOptional<Boolean> adjustAcceptNewForwarderDomainComment = object.getValueBool(Values.ADJUST_ACCEPT_NEW_FORWARDER_DOMAIN_COMMENT.toString());
		if (adjustAcceptNewForwarderDomainComment.isPresent()) {
			builder.setAdjustAcceptNewForwarderDomainComment(adjustAcceptNewForwarderDomainComment.get());
		}

		final PbOptional<MnsForwarderMode> acceptNewForwarderDomainMode = mnsForwarderModeFromString(object.getValue(Values.ACCEPT_NEW_FORWARDER_DOMAIN_MODE.toString()));
		if (acceptNewForwarderDomainMode.isPresent()) {
			builder.setAcceptNewForwarderDomainMode(acceptNewForwarderDomainMode.get());
		}

		// An absent key, or a value CsObjectRecordName.fromString returns empty for, leaves the
		// default instance's name in place.
		final PbOptional<CsObjectRecordName> acceptForwarderDomainName = CsObjectRecordName.fromString(object.getValue(Values.ACCEPT_FORWARDER_DOMAIN_NAME.toString()));
		if (acceptForwarderDomainName.isPresent()) {
			builder.setAcceptForwarderDomainName(acceptForwarderDomainName.get());
		}

		return builder.build();
	}
}

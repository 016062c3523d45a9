/*
 * Converts a SiplbTarget to and from a JSON object with the keys "targetIriFlags", "routeId" and
 * "defaultLoad". toJson writes a defaultable field only when it is set or when includeDefaults is
 * true, and writes the optional route name only when it is present. copyWithJson starts from a
 * builder of the given target and replaces only the fields whose keys are found. fromJson
 * therefore yields the default instance's values for any missing key. The load travels as its
 * constant name through the two switch helpers.
 */
package de.galberex.anfe.rest.objects.transport_connections;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.base.UnimplementedException;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbFlagSet;
import de.galberex.xzwo.siplb.SiplbTarget;
import de.galberex.xzwo.siplb.SiplbTargetIriFlag;
import de.galberex.xzwo.sipst.SipstLoad;

public final class SiplbTargetRest {
	/**
	 * Each constant holds the JSON key for one scalar field, and toString returns that key for
	 * lookups; the key for the route name is "routeId", not the field name.
	 */
	private enum Values {
		ROUTE_NAME("routeId"),
		LOAD("defaultLoad");

		Values(String name) {
			PbArguments.checkNotNull(name, "name");
			this.name = name;
		}

		@Override
		public String toString() {
			return name;
		}

		private final String name;
	}

	private enum Stores {
		IRI_FLAGS("targetIriFlags");

		Stores(String name) {
			PbArguments.checkNotNull(name, "name");
			this.name = name;
		}

		@Override
		public String toString() {
			return name;
		}

		private final String name;
	}

	public static JsonObject toJson(SiplbTarget source) {
		return toJson(source, false);
	}

	public static JsonObject toJson(SiplbTarget source, boolean includeDefaults) {
		PbArguments.checkNotNull(source, "source");

		JsonObject.Builder builder
				= JsonObject.Builder.newInstance();

		{
			// iriFlags
			PbDefaultable<PbFlagSet<SiplbTargetIriFlag>> iriFlags = source.getIriFlags();
			// When includeDefaults is true and the flags are unset, orDefault supplies
			// SiplbTarget's default flag set, so the key is written with that default instead of
			// being left out.
			if (!iriFlags.isDefault() || includeDefaults) {
				builder.putArray(Stores.IRI_FLAGS.toString(), SiplbTargetIriFlagUtils.toJson(iriFlags.orDefault(SiplbTarget.getIriFlagsDefault())));
			}
		}

		{
			// routeName
			PbOptional<CsObjectRecordName> routeName = source.getRouteName();
			// The route name has no default, so an absent name leaves the key out even when
			// includeDefaults is true.
			if (routeName.isPresent()) {
				builder.putString(Values.ROUTE_NAME.toString(), routeName.get().toString());
			}
		}

		{
			// load
			PbDefaultable<SipstLoad> load = source.getLoad();
			if (!load.isDefault() || includeDefaults) {
				builder.putString(Values.LOAD.toString(), sipstLoadToString(load.orDefault(SiplbTarget.getLoadDefault())));
			}
		}

		return builder.build();
	}


	public static SiplbTarget fromJson(JsonObject object) {
		// Any key missing from the object leaves the default instance's value in place.
		return copyWithJson(SiplbTarget.getDefaultInstance(), object);
	}

	public static SiplbTarget copyWithJson(SiplbTarget source, JsonObject object) {
		PbArguments.checkNotNull(source, "source");
		PbArguments.checkNotNull(object, "object");

		final SiplbTarget.Builder builder
				= source.newBuilder();

		{
			// iriFlags
			PbOptional<JsonArray> iriFlagsArray = object.getArray(Stores.IRI_FLAGS.toString());
			// A missing key keeps the source's flags; a present key replaces them as a whole.
			if (iriFlagsArray.isPresent()) {
				builder.setIriFlags(SiplbTargetIriFlagUtils.fromJson(iriFlagsArray.get()));
			}
		}

		{
			// routeName
			PbOptional<String> routeNameString = object.getString(Values.ROUTE_NAME.toString());
			if (routeNameString.isPresent()) {
				builder.setRouteName(CsObjectRecordName.fromString(routeNameString));
			}
		}

		{
			// load
			PbOptional<String> load = object.getString(Values.LOAD.toString());
			if (load.isPresent()) {
				// An unrecognised string makes sipstLoadFromString throw UnimplementedException,
				// which aborts the whole copy.
				builder.setLoad(sipstLoadFromString(load.get()));
			}
		}

		return builder.build();
	}

	public static String sipstLoadToString(SipstLoad load) {
		// A null load throws NullPointerException at the switch; the default branch is reached
		// only by a constant other than these three.
		switch (load) {
			case HIGH:
				return "HIGH";
			case LOW:
				return "LOW";
			case MEDIUM:
				return "MEDIUM";
			default:
				throw new UnimplementedEnumError(load);
		}
	}

	public static SipstLoad sipstLoadFromString(String load) {
		// Matching is exact and case-sensitive, so "low" throws UnimplementedException, and a null
		// string throws NullPointerException at the switch.
		switch (load) {
			case "HIGH":
				return SipstLoad.HIGH;
			case "LOW":
				return SipstLoad.LOW;
			case "MEDIUM":
				return SipstLoad.MEDIUM;
			default:
				throw new UnimplementedException(load);
		}
	}

	/**
	 * The private constructor keeps the class as a holder of static methods only.
	 */
	private SiplbTargetRest() {
	}
}

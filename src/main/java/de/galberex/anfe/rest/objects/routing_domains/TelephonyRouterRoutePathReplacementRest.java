package de.galberex.anfe.rest.objects.routing_domains;

import de.galberex.pb.PbArguments;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.telrt.route.TelrtRouteReplace;
import de.galberex.xzwo.telrt.route.TelrtRouteReplaceType;

/**
 * This class reads and writes TelephonyRouterRoutePathReplacements from or to 
 * JSON-Objects.
 */
public final class TelephonyRouterRoutePathReplacementRest
{
	// - Public class methods --------------------------------------------------

	// - Generation --------------------------------------------------

	/**
	 * Creates a JSON-representation of the provided
	 * TelrtRouteReplace instance.
	 */
	public static JsonObject toJson(TelrtRouteReplace source)
	{
		PbArguments.checkNotNull(source, "source");

		final JsonObject.Builder builder = JsonObject.Builder.newInstance();

		// The JSON "type" field is always written, because a replacement must carry a type; an
		// unmapped enum constant throws instead of emitting an unknown string.
		builder.putString(Values.TYPE.toString(),
			typeToString(source.getType()));

		// The forwarder domain is optional and is left out of the JSON entirely when absent, so a
		// reader sees a missing key rather than an empty value.
		if(source.getAcceptForwarderDomainName().isPresent())
			builder.putString(Values.ROUTING_FORWARD_PROFILE.toString(),
				source.getAcceptForwarderDomainName().get().toString());

		return builder.build();
	}

	// - Consumption -------------------------------------------------

	/**
	 * Creates a TelephonyRouterRoutePathReplacement instance according 
	 * to the provided JSON-object by calling
	 * copyWithJson(TelrtRouteReplace.getDefaultInstance(),
	 * object).
	 */
	public static TelrtRouteReplace fromJson(JsonObject object)
		throws PbRestorationException
	{
		return copyWithJson(TelrtRouteReplace.getDefaultInstance(), object);
	}

	/**
	 * Creates a new TelephonyRouterRoutePathReplacement instance
	 * according to the provided parameters. The 
	 * returned TelephonyRouterRoutePathReplacement will be a copy of the
	 * provided source instance with overwritten parameters  where
	 * provided in the JSON-object.
	 * 
	 * @param source another TelephonyRouterRoutePathReplacement instance
	 * @param object the JSON-object containing the values to overwrite 
	 * 	of the source instance 
	 */
	public static TelrtRouteReplace copyWithJson(TelrtRouteReplace source,
		JsonObject object) throws PbRestorationException
	{
		PbArguments.checkNotNull(source, "source");
		PbArguments.checkNotNull(object, "object");

		final TelrtRouteReplace.Builder builder = source.newBuilder();

		PbOptional<String> typeStr = object.getString(Values.TYPE.toString());
		// A missing "type" keeps the source's type, while an unrecognised string fails the whole
		// restore with PbRestorationException.
		if(typeStr.isPresent())
			builder.setType(stringToType(typeStr.get()));

		// fromString receives the Optional from getString directly, so an absent key yields an
		// empty result and leaves the source's forwarder domain untouched.
		PbOptional<CsObjectRecordName> forwarderDomainName =
			CsObjectRecordName.fromString(
			object.getString(Values.ROUTING_FORWARD_PROFILE.toString()));
		if(forwarderDomainName.isPresent())
			builder.setAcceptForwarderDomainName(forwarderDomainName);

		return builder.build();
	}

	// - Private constructors --------------------------------------------------

	private TelephonyRouterRoutePathReplacementRest()
	{}

	// - Private class methods -------------------------------------------------

	// --- String conversions --------------------------------------

	private static String typeToString(TelrtRouteReplaceType type)
	{
		// The internal ACCEPT type is exposed as "REPLACE" in JSON; stringToType must stay the
		// exact inverse so that a written value reads back as the same type.
		switch(type)
		{
		case ACCEPT:
			return "REPLACE";
		case REJECT:
			return "REJECT";
		default:
			throw new UnimplementedEnumError(type);
		}
	}

	private static TelrtRouteReplaceType stringToType(String type)
		throws PbRestorationException
	{
		// Matching ignores case, so "replace", "Replace" and "REPLACE" all map to ACCEPT.
		if(type.equalsIgnoreCase("REPLACE"))
			return TelrtRouteReplaceType.ACCEPT;
		else if(type.equalsIgnoreCase("REJECT"))
			return TelrtRouteReplaceType.REJECT;

		throw PbRestorationException.newInstance(
			"Invalid value for \"type\".");
	}

	// - Nested classes --------------------------------------------------------

	private enum Values
	{
		// - Enum constants --------------------------

		TYPE("type"),
		/**
		 * The JSON key differs from the Java name: the forwarder domain name is written under
		 * "routingForwardProfileId".
		 */
		ROUTING_FORWARD_PROFILE("routingForwardProfileId");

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
}

/*
 * Converts telephony forwarding options to and from JSON objects. toJson writes the first media
 * negotiation forwarder domain, either embedded in full when the optional object table resolves it
 * or as a bare id, and then the signaling flow options for both directions, handing each to
 * TelfwFlowOptionsRest. copyWithJson copies the source into a builder and applies only the keys
 * found in the JSON, so absent keys keep the source values. fromJson does the same starting from
 * the default instance.
 */
package de.galberex.anfe.rest.objects.routing_forward_profiles;

import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.media_negotiation_forwarder.MediaNegotiationForwarderDomain;
import de.galberex.anfe.config.telephony_forwarding.TelephonyForwardingOptions;
import de.galberex.pb.PbArguments;
import de.galberex.base.JsonElement;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.object.CsObjectRecordNameSet;
import de.galberex.xzwo.telfw.TelfwFlowOptions;

/**
 * Serialization Helper for {@code TelephonyForwardingOptions}
 */
public final class TelephonyForwardingOptionsRest
{
	/**
	 * Keys for flat values; the single entry holds the forwarder domain id when that domain could
	 * not be embedded.
	 */
	private enum Values
	{
		DOMAIN_NAME("mediaNegotiationForwarderId");

		private final String name;

		Values(String name)
		{
			PbArguments.checkNotNull(name, "name");

			this.name = name;
		}

		@Override
		public String toString()
		{
			return this.name;
		}
	}

	/**
	 * Keys for nested values: the embedded forwarder domain, then calling-to-called flow options
	 * (the master-slave side) and called-to-calling flow options (the slave-master side).
	 */
	private enum Stores
	{
		DOMAIN("mediaNegotiationForwarder"),
		MASTER_SLAVE_FLOW_OPTIONS("signalingForwardingFromCallingToCalled"),
		SLAVE_MASTER_FLOW_OPTIONS("signalingForwardingFromCalledToCalling");

		private final String name;

		Stores(String name)
		{
			PbArguments.checkNotNull(name, "name");

			this.name = name;
		}

		@Override
		public String toString()
		{
			return this.name;
		}
	}

	/**
	 * Converts a {@code source} telephony forwarding options to a new json object.
	 */
	public static JsonElement toJson(TelephonyForwardingOptions source)
	{
		// With no object table the domain lookup cannot run, so only the domain id is ever
		// written.
		return toJson(source, PbOptional.empty());
	}

	/**
	 * Converts a {@code source} telephony forwarding options to a new json object.
	 */
	public static JsonElement toJson(TelephonyForwardingOptions source, ConfigStatusObjectTable objects)
	{
		// Wrapping the table lets the main overload try to embed the full domain.
		return toJson(source, PbOptional.of(objects));
	}

	// Doc is public
	@SuppressWarnings("checkstyle:JavadocMethod")
	public static JsonObject toJson(TelephonyForwardingOptions source, PbOptional<ConfigStatusObjectTable> objects)
	{
		PbArguments.checkNotNull(source, "source");

		final JsonObject.Builder builder = JsonObject.Builder.newInstance();

		{
			final CsObjectRecordNameSet domainNames = source.getDomainNames();

			// An empty domain name set writes neither domain key.
			if (!domainNames.isEmpty()) {
				boolean success = false;

				// Only the first name is serialized; any further names in the set do not appear in
				// the output.
				final CsObjectRecordName firstDomainName = domainNames.firstAndGet();

				if (objects.isPresent()) {
					final ConfigStatusObjectTable o = objects.get();

					// Try loading domain
					final PbOptional<MediaNegotiationForwarderDomain> mnsForwarderDomain =
							o.mediaNegotiationForwarderDomains().get(firstDomainName);

					// The embedded domain is built with the same table and with complete data
					// requested.
					if (mnsForwarderDomain.isPresent()) {
						// first domain name is the forwarder domain name
						builder.put(
								Stores.DOMAIN.toString(),
								MediaNegotiationForwarderDomainRest.toJson(mnsForwarderDomain.get(), objects, true));
						success = true;
					}
				}

				// Reached when no table was given or the table has no domain of that name. For
				// example, a name missing from the table yields only mediaNegotiationForwarderId
				// holding the name's string form.
				if (!success) {
					// write name only, it's up to clients to decide what to do with it
					builder.putString(Values.DOMAIN_NAME.toString(), firstDomainName.toString());
				}
			}
		}

		{
			// The calling-to-called options are not optional, so they are always written.
			final TelfwFlowOptions masterSlaveFlowOptions = source.getMasterSlaveFlowOptions();
			builder.put(
					Stores.MASTER_SLAVE_FLOW_OPTIONS.toString(),
					TelfwFlowOptionsRest.toJson(masterSlaveFlowOptions));
		}

		{
			final PbOptional<TelfwFlowOptions> slaveMasterFlowOptions = source.getSlaveMasterFlowOptions();
			if (slaveMasterFlowOptions.isPresent()) {
				builder.put(
						Stores.SLAVE_MASTER_FLOW_OPTIONS.toString(),
						TelfwFlowOptionsRest.toJson(slaveMasterFlowOptions.get()));
			} else {
				// An absent opposite direction is written as a fixed string instead of an object;
				// copyWithJson treats any string under this key as that absent state.
				builder.putString(Stores.SLAVE_MASTER_FLOW_OPTIONS.toString(), "Use settings from opposite direction.");
			}
		}

		return builder.build();
	}

	/**
	 * Converts a new telephony forwarding options from a {@code object json}.
	 */
	public static TelephonyForwardingOptions fromJson(JsonObject object)
	{
		return TelephonyForwardingOptionsRest.copyWithJson(TelephonyForwardingOptions.getDefaultInstance(), object);
	}

	/**
	 * Converts a {@code object} json to a copy of {@code source} telephony forwarding options.
	 */
	public static TelephonyForwardingOptions copyWithJson(TelephonyForwardingOptions source, JsonObject object)
	{
		PbArguments.checkNotNull(source, "source");
		PbArguments.checkNotNull(object, "object");

		final TelephonyForwardingOptions.Builder builder = source.newBuilder();

		{
			// Only the id key is read; an embedded mediaNegotiationForwarder object, as toJson may
			// write it, is not parsed and leaves the domain names unchanged.
			final PbOptional<CsObjectRecordName> firstDomainName =
					CsObjectRecordName.fromString(object.getString(Values.DOMAIN_NAME.toString()));

			if (firstDomainName.isPresent()) {
				final CsObjectRecordNameSet domainNames = builder.getDomainNames();

				// The new set gets the parsed name first and then every existing name, so the
				// existing names are kept rather than replaced.
				final CsObjectRecordNameSet.Builder domainNamesBuilder = CsObjectRecordNameSet.Builder.newInstance();
				domainNamesBuilder.add(firstDomainName.get());
				domainNamesBuilder.addAll(domainNames);

				builder.setDomainNames(domainNamesBuilder.build());
			}
		}

		{
			// If the key is missing, the source's calling-to-called options stay as they are.
			final PbOptional<JsonObject> masterSlaveFlowOptions =
					object.getObject(Stores.MASTER_SLAVE_FLOW_OPTIONS.toString());
			if (masterSlaveFlowOptions.isPresent()) {
				builder.setMasterSlaveFlowOptions(TelfwFlowOptionsRest.fromJson(masterSlaveFlowOptions.get()));
			}
		}

		{
			final PbOptional<String> slaveMasterFlowOptionsString =
					object.getString(Stores.SLAVE_MASTER_FLOW_OPTIONS.toString());
			final PbOptional<JsonObject> slaveMasterFlowOptions =
					object.getObject(Stores.SLAVE_MASTER_FLOW_OPTIONS.toString());
			// The object form takes precedence. Only when no object is found does a string, such
			// as the marker toJson writes, clear the options. With neither form present, the
			// source value stays.
			if (slaveMasterFlowOptions.isPresent()) {
				builder.setSlaveMasterFlowOptions(TelfwFlowOptionsRest.fromJson(slaveMasterFlowOptions.get()));
			} else if (slaveMasterFlowOptionsString.isPresent()) {
				builder.setSlaveMasterFlowOptions(PbOptional.empty());
			}
		}

		return builder.build();
	}

	private TelephonyForwardingOptionsRest()
	{
	}
}

/*
 * Maps a single InFilterEntry to and from a JSON object and an AnfeIpcxInFilterEntry. The Values
 * keys sit at the top level of the JSON object, except the three flag keys, which go inside the
 * nested object named by Stores.HOSTNAME_FLAGS. Stores also names the array of SRV lookup
 * prefixes. Both reading paths need a parsable host first, because
 * InFilterEntry.Builder.newInstance takes one. They then lay the optional fields over that entry,
 * leaving its values in place where a field is absent. Each hostname flag is read as a three-state
 * value: true adds the flag, false removes it, and absent leaves it as it was.
 */
package de.galberex.anfe.rest.objects.nodes.add_node_tools;

import com.google.common.collect.ImmutableSet;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonElement;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.xzwo.in.InAddressVersionFilter;
import de.galberex.xzwo.in.dns.simplification.IdnaDomainNameList;
import de.galberex.xzwo.in.filter.InFilterEntry;
import de.galberex.xzwo.in.filter.InFilterEntryFlag;
import de.galberex.in.filter.InFilterEntryHost;
import de.galberex.pb.PbFlagSet;
import de.galberex.anfe_ipcx.xzwo.in.AnfeIpcxInFilterEntry;
import de.galberex.anfe_ipcx.xzwo.in.AnfeIpcxInFilterEntryHostnameFlags;
import de.galberex.pb.PbStringList;
import de.galberex.xzwo.in.dns.simplification.IdnaDomainName;

public final class InFilterEntryRest {

	/**
	 * Keys for the scalar fields of the JSON object, plus the three boolean keys used inside the
	 * hostnameFlags object.
	 */
	private enum Values {

		HOST("host"),
		SUBNET_PREFIX_LENGTH("subnetPrefixLength"),
		IP_VERSION("ipVersion"),

		// Flag meaning: Interpret hostname as ip address
		FLAG_INTERPRET_HOSTNAME_AS_IP_ADDRESS("interpretAsIpAddress"),

		// Flag meaning: Use hostname for A and AAAA lookup
		FLAG_USE_HOSTNAME_TO_QUERY_A_AND_AAAA_RECORDS("queryAAndAaaaRecords"),

		// Flag meaning: Use hostname for SRV lookup
		FLAG_USE_HOSTNAME_TO_QUERY_SRV_RECORDS("querySrvRecords");

		private final String name;

		Values(String name) {
			PbArguments.checkNotNull(name, "name");
			this.name = name;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	/**
	 * Keys for the nested containers: the array of SRV prefixes and the object holding the
	 * hostname flags.
	 */
	private enum Stores {
		DNS_LOOKUP("dnsLookup"),
		HOSTNAME_FLAGS("hostnameFlags");

		private final String name;

		Stores(String name) {
			PbArguments.checkNotNull(name, "name");
			this.name = name;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	/**
	 * Host, IP version and the hostnameFlags object are written every time; dnsLookup and
	 * subnetPrefixLength are written only when they have a value. All three flags are always
	 * written, so a flag that is not set shows up as false rather than missing. For example, an
	 * entry with only ADDRESS gives interpretAsIpAddress true and the two query flags false.
	 */
	public static JsonElement toJson(InFilterEntry source) {
		PbArguments.checkNotNull(source, "source");
		JsonObject.Builder builder = JsonObject.Builder.newInstance();
		{
			// Host
			InFilterEntryHost host = source.getHost();
			builder.putString(Values.HOST.toString(), host.toString());

			// SRV records
			IdnaDomainNameList dnsSrvPrefixes = source.getDnsSrvPrefixes();
			// An empty prefix list is left out entirely; on reading, a missing dnsLookup keeps the
			// prefixes of the entry being copied.
			if(!dnsSrvPrefixes.isEmpty()) {
				builder.putArray(Stores.DNS_LOOKUP.toString(), IdnaDomainNameListRest.toJsonList(dnsSrvPrefixes));
			}

			// Subnet
			PbOptional<PbIntUnsigned> addressMatchingBits = source.getAddressMatchingBits();
			if(addressMatchingBits.isPresent()) {
				builder.putInt(Values.SUBNET_PREFIX_LENGTH.toString(), addressMatchingBits.get().intValue());
			}

			// IP Version
			InAddressVersionFilter addressVersion = source.getAddressVersion();
			builder.putString(Values.IP_VERSION.toString(), addressVersion.toString());
		}

		// Flags
		{
			JsonObject.Builder hostnameFlags = JsonObject.Builder.newInstance();
			PbFlagSet<InFilterEntryFlag> flags = source.getFlags();
			// Interpret as address
			hostnameFlags.putBool(Values.FLAG_INTERPRET_HOSTNAME_AS_IP_ADDRESS.toString(), flags.getKnownFlags().contains(InFilterEntryFlag.ADDRESS));
			// DNS name to query A and AAAA records from
			hostnameFlags.putBool(Values.FLAG_USE_HOSTNAME_TO_QUERY_A_AND_AAAA_RECORDS.toString(), flags.getKnownFlags().contains(InFilterEntryFlag.DNS_QUERY_ADDRESSES));
			// DNS name to query SRV records from
			hostnameFlags.putBool(Values.FLAG_USE_HOSTNAME_TO_QUERY_SRV_RECORDS.toString(), flags.getKnownFlags().contains(InFilterEntryFlag.DNS_QUERY_SRV));

			builder.putObject(Stores.HOSTNAME_FLAGS.toString(), hostnameFlags.build());
		}
		return builder.build();
	}

	/**
	 * The host is the one required field: without a parsable host there is no entry to build, so
	 * this throws instead of returning an empty result. copyWithJson then reads the same host
	 * again and sets it.
	 */
	public static InFilterEntry fromJson(JsonObject object) throws PbRestorationException {
		PbArguments.checkNotNull(object, "object");
		PbOptional<InFilterEntryHost> host = InFilterEntryHost.fromString(object.getString(Values.HOST.toString()));
		if(!host.isPresent()) {
			throw PbRestorationException.newMissingAddressInstance(Values.HOST.toString());
		}
		return copyWithJson(InFilterEntry.Builder.newInstance(host.get()).build(), object);
	}

	/**
	 * Never throws on bad field values: a field that is missing or fails to parse keeps the value
	 * from source. The JSON can therefore change a field but cannot clear the subnet prefix
	 * length.
	 */
	public static InFilterEntry copyWithJson(InFilterEntry source, JsonObject object) {
		PbArguments.checkNotNull(source, "source");
		PbArguments.checkNotNull(object, "object");
		InFilterEntry.Builder builder = source.newBuilder();

		// Host
		PbOptional<InFilterEntryHost> host = InFilterEntryHost.fromString(object.getString(Values.HOST.toString()));
		if(host.isPresent()) {
			builder.setHost(host.get());
		}

		// SRV records
		PbOptional<JsonArray> dnsSrvPrefixes = object.tryGetArray(Stores.DNS_LOOKUP.toString());
		if(dnsSrvPrefixes.isPresent()) {
			builder.setDnsSrvPrefixes(IdnaDomainNameListRest.fromJson(dnsSrvPrefixes.get()));
		}

		// Subnet
		PbOptional<PbIntUnsigned> addressMatchingBits = PbIntUnsigned.fromInt(object.getInt(Values.SUBNET_PREFIX_LENGTH.toString()));
		if(addressMatchingBits.isPresent()) {
			builder.setAddressMatchingBits(addressMatchingBits.get());
		}

		// IP address type
		PbOptional<String> ipVersion = object.getString(Values.IP_VERSION.toString());
		if(ipVersion.isPresent()) {
			InAddressVersionFilter addressVersion = InAddressVersionFilter.fromString(ipVersion);
			builder.setAddressVersion(addressVersion);
		}

		// Flags
		PbOptional<JsonObject> hostnameFlags = object.getObject(Stores.HOSTNAME_FLAGS.toString());
		if(hostnameFlags.isPresent()) {
			// Starts from the flags already on the builder, that is the source entry's flags.
			// Additions and removals are collected first and applied afterwards. Example: source
			// flags {ADDRESS} and JSON {interpretAsIpAddress: false, querySrvRecords: true} give
			// added {DNS_QUERY_SRV} and removed {ADDRESS}. The result is {DNS_QUERY_SRV}, and
			// DNS_QUERY_ADDRESSES is untouched because its key is absent.
			PbFlagSet<InFilterEntryFlag> flags = builder.getFlags();
			ImmutableSet.Builder<InFilterEntryFlag> flagsAddedBuilder = ImmutableSet.builder();
			ImmutableSet.Builder<InFilterEntryFlag> flagsRemovedBuilder = ImmutableSet.builder();
			{
				PbOptional<Boolean> address = hostnameFlags.get().getBool(Values.FLAG_INTERPRET_HOSTNAME_AS_IP_ADDRESS.toString());
				if(address.isPresent()) {
					// The contains check only keeps a flag that is already set out of the added
					// set; true for such a flag changes nothing.
					if(address.get() && !flags.getKnownFlags().contains(InFilterEntryFlag.ADDRESS)) {
						flagsAddedBuilder.add(InFilterEntryFlag.ADDRESS);
					} else if(!address.get()) {
						flagsRemovedBuilder.add(InFilterEntryFlag.ADDRESS);
					}
				}
			}
			{
				PbOptional<Boolean> dnsQueryAddresses = hostnameFlags.get().getBool(Values.FLAG_USE_HOSTNAME_TO_QUERY_A_AND_AAAA_RECORDS.toString());
				if(dnsQueryAddresses.isPresent()) {
					if(dnsQueryAddresses.get() && !flags.getKnownFlags().contains(InFilterEntryFlag.DNS_QUERY_ADDRESSES)) {
						flagsAddedBuilder.add(InFilterEntryFlag.DNS_QUERY_ADDRESSES);
					} else if(!dnsQueryAddresses.get()) {
						flagsRemovedBuilder.add(InFilterEntryFlag.DNS_QUERY_ADDRESSES);
					}
				}
			}
			{
				PbOptional<Boolean> dnsQuerySrv = hostnameFlags.get().getBool(Values.FLAG_USE_HOSTNAME_TO_QUERY_SRV_RECORDS.toString());
				if(dnsQuerySrv.isPresent()) {
					if(dnsQuerySrv.get() && !flags.getKnownFlags().contains(InFilterEntryFlag.DNS_QUERY_SRV)) {
						flagsAddedBuilder.add(InFilterEntryFlag.DNS_QUERY_SRV);
					} else if(!dnsQuerySrv.get()) {
						flagsRemovedBuilder.add(InFilterEntryFlag.DNS_QUERY_SRV);
					}
				}
			}
			// Each flag lands in at most one of the two sets, so applying additions before
			// removals gives the same result as the reverse order.
			flags = flags.addKnownFlags(flagsAddedBuilder.build());
			flags = flags.removeKnownFlags(flagsRemovedBuilder.build());
			builder.setFlags(flags);
		}
		return builder.build();
	}

	private InFilterEntryRest() {
		// Nothing
	}

	/**
	 * Follows toJson: dnsLookup is set only for a non-empty prefix list, the optional subnet
	 * prefix length and the IP version are passed through, and the flags object always carries all
	 * three booleans.
	 */
	public static AnfeIpcxInFilterEntry toIpcxStruct(InFilterEntry source) {
		PbArguments.checkNotNull(source, "source");
		AnfeIpcxInFilterEntry.Builder builder = AnfeIpcxInFilterEntry.Builder.newInstance();
		builder.setHost(source.getHost().toString());
		if(!source.getDnsSrvPrefixes().isEmpty()) {
			PbStringList.Builder dnsLookup = PbStringList.Builder.newInstance();
			for(IdnaDomainName item : source.getDnsSrvPrefixes()) {
				dnsLookup.add(item.toString());
			}
			builder.setDnsLookup(dnsLookup.build());
		}
		builder.setSubnetPrefixLength(source.getAddressMatchingBits());
		builder.setIpVersion(source.getAddressVersion());
		PbFlagSet<InFilterEntryFlag> flags = source.getFlags();
		builder.setHostnameFlags(AnfeIpcxInFilterEntryHostnameFlags.Builder.newInstance()
				.setInterpretAsIpAddress(flags.getKnownFlags().contains(InFilterEntryFlag.ADDRESS))
				.setQueryAAndAaaaRecords(flags.getKnownFlags().contains(InFilterEntryFlag.DNS_QUERY_ADDRESSES))
				.setQuerySrvRecords(flags.getKnownFlags().contains(InFilterEntryFlag.DNS_QUERY_SRV))
				.build());
		return builder.build();
	}

	/**
	 * Empty when the host is missing or invalid. Hostname flags that are absent keep the defaults of
	 * the entry.
	 */
	public static PbOptional<InFilterEntry> fromIpcxStruct(AnfeIpcxInFilterEntry source) {
		PbArguments.checkNotNull(source, "source");
		PbOptional<InFilterEntryHost> host = InFilterEntryHost.fromString(source.getHost());
		if(!host.isPresent()) {
			return PbOptional.empty();
		}
		// Unlike copyWithJson, this always starts from a fresh entry built on the parsed host, so
		// fields absent from the structure take that new entry's defaults.
		InFilterEntry.Builder builder = InFilterEntry.Builder.newInstance(host.get());
		if(source.getDnsLookup().isPresent()) {
			// Invalid prefixes are dropped one by one. A present list whose items are all invalid
			// still sets an empty prefix list.
			IdnaDomainNameList.Builder dnsSrvPrefixes = IdnaDomainNameList.getEmptyInstance().newBuilder();
			for(String item : source.getDnsLookup().get()) {
				PbOptional<IdnaDomainName> name = IdnaDomainName.fromString(item);
				if(name.isPresent()) {
					dnsSrvPrefixes.add(name.get());
				}
			}
			builder.setDnsSrvPrefixes(dnsSrvPrefixes.build());
		}
		// Passed through as the optional it is, so the result carries exactly the structure's
		// prefix length setting.
		builder.setAddressMatchingBits(source.getSubnetPrefixLength());
		if(source.getIpVersion().isPresent()) {
			builder.setAddressVersion(source.getIpVersion().get());
		}
		if(source.getHostnameFlags().isPresent()) {
			AnfeIpcxInFilterEntryHostnameFlags hostnameFlags = source.getHostnameFlags().get();
			// The starting flags are those of the new builder. setFlag changes a flag only when
			// the structure supplies a value for it.
			PbFlagSet<InFilterEntryFlag> flags = builder.getFlags();
			flags = setFlag(flags, InFilterEntryFlag.ADDRESS, hostnameFlags.getInterpretAsIpAddress());
			flags = setFlag(flags, InFilterEntryFlag.DNS_QUERY_ADDRESSES, hostnameFlags.getQueryAAndAaaaRecords());
			flags = setFlag(flags, InFilterEntryFlag.DNS_QUERY_SRV, hostnameFlags.getQuerySrvRecords());
			builder.setFlags(flags);
		}
		return PbOptional.of(builder.build());
	}

	/**
	 * Three-state update: an empty value returns flags unchanged, true adds the flag and false
	 * removes it. The caller has to keep the returned set, as fromIpcxStruct does by assigning it
	 * back each time.
	 */
	private static PbFlagSet<InFilterEntryFlag> setFlag(PbFlagSet<InFilterEntryFlag> flags, InFilterEntryFlag flag,
			PbOptional<Boolean> value) {
		if(!value.isPresent()) {
			return flags;
		}
		return value.get() ? flags.addKnownFlags(flag) : flags.removeKnownFlags(flag);
	}
}

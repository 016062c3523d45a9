/*
 * Converts a SipsnHost into filter types from the in.filter packages. The host's string must pass
 * InFilterEntryHost.isOk, otherwise each method returns an empty optional and never throws.
 * toInFilterEntry also picks the lookup flags by whether the host is a literal address.
 */
package de.galberex.xzwo.sipsn;

import de.galberex.xzwo.in.InAddress;
import de.galberex.xzwo.in.InAddressVersionFilter;
import de.galberex.xzwo.in.filter.InFilterEntry;
import de.galberex.xzwo.in.filter.InFilterEntryFlag;
import de.galberex.in.filter.InFilterEntryHost;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbOptional;

/**
 * static utilities for {@link SipsnHost}
 */
@SuppressWarnings({ "javadoc" })
public final class SipsnHostUtils {

	public static PbOptional<InFilterEntryHost> toInFilterEntryHost(final PbOptional<SipsnHost> host) {
		PbArguments.checkNotNull(host, "host");
		if (host.isPresent()) {
			return toInFilterEntryHost(host.get());
		} else {
			return PbOptional.empty();
		}
	}

	public static PbOptional<InFilterEntryHost> toInFilterEntryHost(final SipsnHost host) {
		PbArguments.checkNotNull(host, "host");
		// A host that SipsnHost accepts can still fail InFilterEntryHost's own check, and that
		// case gives empty.
		if (!InFilterEntryHost.isOk(host.toString())) {
			return PbOptional.empty();
		}
		return PbOptional.of(InFilterEntryHost.newInstance(host.toString()));
	}

	public static PbOptional<InFilterEntry> toInFilterEntry(final SipsnHost host) {
		if (!InFilterEntryHost.isOk(host.toString())) {
			return PbOptional.empty();
		}
		final PbFlagSet<InFilterEntryFlag> flags;
		final InFilterEntryHost entryHost = InFilterEntryHost.newInstance(host.toString());
		// A literal address needs no lookup, so it gets only the ADDRESS flag; a name such as a
		// domain gets DNS address and SRV queries instead.
		if (InAddress.isOk(entryHost.toString())) {
			flags = PbFlagSet.of(InFilterEntryFlag.ADDRESS);
		} else {
			flags = PbFlagSet.of(InFilterEntryFlag.DNS_QUERY_ADDRESSES,
					InFilterEntryFlag.DNS_QUERY_SRV);
		}
		final InFilterEntry.Builder entryBuilder = InFilterEntry.Builder.newInstance(entryHost)
				.setFlags(flags)
				.addSipDnsSrvPrefixes();
		// No prefix-length bits and any IP version, so the entry matches the host itself rather
		// than a subnet.
		entryBuilder.setAddressMatchingBits(PbOptional.empty());
		entryBuilder.setAddressVersion(InAddressVersionFilter.getAnyVersionInstance());
		return PbOptional.of(entryBuilder.build());
	}

	private SipsnHostUtils() {}

}

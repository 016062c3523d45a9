/*
 * Wraps a host string that passes either the IP address check of InAddress or the domain name
 * check of IdnaDomainName, and keeps the text exactly as given. fromString returns empty for text
 * that fails both checks, while newInstance throws IllegalArgumentException through the
 * constructor's own check.
 */
package de.galberex.xzwo.sdp;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.pb.PbOptional;
import de.galberex.xzwo.in.InAddress;
import de.galberex.xzwo.in.dns.simplification.IdnaDomainName;

/**
 * Host of an SDP address: an IP address or a domain name.
 * 
 */
public final class SdpValueHost implements Comparable<SdpValueHost> {
	private final String host;

	public static SdpValueHost newInstance(final String host) {
		return new SdpValueHost(host);
	}

	public static PbOptional<SdpValueHost> fromString(final String host) {
		checkNotNull(host, "host");

		if (isOk(host))
			return PbOptional.of(newInstance(host));
		else
			return PbOptional.empty();
	}

	public static PbOptional<SdpValueHost> fromString(
			final PbOptional<String> host) {
		checkNotNull(host, "host");

		if (host.isPresent())
			return fromString(host.get());
		else
			return PbOptional.empty();
	}

	public static boolean isOk(final String host) {
		checkNotNull(host, "host");

		// The IP check runs first, and the domain name check runs only when it fails.
		return InAddress.isOk(host) || IdnaDomainName.isOk(host);
	}

	private SdpValueHost(final String host) {
		if (!isOk(host))
			throw new IllegalArgumentException("Invalid host: " + host);

		// !! All data validated upwards. !!
		this.host = host;
	}

	@Override
	public int hashCode() {
		// Equality, hash and ordering all use the raw string, so hosts that differ only in letter
		// case are distinct and sort by UTF-16 code order.
		return host.hashCode();
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj)
			return true;

		if (!(obj instanceof SdpValueHost))
			return false;
		final SdpValueHost other = (SdpValueHost) obj;

		if (!host.equals(other.host))
			return false;

		return true;
	}

	@Override
	public String toString() {
		return host;
	}

	@Override
	public int compareTo(final SdpValueHost other) {
		return host.compareTo(other.host);
	}
}

/*
 * Parses and builds the connection address triple of SDP text: a network type that must be "IN",
 * an address type mapped to V4 or V6, and a host checked by SdpValueHost. decode does the strict
 * parsing and throws PbParsingException naming the bad part. Both fromString overloads wrap decode
 * and turn any failure or absent input into an empty optional. encode writes the same three
 * space-separated items back, and toString, equals and hashCode all derive from the two final
 * fields.
 */
package de.galberex.xzwo.sdp;

import static de.galberex.pb.PbArguments.checkNotNull;
import static de.galberex.pb.PbStrings.format;

import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.in.InAddressVersion;

/**
 * SDP address of the form "IN IP4 host" or "IN IP6 host".
 * 
 */
public final class SdpAddress {
	/**
	 * type
	 * 
	 * Immutable
	 */
	private final InAddressVersion version;

	/**
	 * address
	 * 
	 * Immutable
	 */
	private final SdpValueHost host;

	/**
	 * Cached hash-code
	 * 
	 * Zero if hash-code not calculated.
	 */
	private int hash;

	/**
	 * Takes parts that are already typed; the private constructor only checks them for null with
	 * checkNotNull.
	 */
	public static SdpAddress newInstance(final InAddressVersion version,
			final SdpValueHost host) {
		return new SdpAddress(version, host);
	}

	public static PbOptional<SdpAddress> fromString(
			final PbOptional<String> addr) {
		checkNotNull(addr, "addr");

		if (addr.isPresent())
			return fromString(addr.get());

		return PbOptional.empty();
	}

	/**
	 * A parse error becomes an empty optional and its message is lost; call decode to learn why
	 * input was refused.
	 */
	public static PbOptional<SdpAddress> fromString(final String addr) {
		checkNotNull(addr, "addr");

		try {
			return PbOptional.of(decode(addr));
		} catch (final PbParsingException ex) {
			return PbOptional.empty();
		}
	}

	public static SdpAddress decode(final String addr)
			throws PbParsingException {
		checkNotNull(addr, "addr");

		final String[] items = addr.split(" ");
		if (items.length < 3)
			throw PbParsingException.newInstance(format(
					"Less than 3 elements found in SDP address. Address: %s",
					addr));

		if (!items[0].equals("IN"))
			throw PbParsingException
					.newInstance(format(
							"SDP address does not start with \"IN\". Address: %s, Starts with: %s",
							addr, items[0]));

		final InAddressVersion version;

		// Only the exact upper-case tokens are accepted, so "ip4" is rejected.
		if (items[1].equals("IP4"))
			version = InAddressVersion.V4;
		else if (items[1].equals("IP6"))
			version = InAddressVersion.V6;
		else
			throw PbParsingException
					.newInstance(format(
							"Unknown address type in SDP address. Address: %s, Address type: %s",
							addr, items[1]));

		final PbOptional<SdpValueHost> host = SdpValueHost.fromString(items[2]);
		if (!host.isPresent())
			throw PbParsingException.newInstance(format(
					"Invalid host in SDP address. Address: %s, Host: %s",
					addr, items[2]));

		return newInstance(version, host.get());
	}

	private SdpAddress(final InAddressVersion version, final SdpValueHost host) {
		checkNotNull(version, "version");
		checkNotNull(host, "host");

		this.version = version;
		this.host = host;
	}

	public InAddressVersion getVersion() {
		return version;
	}

	public SdpValueHost getHost() {
		return host;
	}

	/**
	 * Joins the three items with single spaces, using the host's text as it was stored.
	 */
	public String encode() {
		switch (version) {
		case V4:
			return format("IN IP4 %s", host);
		case V6:
			return format("IN IP6 %s", host);
		default:
			throw new UnimplementedEnumError(version);
		}
	}

	@Override
	public int hashCode() {
		// Caches the hash in a plain field; a computed value of zero is not kept apart from "not
		// yet computed", so it is recomputed on each call.
		int result = hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + version.hashCode();
			result = prime * result + host.hashCode();
			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj)
			return true;

		if (!(obj instanceof SdpAddress))
			return false;
		final SdpAddress other = (SdpAddress) obj;

		// Equal objects always have equal hashes, so two cached hashes that differ prove
		// inequality without comparing fields.
		if (this.hash != 0 && other.hash != 0 && this.hash != other.hash)
			return false;

		if (!this.version.equals(other.version))
			return false;

		if (!this.host.equals(other.host))
			return false;

		return true;
	}

	@Override
	public String toString() {
		return encode();
	}
}

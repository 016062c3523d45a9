/*
 * Holds an IP address paired with an optional prefix length, parsed from "address" or
 * "address/length" text and rendered back in shrunk or expanded form. When a prefix is present,
 * the rendering can wrap it in a gray HTML span. Instances are immutable, and equality, hashing
 * and ordering all use both the address and the optional prefix, with ordering by address first.
 * containsAddress tests membership, and asInNetwork converts the value into an InNetwork.
 */
package de.galberex.anfe.network_interface_configs;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbIntegers;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.in.InAddress;
import de.galberex.in.InNetwork;

public final class IpAddressAndPrefix
	implements Comparable<IpAddressAndPrefix>
{

	private final InAddress address;

	private final PbOptional<PbIntUnsigned> prefixLength;

	public static IpAddressAndPrefix newInstance(final InAddress address)
	{
		return newInstance(address, PbOptional.empty());
	}

	public static IpAddressAndPrefix newInstance(final InAddress address, final PbIntUnsigned prefixLength)
	{
		return newInstance(address, PbOptional.of(prefixLength));
	}

	public static IpAddressAndPrefix newInstance(final InAddress address, final int prefixLength)
	{
		return newInstance(address, PbIntUnsigned.valueOf(prefixLength));
	}

	public static IpAddressAndPrefix newInstance(
		final InAddress address, final PbOptional<PbIntUnsigned> prefixLength)
	{
		return new IpAddressAndPrefix(address, prefixLength);
	}

	/**
	 * Returns empty instead of throwing when any part is malformed: an address InAddress cannot
	 * parse, a suffix PbIntegers cannot parse in base 10, or a value PbIntUnsigned.isOk refuses.
	 * Only the first "/" splits the text.
	 */
	public static PbOptional<IpAddressAndPrefix> fromString(final String str)
	{
		PbArguments.checkNotNull(str, "str");
		final int solidusPos = str.indexOf("/");
		final String addressStr = solidusPos == -1 ? str : str.substring(0, solidusPos);
		final PbOptional<InAddress> address = InAddress.fromString(addressStr);
		if (!address.isPresent()) {
			return PbOptional.empty();
		}
		// Without a "/", the result has an empty prefix, which is a different value from any
		// explicit "/n".
		if (solidusPos == -1) {
			return PbOptional.of(newInstance(address.get()));
		}
		final String prefixLengthStr = str.substring(solidusPos + 1);
		final PbOptional<PbIntegers.ParseResult> prefixLengthResult = PbIntegers.parse(prefixLengthStr,
			10);
		if (!prefixLengthResult.isPresent()) {
			return PbOptional.empty();
		}
		// Rejects the suffix unless parse consumed every character of it, so digits followed by
		// trailing text are not accepted.
		if (prefixLengthResult.get().getCharsRead() != prefixLengthStr.length()) {
			return PbOptional.empty();
		}
		final int prefixLengthInt = prefixLengthResult.get().intValue();
		if (PbIntUnsigned.isOk(prefixLengthInt)) {
			final PbOptional<PbIntUnsigned> prefixLength = PbOptional.of(PbIntUnsigned.valueOf(prefixLengthInt));
			return PbOptional.of(newInstance(address.get(), prefixLength));
		} else {
			return PbOptional.empty();
		}
	}

	public static PbOptional<IpAddressAndPrefix> fromString(final PbOptional<String> str)
	{
		PbArguments.checkNotNull(str, "str");
		if (!str.isPresent()) {
			return PbOptional.empty();
		}
		return fromString(str.get());
	}

	/**
	 * Both arguments must be non-null; an absent prefix is PbOptional.empty(), never null.
	 */
	private IpAddressAndPrefix(final InAddress address, final PbOptional<PbIntUnsigned> prefixLength)
	{
		PbArguments.checkNotNull(address, "address");
		PbArguments.checkNotNull(prefixLength, "prefixLength");
		this.address = address;
		this.prefixLength = prefixLength;
	}

	public InAddress getAddress()
	{
		return address;
	}

	public PbOptional<PbIntUnsigned> getPrefixLength()
	{
		return prefixLength;
	}

	/**
	 * Without a prefix, only an exact address match counts. With one, the leading bits shared with
	 * this address must reach the prefix length. For example, prefix 24 with 26 matching bits
	 * gives true, while 20 matching bits gives false.
	 */
	public boolean containsAddress(final InAddress address)
	{
		final int matchingBits = this.address.getMatchingBits(address);
		if (!prefixLength.isPresent()) {
			return this.address.equals(address);
		} else {
			final int prefix = prefixLength.get().intValue();
			return matchingBits >= prefix;
		}
	}

	/**
	 * With a prefix, the address passes through keepOnlyFirstBits with that length before the
	 * network is built. Without one, the address and the empty optional go in unchanged.
	 */
	public InNetwork asInNetwork()
	{
		if (prefixLength.isPresent()) {
			return InNetwork.newInstance(address.keepOnlyFirstBits(prefixLength.get()), prefixLength);
		} else {
			return InNetwork.newInstance(address, prefixLength);
		}
	}

	public String toStringShrink()
	{
		if (prefixLength.isPresent()) {
			return address.toStringShrink() + "/" + prefixLength.get().intValue();
		} else {
			return address.toStringShrink();
		}
	}

	/**
	 * When grayedOutPrefix is true, the "/length" part is wrapped in an HTML span with a gray
	 * style. Without a prefix the flag has no effect.
	 */
	public String toStringShrink(final boolean grayedOutPrefix)
	{
		if (prefixLength.isPresent()) {
			if (grayedOutPrefix) {
				return address.toStringShrink() + "<span style=\"color:gray\">"
					+ "/" + prefixLength.get().intValue()
					+ "</span>";
			} else {
				return address.toStringShrink() + "/" + prefixLength.get().intValue();
			}
		} else {
			return address.toStringShrink();
		}
	}

	public String toStringExpand()
	{
		if (prefixLength.isPresent()) {
			return address.toStringExpand() + "/" + prefixLength.get().intValue();
		} else {
			return address.toStringExpand();
		}
	}

	public String toStringExpand(final boolean grayedOutPrefix)
	{
		if (prefixLength.isPresent()) {
			if (grayedOutPrefix) {
				return address.toStringExpand() + "<span style=\"color:gray\">"
					+ "/" + prefixLength.get().intValue()
					+ "</span>";
			} else {
				return address.toStringExpand() + "/" + prefixLength.get().intValue();
			}
		} else {
			return address.toStringExpand();
		}
	}

	/**
	 * Uses the same two fields as equals, so equal instances hash alike.
	 */
	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + address.hashCode();
		result = prime * result + prefixLength.hashCode();
		return result;
	}

	@Override
	public boolean equals(final Object obj)
	{
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof IpAddressAndPrefix)) {
			return false;
		}
		final IpAddressAndPrefix other = (IpAddressAndPrefix) obj;
		if (!address.equals(other.address)) {
			return false;
		}
		if (!prefixLength.equals(other.prefixLength)) {
			return false;
		}
		return true;
	}

	/**
	 * Orders by address, and ties are broken by PbOptional.compare on the prefixes.
	 */
	@Override
	public int compareTo(final IpAddressAndPrefix o)
	{
		int result = address.compareTo(o.address);
		if (result != 0) {
			return result;
		}
		return PbOptional.compare(prefixLength, o.prefixLength);
	}

	@Override
	public String toString()
	{
		return toStringShrink();
	}

}

/*
 * Holds a 48-bit MAC address as a long limited to 0 through 0xFFFFFFFFFFFF, built from a number,
 * six bytes or hex text. Both text parsers collect hex digits while skipping ':' and '-', then
 * require exactly 12 digits and parse them in base 16. The bit tests read the group and local
 * flags from the first octet, and the string forms split the value back into six octets.
 */
package de.galberex.xzwo.in;

import static de.galberex.pb.PbArguments.checkGreaterOrEqual;
import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbChars;
import de.galberex.pb.PbLongs;
import de.galberex.pb.PbLongs.ParseResult;
import de.galberex.pb.PbOptional;

/**
 * A 48 bit MAC address.
 *
 */
public final class InEui48Address implements Comparable<InEui48Address> {

	public static InEui48Address valueOf(long address) {
		if ( ! isOk(address)) {
			throw new IllegalArgumentException("Invalid address: " + address);
		}
		return new InEui48Address(address);
	}

	public static InEui48Address newInstance(String mac) {
		checkNotNull(mac, "mac");
		PbOptional<InEui48Address> address = fromString(mac);
		if ( ! address.isPresent()) {
			throw new IllegalArgumentException("Invalid address: " + mac);
		}
		return address.get();
	}

	/**
	 * Lenient scan: skips leading non-hex characters, ignores ':' and '-' once a digit is seen,
	 * and stops at the first other character, so "<58:e8:76:06:d0:78>" yields the same address as
	 * the bare form.
	 */
	public static PbOptional<InEui48Address> fromXzwoString(String mac) {
		checkNotNull(mac, "mac");

		StringBuilder builder = new StringBuilder();
		boolean firstValid = false;
		boolean endSymbol = false;
		for (int i = 0; i < mac.length(); i++) {
			char c = mac.charAt(i);
			if (PbChars.isHexChar(c)) {
				firstValid = true;
				builder.append(c);
			} else if (firstValid) {
				switch (c) {
				case ':':
					break;
				case '-':
					break;
				default:
					endSymbol = true;
				}
			}

			// Stopping past 12 digits makes over-long input fail the length check below.
			if (endSymbol || builder.length() > 12) {
				break;
			}
		}
		if (builder.length() != 12) {
			return PbOptional.empty();
		}

		PbOptional<de.galberex.pb.PbLongs.ParseResult> parseResult = PbLongs.parse(builder, 16);
		// Requiring all 12 characters to be consumed rejects any partial parse.
		if ( ! parseResult.isPresent() || parseResult.get().getCharsRead() != 12) {
			return PbOptional.empty();
		}
		return PbOptional.of(valueOf(parseResult.get().longValue()));
	}

	public static PbOptional<InEui48Address> fromXzwoString(PbOptional<String> mac) {
		checkNotNull(mac, "mac");
		if (mac.isPresent()) {
			return fromXzwoString(mac.get());
		} else {
			return PbOptional.empty();
		}
	}

	/**
	 * Strict parser: any character other than a hex digit, ':' or '-' fails at once, so
	 * "58e8.7606.d078" is empty while "58e8-7606-d078" is accepted.
	 */
	public static PbOptional<InEui48Address> fromString(String mac) {
		checkNotNull(mac, "mac");

		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < mac.length(); i++) {
			char c = mac.charAt(i);
			if (PbChars.isHexChar(c)) {
				builder.append(c);
			} else {
				switch (c) {
				case ':':
					break;
				case '-':
					break;
				default:
					return PbOptional.empty();
				}
			}
			if (builder.length() > 12) {
				return PbOptional.empty();
			}
		}

		if (builder.length() != 12) {
			return PbOptional.empty();
		}

		PbOptional<de.galberex.pb.PbLongs.ParseResult> parseResult = PbLongs.parse(builder, 16);
		if ( ! parseResult.isPresent() || parseResult.get().getCharsRead() != 12) {
			return PbOptional.empty();
		}
		return PbOptional.of(valueOf(parseResult.get().longValue()));
	}

	public static PbOptional<InEui48Address> fromString(PbOptional<String> mac) {
		checkNotNull(mac, "mac");
		if (mac.isPresent()) {
			return fromString(mac.get());
		} else {
			return PbOptional.empty();
		}
	}

	public static InEui48Address ofBytes(byte[] addresses) {
		checkNotNull(addresses, "addresses");
		// Only the first six bytes are read; any extra bytes are ignored. Example: {0x58, 0xE8,
		// 0x76, 0x06, 0xD0, 0x78} becomes 0x58E87606D078.
		checkGreaterOrEqual(addresses.length, "addresses.length", 6, "6");

		// mask each byte so that sign extension does not spill into higher bits
		long value = addresses[0] & 0xFFL;
		value <<= 8;
		value |= addresses[1] & 0xFFL;
		value <<= 8;
		value |= addresses[2] & 0xFFL;
		value <<= 8;
		value |= addresses[3] & 0xFFL;
		value <<= 8;
		value |= addresses[4] & 0xFFL;
		value <<= 8;
		value |= addresses[5] & 0xFFL;

		return new InEui48Address(value);
	}

	public static PbOptional<InEui48Address> fromBuffer(PbBuffer buffer) {
		checkNotNull(buffer, "buffer");
		// Buffers shorter than six bytes give an empty result rather than an exception.
		if (buffer.size() < 6) {
			return PbOptional.empty();
		}
		return PbOptional.of(ofBytes(buffer.toByteArray()));
	}

	/**
	 * Negative values and anything above 48 bits are rejected, which keeps getValue within an
	 * unsigned 48-bit range.
	 */
	public static boolean isOk(long address) {
		return address >= 0L && address <= 0xFFFF_FFFF_FFFFL;
	}

	private final long value;

	private InEui48Address(long address) {
		this.value = address;
	}

	public long getValue() {
		return value;
	}

	public long getOui() {
		// e.g.: 58:e8:76:06:d0:78 -> 0x58E876 (most significant 24 bits)
		return (value >> 24) & 0xFF_FFFFL;
	}

	public boolean isUnicast() {
		// Bit 40 is the lowest bit of the first octet, the individual/group bit: clear for
		// unicast, set for multicast, e.g. 01:00:5e:... is multicast.
		return (value & 0x100_0000_0000L) == 0L;
	}

	public boolean isMulticast() {
		return (value & 0x100_0000_0000L) == 0x100_0000_0000L;
	}

	public boolean isBroadcast() {
		return 0xFFFF_FFFF_FFFFL == value;
	}

	public boolean isGloballyUnique() {
		// Bit 41 is the second-lowest bit of the first octet, the universal/local bit: 02:... is
		// locally administered.
		return (value & 0x200_0000_0000L) == 0L;
	}

	public boolean isLocallyAdministered() {
		return (value & 0x200_0000_0000L) == 0x200_0000_0000L;
	}

	public String toStringShrink() {
		// Each octet is taken by shifting and masking, rendered by PbLongs.toHexString with width
		// 2, and concatenated with no separator.
		return PbLongs.toHexString((value >> 40) & 0xFFL, 2)
				+ PbLongs.toHexString((value >> 32) & 0xFFL, 2)
				+ PbLongs.toHexString((value >> 24) & 0xFFL, 2)
				+ PbLongs.toHexString((value >> 16) & 0xFFL, 2)
				+ PbLongs.toHexString((value >> 8) & 0xFFL, 2)
				+ PbLongs.toHexString(value & 0xFFL, 2);
	}

	public String toStringExpand(char seperator) {
		return PbLongs.toHexString((value >> 40) & 0xFFL, 2)
				+ seperator
				+ PbLongs.toHexString((value >> 32) & 0xFFL, 2)
				+ seperator
				+ PbLongs.toHexString((value >> 24) & 0xFFL, 2)
				+ seperator
				+ PbLongs.toHexString((value >> 16) & 0xFFL, 2)
				+ seperator
				+ PbLongs.toHexString((value >> 8) & 0xFFL, 2)
				+ seperator
				+ PbLongs.toHexString(value & 0xFFL, 2);
	}

	@Override
	public int hashCode() {
		return PbLongs.hashCode(value);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if ( ! (obj instanceof InEui48Address)) {
			return false;
		}
		InEui48Address other = (InEui48Address) obj;
		if (value != other.value) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return toStringShrink();
	}

	@Override
	public int compareTo(InEui48Address o) {
		// Values are non-negative, so plain long comparison gives the same order as unsigned
		// 48-bit numbers.
		return PbLongs.compare(value, o.value);
	}
}

package de.galberex.xzwo.in;

import de.galberex.xzwo.iri.IriGens;
import de.galberex.xzwo.iri.IriGensPart;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBytes;
import de.galberex.pb.PbIndices;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbStrings;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.pb.deprecated.PbDeprecatedBits;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.deprecated.PbDeprecatedExceptionStrings;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import de.galberex.in.InAddressVersion;

/**
 * An immutable IPv4 or IPv6 address. The version follows from the byte count (4 or 16), and the
 * byte array is copied on the way in and on the way out, so no caller can change an instance after
 * creation.
 */
public final class InAddress implements Comparable<InAddress> {

    /**
     * Parsed once at class initialisation; a parse failure here would surface as an
     * IllegalArgumentException while the class loads.
     */
    public static final InAddress LOOPBACK_V4 = InAddress.newInstance("127.0.0.1");

    public static final InAddress LOOPBACK_V6 = InAddress.newInstance("::1");

    /**
     * Creates a new instance from the string representation.
     *
     * @param source The string representation.
     *
     * @return The new created instance.
     *
     * @throws IllegalArgumentException If the source cannot be parsed.
     */
    public static InAddress newInstance(String source) {
        try {
            return InAddress.valueOf(source);
        } catch (PbParsingException e) {
            // Turns the checked parsing failure into an unchecked one, for string constants known
            // to be valid.
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Creates a new instance from the string representation of the given version.
     *
     * @param source The string representation.
     *
     * @param version The address version.
     *
     * @return The new created instance.
     *
     * @throws IllegalArgumentException If the source cannot be parsed.
     */
    public static InAddress newInstance(String source, InAddressVersion version) {
        try {
            return InAddress.valueOf(source, version);
        } catch (PbParsingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Creates a new instance from the raw address bytes.
     *
     * @param bytes Copies the bytes.
     *
     * @return The new created instance.
     *
     * @throws NullPointerException If bytes = {@code null}.
     *
     * @throws IllegalArgumentException If bytes.length is not 4 or 16.
     */
    public static InAddress newInstance(byte[] bytes) {
        return new InAddress(bytes);
    }

    /**
     * Converts a string to an address.
     *
     * @param source The source, can be {@code null}.
     *
     * @return The converted {@code InAddress} or {@code null}.
     */
    public static InAddress fromNullableString(String source) {
        // A null source and an unparsable source both give null, so callers cannot tell the two
        // cases apart.
        if (source != null) {
            try {
                return InAddress.valueOf(source);
            } catch (PbParsingException e) {
                return null;
            }
        }

        return null;
    }

    /**
     * Converts a string to an address.
     *
     * @param source The source.
     *
     * @return The converted {@code InAddress} or {@link PbOptional#empty()}.
     */
    public static PbOptional<InAddress> fromString(String source) {
        try {
            return PbOptional.of(InAddress.valueOf(source));
        } catch (PbParsingException e) {
            return PbOptional.empty();
        }
    }

    /**
     * Converts a string to an address.
     *
     * @param source The source.
     *
     * @return The converted value or {@link PbOptional#empty()}.
     *
     * @throws NullPointerException If source = {@code null}.
     */
    public static PbOptional<InAddress> fromString(PbOptional<String> source) {
        PbArguments.checkNotNull(source, "source");

        if (source.isPresent()) {
            return InAddress.fromString(source.get());
        } else {
            return PbOptional.empty();
        }
    }

    /**
     * Parses the given source string as address.
     *
     * @param source The source.
     *
     * @return The new created instance.
     *
     * @throws NullPointerException If source = {@code null}.
     *
     * @throws PbParsingException If the source cannot be parsed.
     */
    public static InAddress valueOf(String source) throws PbParsingException {
        try {
            return InAddress.v4ValueOf(source);
        } catch (PbParsingException e) {
            return InAddress.v6ValueOf(source);
        }
    }

    /**
     * Parses the given source string as the given version.
     *
     * @param source The source.
     *
     * @param version The version.
     *
     * @return The new instance.
     *
     * @throws PbParsingException If the source cannot be parsed.
     *
     * @throws NullPointerException If source = {@code null} or version = {@code null}.
     */
    public static InAddress valueOf(String source, InAddressVersion version) throws PbParsingException {
        // The version check runs before the switch; a null version would otherwise fail inside the
        // switch itself.
        PbArguments.checkNotNull(version, "version");

        switch (version) {
            case V4:
                return InAddress.v4ValueOf(source);

            case V6:
                return InAddress.v6ValueOf(source);

            default:
                throw new UnimplementedEnumError(version);
        }
    }

    /**
     * Converts the source to an instance of `InAddress`.
     *
     * @param host The host value, either an IPv4 address or an IPv6 text representation inside a pair of brackets.
     *
     * @return The parsed address.
     *
     * @throws PbParsingException The host is not an address.
     *
     * @throws NullPointerException If host = {@code null}.
     */
    public static InAddress valueOfHost(String host) throws PbParsingException {
        PbArguments.checkNotNull(host, "host");

        // The text must first pass the generic host syntax check; only a value wrapped in brackets
        // is treated as IPv6, and the brackets are stripped before parsing.
        if (IriGens.validatePart(IriGensPart.HOST, host)) {

            // IPv6?
            if (host.startsWith(Character.toString('[')) && host.endsWith(Character.toString(']'))) {
                return InAddress.v6ValueOf(host.substring(1, host.length() - 1));
            } else {
                return InAddress.v4ValueOf(host);
            }
        } else {
            throw PbParsingException.newInstance("Invalid host.");
        }
    }

    /**
     * Creates an `InAddress` instance from an `InetAddress`.
     *
     * @param inetAddress The `InetAddress` to convert.
     *
     * @return The `InAddress` instance.
     *
     * @throws NullPointerException If inetAddress = `null`.
     */
    public static InAddress valueOfInetAddress(InetAddress inetAddress) {
        PbArguments.checkNotNull(inetAddress, "inetAddress");

        // getAddress() yields 4 or 16 bytes, which the constructor accepts and copies.
        final byte[] rawAddress = inetAddress.getAddress();

        return new InAddress(rawAddress);
    }

    /**
     * Reads an address from the buffer.
     *
     * @param buffer The buffer to read from.
     *
     * @return The address.
     *
     * @throws NullPointerException If buffer = `null`.
     *
     * @throws IllegalArgumentException If `buffer.length()` is invalid.
     *
     * @throws PbParsingException If the buffer is not a valid address.
     */
    public static InAddress valueOfBuffer(PbBuffer buffer) throws PbParsingException {
        PbArguments.checkNotNull(buffer, "buffer");

        // Only the two address sizes are accepted; any other length is rejected before any bytes
        // are read.
        if ((buffer.length() != 4) && (buffer.length() != 16)) {
            throw new IllegalArgumentException("buffer.length(" + buffer.length() + ") in [4,16]");
        }

        final byte[] address = new byte[buffer.length()];

        buffer.readBytes(0, address);

        return new InAddress(address);
    }

    /**
     * Checks whether the string representation can be parsed as an address.
     *
     * @param source The string representation.
     *
     * @return `true`, if the source can be parsed as IPv4 or IPv6 address.
     */
    public static boolean isOk(String source) {
        try {
            InAddress.valueOf(source);

            return true;
        } catch (PbParsingException e) {
            return false;
        }
    }

    private static InAddress v4ValueOf(String source) throws PbParsingException {
        PbArguments.checkNotNull(source, "source");

        source = source.trim();

        return new InAddress(parseV4Groups(source));
    }

    private static InAddress v6ValueOf(String source) throws PbParsingException {
        PbArguments.checkNotNull(source, "source");

        int fillIdx = -1;

        source = source.trim();

        // split into groups, can be less than 8
        final List<String> parts = new ArrayList<String>(Arrays.asList(source.split(":", 8)));
        final byte[] addr;

        // Even the shortest valid text, such as "::1" (giving ["", "", "1"]), produces three
        // parts.
        if (parts.size() < 3) {
            throw PbParsingException.newInstance("Not enough parts.");
        }

        // '::' is the all-zero address (split(':') returns 3 empty strings then)
        if (parts.size() == 3 && parts.get(0).isEmpty() && parts.get(1).isEmpty() && parts.get(2).isEmpty()) {
            // Handled up front because the leading-"::" removal below would leave a single empty
            // part that fails to parse.
            return new InAddress(new byte[16]);
        }

        // mixed notation (e.g. '::ffff:192.168.0.1')? replace the last part by two hex groups
        String part = parts.get(parts.size() - 1);
        try {
            final byte[] v4Group = parseV4Groups(part);

            parts.remove(parts.size() - 1);

            part = String.format("%02X%02X", v4Group[0], v4Group[1]);
            parts.add(part);

            part = String.format("%02X%02X", v4Group[2], v4Group[3]);
            parts.add(part);
        } catch (PbParsingException e) {

            // it's not mixed notation
        }

        if (parts.size() > 8) {
            throw PbParsingException.newInstance("Too many parts");
        }

        // A leading "::" yields two empty parts; both are removed and the zero fill is inserted at
        // index 0.
        if (parts.get(0).length() == 0 && parts.get(1).length() == 0) {
            fillIdx = 0;

            parts.remove(0);
            parts.remove(0);
        }

        // A trailing "::" yields two empty parts. For "1::" the list becomes ["1"] and the fill is
        // inserted at index 1.
        if (fillIdx == -1 && parts.get(parts.size() - 1).length() == 0 && parts.get(parts.size() - 2).length() == 0) {
            fillIdx = parts.size() - 2;

            parts.remove(parts.size() - 1);
            parts.remove(parts.size() - 1);
        }

        // An inner "::", as in "1::2", yields a single empty part; the loop takes only the first
        // one it finds.
        for (int i = 1; fillIdx == -1 && i < parts.size() - 1; i++) {
            if (parts.get(i).length() == 0) {
                fillIdx = i;
                parts.remove(i);
            }
        }

        // Zero groups are inserted at the fill index until there are eight. For "1::2" the result
        // is 1, 0, 0, 0, 0, 0, 0, 2.
        if (fillIdx != -1) {
            while (parts.size() < 8) {
                parts.add(fillIdx, new String(Character.toChars(0x30)));
            }
        }

        // Without a "::" the text must already hold exactly eight groups.
        if (parts.size() != 8) {
            throw PbParsingException.newInstance("Invalid part count.");
        }

        addr = new byte[16];
        for (int i = 0; i < 8; i++) {
            // Each group must be parsed completely as hex and fit in 16 bits, so "12345" or "1g"
            // is rejected.
            final PbStrings.ScanResult<Integer> scanResult = PbStrings.scanInt(parts.get(i), 16);

            if (scanResult == null || (scanResult.getCharsRead() != parts.get(i).length())
                    || (scanResult.getValue() < 0) || (scanResult.getValue() > 0xFFFF)) {
                throw PbParsingException
                        .newInstance("Invalid " + PbDeprecatedExceptionStrings.value("part[" + i + "]", parts.get(i)));
            }

            // Big-endian: the high byte of each group comes first. 0xC0A8 is stored as 0xC0, 0xA8.
            addr[2 * i] = (byte) (scanResult.getValue() / 0x100);
            addr[(2 * i) + 1] = scanResult.getValue().byteValue();
        }

        return new InAddress(addr);
    }

    private static byte[] parseV4Groups(String src) throws PbParsingException {
        PbArguments.checkNotNull(src, "src");

        byte[] group;

        final String[] parts = src.split("\\.");

        if (parts.length != 4) {
            throw PbParsingException.newInstance("There are not four parts.");
        }

        group = new byte[4];

        for (int i = 0; i < 4; i++) {
            final PbStrings.ScanResult<Integer> scanResult = PbStrings.scanInt(parts[i], 10);

            if (scanResult == null || (scanResult.getCharsRead() != parts[i].length()) || (scanResult.getValue() < 0)
                    || (scanResult.getValue() > 0xFF)) {
                throw PbParsingException
                        .newInstance("Invalid " + PbDeprecatedExceptionStrings.value("part[" + i + "]", parts[i]));
            }

            group[i] = scanResult.getValue().byteValue();
        }

        return group;
    }

    private final InAddressVersion version;

    private final byte[] bytes;

    /**
     * Creates a new instance with a copy of the address bytes.
     *
     * @throws NullPointerException If bytes = {@code null}.
     *
     * @throws IllegalArgumentException If bytes.length is not 4 or 16.
     */
    private InAddress(byte[] bytes) {
        PbArguments.checkNotNull(bytes, "bytes");

        if ((bytes.length != 4) && (bytes.length != 16)) {
            throw new IllegalArgumentException("addr.length(" + bytes.length + ") in [4,16]");
        }

        // The input is copied so that later changes to the caller's array cannot reach this
        // instance.
        this.bytes = new byte[bytes.length];
        System.arraycopy(bytes, 0, this.bytes, 0, bytes.length);

        // The version is derived purely from the length, which is why equals and hashCode can
        // compare bytes alone.
        if (bytes.length == 4) {
            this.version = InAddressVersion.V4;
        } else if (bytes.length == 16) {
            this.version = InAddressVersion.V6;
        } else {
            throw new AssertionError("Invalid: bytes.length");
        }
    }

    /**
     * Gets the version of the address.
     *
     * @return The version.
     */
    public InAddressVersion version() {
        return this.version;
    }

    /**
     * Checks if the address is an IPv4 address.
     *
     * @return `true`, if this address is an IPv4 address.
     */
    public boolean isV4() {
        return this.version == InAddressVersion.V4;
    }

    /**
     * Checks if the address is an IPv6 address.
     *
     * @return `true`, if this address is an IPv6 address.
     */
    public boolean isV6() {
        return this.version == InAddressVersion.V6;
    }

    /**
     * Gets the length of the address in bytes.
     *
     * @return The size (in bytes) of the address. It will be 4 for IPv4 addresses and 16 for IPv6 addresses.
     */
    public int length() {
        return this.bytes.length;
    }

    /**
     * Gets the length of the address in bits.
     *
     * @return The size (in bits) of the address. It will be 32 for IPv4 addresses and 128 for IPv6 addresses.
     */
    public int bitLength() {
        return this.bytes.length * 8;
    }

    /**
     * Gets a byte of the address.
     *
     * @param index The address byte index, between `0` and `length() - 1`.
     *
     * @return An integer, between 0 and 255, holding the contents of the byte.
     *
     * @throws IndexOutOfBoundsException If index is out of range.
     */
    public int byteAt(int index) {
        // The index is checked against the address length, so it is 0–3 for IPv4 and 0–15 for
        // IPv6.
        PbIndices.checkIndexOutOfBounds(index, "index", this.length(), "length()");

        return this.addr(index);
    }

    /**
     * Checks if this is the zero address. This is the wildcard address for IPv4 (0.0.0.0) or IPv6 (::)
     * ({@link #isUnicast()} returns {@code false} for it).
     *
     * @return {@code true} if this address is the all-zero address.
     */
    public boolean isAllZero() {

        for (byte aSrc : this.bytes) {
            if (aSrc != 0) {
                return false;
            }
        }

        return true;
    }

    /**
     * Checks if this is a loop back address.
     *
     * @return {@code true} if this address is a loop back address.
     */
    public boolean isLoopback() {

        switch (this.version) {
            case V4:
                return this.addr(0) == 127;

            case V6:
                for (int i = 0, c = this.bytes.length - 1; i < c; i++) {
                    if (this.addr(i) != 0) {
                        return false;
                    }
                }

                if (this.addr(this.bytes.length - 1) != 1) {
                    return false;
                }

                return true;

            default:
                throw new UnimplementedEnumError(this.version);
        }
    }

    /**
     * Checks if this is a private address. Only available for {@link InAddressVersion#V4} and
     * {@link InAddressVersion#V6} addresses, fails otherwise.
     *
     * @return {@code true} if this address is one of the private addresses.
     */
    public boolean isPrivate() {

        switch (this.version) {
            case V4:
                // 10.0.0.0/8, 172.16.0.0/12, 192.168.0.0/16
                return (this.addr(0) == 10) || ((this.addr(0) == 172) && (this.addr(1) >= 16) && (this.addr(1) <= 31))
                        || ((this.addr(0) == 192) && (this.addr(1) == 168));

            case V6:
                // fc00::/7
                return (this.addr(0) & 0xfe) == 0xfc;

            default:
                throw new UnimplementedEnumError(this.version);
        }
    }

    /**
     * Checks if this is a multicast address.
     *
     * @return {@code true} if this address is a multicast address.
     */
    public boolean isMulticast() {

        switch (this.version) {
            case V4:
                return (this.addr(0) >= 224) && (this.addr(0) <= 239);

            case V6:
                return (this.addr(0) == 255);

            default:
                throw new UnimplementedEnumError(this.version);
        }
    }

    /**
     * A shortcut to check if this is a usable address.
     *
     * @return {@code true} if is a usable address.
     */
    public boolean isUnicast() {
        return this.isGlobalUnicast() || this.isLinkLocalUnicast() || this.isLoopback();
    }

    /**
     * Checks if this is a link local unicast address.
     *
     * @return {@code true} if the address is a link local unicast address.
     */
    public boolean isLinkLocalUnicast() {

        switch (this.version) {
            case V4:
                // 169.254.0.0/16
                return this.addr(0) == 169 && this.addr(1) == 254;

            case V6:
                // fe80::/10
                return (this.addr(0) == 254) && ((this.addr(1) & 0xc0) == 128);

            default:
                throw new UnimplementedEnumError(this.version);
        }
    }

    /**
     * Checks if this is a global unicast address.
     *
     * @return {@code true} if this address is a global unicast address.
     */
    public boolean isGlobalUnicast() {
        // Whatever is not zero, multicast, link-local or loopback counts as global, including
        // private ranges.
        return !this.isAllZero() && !this.isMulticast() && !this.isLinkLocalUnicast() && !this.isLoopback();
    }

    /**
     * Saves the address as buffer.
     *
     * @return The buffer.
     */
    public PbBuffer toBuffer() {

        // A copy is handed out so the buffer cannot change this address.
        final byte[] copiedBytes = new byte[this.bytes.length];
        System.arraycopy(this.bytes, 0, copiedBytes, 0, this.bytes.length);

        return PbBuffer.copyOf(copiedBytes);
    }

    /**
     * Renders the address as string using shrink notation.
     *
     * @return The string representation.
     */
    public String toStringShrink() {

        final String result;

        switch (this.version) {
            case V4:
                result = this.toStringV4();

                break;

            case V6:
                result = this.toStringV6Shrink();

                break;

            default:
                throw new UnimplementedEnumError(this.version);
        }

        return result;
    }

    /**
     * Renders the address as string using expand notation.
     *
     * @return The string representation.
     */
    public String toStringExpand() {

        final String result;

        switch (this.version) {
            case V4:
                result = this.toStringV4();

                break;

            case V6:
                result = this.toStringV6Expand();

                break;

            default:
                throw new UnimplementedEnumError(this.version);
        }

        return result;
    }

    /**
     * Renders the address as "host", in contrast to {@link #toString()}, the value contains a pair of brackets, if it
     * is an IPv6 address.
     *
     * @return The "host" string representation.
     */
    public String toHost() {
        final String result;

        switch (this.version) {
            case V4:
                result = this.toStringShrink();

                break;

            case V6:
                // IPv6 is bracketed so that a following ":port" stays unambiguous, matching what
                // valueOfHost accepts.
                result = "[" + this.toStringShrink() + "]";

                break;

            default:
                throw new UnimplementedEnumError(this.version);
        }

        return result;
    }

    /**
     * Converts this InAddress instance to an java.net.InetAddress instance.
     *
     * @return the InetAddress representation of the InAddress.
     */
    public InetAddress toInetAddress() {

        try {
            // getByAddress fails only for an illegal array length, which the constructor has
            // already excluded.
            return InetAddress.getByAddress(this.bytes);
        } catch (UnknownHostException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Converts this InAddress instance to a string that can be used for a reverse DNS lookup.
     *
     * @return The string for a reverse DNS lookup.
     */
    public String toReverseDnsLookupString() {

        final String result;

        switch (this.version) {
            case V4:
                result = this.addr(3) + "." + this.addr(2) + "." + this.addr(1) + "." + this.addr(0) + ".in-addr.arpa";
                break;

            case V6:
                // One label per nibble, walking the bytes from the last to the first, then the
                // ip6.arpa suffix.
                result = PbBytes.upperBitsToHexChar(this.bytes[15]) + "."
                        + PbBytes.lowerBitsToHexChar(this.bytes[15]) + "."
                        + PbBytes.upperBitsToHexChar(this.bytes[14]) + "."
                        + PbBytes.lowerBitsToHexChar(this.bytes[14]) + "."
                        + PbBytes.upperBitsToHexChar(this.bytes[13]) + "."
                        + PbBytes.lowerBitsToHexChar(this.bytes[13]) + "."
                        + PbBytes.upperBitsToHexChar(this.bytes[12]) + "."
                        + PbBytes.lowerBitsToHexChar(this.bytes[12]) + "."
                        + PbBytes.upperBitsToHexChar(this.bytes[11]) + "."
                        + PbBytes.lowerBitsToHexChar(this.bytes[11]) + "."
                        + PbBytes.upperBitsToHexChar(this.bytes[10]) + "."
                        + PbBytes.lowerBitsToHexChar(this.bytes[10]) + "."
                        + PbBytes.upperBitsToHexChar(this.bytes[9]) + "."
                        + PbBytes.lowerBitsToHexChar(this.bytes[9]) + "."
                        + PbBytes.upperBitsToHexChar(this.bytes[8]) + "."
                        + PbBytes.lowerBitsToHexChar(this.bytes[8]) + "."
                        + PbBytes.upperBitsToHexChar(this.bytes[7]) + "."
                        + PbBytes.lowerBitsToHexChar(this.bytes[7]) + "."
                        + PbBytes.upperBitsToHexChar(this.bytes[6]) + "."
                        + PbBytes.lowerBitsToHexChar(this.bytes[6]) + "."
                        + PbBytes.upperBitsToHexChar(this.bytes[5]) + "."
                        + PbBytes.lowerBitsToHexChar(this.bytes[5]) + "."
                        + PbBytes.upperBitsToHexChar(this.bytes[4]) + "."
                        + PbBytes.lowerBitsToHexChar(this.bytes[4]) + "."
                        + PbBytes.upperBitsToHexChar(this.bytes[3]) + "."
                        + PbBytes.lowerBitsToHexChar(this.bytes[3]) + "."
                        + PbBytes.upperBitsToHexChar(this.bytes[2]) + "."
                        + PbBytes.lowerBitsToHexChar(this.bytes[2]) + "."
                        + PbBytes.upperBitsToHexChar(this.bytes[1]) + "."
                        + PbBytes.lowerBitsToHexChar(this.bytes[1]) + "."
                        + PbBytes.upperBitsToHexChar(this.bytes[0]) + "." + PbBytes.lowerBitsToHexChar(this.bytes[0])
                        + ".ip6.arpa";

                break;

            default:
                throw new UnimplementedEnumError(this.version);
        }

        return result;
    }

    /**
     * Calculates the number of similar bits between this and the other address.
     *
     * @param other The other instance.
     *
     * @return The number of similar bits between this and the other address, 0 to 32 for IPv4 and 0 to 128 for IPv6
     * addresses.
     *
     * @throws NullPointerException If other = {@code null}.
     */
    public int getMatchingBits(InAddress other) {
        PbArguments.checkNotNull(other, "other");

        // cannot compare to a different address family
        if (this.version != other.version) {
            // Addresses of different families share no prefix, so the result is 0 rather than an
            // error.
            return 0;
        }

        if (this.bytes.length != other.bytes.length) {
            throw new AssertionError(PbDeprecatedExceptionStrings.equal("bytes.length", this.bytes.length,
                    "other.bytes.length", other.bytes.length));
        }

        int bitCount = 0;
        int highest = 0;

        // The loop goes on while every byte so far was equal, which depends on bitHighest(0) + 1
        // being 0 so that the byte counts as 8 matching bits. Example: 0xC0 against 0xC8 gives xor
        // 0x08, highest = 4, and 4 bits match in that byte.
        for (int i = 0; i < this.bytes.length && highest == 0; i++) {
            final int xor = this.addr(i) ^ other.addr(i);

            // the bits above the highest differing bit are equal; stop after the first differing byte
            highest = PbDeprecatedBits.bitHighest(xor) + 1;
            bitCount = bitCount + 8 - highest;
        }

        return bitCount;
    }

    /**
     * Creates a subnet from this address and keeps a number of contained bits.
     *
     * @param numberOfBits The number of bits to keep.
     *
     * @return A normalized subnet from this address.
     *
     * @throws NullPointerException If numberOfBits = {@code null}.
     */
    public InAddress keepOnlyFirstBits(PbIntUnsigned numberOfBits) {
        PbArguments.checkNotNull(numberOfBits, "numberOfBits");

        int numberOfBitsInt = numberOfBits.intValue();

        // Example with 20 bits: byte 2 is masked with 0xF0, bytes 0 and 1 are copied, and the rest
        // stay zero. A count of 24 masks byte 3 with 0xFF << 8, which clears it.
        final int changeByte = numberOfBitsInt / 8;
        numberOfBitsInt = numberOfBitsInt % 8;

        final byte[] copiedBytes = new byte[this.bytes.length];
        // Math.min keeps a count beyond the address length from copying past the array; such a
        // count returns the address unchanged.
        System.arraycopy(this.bytes, 0, copiedBytes, 0, Math.min(changeByte, this.bytes.length));

        if (changeByte < copiedBytes.length) {
            copiedBytes[changeByte] = (byte) (this.bytes[changeByte] & (0xFF << (8 - numberOfBitsInt)));
        }

        return InAddress.newInstance(copiedBytes);
    }

    /**
     * Gets a copy of the raw bytes.
     *
     * @return The bytes.
     */
    public byte[] toArray() {
        final byte[] result = new byte[this.bytes.length];
        System.arraycopy(this.bytes, 0, result, 0, result.length);

        return result;
    }

    /**
     * Compares the current instance to another, this comparison can be useful for sorting lists of addresses.
     *
     * @param other The other instance.
     *
     * @return The compare result, or zero if they are equal.
     */
    @Override
    public int compareTo(InAddress other) {

        int result;

        // Length comes first, so every IPv4 address sorts before every IPv6 address; after that
        // the comparison is unsigned byte by byte.
        result = this.bytes.length - other.bytes.length;

        for (int i = 0; result == 0 && i < this.bytes.length; i++) {
            result = this.addr(i) - other.addr(i);
        }

        return result;
    }

    /**
     * Creates the string representation.
     *
     * @return The string representation.
     */
    @Override
    public String toString() {
        return this.toStringShrink();
    }

    @Override
    public int hashCode() {

        return Arrays.hashCode(this.bytes);
    }

    @Override
    public boolean equals(Object obj) {

        if (this == obj) {
            return true;
        }

        if (!(obj instanceof InAddress)) {
            return false;
        }

        final InAddress other = (InAddress) obj;

        if (!Arrays.equals(this.bytes, other.bytes)) {
            return false;
        }

        return true;
    }

    private int addr(int index) {

        // Masking turns the signed byte into 0–255, so 0xC0 reads as 192 and not -64.
        return this.bytes[index] & 0xFF;
    }

    private String toStringV4() {

        if (this.version != InAddressVersion.V4) {
            throw new AssertionError(PbDeprecatedExceptionStrings.equal("version", this.version, "InAddressVersion.V4",
                    InAddressVersion.V4));
        }

        return String.format("%d.%d.%d.%d", this.addr(0), this.addr(1), this.addr(2), this.addr(3));
    }

    @SuppressWarnings("checkstyle:ModifiedControlVariable")
    private String toStringV6Shrink() {

        int zeroIdx;
        int zeroLen;
        int i;
        int zeroLongestIdx;
        int zeroLongestLen;

        if (this.version != InAddressVersion.V6) {
            throw new AssertionError(PbDeprecatedExceptionStrings.equal("version", this.version, "InAddressVersion.V6",
                    InAddressVersion.V6));
        }

        final int[] group = new int[8];

        if (this.bytes.length != group.length * 2) {
            throw new AssertionError(PbDeprecatedExceptionStrings.equal("bytes.length", this.bytes.length,
                    "group.length * 2", group.length * 2));
        }

        for (i = 0; i < group.length; i++) {
            group[i] = (this.addr(2 * i) * 256) + this.addr((2 * i) + 1);
        }

        zeroIdx = 0;
        zeroLen = 0;

        zeroLongestIdx = 0;
        zeroLongestLen = 0;

        // find the longest run of zero groups, it is replaced by "::"
        for (i = 0; i < group.length; ++i) {
            if (group[i] == 0) {
                if (zeroLen == 0) {
                    zeroIdx = i;
                }

                zeroLen++;

                if (zeroLen > zeroLongestLen) {
                    zeroLongestIdx = zeroIdx;
                    zeroLongestLen = zeroLen;
                }

            } else {
                zeroLen = 0;
            }
        }

        final StringBuilder sb = new StringBuilder(100);

        // The first group of the run and the final index each write one colon, and the next
        // non-zero group writes its own. So 1,0,0,0,0,0,0,2 gives "1::2", all zeros give "::", and
        // 1 followed by zeros gives "1::".
        for (i = 0; i < group.length; i++) {
            if (i >= zeroLongestIdx && i < zeroLongestIdx + zeroLongestLen) {
                if (i == zeroLongestIdx || i == group.length - 1) {
                    sb.append(':');
                }

            } else {
                if (i > 0) {
                    sb.append(':');
                }

                // Groups are written in upper-case hex without leading zeros.
                sb.append(String.format("%X", group[i]));
            }
        }

        return sb.toString();
    }

    private String toStringV6Expand() {

        if (this.version != InAddressVersion.V6) {
            throw new AssertionError(PbDeprecatedExceptionStrings.equal("version", this.version, "InAddressVersion.V6",
                    InAddressVersion.V6));
        }

        // Expanded form: always eight groups of four upper-case hex digits, without "::".
        return String.format("%02X%02X:%02X%02X:%02X%02X:%02X%02X:%02X%02X:%02X%02X:%02X%02X:%02X%02X",
                this.addr(0), this.addr(1), this.addr(2), this.addr(3), this.addr(4), this.addr(5), this.addr(6),
                this.addr(7), this.addr(8), this.addr(9), this.addr(10), this.addr(11), this.addr(12), this.addr(13),
                this.addr(14), this.addr(15));
    }

}

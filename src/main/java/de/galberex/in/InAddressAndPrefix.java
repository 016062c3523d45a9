/*
 * Pairs an InAddress with an optional unsigned prefix length, and parses and prints the
 * "address/prefix" text form. Every newInstance overload ends in the private constructor, which
 * rejects null for both parts. fromString splits the text at the first slash and parses each side.
 * A -1 prefix that PbIntUnsigned.isOk rejects is read as "no prefix". The printing methods write a
 * missing prefix as -1, so that text reads back as an empty prefix. Equality, hashing and ordering
 * use the address first and then the prefix.
 */
package de.galberex.in;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbIntegers;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.in.InAddress;

public final class InAddressAndPrefix implements Comparable<InAddressAndPrefix> {

    /**
     * Never null; the constructor checks it.
     */
    private final InAddress address;
    /**
     * Empty means no prefix was given. The field itself is never null.
     */
    private final PbOptional<PbIntUnsigned> prefix;

    public static InAddressAndPrefix newInstance(InAddress address) {
        // The result has an empty prefix, not a zero prefix.
        return newInstance(address, PbOptional.<PbIntUnsigned> empty());
    }

    public static InAddressAndPrefix newInstance(InAddress address,
            PbIntUnsigned prefix) {
        return newInstance(address, PbOptional.of(prefix));
    }

    public static InAddressAndPrefix newInstance(InAddress address, int prefix) {
        return newInstance(address, PbIntUnsigned.valueOf(prefix));
    }

    public static InAddressAndPrefix newInstance(InAddress address,
            PbOptional<PbIntUnsigned> prefix) {
        // Every factory overload ends here, so the null checks in the constructor cover all of
        // them.
        return new InAddressAndPrefix(address, prefix);
    }

    /**
     * Returns corresponding InAddressAndPrefix. If invalid address is
     * supplied, an empty optional is returned. If invalid prefix is
     * supplied, an empty optional is returned as well. The invalid prefix
     * value, -1, is the only exception to this rule and is handled as if no
     * prefix was given.
     */
    public static PbOptional<InAddressAndPrefix> fromString(String str) {
        PbArguments.checkNotNull(str, "str");
        
        // Uses the first slash only, so the address part never contains a slash.
        final int solidusPos = str.indexOf("/");
        // Both "no slash" (-1) and "slash at position 0" (an empty address) give an empty result.
        // A bare address without "/prefix" is therefore rejected here, even though the prefix is
        // optional in the object.
        if (solidusPos < 1) {
            return PbOptional.empty();
        }

        final String addressStr = str.substring(0, solidusPos);
        final PbOptional<InAddress> address = InAddress.fromString(addressStr);
        if (!address.isPresent()) {
            return PbOptional.empty();
        }

        final String prefixStr = str.substring(solidusPos + 1);
        final PbOptional<PbIntegers.ParseResult> prefixResult = PbIntegers.parse(
                prefixStr, 10);
        if (!prefixResult.isPresent()) {
            return PbOptional.empty();
        }

        // The parse can stop early, so the whole remainder must be consumed. For "24x" it reads 2
        // chars against a length of 3, and the result is empty.
        if (prefixResult.get().getCharsRead() != prefixStr.length()) {
            return PbOptional.empty();
        }
        final int prefixInt = prefixResult.get().intValue();

        final PbOptional<PbIntUnsigned> prefix;
        // Order matters: values that isOk accepts are kept first, and only then is -1 taken to
        // mean no prefix. Any other value fails the whole parse.
        if (PbIntUnsigned.isOk(prefixInt)) {
            prefix = PbOptional.of(PbIntUnsigned.valueOf(prefixInt));
        } else if (prefixInt == -1) {
            prefix = PbOptional.empty();
        } else {
            return PbOptional.empty();
        }

        return PbOptional.of(InAddressAndPrefix.newInstance(address.get(),
                prefix));
    }

    public static PbOptional<InAddressAndPrefix> fromString(
            PbOptional<String> str) {
        PbArguments.checkNotNull(str, "str");
        if (!str.isPresent()) {
            return PbOptional.empty();
        }
        return fromString(str.get());
    }

    private InAddressAndPrefix(InAddress address,
            PbOptional<PbIntUnsigned> prefix) {
        PbArguments.checkNotNull(address, "address");
        PbArguments.checkNotNull(prefix, "prefix");
        this.address = address;
        this.prefix = prefix;
    }

    public InAddress getAddress() {
        return address;
    }

    public PbOptional<PbIntUnsigned> getPrefix() {
        return prefix;
    }

    public String toStringShrink() {
        return address.toStringShrink()
                + "/"
                + (prefix.isPresent() ? prefix.get().intValue() : -1);
    }

    public String toStringShrink(boolean grayedOutPrefix) {
        // When true, the slash and prefix are wrapped in an HTML span with a gray colour. When
        // false, the output equals toStringShrink().
        if (grayedOutPrefix) {
            return address.toStringShrink()
                    + "<span style=\"color:gray\">/"
                    + (prefix.isPresent() ? prefix.get().intValue() : -1)
                    + "</span>";
        } else {
            return address.toStringShrink()
                    + "/"
                    + (prefix.isPresent() ? prefix.get().intValue() : -1);
        }
    }

    public String toStringExpand() {
        // Same layout as toStringShrink, but it uses the address's expanded form.
        return address.toStringExpand()
                + "/"
                + (prefix.isPresent() ? prefix.get().intValue() : -1);
    }

    public String toStringExpand(boolean grayedOutPrefix) {
        if (grayedOutPrefix) {
            return address.toStringExpand()
                    + "<span style=\"color:gray\">/"
                    + (prefix.isPresent() ? prefix.get().intValue() : -1)
                    + "</span>";
        } else {
            return address.toStringExpand()
                    + "/"
                    + (prefix.isPresent() ? prefix.get().intValue() : -1);
        }
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Combines both fields like equals does, so equal objects hash alike.
        result = prime * result + address.hashCode();
        result = prime * result + prefix.hashCode();
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof InAddressAndPrefix)) {
            return false;
        }
        final InAddressAndPrefix other = (InAddressAndPrefix) obj;
        if (!address.equals(other.address)) {
            return false;
        }
        // Two empty prefixes are equal, but an empty prefix never equals a present one.
        if (!prefix.equals(other.prefix)) {
            return false;
        }
        return true;
    }

    @Override
    public int compareTo(InAddressAndPrefix o) {
        // Sorts by address first. Only entries with equal addresses fall through to the prefix
        // comparison in PbOptional.compare.
        int result = address.compareTo(o.address);
        if (result != 0) {
            return result;
        }
        return PbOptional.compare(prefix, o.prefix);
    }

    @Override
    public String toString() {
        // Lists that store entries via toString get this shrink form, including "/-1" for a
        // missing prefix.
        return toStringShrink();
    }

}

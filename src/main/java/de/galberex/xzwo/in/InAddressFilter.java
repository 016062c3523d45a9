package de.galberex.xzwo.in;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

import java.util.NoSuchElementException;

/**
 * InAddressFilter is meant to act as a filter to be applied to e.g. a list of
 * InAddress objects. You can either create an InAddressFilter with an address
 * or as an "any address" filter. So "any address" can semantically also mean
 * "no address filter" and is simply treated as "match all elements".
 */
public final class InAddressFilter implements Comparable<InAddressFilter> {

    /**
     * The null address stands for "any address". It is never reachable through newInstance, which
     * rejects null.
     */
    private static final InAddressFilter ANY_ADDRESS_INSTANCE = new InAddressFilter(
            null);

    public static InAddressFilter getAnyAddressInstance() {
        return ANY_ADDRESS_INSTANCE;
    }

    public static InAddressFilter newInstance(InAddress address) {
        PbArguments.checkNotNull(address, "address");
        return new InAddressFilter(address);
    }

    public static InAddressFilter fromString(PbOptional<String> str) {
        if (str.isPresent()) {
            return fromString(str.get());
        } else {
            return getAnyAddressInstance();
        }
    }

    /**
     * A string that does not parse as an address gives the any-address filter, not an error.
     * Malformed input therefore matches everything.
     */
    public static InAddressFilter fromString(String str) {
        final PbOptional<InAddress> address = InAddress.fromString(str);
        if (address.isPresent()) {
            return InAddressFilter.newInstance(address.get());
        } else {
            return getAnyAddressInstance();
        }
    }

    private final InAddress address;

    private InAddressFilter(InAddress address) {
        this.address = address;
    }

    public boolean isAnyAddress() {
        return address == null;
    }

    /**
     * Callers must check isAnyAddress first, because the any-address filter throws here.
     */
    public InAddress get() {
        if (address == null) {
            throw new NoSuchElementException();
        }
        return address;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((address == null) ? 0 : address.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof InAddressFilter)) {
            return false;
        }
        final InAddressFilter other = (InAddressFilter) obj;
        if (address == null) {
            if (other.address != null) {
                return false;
            }
        } else if (!address.equals(other.address)) {
            return false;
        }
        return true;

    }

    @Override
    public int compareTo(InAddressFilter other) {
        if (address != null) {
            if (other.address != null) {
                return address.compareTo(other.address);
            } else {
                // The any-address filter sorts before every specific address, and two any-address
                // filters compare equal.
                return 1; // A address is bigger than no/any address
            }
        } else {
            if (other.address != null) {
                return -1; // A address is bigger than no/any address
            } else {
                return 0;
            }
        }
    }

    @Override
    public String toString() {
        // The any-address text is not an address, so fromString on it gives the any-address filter
        // back.
        return (address != null) ? address.toString() : "[Any Address]";
    }

}

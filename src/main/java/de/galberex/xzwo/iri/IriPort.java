/*
 * Value type for the port of an IRI, stored as a long and accepted when it is zero or greater. The
 * factories follow the same pattern as the other IRI parts: fromLong returns an empty PbOptional
 * on rejection, fromLongOrFail throws IriPortInvalidException, and newInstance wraps that
 * exception in IllegalArgumentException. Equality, hashing, ordering and text all use the numeric
 * value.
 */
package de.galberex.xzwo.iri;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

public final class IriPort implements Comparable<IriPort> {
    private final static IriPort[] CACHE = new IriPort[255];

    static {
        // Creates one instance for each entry, from 0 through 254.
        for(int i = 0; i < CACHE.length; i++) {
            CACHE[i] = new IriPort(i);
        }
    }

    public static IriPort newInstance(long port) {
        try {
            return fromLongOrFail(port);
        } catch (IriPortInvalidException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static PbOptional<IriPort> fromLong(long port) {
        PbArguments.checkNotNull(port, "port");
        if (isOk(port)) {
            return PbOptional.of(new IriPort(port));
        } else {
            return PbOptional.empty();
        }
    }

    public static PbOptional<IriPort> fromLong(PbOptional<Long> port) {
        PbArguments.checkNotNull(port, "port");
        if (port.isPresent()) {
            return fromLong(port.get());
        } else {
            return PbOptional.empty();
        }
    }

    public static IriPort fromLongOrFail(long port) throws IriPortInvalidException {
        PbArguments.checkNotNull(port, "port");
        if (!isOk(port)) {
            throw IriPortInvalidException.newInstance(port);
        }
        return new IriPort(port);
    }

    public static PbOptional<IriPort> fromLongOrFail(PbOptional<Long> port) throws IriPortInvalidException {
        PbArguments.checkNotNull(port, "port");
        if (!port.isPresent()) {
            return PbOptional.empty();
        }
        return PbOptional.of(fromLongOrFail(port.get()));
    }

    public static boolean isOk(long port) {
        // No upper bound is checked, so 70000 passes while -1 fails.
        return (port >= 0);
    }

    private long port;

    private IriPort(long port) {
        this.port = port;
    }

    public long longValue() {
        return port;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(port);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof IriPort)) {
            return false;
        }
        IriPort other = (IriPort) obj;
        if (port != other.port) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return Long.toString(port);
    }

    @Override
    public int compareTo(IriPort other) {
        // Compares numerically, so 80 sorts before 443 even though "80" sorts after "443" as text.
        return Long.compare(port, other.port);
    }

    public interface Friend {
        static IriPort createUnchecked(long port) {
            // Does not call isOk, so a negative port can be created this way.
            return new IriPort(port);
        }
    }
}

package de.galberex.xzwo.in.tcp;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.in.tcp.InTcpPortInvalidException;

/**
 * <p>
 * This class is immutable.
 */
public final class TcpPort implements Comparable<TcpPort> {

    /**
     * Indicates whether {@code port} is a valid TCP port.
     *
     * @param port
     *            port to be checked
     * @return {@code true} if {@code port} is a valid TCP port, {@code false}
     *         otherwise
     */
    public static boolean isOk(int port) {
        // Port 0 is rejected, so the valid range is 1 to 65535.
        return 0 < port && port <= 65535;
    }


    /**
     * Standard initialization.
     * 
     * @param port
     *            TCP port
     * @return TCP port
     * @throws IllegalArgumentException
     *             if {@code port} is no valid TCP port
     */
    public static TcpPort newInstance(int port) {
        return new TcpPort(port);
    }

    /**
     * Constructs TCP port from {@code port}.
     * 
     * @param port
     *            port
     * @return TCP port
     * @throws NullPointerException
     *             if {@code port} is {@code null}
     */
    public static PbOptional<TcpPort> fromInt(PbOptional<Integer> port) {
        PbArguments.checkNotNull(port, "port");
        // An empty optional and an out-of-range value both give empty, so the caller cannot tell
        // which case applied.
        if (port.isPresent() && isOk(port.get())) {
            return PbOptional.of(newInstance(port.get()));
        }
        return PbOptional.empty();
    }

    /**
     * Constructs TCP port from {@code port}.
     * 
     * @param port
     *            port
     * @return TCP port, or empty if {@code port} is not a valid TCP port
     */
    public static PbOptional<TcpPort> fromInt(int port) {
        return fromInt(PbOptional.of(port));
    }

    /**
     * Constructs TCP port from {@code port} with a guaranteed return value.
     *
     * @param port
     *            port
     * @return TCP port
     * @throws InTcpPortInvalidException
     *             if {@code port} is no valid TCP port.
     */
    public static TcpPort fromIntOrFail(int port) throws InTcpPortInvalidException {
        // The int is autoboxed, so it can never be null and this check always passes.
        PbArguments.checkNotNull(port, "port");

        if (!isOk(port)) {
            throw InTcpPortInvalidException.newInstance(port);
        }

        return new TcpPort(port);
    }

    /**
     * Constructs TCP port from {@code port}.
     * 
     * @param port
     *            port
     * @return TCP port, or empty if {@code port} is not a valid TCP port
     * @throws NullPointerException
     *             if {@code port} is {@code null}
     */
    public static PbOptional<TcpPort> fromString(String port) {
        PbArguments.checkNotNull(port, "port");
        try {
            // Integer.parseInt accepts a leading sign, so "+80" parses to 80; whitespace or a
            // value past int range ends in the empty result below.
            int intPort = Integer.parseInt(port);
            return fromInt(intPort);
        } catch (NumberFormatException e) {
            return PbOptional.empty();
        }
    }

    /**
     * Constructs TCP port from {@code port} with a guaranteed return value.
     *
     * @param port
     *            port
     * @return TCP port
     * @throws InTcpPortInvalidException
     *             if {@code port} is no valid TCP port.
     */
    public static TcpPort fromStringOrFail(String port) throws InTcpPortInvalidException {
        PbArguments.checkNotNull(port, "port");
        try {
            int intPort = Integer.parseInt(port);
            return fromIntOrFail(intPort);
        } catch (NumberFormatException e) {
            // Reports the original text rather than a number, because the text could not be parsed
            // into one.
            throw InTcpPortInvalidException.newInstance(port);
        }
    }

    /**
     * Internal TCP port.
     */
    private final int port;

    /**
     * Constructs TCP port from {@code port}.
     * 
     * @param port
     *            port in the range [1-65535]
     * @throws IllegalArgumentException
     *             if {@code port} is outside the valid range of TCP ports
     */
    private TcpPort(int port) {
        if (!TcpPort.isOk(port)) {
            throw new IllegalArgumentException("Illegal port: " + port);
        }

        this.port = port;
    }

    /**
     * Returns this port as an integer.
     * 
     * @return this port as an integer
     */
    public int intValue() {
        return this.port;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // A port is unique within 1 to 65535, so the port itself serves as a hash with no
        // collisions.
        return this.port;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TcpPort)) {
            return false;
        }
        TcpPort other = (TcpPort) obj;
        if (this.port != other.port) {
            return false;
        }
        return true;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return Integer.toString(this.port);
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    @Override
    public int compareTo(TcpPort other) {
        int iA = this.intValue();
        int iB = other.intValue();

        // Compared explicitly instead of by subtraction; for ports the difference could not
        // overflow anyway.
        if (iA > iB) {
            return +1;
        } else if (iA < iB) {
            return -1;
        } else {
            return 0;
        }
    }
}

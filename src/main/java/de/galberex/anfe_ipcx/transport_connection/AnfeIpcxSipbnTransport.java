/*
 * Maps the SIP transport kinds UDP, TCP, TLS, SCTP and SCTP over TLS to a display name, an encoded
 * token, a numeric id and a SipbnTransport value. Each kind also reports whether it is reliable or
 * secure and gives its default port. Static lookups turn a display name, an encoded token or a
 * SipbnTransport back into a constant. Most lookups return an empty PbOptional when nothing
 * matches, while decode and fromXzwoType throw instead.
 */
package de.galberex.anfe_ipcx.transport_connection;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.xzwo.sipbn.SipbnTransport;
import de.galberex.xzwo.sipsn.SipsnPort;

public enum AnfeIpcxSipbnTransport implements PbIdEnum {

    /**
     * Arguments in order are the display name returned by toString, the token used by encode and
     * the decoders, the id, and the mapped SipbnTransport.
     */
    UDP("UDP", "udp", 0, SipbnTransport.UDP),
    TCP("TCP", "tcp", 1, SipbnTransport.TCP),
    TLS("TLS", "tls", 2, SipbnTransport.TLS),
    SCTP("SCTP", "sctp", 3, SipbnTransport.SCTP),
    /**
     * The display name "TLS_SCTP" differs from the constant name, so toString and fromString use
     * "TLS_SCTP" while name() gives "SCTP_TLS".
     */
    SCTP_TLS("TLS_SCTP", "tls-sctp", 4, SipbnTransport.SCTP_TLS);

    /**
     * Both port objects are built once when the class loads, so getPortDefault hands every caller
     * the same instance.
     */
    private static final SipsnPort PORT_5060 = SipsnPort.newInstance(5060);

    private static final SipsnPort PORT_5061 = SipsnPort.newInstance(5061);

    private final String name;
    private final String encodedName;
    private final long id;
    private final SipbnTransport xzwoType;

    private AnfeIpcxSipbnTransport(
            final String name,
            final String encodedName,
            final long id,
            final SipbnTransport xzwoType)
    {
        this.name = name;
        this.encodedName = encodedName;
        this.id = id;
        this.xzwoType = xzwoType;
    }

    @Override
    public String toString() {
        return this.name;
    }

    public String encode() {
        return this.encodedName;
    }

    @Override
    public long id() {
        return this.id;
    }

    public SipbnTransport getXzwoType() {
        return this.xzwoType;
    }

    /**
     * UDP is the only transport reported as unreliable.
     */
    public boolean isReliable() {
        switch (this) {
        case UDP:
            return false;
        case TCP:
            return true;
        case TLS:
            return true;
        case SCTP:
            return true;
        case SCTP_TLS:
            return true;
        default:
            throw new UnimplementedEnumError(this);
        }
    }

    /**
     * Only the two TLS-based transports, TLS and SCTP_TLS, count as secure.
     */
    public boolean isSecure() {
        switch (this) {
        case UDP:
            return false;
        case TCP:
            return false;
        case TLS:
            return true;
        case SCTP:
            return false;
        case SCTP_TLS:
            return true;
        default:
            throw new UnimplementedEnumError(this);
        }
    }

    /**
     * The TLS-based transports default to 5061 and all others to 5060.
     */
    public SipsnPort getPortDefault() {
        switch (this) {
        case UDP:
            return PORT_5060;
        case TCP:
            return PORT_5060;
        case TLS:
            return PORT_5061;
        case SCTP:
            return PORT_5060;
        case SCTP_TLS:
            return PORT_5061;
        default:
            throw new UnimplementedEnumError(this);
        }
    }

    /**
     * Compares against the display name ignoring case and returns the first match in declaration
     * order. For example, "tcp" gives TCP and "tls_sctp" gives SCTP_TLS, but "SCTP_TLS" matches
     * nothing and gives an empty result.
     */
    public static PbOptional<AnfeIpcxSipbnTransport> fromString(final String value) {
        PbArguments.checkNotNull(value, "value");
        for (AnfeIpcxSipbnTransport enumValue : values()) {
            if (enumValue.toString().equalsIgnoreCase(value)) {
                return PbOptional.of(enumValue);
            }
        }
        return PbOptional.empty();
    }

    /**
     * An absent input gives an empty result without any lookup.
     */
    public static PbOptional<AnfeIpcxSipbnTransport> fromString(final PbOptional<String> value) {
        PbArguments.checkNotNull(value, "value");
        if (value.isPresent()) {
            return fromString(value.get());
        }
        return PbOptional.empty();
    }

    /**
     * Compares against the encoded token ignoring case, so "TLS-SCTP" gives SCTP_TLS and an
     * unknown token gives an empty result.
     */
    public static PbOptional<AnfeIpcxSipbnTransport> tryDecode(final String value) {
        PbArguments.checkNotNull(value, "value");
        for (AnfeIpcxSipbnTransport enumValue : values()) {
            if (enumValue.encode().equalsIgnoreCase(value)) {
                return PbOptional.of(enumValue);
            }
        }
        return PbOptional.empty();
    }

    public static PbOptional<AnfeIpcxSipbnTransport> tryDecode(final PbOptional<String> value) {
        PbArguments.checkNotNull(value, "value");
        if (value.isPresent()) {
            return tryDecode(value.get());
        }
        return PbOptional.empty();
    }

    /**
     * Uses the same matching as tryDecode, but an unknown token raises PbParsingException naming
     * the rejected input.
     */
    public static AnfeIpcxSipbnTransport decode(final String value)
            throws PbParsingException
    {
        PbArguments.checkNotNull(value, "value");
        for (AnfeIpcxSipbnTransport enumValue : values()) {
            if (enumValue.encode().equalsIgnoreCase(value)) {
                return enumValue;
            }
        }
        throw PbParsingException.newInstance("Invalid value: " + value);
    }

    /**
     * Reverses getXzwoType by reference equality and raises UnimplementedEnumError when no
     * constant maps to the given SipbnTransport.
     */
    public static AnfeIpcxSipbnTransport fromXzwoType(final SipbnTransport xzwoType) {
        PbArguments.checkNotNull(xzwoType, "xzwoType");
        for (AnfeIpcxSipbnTransport value : values()) {
            if (value.getXzwoType() == xzwoType) {
                return value;
            }
        }
        throw new UnimplementedEnumError(xzwoType);
    }

}

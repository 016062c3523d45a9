/*
 * Enumerates the SIP transports, each with three identities: a constant-style name returned by
 * toString, a lower-case token returned by encode, and a numeric id from 0 to 4 in declaration
 * order. Instance methods classify a transport as reliable or secure and give its default port.
 * The static methods map strings back to constants, fromString by the toString name and tryDecode
 * or decode by the encoded token, all ignoring case.
 */
package de.galberex.xzwo.sipbn;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbUnimplementedEnumError;
import de.galberex.xzwo.sipsn.SipsnPort;

/**
 * Defines the transport names for URIs and IRIs.
 */
public enum SipbnTransport implements PbIdEnum {

    UDP( "SIPBN_TRANSPORT_UDP" , "udp" , 0 ),

    TCP( "SIPBN_TRANSPORT_TCP" , "tcp" , 1 ),

    TLS( "SIPBN_TRANSPORT_TLS" , "tls" , 2 ),

    SCTP( "SIPBN_TRANSPORT_SCTP" , "sctp" , 3 ),

    /**
     * The toString name of SCTP_TLS is SIPBN_TRANSPORT_TLS_SCTP, so fromString accepts that
     * spelling and returns empty for SIPBN_TRANSPORT_SCTP_TLS.
     */
    SCTP_TLS( "SIPBN_TRANSPORT_TLS_SCTP" , "tls-sctp" , 4 );

    /**
     * Shared port instances handed out by getPortDefault: 5060 for the unsecured transports and
     * 5061 for TLS and SCTP_TLS.
     */
    private static final SipsnPort PORT_5060 = SipsnPort.newInstance(5060);

    private static final SipsnPort PORT_5061 = SipsnPort.newInstance(5061);

    // members

    private final String name;

    private final String encodedName;

    private final long id;

    // constructor

    private SipbnTransport( final String name , final String encodedName , final long id ) {
        this.name = name;
        this.encodedName = encodedName;
        this.id = id;
    }

    // methods

    @Override
    public String toString() {
        return name;
    }

    public String encode() {
        return encodedName;
    }

    public long id() {
        return id;
    }

    public boolean isReliable() {
        // Only UDP is unreliable. The default branch is reached only if a constant is added
        // without a case here, and it then throws PbUnimplementedEnumError.
        switch( this ) {
            case UDP:
                return false;
            case TCP:
            case TLS:
            case SCTP:
            case SCTP_TLS:
                return true;
            default:
                throw new PbUnimplementedEnumError( this );
        }
    }

    public boolean isSecure() {
        // True exactly for the TLS-wrapped transports, which are also the two that getPortDefault
        // maps to 5061.
        switch( this ) {
            case UDP:
            case TCP:
            case SCTP:
                return false;
            case TLS:
            case SCTP_TLS:
                return true;
            default:
                throw new PbUnimplementedEnumError( this );
        }
    }

    public SipsnPort getPortDefault() {
        switch( this ) {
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
                throw new PbUnimplementedEnumError( this );
        }
    }

    // static methods

    public static PbOptional<SipbnTransport> fromString( final String value ) {
        // Compares against toString names, not encoded tokens: "sipbn_transport_udp" gives UDP,
        // while "udp" gives empty here but UDP from tryDecode.
        PbArguments.checkNotNull( value , "value" );
        for( SipbnTransport enumValue : values() ) {
            if( enumValue.toString().equalsIgnoreCase( value ) ) {
                return PbOptional.of( enumValue );
            }
        }
        return PbOptional.empty();
    }

    public static PbOptional<SipbnTransport> fromString( final PbOptional<String> value ) {
        // An absent input yields empty without looking at any constant; a present one goes through
        // the string overload.
        PbArguments.checkNotNull( value , "value" );
        if( value.isPresent() ) {
            return fromString( value.get() );
        } else {
            return PbOptional.empty();
        }
    }

    public static PbOptional<SipbnTransport> tryDecode(final String value) {
        PbArguments.checkNotNull(value, "value");
        for (SipbnTransport enumValue : values()) {
            if (enumValue.encode().equalsIgnoreCase(value)) {
                return PbOptional.of(enumValue);
            }
        }
        return PbOptional.empty();
    }

    public static PbOptional<SipbnTransport> tryDecode(final PbOptional<String> value) {
        PbArguments.checkNotNull(value, "value");
        if (value.isPresent()) {
            return tryDecode(value.get());
        } else {
            return PbOptional.empty();
        }
    }

    /**
     * Uses the same case-insensitive match as tryDecode, but a miss throws PbParsingException
     * whose message carries the rejected input, e.g. "Invalid value: quic".
     */
    public static SipbnTransport decode( final String value ) throws PbParsingException {
        PbArguments.checkNotNull(value, "value");
        for (SipbnTransport enumValue : values()) {
            if (enumValue.encode().equalsIgnoreCase(value)) {
                return enumValue;
            }
        }
        throw PbParsingException.newInstance("Invalid value: " + value);
    }

}

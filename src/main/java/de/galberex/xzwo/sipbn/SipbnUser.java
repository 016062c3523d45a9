/*
 * Lists the user values phone, ip and gsmr and maps a string back to one by comparing it
 * case-insensitively with those names, so "PHONE" gives PHONE and any other text gives an empty
 * result.
 */
package de.galberex.xzwo.sipbn;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

/**
 * Defines the user names for URIs and IRIs.
 */
public enum SipbnUser {

    PHONE( "phone" ),

    IP( "ip" ),

    GSMR( "gsmr" );

    // members

    private final String name;

    // constructor

    private SipbnUser( final String name ) {
        this.name = name;
    }

    // methods

    @Override
    public String toString() {
        return name;
    }

    // static methods

    public static PbOptional<SipbnUser> fromString( final String value ) {
        PbArguments.checkNotNull( value , "value" );
        for( SipbnUser enumValue : values() ) {
            if( enumValue.toString().equalsIgnoreCase( value ) ) {
                return PbOptional.of( enumValue );
            }
        }
        return PbOptional.empty();
    }

    public static PbOptional<SipbnUser> fromString( final PbOptional<String> value ) {
        // An absent input yields empty; a present one goes through the string overload.
        PbArguments.checkNotNull( value , "value" );
        if( value.isPresent() ) {
            return fromString( value.get() );
        } else {
            return PbOptional.empty();
        }
    }

}

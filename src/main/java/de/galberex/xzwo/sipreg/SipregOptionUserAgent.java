/*
 * Wraps a user agent string that is accepted both by SipsnUserAgent.isOk and by SipsnServer.isOk,
 * so holding an instance means the check has passed. newInstance and the constructor throw on an
 * invalid value, while both fromString overloads return an empty optional instead. Equality,
 * hashing, toString and the natural order all use the wrapped string unchanged, with
 * case-sensitive comparison.
 */
package de.galberex.xzwo.sipreg;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.pb.PbOptional;
import de.galberex.xzwo.sipsn.SipsnServer;
import de.galberex.xzwo.sipsn.SipsnUserAgent;

public final class SipregOptionUserAgent implements Comparable<SipregOptionUserAgent> {

    /**
     * Throws IllegalArgumentException from the constructor when the value fails isOk.
     */
    public static SipregOptionUserAgent newInstance( String userAgent ) {

        return new SipregOptionUserAgent( userAgent );

    }

    public static PbOptional<SipregOptionUserAgent> fromString( String userAgent ) {

        checkNotNull( userAgent, "userAgent" );
        if ( isOk( userAgent ) )
            return PbOptional.of( newInstance( userAgent ) );
        else
            return PbOptional.empty();

    }

    /**
     * An absent input gives an empty result without validation; a present one goes through the
     * String overload and can still come back empty.
     */
    public static PbOptional<SipregOptionUserAgent> fromString( PbOptional<String> userAgent ) {

        checkNotNull( userAgent, "userAgent" );
        if ( userAgent.isPresent() )
            return fromString( userAgent.get() );
        else
            return PbOptional.empty();

    }

    // A valid value must be acceptable both as a User-Agent and as a Server header.
    public static final boolean isOk( String userAgent ) {

        return ( SipsnUserAgent.isOk( userAgent ) && SipsnServer.isOk( userAgent ) );

    }

    private SipregOptionUserAgent( String userAgent ) {

        // The check repeats here so newInstance cannot produce an instance that bypasses
        // validation.
        if ( !isOk( userAgent ) ) throw new IllegalArgumentException( "Invalid userAgent: " + userAgent );
        this.userAgent = userAgent;

    }

    @Override
    public int hashCode() {

        return this.userAgent.hashCode();

    }

    @Override
    public boolean equals( Object obj ) {

        if ( this == obj ) return true;
        if ( !( obj instanceof SipregOptionUserAgent ) ) return false;
        SipregOptionUserAgent other = ( SipregOptionUserAgent ) obj;
        if ( !this.userAgent.equals( other.userAgent ) )
            return false;
        return true;

    }

    @Override
    public String toString() {

        return this.userAgent;

    }

    @Override
    public int compareTo( SipregOptionUserAgent other ) {

        return this.userAgent.compareTo( other.userAgent );

    }

    /**
     * Two values that differ only in case return 0 here yet are unequal under equals and
     * compareTo.
     */
    public int compareToIgnoreCase( SipregOptionUserAgent other ) {

        return this.userAgent.compareToIgnoreCase( other.userAgent );

    }

    private final String userAgent;

}

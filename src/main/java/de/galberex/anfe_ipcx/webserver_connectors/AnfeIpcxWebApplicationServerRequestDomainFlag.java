/*
 * Lists the request domains a web application server can serve. Each constant carries the name
 * that toString returns. The fromString overloads resolve text to a constant through the shared
 * Enums helper over values(), and they return an optional rather than failing. normalize turns any
 * iterable of flags into an immutable enum set.
 */
package de.galberex.anfe_ipcx.webserver_connectors;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

/**
 * WebApplicationServer Request Domain Flags
 */
public enum AnfeIpcxWebApplicationServerRequestDomainFlag
{
    /**
     * Web user interface.
     */
    GUI( "GUI" ),
    /**
     * The REST-API.
     */
    REST_API( "REST_API" ),
    /**
     * The Automatic Certificate Management Environment (ACME)
     */
    ACME( "ACME" );

    private final String name;

    private AnfeIpcxWebApplicationServerRequestDomainFlag(
            final String name ) {
        PbArguments.checkNotNull( name, "name" );
        this.name = name;
    }

    @Override
    public String toString() {
        return this.name;
    }

    public static PbOptional< AnfeIpcxWebApplicationServerRequestDomainFlag > fromString(
            final String value ) {
        return Enums.fromString( value, values() );
    }

    public static PbOptional< AnfeIpcxWebApplicationServerRequestDomainFlag > fromString(
            final PbOptional< String > value ) {
        return Enums.fromString( value, values() );
    }

    /**
     * Guava's immutableEnumSet drops duplicates and iterates in declaration order, so [ACME, GUI,
     * ACME] becomes {GUI, ACME}.
     */
    public static ImmutableSet< AnfeIpcxWebApplicationServerRequestDomainFlag > normalize(
            final Iterable< AnfeIpcxWebApplicationServerRequestDomainFlag > values ) {
        PbArguments.checkNotNull( values, "values" );
        return Sets.immutableEnumSet( values );
    }

}

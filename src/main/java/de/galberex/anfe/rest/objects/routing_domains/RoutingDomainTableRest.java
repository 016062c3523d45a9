package de.galberex.anfe.rest.objects.routing_domains;

import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.config_status.object.TelephonyRouterStackTable;
import de.galberex.anfe.config.telephony_router.TelephonyRouterStack;
import de.galberex.anfe.rest.RestVersionIncompatibleException;
import de.galberex.anfe_ipcx.routing_domain.AnfeIpcxRoutingDomainList;
import static de.galberex.pb.PbArguments.checkNotNull;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;

/**
 * Converts between routing domain tables and their REST representation.
 */
public final class RoutingDomainTableRest {

    /**
     * Converts the given routing domain table into a routing domain list.
     *
     * @param source the source routing domain table
     * @return the converted routing domain list
     * @throws NullPointerException if {@code source} is {@code null}
     */
    public static AnfeIpcxRoutingDomainList toIpcxStruct( final TelephonyRouterStackTable source ) {
        checkNotNull( source, "source" );

        final AnfeIpcxRoutingDomainList.Builder builder =
                AnfeIpcxRoutingDomainList.Builder.newInstance();

        // The list keeps the table's iteration order.
        for ( final TelephonyRouterStack object : source )
            builder.add( RoutingDomainRest.toIpcxStruct( object ) );

        return builder.build();
    }

    /**
     * Converts the given routing domain table into a JSON array.
     *
     * @param source the source routing domain table
     * @return the converted JSON array
     * @throws NullPointerException if {@code source} is {@code null}
     * @throws RestVersionIncompatibleException if converting a routing domain fails
     */
    public static JsonArray toJsonList( final TelephonyRouterStackTable source ) throws RestVersionIncompatibleException {
        checkNotNull( source, "source" );

        final JsonArray.Builder builder = JsonArray.Builder.newInstance();

        // Array order follows the table's iteration order. Any failure from
        // RoutingDomainRest.toJson ends the whole conversion, with no skipping.
        for ( final TelephonyRouterStack item : source ) {
            builder.add( RoutingDomainRest.toJson( item ) );
        }

        return builder.build();
    }

    /**
     * Creates a new routing domain table from a JSON array.
     *
     * The table is built based on the empty instance of the configuration status object table.
     *
     * @param objectList the JSON array to suck up the new routing domain table from
     * @return the newly built routing domain table
     * @throws NullPointerException if {@code objectList} is {@code null}
     * @see #copyWithJson
     */
    public static TelephonyRouterStackTable fromJson( final JsonArray objectList )
    {
        // Starting from the empty status table means the result holds only the domains decoded
        // from the array.
        return copyWithJson( ConfigStatusObjectTable.getEmptyInstance(), objectList );
    }

    /**
     * Creates a new routing domain table from a JSON array and the configuration status object table to copy from.
     *
     * The routing domains restored from the JSON array are added to those of the source table. Entries that cannot
     * be restored are skipped.
     *
     * @param source the configuration status object table to copy from
     * @param objectList the JSON array to suck up the new routing domain table from
     * @return the newly built routing domain table
     * @throws NullPointerException if {@code source} or {@code objectList} is {@code null}
     * @see #fromJson
     */
    public static TelephonyRouterStackTable copyWithJson( final ConfigStatusObjectTable source, final JsonArray objectList )
    {
        checkNotNull( source, "source" );
        checkNotNull( objectList, "objectList" );

        final ConfigStatusObjectTable.Builder builder = source.newBuilder();

        // Array elements that are not objects are skipped without an error, so the table can come
        // out shorter than the array.
        for ( int i = 0; i < objectList.size(); ++i ) {
            final PbOptional<JsonObject> object = objectList.getObject( i );
            if ( object.isPresent() ) {
                final TelephonyRouterStack item;

                // Only PbRestorationException is caught. A bad routing domain drops just that
                // entry, while other exceptions abort the whole conversion.
                try {
                    item = RoutingDomainRest.fromJson( object.get() );
                }
                catch ( final PbRestorationException e ) {
                    // Entries that cannot be restored are skipped.
                    continue;
                }

                // New domains are added after those already in source. No check for duplicates is
                // made here.
                builder.routingDomains().add( item );
            }
        }

        // Only the routing domain part of the rebuilt status table is returned. Any other content
        // of source is discarded.
        return builder.build().routingDomains();
    }

    private RoutingDomainTableRest()
    {
    }
}

/*
 * Converts replication options to and from JSON for the REST layer. toJson always writes the
 * enabled flag under a key from Values, and writes the identifier set as an array under a key from
 * Stores, using PbIdentifierSetJsonUtils for the set. fromJson starts from the default options and
 * copyWithJson from the given ones, and each overwrites only what the JSON supplies.
 */
package de.galberex.anfe.rest.hot_standby;

import de.galberex.anfe.backend.anynode.replication.ReplicationOptions;
import de.galberex.anfe.rest.backends.anynode.forwarded_session_recording.PbIdentifierSetJsonUtils;
import de.galberex.pb.PbConversionException;
import de.galberex.pb.PbOptional;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;

public class ReplicationOptionsRest
{
    /**
     * Keys for scalar values. toString also returns the JSON key, so a constant used in a string
     * gives the key rather than the constant name.
     */
    public enum Values
    {
        SYSTEM_IDENTIFIERS_ENABLED( "systemIdentifiersEnabled" );

        private final String name;

        Values( final String name )
        {
            this.name = name;
        }

        public String getName()
        {
            return name;
        }

        @Override
        public String toString()
        {
            return name;
        }
    }

    /**
     * Keys for array values, kept apart from the scalar keys in Values; toString likewise returns
     * the key.
     */
    public enum Stores
    {
        SYSTEM_IDENTIFIERS( "systemIdentifiers" );

        private final String name;

        Stores( final String name )
        {
            this.name = name;
        }

        public String getName()
        {
            return name;
        }

        @Override
        public String toString()
        {
            return name;
        }
    }

    public static JsonObject toJson( final ReplicationOptions source )
    {
        final JsonObject.Builder builder = JsonObject.Builder.newInstance();

        // Both keys are written even when the flag is false or the set is empty, so a reader
        // always finds them.
        builder.putBool( Values.SYSTEM_IDENTIFIERS_ENABLED.getName(), source.isSystemIdentifiersEnabled() );
        builder.putArray( Stores.SYSTEM_IDENTIFIERS.getName(),
            PbIdentifierSetJsonUtils.toJson( source.getSystemIdentifiers() ) );

        return builder.build();
    }

    public static ReplicationOptions fromJson( final JsonObject source )
    {
        return copyWithJson( ReplicationOptions.getDefaultInstance(), source );
    }

    /**
     * The builder is derived from the given object, so a field missing from the JSON keeps the
     * value in the passed object.
     */
    public static ReplicationOptions copyWithJson( final ReplicationOptions object, final JsonObject source )
    {
        final ReplicationOptions.Builder builder = object.newBuilder();

        {
            final PbOptional<Boolean> systemIdentifiersEnabled =
                source.getBool( Values.SYSTEM_IDENTIFIERS_ENABLED.getName() );

            // A missing flag keeps the flag from the passed options, for example the default one
            // when called through fromJson.
            if( systemIdentifiersEnabled.isPresent() )
            {
                builder.setSystemIdentifiersEnabled( systemIdentifiersEnabled.get().booleanValue() );
            }
        }

        // An identifier array that fails to convert is skipped, so the result keeps the given
        // set instead of failing.
        final PbOptional<JsonArray> systemIdentifiersArray = source.getArray( Stores.SYSTEM_IDENTIFIERS.getName() );

        if( systemIdentifiersArray.isPresent() )
        {
            try
            {
                builder.setSystemIdentifiers( PbIdentifierSetJsonUtils.fromJson( systemIdentifiersArray.get() ) );
            }
            catch( final PbConversionException e )
            {
                // ignore
            }
        }

        return builder.build();
    }
}

/*
 * Converts IPC client options to and from a JSON object for the REST layer, using the keys held in
 * the Values enum. toJson writes only the fields that are set, and leaves out the port while it
 * equals its default. fromJson and copyWithJson go the other way. Both start from an options
 * builder and overwrite only the fields whose keys are present, so fromJson fills the rest from
 * the default instance and copyWithJson keeps the passed options' values.
 */
package de.galberex.anfe.rest.hot_standby;

import de.galberex.anfe.config.interprocess_communication.client.InterprocessCommunicationClientOptions;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.json.PbJsonObject;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.in.tcp.TcpPort;
import de.galberex.xzwo.ipc.client.IpcClientOptionsHost;

public class InterprocessCommunicationClientOptionsRest
{
    /**
     * JSON keys of the four options. The two name fields are stored under keys ending in "Id", and
     * toJson and copyWithJson must use the same constant for each field.
     */
    enum Values
    {
        HOST( "host" ), PORT( "port" ), NETWORK_CONTROLLER_NAME( "networkControllerId" ),
        NETWORK_SECURITY_PROFILE_NAME( "networkSecurityProfileId" );

        private final String name;

        Values( final String name )
        {
            this.name = name;
        }

        public String getName()
        {
            return name;
        }
    }

    public static PbJsonObject toJson( final InterprocessCommunicationClientOptions source )
    {
        final PbJsonObject.Builder builder = PbJsonObject.Builder.newInstance();

        if( source.getHost().isPresent() )
        {
            builder.putString(Values.HOST.getName(), source.getHost().get().toString());
        }

        // A default port is omitted. fromJson of this output therefore yields the default port
        // again, while copyWithJson onto options with another port keeps that port.
        if( !source.getPort().isDefault() )
        {
            builder.putInt(Values.PORT.getName(), source.getPort().get().intValue());
        }

        if( source.getNetworkControllerName().isPresent() )
        {
            builder.putString( Values.NETWORK_CONTROLLER_NAME.getName(),
                source.getNetworkControllerName().get().toString()
            );
        }

        if( source.getNetworkSecurityProfileName().isPresent() )
        {
            builder.putString( Values.NETWORK_SECURITY_PROFILE_NAME.getName(),
                source.getNetworkSecurityProfileName().get().toString()
            );
        }

        return builder.build();
    }

    public static InterprocessCommunicationClientOptions fromJson( final PbJsonObject source )
        throws PbRestorationException
    {
        return copyWithJson( InterprocessCommunicationClientOptions.getDefaultInstance(), source );
    }

    public static InterprocessCommunicationClientOptions copyWithJson(
        final InterprocessCommunicationClientOptions options, final PbJsonObject source )
        throws PbRestorationException
    {
        // Keys are checked one after another, and the first invalid host or port throws. Later
        // keys are then not read and no options object is returned; a JSON with both a bad host
        // and a bad port reports only the host.
        final InterprocessCommunicationClientOptions.Builder builder = options.newBuilder();

        {
            final PbOptional<String> host = source.getString( Values.HOST.getName() );

            if( host.isPresent() )
            {
                if( IpcClientOptionsHost.isOk( host.get() ) )
                {
                    builder.setHost( IpcClientOptionsHost.fromString( host ) );
                }
                else
                {
                    throw PbRestorationException.newInstance( "Invalid host: " + host.get() );
                }
            }
        }

        {
            final PbOptional<Integer> port = source.getInt( Values.PORT.getName() );

            if( port.isPresent() )
            {
                // The allowed range is decided by TcpPort.isOk, and a rejected number is named in
                // the exception text.
                if( TcpPort.isOk( port.get().intValue() ) )
                {
                    builder.setPort( TcpPort.newInstance( port.get().intValue() ) );
                }
                else
                {
                    throw PbRestorationException.newInstance( "Invalid port: " + port.get() );
                }
            }
        }

        {
            // If the key is absent, or CsObjectRecordName.fromString gives an empty result, the
            // builder's earlier name is kept instead of throwing.
            final PbOptional<CsObjectRecordName> networkControllername =
                CsObjectRecordName.fromString( source.getString( Values.NETWORK_CONTROLLER_NAME.getName() ) );

            if( networkControllername.isPresent() )
            {
                builder.setNetworkControllerName( networkControllername );
            }
        }

        {
            final PbOptional<CsObjectRecordName> networkSecurityProfileName =
                CsObjectRecordName.fromString( source.getString( Values.NETWORK_SECURITY_PROFILE_NAME.getName() ) );

            if( networkSecurityProfileName.isPresent() )
            {
                builder.setNetworkSecurityProfileName( networkSecurityProfileName );
            }
        }

        return builder.build();
    }
}

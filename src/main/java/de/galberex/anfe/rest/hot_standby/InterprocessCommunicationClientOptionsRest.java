package de.galberex.anfe.rest.hot_standby;

import de.galberex.anfe.config.interprocess_communication.client.InterprocessCommunicationClientOptions;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.in.tcp.TcpPort;
import de.galberex.xzwo.ipc.client.IpcClientOptionsHost;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.base.JsonObject;

/**
 * Json encoding of {@link InterprocessCommunicationClientOptions}
 */
public class InterprocessCommunicationClientOptionsRest {

    /**
     * Copy storage into a json struct
     *
     * @param source
     *            to copy
     * @return copyied object
     */
    public static JsonObject toJson(final InterprocessCommunicationClientOptions source) {
        // Keys are added only for values that are set, so an empty options object encodes as an
        // empty json object.
        final JsonObject.Builder builder = JsonObject.Builder.newInstance();

        if (source.getHost().isPresent()) {
            builder.putString(Values.HOST.getName(), source.getHost().get().toString());
        }

        // A port still at its default is omitted rather than written out. Decoding then restores
        // it from the defaults instance.
        if (!source.getPort().isDefault()) {
            builder.putInt(Values.PORT.getName(), source.getPort().get().intValue());
        }

        if (source.getNetworkControllerName().isPresent()) {
            builder.putString(Values.NETWORK_CONTROLLER_NAME.getName(), source.getNetworkControllerName().get().toString());
        }

        if (source.getNetworkSecurityProfileName().isPresent()) {
            builder.putString(Values.NETWORK_SECURITY_PROFILE_NAME.getName(), source.getNetworkSecurityProfileName().get().toString());
        }

        return builder.build();
    }

    /**
     * Copy storage from a json struct
     *
     * @param source
     *            is json storage as source
     * @return Storage copy
     */
    public static InterprocessCommunicationClientOptions fromJson(final JsonObject source) throws PbRestorationException {
        // Fields missing from the json keep the values of the default instance.
        return copyWithJson(InterprocessCommunicationClientOptions.getDefaultInstance(), source);
    }

    /**
     * Use supplied defaults and overlay with storage from supplied json object.
     *
     * @param options
     *            supported default values
     * @param source
     *            is json storage overwriting settings
     * @return Storage copy
     */
    public static InterprocessCommunicationClientOptions copyWithJson(final InterprocessCommunicationClientOptions options,
                                                                      final JsonObject source) throws PbRestorationException {
        // Starting from a builder of the supplied options means only the keys present in the json
        // override them.
        final InterprocessCommunicationClientOptions.Builder builder = options.newBuilder();

        final PbOptional<String> host = source.getString(Values.HOST.getName());
        if (host.isPresent()) {
            // The host is validated before it is converted, so a malformed value stops the whole
            // restore with an exception instead of being stored.
            if (!IpcClientOptionsHost.isOk(host.get())) {
                throw PbRestorationException.newInstance("Invalid host: " + host.get());
            }
            // The whole optional is passed along, not the unwrapped string.
            builder.setHost(IpcClientOptionsHost.fromString(host));
        }

        final PbOptional<Integer> port = source.getInt(Values.PORT.getName());
        if (port.isPresent()) {
            // The range is checked here so that a malformed port becomes a restoration exception
            // instead of failing inside the port factory.
            if (!TcpPort.isOk(port.get())) {
                throw PbRestorationException.newInstance("Invalid port: " + port.get());
            }
            builder.setPort(TcpPort.newInstance(port.get()));
        }

        // There is no validity check for this name. The conversion result alone decides whether it
        // is set, and if absent the prior value stays.
        final PbOptional<CsObjectRecordName> networkControllername = CsObjectRecordName
                .fromString(source.getString(Values.NETWORK_CONTROLLER_NAME.getName()));
        if (networkControllername.isPresent()) {
            builder.setNetworkControllerName(networkControllername);
        }
        // Handled the same way as the controller name: if absent, the value from the supplied
        // options is kept.
        final PbOptional<CsObjectRecordName> networkSecurityProfileName = CsObjectRecordName
                .fromString(source.getString(Values.NETWORK_SECURITY_PROFILE_NAME.getName()));
        if (networkSecurityProfileName.isPresent()) {
            builder.setNetworkSecurityProfileName(networkSecurityProfileName);
        }

        return builder.build();
    }

    /**
     * Names of json values
     */
    enum Values {

        /**
         * See {@link InterprocessCommunicationClientOptions#getHost()}
         */
        HOST("host"),

        /**
         * See {@link InterprocessCommunicationClientOptions#getPort()}
         */
        PORT("port"),

        /**
         * See {@link InterprocessCommunicationClientOptions#getNetworkControllerName()}
         */
        NETWORK_CONTROLLER_NAME("networkControllerId"),

        /**
         * See {@link InterprocessCommunicationClientOptions#getNetworkSecurityProfileName()}
         */
        NETWORK_SECURITY_PROFILE_NAME("networkSecurityProfileId");

        /**
         * Name of the json value.
         */
        private final String name;

        /**
         * Create a json value container.
         *
         * @param name
         *            json value name
         */
        private Values(final String name) {
            this.name = name;
        }

        /**
         * @return name of json value
         */
        public String getName() {
            return name;
        }

    }

}

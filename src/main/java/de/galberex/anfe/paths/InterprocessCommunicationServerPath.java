/*
 * Defines the path type for an interprocess communication server object and three child paths that
 * follow references in the server's configuration to a network controller, a peer whitelist and a
 * security profile. Each child reads the server element through its parent path, takes one name
 * from getConfig(), and looks it up in the matching collection of the configuration's object
 * table. Qualifiers come from InterprocessCommunicationServerOptions. The whitelist and security
 * profile children use the IN_FILTER_NAME and IN_TLS_STACK_NAME options as their segment text.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.interprocess_communication.InterprocessCommunicationServer;
import de.galberex.anfe.config.network_controller.NetworkController;
import de.galberex.anfe.config.network_peer_whitelist.NetworkPeerWhitelist;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfile;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.commons.java.ipc.server.InterprocessCommunicationServerOptions;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface InterprocessCommunicationServerPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE> extends ObjectChildPath<RE, BOE, PE, InterprocessCommunicationServer> {

    @Override
    InterprocessCommunicationServerPath<RE, BOE, PE> relocate(CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration);

    SubNetworkControllerPath<RE, BOE, InterprocessCommunicationServer> networkControllerPath();

    SubNetworkPeerWhitelistPath<RE, BOE, InterprocessCommunicationServer> networkPeerWhitelistPath();

    SubNetworkSecurityProfilePath<RE, BOE, InterprocessCommunicationServer> networkSecurityProfilePath();

    final class NetworkControllerPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>> extends SubNetworkControllerPathImpl<RE, BOE, InterprocessCommunicationServer> {

        /**
         * The segment text is the address of the server's network controller name option.
         */
        public static final String QUALIFIER = InterprocessCommunicationServerOptions.Values.NETWORK_CONTROLLER_NAME.getAddress().toString();

        NetworkControllerPathImpl(final InterprocessCommunicationServerPath<RE, BOE, ?> parentPath) {
            super(parentPath);
        }

        @Override
        public InterprocessCommunicationServerPath<RE, BOE, ?> getParentPath() {
            // The cast relies on the constructor, which only accepts an
            // InterprocessCommunicationServerPath as parent.
            return (InterprocessCommunicationServerPath<RE, BOE, ?>) super.getParentPath();
        }

        @Override
        public PbOptional<NetworkController> getElement(final ConfigStatusConfiguration configuration) {
            // The controller name from getName is looked up among the network controllers of the
            // same configuration's object table.
            return getObjectTable(configuration).networkControllers().get(getName(configuration));
        }

        @Override
        public String getQualification() {
            return QUALIFIER;
        }

        @Override
        public PbOptional<CsObjectRecordName> getName(final ConfigStatusConfiguration configuration) {
            // Reads the parent server from the configuration. If that server is absent, the name
            // is empty and the server config is not touched.
            final PbOptional<InterprocessCommunicationServer> parentObject = getParentPath().getElement(configuration);
            if (parentObject.isPresent()) {
                return parentObject.get().getConfig().getNetworkControllerName();
            }
            return PbOptional.empty();
        }

        @Override
        public NetworkControllerPathImpl<RE, BOE> relocate(final CsObjectRecordName baseObjectName, final ConfigStatusConfiguration configuration) {
            // The relocated parent carries the new base object; this child only rebinds to it.
            final InterprocessCommunicationServerPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
            return new NetworkControllerPathImpl<>(newParentPath);
        }

    }

    final class NetworkPeerWhitelistPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>> extends SubNetworkPeerWhitelistPathImpl<RE, BOE, InterprocessCommunicationServer> {

        /**
         * The segment text is the address of the IN_FILTER_NAME server option, while the name
         * itself is read through getNetworkPeerWhitelistName.
         */
        public static final String QUALIFIER = InterprocessCommunicationServerOptions.Values.IN_FILTER_NAME.getAddress().toString();

        NetworkPeerWhitelistPathImpl(final InterprocessCommunicationServerPath<RE, BOE, ?> parentPath) {
            super(parentPath);
        }

        @Override
        public InterprocessCommunicationServerPath<RE, BOE, ?> getParentPath() {
            return (InterprocessCommunicationServerPath<RE, BOE, ?>) super.getParentPath();
        }

        @Override
        public PbOptional<NetworkPeerWhitelist> getElement(final ConfigStatusConfiguration configuration) {
            // Looks the whitelist name up among the object table's network peer whitelists.
            return getObjectTable(configuration).networkPeerWhitelists().get(getName(configuration));
        }

        @Override
        public String getQualification() {
            return QUALIFIER;
        }

        @Override
        public PbOptional<CsObjectRecordName> getName(final ConfigStatusConfiguration configuration) {
            final PbOptional<InterprocessCommunicationServer> parentObject = getParentPath().getElement(configuration);
            if (parentObject.isPresent()) {
                // Only reached when the server exists; the optional from the server config is
                // returned as it is.
                return parentObject.get().getConfig().getNetworkPeerWhitelistName();
            }
            return PbOptional.empty();
        }

        @Override
        public NetworkPeerWhitelistPathImpl<RE, BOE> relocate(final CsObjectRecordName baseObjectName, final ConfigStatusConfiguration configuration) {
            // A fresh whitelist child over the relocated parent.
            final InterprocessCommunicationServerPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
            return new NetworkPeerWhitelistPathImpl<>(newParentPath);
        }

    }

    final class NetworkSecurityProfilePathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>> extends SubNetworkSecurityProfilePathImpl<RE, BOE, InterprocessCommunicationServer> {

        /**
         * The segment text is the address of the IN_TLS_STACK_NAME server option.
         */
        public static final String QUALIFIER = InterprocessCommunicationServerOptions.Values.IN_TLS_STACK_NAME.getAddress().toString();

        NetworkSecurityProfilePathImpl(final InterprocessCommunicationServerPath<RE, BOE, ?> parentPath) {
            super(parentPath);
        }

        @Override
        public InterprocessCommunicationServerPath<RE, BOE, ?> getParentPath() {
            return (InterprocessCommunicationServerPath<RE, BOE, ?>) super.getParentPath();
        }

        @Override
        public PbOptional<NetworkSecurityProfile> getElement(final ConfigStatusConfiguration configuration) {
            // Looks the resolved name up among the object table's network security profiles.
            return getObjectTable(configuration).networkSecurityProfiles().get(getName(configuration));
        }

        @Override
        public String getQualification() {
            return QUALIFIER;
        }

        @Override
        public PbOptional<CsObjectRecordName> getName(final ConfigStatusConfiguration configuration) {
            final PbOptional<InterprocessCommunicationServer> parentObject = getParentPath().getElement(configuration);
            if (parentObject.isPresent()) {
                // The profile name is read through getInternetworkingTlsStackName on the server
                // config.
                return parentObject.get().getConfig().getInternetworkingTlsStackName();
            }
            return PbOptional.empty();
        }

        @Override
        public NetworkSecurityProfilePathImpl<RE, BOE> relocate(final CsObjectRecordName baseObjectName, final ConfigStatusConfiguration configuration) {
            // Relocates the parent and wraps it, as the other server children do.
            final InterprocessCommunicationServerPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
            return new NetworkSecurityProfilePathImpl<>(newParentPath);
        }

    }

}

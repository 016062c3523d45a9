/*
 * Defines the path type for an interprocess communication client object and four child paths that
 * follow references stored in the client's configuration: network controller, peer whitelist,
 * security profile and QoS profile. Each child gets the client element from its parent path, reads
 * one name from getConfig(), and looks that name up in the matching collection of the
 * configuration's object table. The four children share one shape and differ only in qualifier,
 * config getter and table collection. Relocation is always handed to the parent path, so no child
 * stores a base object name of its own.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.interprocess_communication.client.InterprocessCommunicationClient;
import de.galberex.anfe.config.interprocess_communication.client.InterprocessCommunicationClientOptions;
import de.galberex.anfe.config.network_controller.NetworkController;
import de.galberex.anfe.config.network_peer_whitelist.NetworkPeerWhitelist;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfile;
import de.galberex.anfe.config.qos_profile.QosProfile;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface InterprocessCommunicationClientPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE> extends ObjectChildPath<RE, BOE, PE, InterprocessCommunicationClient> {

    @Override
    InterprocessCommunicationClientPath<RE, BOE, PE> relocate(CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration);

    SubNetworkControllerPath<RE, BOE, InterprocessCommunicationClient> networkControllerPath();

    SubNetworkPeerWhitelistPath<RE, BOE, InterprocessCommunicationClient> networkPeerWhitelistPath();

    SubNetworkSecurityProfilePath<RE, BOE, InterprocessCommunicationClient> networkSecurityProfilePath();

    SubQosProfilePath<RE, BOE, InterprocessCommunicationClient> qosProfilePath();

    final class NetworkControllerPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>> extends SubNetworkControllerPathImpl<RE, BOE, InterprocessCommunicationClient> {

        /**
         * The segment text is the string form of the network controller name option address from
         * the client options, so the path uses the same address as the option it follows.
         */
        public static final String QUALIFIER = InterprocessCommunicationClientOptions.Values.NETWORK_CONTROLLER_NAME.getAddress().toString();

        NetworkControllerPathImpl(final InterprocessCommunicationClientPath<RE, BOE, ?> parentPath) {
            super(parentPath);
        }

        @Override
        public InterprocessCommunicationClientPath<RE, BOE, ?> getParentPath() {
            // The cast relies on the constructor, which only accepts an
            // InterprocessCommunicationClientPath as parent.
            return (InterprocessCommunicationClientPath<RE, BOE, ?>) super.getParentPath();
        }

        @Override
        public PbOptional<NetworkController> getElement(final ConfigStatusConfiguration configuration) {
            // The reference name and the table it is looked up in both come from the same
            // configuration argument.
            return getObjectTable(configuration).networkControllers().get(getName(configuration));
        }

        @Override
        public String getQualification() {
            return QUALIFIER;
        }

        @Override
        public PbOptional<CsObjectRecordName> getName(final ConfigStatusConfiguration configuration) {
            // Reads the parent client from the configuration. If that client is absent, the name
            // is empty and no config is read.
            final PbOptional<InterprocessCommunicationClient> parentObject = getParentPath().getElement(configuration);
            if (parentObject.isPresent()) {
                return parentObject.get().getConfig().getNetworkControllerName();
            }
            return PbOptional.empty();
        }

        @Override
        public NetworkControllerPathImpl<RE, BOE> relocate(final CsObjectRecordName baseObjectName, final ConfigStatusConfiguration configuration) {
            // The relocated parent decides the new base object, and this child just rebinds to it.
            // For a client path moved from base A to base B, getElement then reads B's client and
            // its controller reference.
            final InterprocessCommunicationClientPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
            return new NetworkControllerPathImpl<>(newParentPath);
        }

    }

    final class NetworkPeerWhitelistPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>> extends SubNetworkPeerWhitelistPathImpl<RE, BOE, InterprocessCommunicationClient> {

        /**
         * The segment text is the address of the client's peer whitelist name option.
         */
        public static final String QUALIFIER = InterprocessCommunicationClientOptions.Values.NETWORK_PEER_WHITELIST_NAME.getAddress().toString();

        NetworkPeerWhitelistPathImpl(final InterprocessCommunicationClientPath<RE, BOE, ?> parentPath) {
            super(parentPath);
        }

        @Override
        public InterprocessCommunicationClientPath<RE, BOE, ?> getParentPath() {
            return (InterprocessCommunicationClientPath<RE, BOE, ?>) super.getParentPath();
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
            final PbOptional<InterprocessCommunicationClient> parentObject = getParentPath().getElement(configuration);
            if (parentObject.isPresent()) {
                // Only reached when the client exists; the optional returned by the client config
                // is passed on as it is.
                return parentObject.get().getConfig().getNetworkPeerWhitelistName();
            }
            return PbOptional.empty();
        }

        @Override
        public NetworkPeerWhitelistPathImpl<RE, BOE> relocate(final CsObjectRecordName baseObjectName, final ConfigStatusConfiguration configuration) {
            // Relocates through the parent, as the controller child does, and returns a fresh
            // whitelist child.
            final InterprocessCommunicationClientPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
            return new NetworkPeerWhitelistPathImpl<>(newParentPath);
        }

    }

    final class NetworkSecurityProfilePathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>> extends SubNetworkSecurityProfilePathImpl<RE, BOE, InterprocessCommunicationClient> {

        /**
         * The segment text is the address of the client's security profile name option.
         */
        public static final String QUALIFIER = InterprocessCommunicationClientOptions.Values.NETWORK_SECURITY_PROFILE_NAME.getAddress().toString();

        NetworkSecurityProfilePathImpl(final InterprocessCommunicationClientPath<RE, BOE, ?> parentPath) {
            super(parentPath);
        }

        @Override
        public InterprocessCommunicationClientPath<RE, BOE, ?> getParentPath() {
            return (InterprocessCommunicationClientPath<RE, BOE, ?>) super.getParentPath();
        }

        @Override
        public PbOptional<NetworkSecurityProfile> getElement(final ConfigStatusConfiguration configuration) {
            // Looks the profile name up among the object table's network security profiles.
            return getObjectTable(configuration).networkSecurityProfiles().get(getName(configuration));
        }

        @Override
        public String getQualification() {
            return QUALIFIER;
        }

        @Override
        public PbOptional<CsObjectRecordName> getName(final ConfigStatusConfiguration configuration) {
            final PbOptional<InterprocessCommunicationClient> parentObject = getParentPath().getElement(configuration);
            if (parentObject.isPresent()) {
                // The name comes from the client config only when the parent client is present.
                return parentObject.get().getConfig().getNetworkSecurityProfileName();
            }
            return PbOptional.empty();
        }

        @Override
        public NetworkSecurityProfilePathImpl<RE, BOE> relocate(final CsObjectRecordName baseObjectName, final ConfigStatusConfiguration configuration) {
            // A fresh child over the relocated parent; the current instance is not modified.
            final InterprocessCommunicationClientPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
            return new NetworkSecurityProfilePathImpl<>(newParentPath);
        }

    }

    final class QosProfilePathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>> extends SubQosProfilePathImpl<RE, BOE, InterprocessCommunicationClient> {

        /**
         * The segment text is the address of the client's QoS profile name option.
         */
        public static final String QUALIFIER = InterprocessCommunicationClientOptions.Values.QOS_PROFILE_NAME.getAddress().toString();

        QosProfilePathImpl(final InterprocessCommunicationClientPath<RE, BOE, ?> parentPath) {
            super(parentPath);
        }

        @Override
        public InterprocessCommunicationClientPath<RE, BOE, ?> getParentPath() {
            return (InterprocessCommunicationClientPath<RE, BOE, ?>) super.getParentPath();
        }

        @Override
        public PbOptional<QosProfile> getElement(final ConfigStatusConfiguration configuration) {
            // Looks the QoS profile name up among the object table's QoS profiles.
            return getObjectTable(configuration).qosProfiles().get(getName(configuration));
        }

        @Override
        public String getQualification() {
            return QUALIFIER;
        }

        @Override
        public PbOptional<CsObjectRecordName> getName(final ConfigStatusConfiguration configuration) {
            final PbOptional<InterprocessCommunicationClient> parentObject = getParentPath().getElement(configuration);
            if (parentObject.isPresent()) {
                // The name is taken from the client config; an absent client yields an empty name.
                return parentObject.get().getConfig().getQosProfileName();
            }
            return PbOptional.empty();
        }

        @Override
        public QosProfilePathImpl<RE, BOE> relocate(final CsObjectRecordName baseObjectName, final ConfigStatusConfiguration configuration) {
            final InterprocessCommunicationClientPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
            // Same relocation as its siblings: relocate the parent, then wrap it.
            return new QosProfilePathImpl<>(newParentPath);
        }

    }

}

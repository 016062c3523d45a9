/*
 * Defines the path to a SipTransportLayerOptions element inside a config-status object record,
 * plus nested path types for the five entries the options refer to by name. These are the network
 * controller, network mapping, peer whitelist, security profile and QoS profile. Each nested path
 * holds its parent options path and resolves in two stages. getName resolves the parent options
 * from the configuration and reads the matching name. getElement then looks that name up in the
 * matching table of the object table from getObjectTable. If the options cannot be resolved, the
 * name is empty. Relocation moves the parent to the new base object and wraps a fresh child around
 * it.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.network_controller.NetworkController;
import de.galberex.anfe.config.network_mapping.NetworkMapping;
import de.galberex.anfe.config.network_peer_whitelist.NetworkPeerWhitelist;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfile;
import de.galberex.anfe.config.qos_profile.QosProfile;
import de.galberex.anfe.config.sip_transport_layer.SipTransportLayerOptions;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Path to a {@link SipTransportLayerOptions} element inside a {@link ConfigStatusObjectRecord}.
 *
 * @param <RE>  Type of the root element.
 * @param <BOE> Type of the base object element.
 * @param <PE>  Type of the parent element.
 */
public interface SipTransportOptionsPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
        extends SubObjectBasedChildPath<RE, BOE, PE, SipTransportLayerOptions> {

    /**
     * Narrows the return type so that a relocated options path still offers the five reference
     * sub-paths.
     */
    @Override
    SipTransportOptionsPath<RE, BOE, PE> relocate(CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration);

    /**
     * Returns the path to the {@link NetworkController} referenced by this
     * {@link SipTransportLayerOptions.Values#NETWORK_CONTROLLER_NAME} value.
     *
     * @return a path to a {@link NetworkController}.
     */
    SubNetworkControllerPath<RE, BOE, SipTransportLayerOptions> networkControllerPath();

    /**
     * Returns the path to the {@link NetworkMapping} referenced by this
     * {@link SipTransportLayerOptions.Values#NETWORK_MAPPING_NAME} value.
     *
     * @return a path to a {@link NetworkMapping}.
     */
    SubNetworkMappingPath<RE, BOE, SipTransportLayerOptions> networkMappingPath();

    /**
     * Returns the path to the {@link NetworkPeerWhitelist} referenced by this
     * {@link SipTransportLayerOptions.Values#NETWORK_PEER_WHITELIST_NAME} value.
     *
     * @return a path to a {@link NetworkPeerWhitelist}.
     */
    SubNetworkPeerWhitelistPath<RE, BOE, SipTransportLayerOptions> networkPeerWhitelistPath();

    /**
     * Returns the path to the {@link NetworkSecurityProfile} referenced by this
     * {@link SipTransportLayerOptions.Values#NETWORK_SECURITY_PROFILE_NAME} value.
     *
     * @return a path to a {@link NetworkSecurityProfile}.
     */
    SubNetworkSecurityProfilePath<RE, BOE, SipTransportLayerOptions> networkSecurityProfilePath();

    /**
     * Returns the path to the {@link QosProfile} referenced by this
     * {@link SipTransportLayerOptions.Values#QOS_PROFILE_NAME} value.
     *
     * @return a path to a {@link QosProfile}.
     */
    SubQosProfilePath<RE, BOE, SipTransportLayerOptions> qosProfilePath();


    /**
     * The options only store the controller's name; the NetworkController itself comes from the
     * networkControllers table of the object table.
     */
    public final static class NetworkControllerPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
            extends SubNetworkControllerPathImpl<RE, BOE, SipTransportLayerOptions> {

        /**
         * Built once when the class loads, from the address of the network-controller name value;
         * getQualification returns it for every instance.
         */
        public final static String QUALIFIER = SipTransportLayerOptions.Values.NETWORK_CONTROLLER_NAME.getAddress().toString();

        /**
         * Accepts any options path, whatever its parent element type, so this child works under a
         * SipStack or under any other owner of transport options.
         */
        NetworkControllerPathImpl(SipTransportOptionsPath<RE, BOE, ?> parentPath) {
            super(parentPath);
        }

        @Override
        public SipTransportOptionsPath<RE, BOE, ?> getParentPath() {
            // The constructor only accepts a SipTransportOptionsPath, and this narrowed type lets
            // getName get SipTransportLayerOptions back from getElement.
            return (SipTransportOptionsPath<RE, BOE, ?>) super.getParentPath();
        }

        @Override
        public PbOptional<NetworkController> getElement(ConfigStatusConfiguration configuration) {
            // Runs getName first, which resolves the parent options, and passes the result as the
            // key into networkControllers, even when that name is empty.
            return getObjectTable(configuration).networkControllers().get(getName(configuration));
        }

        @Override
        public String getQualification() {
            return QUALIFIER;
        }

        @Override
        public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
            // Resolves the options from the same configuration that getElement was given, so the
            // name and the table lookup both refer to one configuration.
            final PbOptional<SipTransportLayerOptions> parentObject = getParentPath().getElement(configuration);
            if (parentObject.isPresent()) {
                // The name is read from the options object itself; SipStack child paths, by
                // contrast, go through getConfig first.
                return parentObject.get().getNetworkControllerName();
            } else {
                return PbOptional.empty();
            }
        }

        @Override
        public NetworkControllerPathImpl<RE, BOE> relocate(CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration) {
            // Only the parent is relocated, since the parent is all this path holds. The qualifier
            // is static and stays the same.
            final SipTransportOptionsPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
            return new NetworkControllerPathImpl<>(newParentPath);
        }
    }


    /**
     * Follows the options' network-mapping name into the networkMappings table of the object
     * table.
     */
    public final static class NetworkMappingPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
            extends SubNetworkMappingPathImpl<RE, BOE, SipTransportLayerOptions> {

        public final static String QUALIFIER = SipTransportLayerOptions.Values.NETWORK_MAPPING_NAME.getAddress().toString();

        NetworkMappingPathImpl(SipTransportOptionsPath<RE, BOE, ?> parentPath) {
            super(parentPath);
        }

        @Override
        public SipTransportOptionsPath<RE, BOE, ?> getParentPath() {
            return (SipTransportOptionsPath<RE, BOE, ?>) super.getParentPath();
        }

        @Override
        public PbOptional<NetworkMapping> getElement(ConfigStatusConfiguration configuration) {
            // The key comes from getName, so an unresolvable options element leads to a lookup
            // with an empty name in networkMappings.
            return getObjectTable(configuration).networkMappings().get(getName(configuration));
        }

        @Override
        public String getQualification() {
            return QUALIFIER;
        }

        @Override
        public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
            final PbOptional<SipTransportLayerOptions> parentObject = getParentPath().getElement(configuration);
            if (parentObject.isPresent()) {
                // Returns the options' own optional mapping name unchanged, so an options element
                // without a mapping also gives an empty result.
                return parentObject.get().getNetworkMappingName();
            } else {
                return PbOptional.empty();
            }
        }

        @Override
        public NetworkMappingPathImpl<RE, BOE> relocate(CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration) {
            final SipTransportOptionsPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
            return new NetworkMappingPathImpl<>(newParentPath);
        }
    }


    /**
     * Follows the options' peer-whitelist name into the networkPeerWhitelists table.
     */
    public final static class NetworkPeerWhitelistPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
            extends SubNetworkPeerWhitelistPathImpl<RE, BOE, SipTransportLayerOptions> {

        public final static String QUALIFIER = SipTransportLayerOptions.Values.NETWORK_PEER_WHITELIST_NAME.getAddress().toString();

        NetworkPeerWhitelistPathImpl(SipTransportOptionsPath<RE, BOE, ?> parentPath) {
            super(parentPath);
        }

        @Override
        public SipTransportOptionsPath<RE, BOE, ?> getParentPath() {
            return (SipTransportOptionsPath<RE, BOE, ?>) super.getParentPath();
        }

        @Override
        public PbOptional<NetworkPeerWhitelist> getElement(ConfigStatusConfiguration configuration) {
            // Two stages: resolve the name through the parent options, then look it up in
            // networkPeerWhitelists.
            return getObjectTable(configuration).networkPeerWhitelists().get(getName(configuration));
        }

        @Override
        public String getQualification() {
            return QUALIFIER;
        }

        @Override
        public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
            final PbOptional<SipTransportLayerOptions> parentObject = getParentPath().getElement(configuration);
            if (parentObject.isPresent()) {
                return parentObject.get().getNetworkPeerWhitelistName();
            } else {
                return PbOptional.empty();
            }
        }

        @Override
        public NetworkPeerWhitelistPathImpl<RE, BOE> relocate(CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration) {
            final SipTransportOptionsPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
            // The new instance's parent points at the new base object, and the old path stays
            // unchanged.
            return new NetworkPeerWhitelistPathImpl<>(newParentPath);
        }
    }


    /**
     * Follows the options' security-profile name into the networkSecurityProfiles table.
     */
    public final static class NetworkSecurityProfilePathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
            extends SubNetworkSecurityProfilePathImpl<RE, BOE, SipTransportLayerOptions> {

        public final static String QUALIFIER = SipTransportLayerOptions.Values.NETWORK_SECURITY_PROFILE_NAME.getAddress().toString();

        NetworkSecurityProfilePathImpl(SipTransportOptionsPath<RE, BOE, ?> parentPath) {
            super(parentPath);
        }

        @Override
        public SipTransportOptionsPath<RE, BOE, ?> getParentPath() {
            return (SipTransportOptionsPath<RE, BOE, ?>) super.getParentPath();
        }

        @Override
        public PbOptional<NetworkSecurityProfile> getElement(ConfigStatusConfiguration configuration) {
            // Looks the name up in networkSecurityProfiles of the object table that getObjectTable
            // returns for this configuration.
            return getObjectTable(configuration).networkSecurityProfiles().get(getName(configuration));
        }

        @Override
        public String getQualification() {
            return QUALIFIER;
        }

        @Override
        public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
            final PbOptional<SipTransportLayerOptions> parentObject = getParentPath().getElement(configuration);
            if (parentObject.isPresent()) {
                // Gives the referenced profile name, or empty if the options do not set one.
                return parentObject.get().getNetworkSecurityProfileName();
            } else {
                return PbOptional.empty();
            }
        }

        @Override
        public NetworkSecurityProfilePathImpl<RE, BOE> relocate(CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration) {
            final SipTransportOptionsPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
            return new NetworkSecurityProfilePathImpl<>(newParentPath);
        }
    }


    /**
     * Follows the options' QoS-profile name into the qosProfiles table of the object table.
     */
    public final static class QosProfilePathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
            extends SubQosProfilePathImpl<RE, BOE, SipTransportLayerOptions> {

        public final static String QUALIFIER = SipTransportLayerOptions.Values.QOS_PROFILE_NAME.getAddress().toString();

        QosProfilePathImpl(SipTransportOptionsPath<RE, BOE, ?> parentPath) {
            super(parentPath);
        }

        @Override
        public SipTransportOptionsPath<RE, BOE, ?> getParentPath() {
            return (SipTransportOptionsPath<RE, BOE, ?>) super.getParentPath();
        }

        @Override
        public PbOptional<QosProfile> getElement(ConfigStatusConfiguration configuration) {
            // Resolves the QoS profile name through the parent options, then looks it up in
            // qosProfiles.
            return getObjectTable(configuration).qosProfiles().get(getName(configuration));
        }

        @Override
        public String getQualification() {
            return QUALIFIER;
        }

        @Override
        public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
            final PbOptional<SipTransportLayerOptions> parentObject = getParentPath().getElement(configuration);
            if (parentObject.isPresent()) {
                // An empty name here is passed on to getElement and becomes its lookup key.
                return parentObject.get().getQosProfileName();
            } else {
                return PbOptional.empty();
            }
        }

        @Override
        public QosProfilePathImpl<RE, BOE> relocate(CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration) {
            final SipTransportOptionsPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
            // Relocates the parent first, then builds the new child, so that the new QoS path
            // resolves under the new base object.
            return new QosProfilePathImpl<>(newParentPath);
        }
    }

}

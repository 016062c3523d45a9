/*
 * Abstract base for transport-options paths. Concrete subclasses, such as the SipStack transport
 * path, supply relocate. Its five final factory methods each wrap this path as the parent of a new
 * nested reference path.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.sip_transport_layer.SipTransportLayerOptions;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Implementation of the path to a {@link SipTransportLayerOptions} of a {@link ConfigStatusObjectRecord}.
 *
 * @param <RE>  Type of the root element.
 * @param <BOE> Type of the base object element.
 * @param <PE>  Type of the parent element.
 */
public abstract class SipTransportOptionsPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
        extends SubObjectBasedChildPathImpl<RE, BOE, PE, SipTransportLayerOptions> implements SipTransportOptionsPath<RE, BOE, PE> {

    SipTransportOptionsPathImpl(ObjectBasedChildPath<RE, BOE, ?, PE> parentPath) {
        super(parentPath);
    }

    /**
     * Redeclared with the narrower return type so that a relocated path keeps these five
     * factories.
     */
    @Override
    public abstract SipTransportOptionsPathImpl<RE, BOE, PE> relocate(CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration);

    @Override
    public final SubNetworkControllerPath<RE, BOE, SipTransportLayerOptions> networkControllerPath() {
        // Each call builds a new child instance, and nothing is cached. Because the method is
        // final, subclasses cannot change which child type they hand out.
        return new SipTransportOptionsPath.NetworkControllerPathImpl<>(this);
    }

    @Override
    public final SubNetworkMappingPath<RE, BOE, SipTransportLayerOptions> networkMappingPath() {
        return new SipTransportOptionsPath.NetworkMappingPathImpl<>(this);
    }

    @Override
    public final SubNetworkPeerWhitelistPath<RE, BOE, SipTransportLayerOptions> networkPeerWhitelistPath() {
        return new SipTransportOptionsPath.NetworkPeerWhitelistPathImpl<>(this);
    }

    @Override
    public final SubNetworkSecurityProfilePath<RE, BOE, SipTransportLayerOptions> networkSecurityProfilePath() {
        return new SipTransportOptionsPath.NetworkSecurityProfilePathImpl<>(this);
    }

    @Override
    public final SubQosProfilePath<RE, BOE, SipTransportLayerOptions> qosProfilePath() {
        return new SipTransportOptionsPath.QosProfilePathImpl<>(this);
    }
}

/*
 * Supplies the shared part of every path that leads to a MediaNegotiationNetworkOptions value: the
 * six field accessors, each wrapping this path in one of the nested field classes. Concrete
 * subclasses, such as the network options field of the SDP stack path, provide relocate and the
 * way the options object itself is found.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.media_negotiation_via_sdp.MediaNegotiationNetworkOptions;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Zugriff auf eine bestimmte Konfiguration {@link MediaNegotiationNetworkOptions}.
 */
public abstract class MediaNegotiationNetworkOptionsPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
	extends SubObjectBasedChildPathImpl<RE, BOE, PE, MediaNegotiationNetworkOptions>
	implements MediaNegotiationNetworkOptionsPath<RE, BOE, PE> {
	/**
	 * Konstruktor erzeugt.
	 * 
	 * @param parentPath Pfad des Elternknotens.
	 */
	MediaNegotiationNetworkOptionsPathImpl(ObjectBasedChildPath<RE, BOE, ?, PE> parentPath) {
		// The parent is typed as an object-based child path, so the base object and object table
		// come from further up the chain.
		super(parentPath);
	}

	/**
	 * Redeclared abstract to narrow the return type, so every subclass must rebuild itself on a
	 * new base object.
	 */
	@Override
	public abstract MediaNegotiationNetworkOptionsPathImpl<RE, BOE, PE> relocate(CsObjectRecordName baseObjectName,
		ConfigStatusConfiguration configuration);

	@Override
	public final SubNetworkSecurityProfilePath<RE, BOE, MediaNegotiationNetworkOptions> dtlsNetworkSecurityProfilePath() {
		// A new child is built on each call with no caching. It keeps this path as its parent and
		// evaluates through it later. The accessors are final so subclasses cannot replace the
		// field classes.
		return new DtlsNetworkSecurityProfilePathField<>(this);
	}

	@Override
	public final IceOptionsPath<RE, BOE, MediaNegotiationNetworkOptions> iceOptionsPath() {
		return new IceOptionsPathField<>(this);
	}

	@Override
	public final SubNetworkControllerPath<RE, BOE, MediaNegotiationNetworkOptions> networkControllerPath() {
		return new NetworkControllerPathField<>(this);
	}

	@Override
	public final SubNetworkMappingPath<RE, BOE, MediaNegotiationNetworkOptions> networkMappingPath() {
		return new NetworkMappingPathField<>(this);
	}

	@Override
	public final SubNetworkPeerWhitelistPath<RE, BOE, MediaNegotiationNetworkOptions> networkPeerWhitelistPath() {
		return new NetworkPeerWhitelistPathField<>(this);
	}

	@Override
	public final SubQosProfilePath<RE, BOE, MediaNegotiationNetworkOptions> qosProfilePath() {
		return new QosProfilePathField<>(this);
	}
}

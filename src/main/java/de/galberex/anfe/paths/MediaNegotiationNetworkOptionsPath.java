/*
 * Gives typed access to a MediaNegotiationNetworkOptions value and to each of its six fields as
 * further child paths. Each nested field class holds its options path as parent and, on every
 * evaluation, resolves the parent element from the given configuration first. If the parent is
 * absent, the field is empty rather than an error. Five fields hold only a record name, which is
 * then looked up in a table of the object table. ICE options are read straight from the parent
 * object. Relocation rebuilds the chain bottom-up: the parent is relocated first and then wrapped
 * in a fresh field instance of the same kind.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.ice.IceOptions;
import de.galberex.anfe.config.media_negotiation_via_sdp.MediaNegotiationNetworkOptions;
import de.galberex.anfe.config.network_controller.NetworkController;
import de.galberex.anfe.config.network_mapping.NetworkMapping;
import de.galberex.anfe.config.network_peer_whitelist.NetworkPeerWhitelist;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfile;
import de.galberex.anfe.config.qos_profile.QosProfile;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Zugriff auf eine bestimmte Konfiguration {@link MediaNegotiationNetworkOptions}.
 */
public interface MediaNegotiationNetworkOptionsPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
	extends SubObjectBasedChildPath<RE, BOE, PE, MediaNegotiationNetworkOptions> {
	/**
	 * Narrows the return type so a relocated path still offers the field accessors below without a
	 * cast.
	 */
	@Override
	public MediaNegotiationNetworkOptionsPath<RE, BOE, PE> relocate(CsObjectRecordName baseObjectName,
		ConfigStatusConfiguration configuration);

	/**
	 * The returned path points at the security profile named in the DTLS field; its parent element
	 * type is the options object itself, not this path's PE.
	 */
	public SubNetworkSecurityProfilePath<RE, BOE, MediaNegotiationNetworkOptions> dtlsNetworkSecurityProfilePath();

	/**
	 * Unlike the other accessors, this leads to an options object embedded in the parent rather
	 * than to a record referenced by name.
	 */
	public IceOptionsPath<RE, BOE, MediaNegotiationNetworkOptions> iceOptionsPath();

	public SubNetworkControllerPath<RE, BOE, MediaNegotiationNetworkOptions> networkControllerPath();

	public SubNetworkMappingPath<RE, BOE, MediaNegotiationNetworkOptions> networkMappingPath();

	public SubNetworkPeerWhitelistPath<RE, BOE, MediaNegotiationNetworkOptions> networkPeerWhitelistPath();

	public SubQosProfilePath<RE, BOE, MediaNegotiationNetworkOptions> qosProfilePath();

	/**
	 * Kind-Pfad auf das Feld {@link MediaNegotiationNetworkOptions.Values#DTLS_NETWORK_SECURITY_PROFILE_NAME}.
	 */
	public final static class DtlsNetworkSecurityProfilePathField<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
		extends SubNetworkSecurityProfilePathImpl<RE, BOE, MediaNegotiationNetworkOptions> {
		/**
		 * Built once at class initialisation from the field's address and returned by
		 * getQualification as this step's label within the path.
		 */
		public final static String QUALIFIER =
			MediaNegotiationNetworkOptions.Values.DTLS_NETWORK_SECURITY_PROFILE_NAME.getAddress().toString();

		/**
		 * Konstruktor erzeugt.
		 * 
		 * @param parentPath {@link MediaNegotiationNetworkOptionsPath}.
		 */
		DtlsNetworkSecurityProfilePathField(MediaNegotiationNetworkOptionsPath<RE, BOE, ?> parentPath) {
			// Package-private, so instances come only from the accessors in
			// MediaNegotiationNetworkOptionsPathImpl or from relocate below.
			super(parentPath);
		}

		@Override
		public MediaNegotiationNetworkOptionsPath<RE, BOE, ?> getParentPath() {
			// The cast holds because the only constructor accepts nothing but a
			// MediaNegotiationNetworkOptionsPath as parent.
			return (MediaNegotiationNetworkOptionsPath<RE, BOE, ?>) super.getParentPath();
		}

		@Override
		public PbOptional<NetworkSecurityProfile> getElement(ConfigStatusConfiguration configuration) {
			// Two-step resolution: getName reads the referenced name from the parent options, then
			// that name is looked up in the network security profile table of the same
			// configuration. A name that is absent is passed on unchanged, so the table's get
			// decides the result for a missing reference.
			return getObjectTable(configuration).networkSecurityProfiles().get(getName(configuration));
		}

		/**
		 * @return {@value #QUALIFIER}
		 */
		@Override
		public String getQualification() {
			return QUALIFIER;
		}

		@Override
		public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
			// The parent is re-evaluated on every call with no caching, so the name always
			// reflects the configuration passed in.
			PbOptional<MediaNegotiationNetworkOptions> parentObject = getParentPath().getElement(configuration);
			if (parentObject.isPresent()) {
				return parentObject.get().getDtlsNetworkSecurityProfileName();
			}
			else {
				// A missing options object turns into a missing name, which getElement then
				// carries into its table lookup.
				return PbOptional.empty();
			}
		}

		@Override
		public DtlsNetworkSecurityProfilePathField<RE, BOE> relocate(CsObjectRecordName baseObjectName,
			ConfigStatusConfiguration configuration) {
			// Relocating the parent first moves the whole chain to the new base object. A new
			// instance is returned, and this one keeps pointing at the old base.
			MediaNegotiationNetworkOptionsPath<RE, BOE, ?> newParentPath =
				getParentPath().relocate(baseObjectName, configuration);
			return new DtlsNetworkSecurityProfilePathField<>(newParentPath);
		}
	}

	/**
	 * Kind-Pfad auf das Feld {@link MediaNegotiationNetworkOptions.Stores#ICE_OPTIONS}.
	 */
	public final static class IceOptionsPathField<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
		extends IceOptionsPathImpl<RE, BOE, MediaNegotiationNetworkOptions> {
		/**
		 * The same qualifier scheme as the DTLS field, but taken from Stores because ICE options
		 * are stored inside the parent and are not referenced by name.
		 */
		public final static String QUALIFIER = MediaNegotiationNetworkOptions.Stores.ICE_OPTIONS.getAddress().toString();

		/**
		 * Konstruktor erzeugt.
		 * 
		 * @param parentPath {@link MediaNegotiationNetworkOptionsPath}.
		 */
		IceOptionsPathField(MediaNegotiationNetworkOptionsPath<RE, BOE, ?> parentPath) {
			super(parentPath);
		}

		@Override
		public MediaNegotiationNetworkOptionsPath<RE, BOE, ?> getParentPath() {
			return (MediaNegotiationNetworkOptionsPath<RE, BOE, ?>) super.getParentPath();
		}

		@Override
		public PbOptional<IceOptions> getElement(ConfigStatusConfiguration configuration) {
			// There is no getName step and no table lookup here. The optional comes straight from
			// the parent options, so absence can come from the parent or from the field itself.
			PbOptional<MediaNegotiationNetworkOptions> parentObject = getParentPath().getElement(configuration);
			if (parentObject.isPresent()) {
				return parentObject.get().getIceOptions();
			}
			else {
				return PbOptional.empty();
			}
		}

		/**
		 * @return {@value #QUALIFIER}
		 */
		@Override
		public String getQualification() {
			return QUALIFIER;
		}

		@Override
		public IceOptionsPathField<RE, BOE> relocate(CsObjectRecordName baseObjectName,
			ConfigStatusConfiguration configuration) {
			MediaNegotiationNetworkOptionsPath<RE, BOE, ?> newParentPath =
				getParentPath().relocate(baseObjectName, configuration);
			// Keeps the field kind and moves only the parent, the same as the other relocate
			// methods.
			return new IceOptionsPathField<>(newParentPath);
		}
	}

	/**
	 * Kind-Pfad auf das Feld {@link MediaNegotiationNetworkOptions.Values#NETWORK_CONTROLLER_NAME}.
	 */
	public final static class NetworkControllerPathField<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
		extends SubNetworkControllerPathImpl<RE, BOE, MediaNegotiationNetworkOptions> {
		public final static String QUALIFIER =
			MediaNegotiationNetworkOptions.Values.NETWORK_CONTROLLER_NAME.getAddress().toString();

		/**
		 * Konstruktor erzeugt.
		 * 
		 * @param parentPath {@link MediaNegotiationNetworkOptionsPath}.
		 */
		NetworkControllerPathField(MediaNegotiationNetworkOptionsPath<RE, BOE, ?> parentPath) {
			super(parentPath);
		}

		@Override
		public MediaNegotiationNetworkOptionsPath<RE, BOE, ?> getParentPath() {
			return (MediaNegotiationNetworkOptionsPath<RE, BOE, ?>) super.getParentPath();
		}

		@Override
		public PbOptional<NetworkController> getElement(ConfigStatusConfiguration configuration) {
			// The same name-then-lookup steps as the DTLS field, here against the network
			// controller table.
			return getObjectTable(configuration).networkControllers().get(getName(configuration));
		}

		/**
		 * @return {@value #QUALIFIER}
		 */
		@Override
		public String getQualification() {
			return QUALIFIER;
		}

		@Override
		public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
			PbOptional<MediaNegotiationNetworkOptions> parentObject = getParentPath().getElement(configuration);
			if (parentObject.isPresent()) {
				// This name comes from the options object selected by the current configuration,
				// so it may differ after the configuration changes.
				return parentObject.get().getNetworkControllerName();
			}
			else {
				return PbOptional.empty();
			}
		}

		@Override
		public NetworkControllerPathField<RE, BOE> relocate(CsObjectRecordName baseObjectName,
			ConfigStatusConfiguration configuration) {
			MediaNegotiationNetworkOptionsPath<RE, BOE, ?> newParentPath =
				getParentPath().relocate(baseObjectName, configuration);
			return new NetworkControllerPathField<>(newParentPath);
		}
	}

	/**
	 * Kind-Pfad auf das Feld {@link MediaNegotiationNetworkOptions.Values#NETWORK_MAPPING_NAME}.
	 */
	public final static class NetworkMappingPathField<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
		extends SubNetworkMappingPathImpl<RE, BOE, MediaNegotiationNetworkOptions> {
		public final static String QUALIFIER =
			MediaNegotiationNetworkOptions.Values.NETWORK_MAPPING_NAME.getAddress().toString();

		/**
		 * Konstruktor erzeugt.
		 * 
		 * @param parentPath {@link MediaNegotiationNetworkOptionsPath}.
		 */
		NetworkMappingPathField(MediaNegotiationNetworkOptionsPath<RE, BOE, ?> parentPath) {
			super(parentPath);
		}

		@Override
		public MediaNegotiationNetworkOptionsPath<RE, BOE, ?> getParentPath() {
			return (MediaNegotiationNetworkOptionsPath<RE, BOE, ?>) super.getParentPath();
		}

		@Override
		public PbOptional<NetworkMapping> getElement(ConfigStatusConfiguration configuration) {
			// Uses the network mapping table. An absent name or options object gives the same path
			// through the lookup as elsewhere.
			return getObjectTable(configuration).networkMappings().get(getName(configuration));
		}

		/**
		 * @return {@value #QUALIFIER}
		 */
		@Override
		public String getQualification() {
			return QUALIFIER;
		}

		@Override
		public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
			PbOptional<MediaNegotiationNetworkOptions> parentObject = getParentPath().getElement(configuration);
			if (parentObject.isPresent()) {
				return parentObject.get().getNetworkMappingName();
			}
			else {
				return PbOptional.empty();
			}
		}

		@Override
		public NetworkMappingPathField<RE, BOE> relocate(CsObjectRecordName baseObjectName,
			ConfigStatusConfiguration configuration) {
			MediaNegotiationNetworkOptionsPath<RE, BOE, ?> newParentPath =
				getParentPath().relocate(baseObjectName, configuration);
			// The new parent path may point to another base object; this field type stays the
			// same.
			return new NetworkMappingPathField<>(newParentPath);
		}
	}

	/**
	 * Kind-Pfad auf das Feld {@link MediaNegotiationNetworkOptions.Values#NETWORK_PEER_WHITELIST_NAME}.
	 */
	public final static class NetworkPeerWhitelistPathField<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
		extends SubNetworkPeerWhitelistPathImpl<RE, BOE, MediaNegotiationNetworkOptions> {
		public final static String QUALIFIER =
			MediaNegotiationNetworkOptions.Values.NETWORK_PEER_WHITELIST_NAME.getAddress().toString();

		/**
		 * Konstruktor erzeugt.
		 * 
		 * @param parentPath {@link MediaNegotiationNetworkOptionsPath}.
		 */
		NetworkPeerWhitelistPathField(MediaNegotiationNetworkOptionsPath<RE, BOE, ?> parentPath) {
			super(parentPath);
		}

		@Override
		public MediaNegotiationNetworkOptionsPath<RE, BOE, ?> getParentPath() {
			return (MediaNegotiationNetworkOptionsPath<RE, BOE, ?>) super.getParentPath();
		}

		@Override
		public PbOptional<NetworkPeerWhitelist> getElement(ConfigStatusConfiguration configuration) {
			// Resolved through the network peer whitelist table using the name from getName.
			return getObjectTable(configuration).networkPeerWhitelists().get(getName(configuration));
		}

		/**
		 * @return {@value #QUALIFIER}
		 */
		@Override
		public String getQualification() {
			return QUALIFIER;
		}

		@Override
		public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
			PbOptional<MediaNegotiationNetworkOptions> parentObject = getParentPath().getElement(configuration);
			if (parentObject.isPresent()) {
				// Only the whitelist reference is read here. The whitelist record itself is
				// fetched later in getElement.
				return parentObject.get().getNetworkPeerWhitelistName();
			}
			else {
				return PbOptional.empty();
			}
		}

		@Override
		public NetworkPeerWhitelistPathField<RE, BOE> relocate(CsObjectRecordName baseObjectName,
			ConfigStatusConfiguration configuration) {
			MediaNegotiationNetworkOptionsPath<RE, BOE, ?> newParentPath =
				getParentPath().relocate(baseObjectName, configuration);
			return new NetworkPeerWhitelistPathField<>(newParentPath);
		}
	}

	/**
	 * Kind-Pfad auf das Feld {@link MediaNegotiationNetworkOptions.Values#QOS_PROFILE_NAME}.
	 */
	public final static class QosProfilePathField<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
		extends SubQosProfilePathImpl<RE, BOE, MediaNegotiationNetworkOptions> {
		public final static String QUALIFIER = MediaNegotiationNetworkOptions.Values.QOS_PROFILE_NAME.getAddress().toString();

		/**
		 * Konstruktor erzeugt.
		 * 
		 * @param parentPath {@link MediaNegotiationNetworkOptionsPath}.
		 */
		QosProfilePathField(MediaNegotiationNetworkOptionsPath<RE, BOE, ?> parentPath) {
			super(parentPath);
		}

		@Override
		public MediaNegotiationNetworkOptionsPath<RE, BOE, ?> getParentPath() {
			return (MediaNegotiationNetworkOptionsPath<RE, BOE, ?>) super.getParentPath();
		}

		@Override
		public PbOptional<QosProfile> getElement(ConfigStatusConfiguration configuration) {
			// Resolved through the QoS profile table, with the name supplied by getName.
			return getObjectTable(configuration).qosProfiles().get(getName(configuration));
		}

		/**
		 * @return {@value #QUALIFIER}
		 */
		@Override
		public String getQualification() {
			return QUALIFIER;
		}

		@Override
		public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
			PbOptional<MediaNegotiationNetworkOptions> parentObject = getParentPath().getElement(configuration);
			if (parentObject.isPresent()) {
				// An empty result here means the options object holds no QoS profile reference. If
				// the options object itself is missing, the else branch applies instead.
				return parentObject.get().getQosProfileName();
			}
			else {
				return PbOptional.empty();
			}
		}

		@Override
		public QosProfilePathField<RE, BOE> relocate(CsObjectRecordName baseObjectName,
			ConfigStatusConfiguration configuration) {
			MediaNegotiationNetworkOptionsPath<RE, BOE, ?> newParentPath =
				getParentPath().relocate(baseObjectName, configuration);
			return new QosProfilePathField<>(newParentPath);
		}
	}
}

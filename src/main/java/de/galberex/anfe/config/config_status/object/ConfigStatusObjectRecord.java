/*
 * Defines the shared, immutable base for typed configuration records. Each record pairs a config
 * payload of type C and front-end metadata of type AM with common flags, a comment, replication
 * options and a free-form metadata store. The static restore reads the sort from a PbStore and
 * hands the store to the matching subclass's restore; its counterpart is store(), whose output the
 * Builder's restoring constructor reads back. XzwoConverter copies the common fields to and from a
 * CsObjectRecord, nesting front-end metadata and replication inside that record's metadata. The
 * Values and Stores enums fix the store addresses used by store() and the restoring constructor.
 */
package de.galberex.anfe.config.config_status.object;

import de.galberex.anfe.anynode_config.AnynodeCsConfigurationGenerationOptions;
import de.galberex.anfe.backend.anynode.replication.ReplicationOptions;
import de.galberex.anfe.config.aggregate_directory.AggregateDirectory;
import de.galberex.anfe.config.azure_active_directory.AzureActiveDirectory;
import de.galberex.anfe.config.capi_client.CapiClient;
import de.galberex.anfe.config.capi_client_node.CapiClientNode;
import de.galberex.anfe.config.condition.Condition;
import de.galberex.anfe.config.request_router.RequestRouter;
import de.galberex.anfe.config.shaken.Shaken;
import de.galberex.anfe.config.stir.Stir;
import de.galberex.anfe.config.stir_domain.StirDomain;
import de.galberex.anfe.config.websocket_controller.WebsocketController;
import de.galberex.anfe.config.config_status.ConfigStatusStub;
import de.galberex.anfe.config.config_status.ConfigStatusUnknownObject;
import de.galberex.anfe.config.config_status.ConfigStatusWrapped;
import de.galberex.anfe.config.db_directory.DbDirectory;
import de.galberex.anfe.config.digital_identity_and_trust.DigitalIdentityAndTrust;
import de.galberex.anfe.config.directory_route_supervision.DirectoryRouteSupervision;
import de.galberex.anfe.config.hot_standby.HotStandby;
import de.galberex.anfe.config.http.client.HttpClient;
import de.galberex.anfe.config.http.server.HttpServer;
import de.galberex.anfe.config.interprocess_communication.InterprocessCommunicationServer;
import de.galberex.anfe.config.interprocess_communication.client.InterprocessCommunicationClient;
import de.galberex.anfe.config.ldap_client.LdapClientConnection;
import de.galberex.anfe.config.ldap_directory.LdapDirectory;
import de.galberex.anfe.config.load_balancer.LoadBalancer;
import de.galberex.anfe.config.media_file_recorder.MediaFileRecorder;
import de.galberex.anfe.config.media_negotiation_forwarder.MediaNegotiationForwarderDomain;
import de.galberex.anfe.config.media_negotiation_ms_teams_ext.MediaNegotiationMsTeamsExt;
import de.galberex.anfe.config.media_negotiation_via_sdp.MediaNegotiationViaSdpStack;
import de.galberex.anfe.config.media_recorder.MediaRecorder;
import de.galberex.anfe.config.media_recording_multiplexer.MediaRecordingMultiplexer;
import de.galberex.anfe.config.media_sources.audio.MediaSourcesAudioProvider;
import de.galberex.anfe.config.media_sources_file.MediaSourcesFileBasedProvider;
import de.galberex.anfe.config.media_telephony_recorder.MediaTelephonyRecorder;
import de.galberex.anfe.config.media_transcoding_options.MediaTranscodingOptions;
import de.galberex.anfe.config.ms_graph.client.MsGraphClient;
import de.galberex.anfe.config.ms_teams_connectivity.MsTeamsConnectivity;
import de.galberex.anfe.config.ms_teams_tenant.MsTeamsTenant;
import de.galberex.anfe.config.network_controller.NetworkController;
import de.galberex.anfe.config.network_mapping.NetworkMapping;
import de.galberex.anfe.config.network_peer_whitelist.NetworkPeerWhitelist;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfile;
import de.galberex.anfe.config.network_static_mapping.NetworkStaticMapping;
import de.galberex.anfe.config.number_validation_route_supervision.NumberValidationRouteSupervision;
import de.galberex.anfe.config.oauth.client.OauthClient;
import de.galberex.anfe.config.provisioning.ProvisioningServer;
import de.galberex.anfe.config.qos_profile.QosProfile;
import de.galberex.anfe.config.rate_limiter.RateLimiter;
import de.galberex.anfe.config.rest_client_route_supervision.RestClientRouteSupervision;
import de.galberex.anfe.config.sip.SipStack;
import de.galberex.anfe.config.sip_authentication.SipAuthenticationStack;
import de.galberex.anfe.config.sip_load_balancing.SipLoadBalancingStack;
import de.galberex.anfe.config.sip_registrar.SipRegistrar;
import de.galberex.anfe.config.sip_routes.plain.SipRoutesPlainRoute;
import de.galberex.anfe.config.sip_user_agent.SipUserAgentStack;
import de.galberex.anfe.config.sip_user_agent.registration.SipUserAgentRegistration;
import de.galberex.anfe.config.siprec_media_recorder.SiprecMediaRecorder;
import de.galberex.anfe.config.srv_load_balancer.SrvLoadBalancer;
import de.galberex.anfe.config.standard_transport_connection.StandardTransportConnection;
import de.galberex.anfe.config.static_dial_string_directory.StaticDialStringDirectory;
import de.galberex.anfe.config.static_user_directory.StaticUserDirectory;
import de.galberex.anfe.config.telephony.TelephonyStack;
import de.galberex.anfe.config.telephony.rewrite.TelephonyRewriteDomain;
import de.galberex.anfe.config.telephony_based_media_sources.TelephonyBasedMediaSourcesProvider;
import de.galberex.anfe.config.telephony_elin.TelephonyElinDomain;
import de.galberex.anfe.config.telephony_forwarding.TelephonyForwardingStack;
import de.galberex.anfe.config.telephony_router.TelephonyRouterStack;
import de.galberex.anfe.config.telephony_router.forwarder.TelephonyRouterForwarderDomain;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipStack;
import de.galberex.anfe.config.telephony_via_ucma.TelephonyViaUcmaStack;
import de.galberex.anfe.config.telephony_via_webrtc.TelephonyViaWebrtcStack;
import de.galberex.anfe.config.time_range.TimeRange;
import de.galberex.anfe.config.webrtc.WebrtcServerStack;
import de.galberex.anfe.config.websocket.WebsocketStack;
import de.galberex.anfe.config.xcapi_controller.XcapiController;
import de.galberex.anfe.config.xcapi_controller_domain.XcapiControllerDomain;
import de.galberex.anfe.config.xcapi_controller_node.XcapiControllerNode;
import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecord;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.status.CsStatusItemNameAndTypeTable;
import de.galberex.pb.PbSort;

import java.util.HashSet;

/**
 * Base of every typed record: C is the config payload a subclass serialises through storeConfig,
 * and AM is its front-end metadata type. All state is in final fields plus a lazily computed hash,
 * so a record never changes after the Builder has produced it.
 */
public abstract class ConfigStatusObjectRecord<C, AM extends ConfigStatusAnynodefeMetaData> {

	/**
	 * Reads the sort from the store and compares it against each subclass's SORT constant in turn,
	 * returning the first match's own restore result. A new subclass needs its own branch here;
	 * without one, its stores come back as ConfigStatusUnknownObject instead of the real type.
	 */
	public static ConfigStatusObjectRecord<?, ?> restore(final CsObjectRecordName name, final PbStore store) throws PbRestorationException {

		// Throws PbRestorationException before any dispatch when the sort entry is absent or
		// PbSort.fromString yields nothing for it.
		final PbSort sort = ConfigStatusObjectRecord.Builder.restoreSort(store);

		// The checks run top to bottom and the first equal SORT wins, so if two constants ever
		// compared equal, the later class would be unreachable.
		if (AggregateDirectory.SORT.equals(sort)) {
			return AggregateDirectory.restore(name, store);
		}
		if (LoadBalancer.SORT.equals(sort)) {
			return LoadBalancer.restore(name, store);
		}
		if (StandardTransportConnection.SORT.equals(sort)) {
			return StandardTransportConnection.restore(name, store);
		}
		if (AzureActiveDirectory.SORT.equals(sort)) {
			return AzureActiveDirectory.restore(name, store);
		}
		if (CapiClient.SORT.equals(sort)) {
			return CapiClient.restore(name, store);
		}
		if (XcapiControllerDomain.SORT.equals(sort)) {
			return XcapiControllerDomain.restore(name, store);
		}
		if (XcapiController.SORT.equals(sort)) {
			return XcapiController.restore(name, store);
		}
		if (Condition.SORT.equals(sort)) {
			return Condition.restore(name, store);
		}
		if (RateLimiter.SORT.equals(sort)) {
			return RateLimiter.restore(name, store);
		}
		if (ConfigStatusStub.SORT.equals(sort)) {
			return ConfigStatusStub.restore(name, store);
		}
		if (ConfigStatusWrapped.SORT.equals(sort)) {
			return ConfigStatusWrapped.restore(name, store);
		}
		if (DbDirectory.SORT.equals(sort)) {
			return DbDirectory.restore(name, store);
		}
		if (DigitalIdentityAndTrust.SORT.equals(sort)) {
			return DigitalIdentityAndTrust.restore(name, store);
		}
		if (DirectoryRouteSupervision.SORT.equals(sort)) {
			return DirectoryRouteSupervision.restore(name, store);
		}
		if (MediaTranscodingOptions.SORT.equals(sort)) {
			return MediaTranscodingOptions.restore(name, store);
		}
		if (TimeRange.SORT.equals(sort)) {
			return TimeRange.restore(name, store);
		}
		if (HotStandby.SORT.equals(sort)) {
			return HotStandby.restore(name, store);
		}
		if (HttpClient.SORT.equals(sort)) {
			return HttpClient.restore(name, store);
		}
		if (HttpServer.SORT.equals(sort)) {
			return HttpServer.restore(name, store);
		}
		if (NetworkPeerWhitelist.SORT.equals(sort)) {
			return NetworkPeerWhitelist.restore(name, store);
		}
		if (NetworkMapping.SORT.equals(sort)) {
			return NetworkMapping.restore(name, store);
		}
		if (NetworkStaticMapping.SORT.equals(sort)) {
			return NetworkStaticMapping.restore(name, store);
		}
		if (InterprocessCommunicationClient.SORT.equals(sort)) {
			return InterprocessCommunicationClient.restore(name, store);
		}
		if (InterprocessCommunicationServer.SORT.equals(sort)) {
			return InterprocessCommunicationServer.restore(name, store);
		}
		if (LdapClientConnection.SORT.equals(sort)) {
			return LdapClientConnection.restore(name, store);
		}
		if (LdapDirectory.SORT.equals(sort)) {
			return LdapDirectory.restore(name, store);
		}
		if (MediaNegotiationMsTeamsExt.SORT.equals(sort)) {
			return MediaNegotiationMsTeamsExt.restore(name, store);
		}
		if (MediaNegotiationForwarderDomain.SORT.equals(sort)) {
			return MediaNegotiationForwarderDomain.restore(name, store);
		}
		if (MediaNegotiationViaSdpStack.SORT.equals(sort)) {
			return MediaNegotiationViaSdpStack.restore(name, store);
		}
		if (MediaRecorder.SORT.equals(sort)) {
			return MediaRecorder.restore(name, store);
		}
		if (MediaRecordingMultiplexer.SORT.equals(sort)) {
			return MediaRecordingMultiplexer.restore(name, store);
		}
		if (MediaFileRecorder.SORT.equals(sort)) {
			return MediaFileRecorder.restore(name, store);
		}
		if (MediaTelephonyRecorder.SORT.equals(sort)) {
			return MediaTelephonyRecorder.restore(name, store);
		}
		if (MediaSourcesAudioProvider.SORT.equals(sort)) {
			return MediaSourcesAudioProvider.restore(name, store);
		}
		if (MediaSourcesFileBasedProvider.SORT.equals(sort)) {
			return MediaSourcesFileBasedProvider.restore(name, store);
		}
		if (MsGraphClient.SORT.equals(sort)) {
			return MsGraphClient.restore(name, store);
		}
		if (MsTeamsConnectivity.SORT.equals(sort)) {
			return MsTeamsConnectivity.restore(name, store);
		}
		if (MsTeamsTenant.SORT.equals(sort)) {
			return MsTeamsTenant.restore(name, store);
		}
		if (NetworkController.SORT.equals(sort)) {
			return NetworkController.restore(name, store);
		}
		if (NetworkSecurityProfile.SORT.equals(sort)) {
			return NetworkSecurityProfile.restore(name, store);
		}
		if (NumberValidationRouteSupervision.SORT.equals(sort)) {
			return NumberValidationRouteSupervision.restore(name, store);
		}
		if (OauthClient.SORT.equals(sort)) {
			return OauthClient.restore(name, store);
		}
		if (ProvisioningServer.SORT.equals(sort)) {
			return ProvisioningServer.restore(name, store);
		}
		if (QosProfile.SORT.equals(sort)) {
			return QosProfile.restore(name, store);
		}
		if (RestClientRouteSupervision.SORT.equals(sort)) {
			return RestClientRouteSupervision.restore(name, store);
		}
		if (SipAuthenticationStack.SORT.equals(sort)) {
			return SipAuthenticationStack.restore(name, store);
		}
		if (SipLoadBalancingStack.SORT.equals(sort)) {
			return SipLoadBalancingStack.restore(name, store);
		}
		if (SiprecMediaRecorder.SORT.equals(sort)) {
			return SiprecMediaRecorder.restore(name, store);
		}
		if (SipRegistrar.SORT.equals(sort)) {
			return SipRegistrar.restore(name, store);
		}
		if (SipRoutesPlainRoute.SORT.equals(sort)) {
			return SipRoutesPlainRoute.restore(name, store);
		}
		if (SipStack.SORT.equals(sort)) {
			return SipStack.restore(name, store);
		}
		if (SipUserAgentRegistration.SORT.equals(sort)) {
			return SipUserAgentRegistration.restore(name, store);
		}
		if (SipUserAgentStack.SORT.equals(sort)) {
			return SipUserAgentStack.restore(name, store);
		}
		if (SrvLoadBalancer.SORT.equals(sort)) {
			return SrvLoadBalancer.restore(name, store);
		}
		if (StaticDialStringDirectory.SORT.equals(sort)) {
			return StaticDialStringDirectory.restore(name, store);
		}
		if (StaticUserDirectory.SORT.equals(sort)) {
			return StaticUserDirectory.restore(name, store);
		}
		if (TelephonyBasedMediaSourcesProvider.SORT.equals(sort)) {
			return TelephonyBasedMediaSourcesProvider.restore(name, store);
		}
		if (TelephonyElinDomain.SORT.equals(sort)) {
			return TelephonyElinDomain.restore(name, store);
		}
		if (TelephonyForwardingStack.SORT.equals(sort)) {
			return TelephonyForwardingStack.restore(name, store);
		}
		if (TelephonyRouterForwarderDomain.SORT.equals(sort)) {
			return TelephonyRouterForwarderDomain.restore(name, store);
		}
		if (TelephonyRewriteDomain.SORT.equals(sort)) {
			return TelephonyRewriteDomain.restore(name, store);
		}
		if (TelephonyRouterStack.SORT.equals(sort)) {
			return TelephonyRouterStack.restore(name, store);
		}
		if (RequestRouter.SORT.equals(sort)) {
			return RequestRouter.restore(name, store);
		}
		if (Shaken.SORT.equals(sort)) {
			return Shaken.restore(name, store);
		}
		if (Stir.SORT.equals(sort)) {
			return Stir.restore(name, store);
		}
		if (StirDomain.SORT.equals(sort)) {
			return StirDomain.restore(name, store);
		}
		if (WebsocketController.SORT.equals(sort)) {
			return WebsocketController.restore(name, store);
		}
		if (TelephonyStack.SORT.equals(sort)) {
			return TelephonyStack.restore(name, store);
		}
		if (CapiClientNode.SORT.equals(sort)) {
			return CapiClientNode.restore(name, store);
		}
		if (XcapiControllerNode.SORT.equals(sort)) {
			return XcapiControllerNode.restore(name, store);
		}
		if (TelephonyViaSipStack.SORT.equals(sort)) {
			return TelephonyViaSipStack.restore(name, store);
		}
		if (TelephonyViaUcmaStack.SORT.equals(sort)) {
			return TelephonyViaUcmaStack.restore(name, store);
		}
		if (TelephonyViaWebrtcStack.SORT.equals(sort)) {
			return TelephonyViaWebrtcStack.restore(name, store);
		}
		if (WebrtcServerStack.SORT.equals(sort)) {
			return WebrtcServerStack.restore(name, store);
		}
		if (WebsocketStack.SORT.equals(sort)) {
			return WebsocketStack.restore(name, store);
		}

		// Any sort not matched above still produces a record: the unmatched sort is kept along
		// with the name and the store, so unknown kinds are carried rather than rejected.
		return ConfigStatusUnknownObject.restore(name, sort, store);

	}

	/**
	 * Copies the builder's values verbatim; only the builder itself is null-checked. store,
	 * hashCode and equals dereference every object field, so they rely on the Builder's setters
	 * and defaults, which reject null arguments.
	 */
	protected ConfigStatusObjectRecord(final Builder<C, AM> builder) {
		PbArguments.checkNotNull(builder, "builder");
		this.name = builder.name;
		this.enabled = builder.enabled;
		this.disabledHere = builder.disabledHere;
		this.fallback = builder.fallback;
		this.visible = builder.visible;
		this.protectedObj = builder.protectedObj;
		this.trMark = builder.trMark;
		this.comment = builder.comment;
		this.config = builder.config;
		this.anynodefeMetaData = builder.anynodefeMetaData;
		this.replication = builder.replication;
		this.metaData = builder.metaData;
	}

	/**
	 * Not written by store(): the name is the key under which toString nests the record, and
	 * restore receives it as a separate argument alongside the store.
	 */
	private final CsObjectRecordName name;

	/**
	 * The six flags are written to and read from the store under the matching Values addresses,
	 * and XzwoConverter copies them one-for-one to and from CsObjectRecord, except fallback, which
	 * insertInto derives.
	 */
	private final boolean enabled;
	private final boolean disabledHere;
	private final boolean fallback;
	private final boolean visible;
	private final boolean protectedObj;
	private final boolean trMark;
	private final String comment;
	/**
	 * Typed payload; store() serialises it only through the subclass's storeConfig hook, and the
	 * Builder restores it through restoreConfig.
	 */
	private final C config;
	private final AM anynodefeMetaData;
	/**
	 * Replication options are stored as their own sub-store here, but on the CsObjectRecord side
	 * they travel nested inside the front-end metadata store.
	 */
	private final ReplicationOptions replication;
	/**
	 * Free-form metadata, stored unchanged under Stores.META_DATA. After extractFrom it no longer
	 * holds the front-end metadata entry, which insertInto adds back on the way out.
	 */
	private final PbStore metaData;

	/**
	 * store(), hashCode and equals all use this value. For a stored record to come back as the
	 * same subclass, it must be the constant that the restore dispatch compares against for that
	 * subclass.
	 */
	public abstract PbSort getSort();

	public final CsObjectRecordName getName() {
		return this.name;
	}

	public final boolean isEnabled() {
		return this.enabled;
	}

	/**
	 * Not final, unlike isEnabled: a subclass may override it. store, equals and hashCode read the
	 * field directly, so an override changes what callers and insertInto see but not what is
	 * stored or compared; the same holds for isFallback, isProtected, isTrMark and getReplication.
	 */
	public boolean isDisabledHere() {
		return this.disabledHere;
	}

	public boolean isFallback() {
		return this.fallback;
	}

	public final boolean isVisible() {
		return this.visible;
	}

	public boolean isProtected() {
		return this.protectedObj;
	}

	public boolean isTrMark() {
		return this.trMark;
	}

	public final String getComment() {
		return this.comment;
	}

	public final C getConfig() {
		return this.config;
	}

	public final AM getAnynodefeMetaData() {
		return this.anynodefeMetaData;
	}

	public ReplicationOptions getReplication() {
		return this.replication;
	}

	public final PbStore getMetaData() {
		return this.metaData;
	}

	/**
	 * Base default is the empty table; only subclasses that report status items return anything
	 * else.
	 */
	public CsStatusItemNameAndTypeTable getCsStatusItemNameAndTypes() {
		return CsStatusItemNameAndTypeTable.getEmptyInstance();
	}

	/**
	 * Writes the sort, the six flags and the comment as scalar values, then four sub-stores. The
	 * name is not included, which is why restore takes it separately. The two flags reach only
	 * storeConfig and the front-end metadata store; replication and metaData are written the same
	 * way whatever their values.
	 */
	public final PbStore store(final boolean includeDefaults, final boolean includePrivateData) {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeBuilder.setValue(Values.SORT.getAddress(), getSort());
		storeBuilder.setValueBool(Values.ENABLED.getAddress(), this.enabled);
		storeBuilder.setValueBool(Values.DISABLED_HERE.getAddress(), this.disabledHere);
		storeBuilder.setValueBool(Values.FALLBACK.getAddress(), this.fallback);
		storeBuilder.setValueBool(Values.VISIBLE.getAddress(), this.visible);
		storeBuilder.setValueBool(Values.PROTECTED.getAddress(), this.protectedObj);
		storeBuilder.setValueBool(Values.TR_MARK.getAddress(), this.trMark);
		storeBuilder.setValue(Values.COMMENT.getAddress(), this.comment);
		// The subclass decides what includeDefaults and includePrivateData omit from the payload.
		storeBuilder.setStore(Stores.CONFIG.getAddress(), storeConfig(includeDefaults, includePrivateData));
		storeBuilder.setStore(Stores.ANYNODEFE_META_DATA.getAddress(), this.anynodefeMetaData.store(includeDefaults, includePrivateData));
		// ReplicationOptions.store takes no flags, so replication is written in full even when
		// defaults and private data are excluded.
		storeBuilder.setStore(Stores.REPLICATION.getAddress(), this.replication.store());
		storeBuilder.setStore(Stores.META_DATA.getAddress(), this.metaData);
		return storeBuilder.build();
	}

	/**
	 * Identity is built only from name and comment; records differing in config or flags map to
	 * equal inputs for newInstance.
	 */
	public final ConfigStatusObjectRecordIdentity toIdentity() {
		return ConfigStatusObjectRecordIdentity.newInstance(this.name, this.comment);
	}

	/**
	 * Two overloads, one for a finished table and one for a table still being built.
	 */
	public abstract boolean containedIn(final ConfigStatusObjectTable objectTable);

	public abstract boolean containedIn(final ConfigStatusObjectTable.Builder objectTableBuilder);

	public abstract void addTo(final ConfigStatusObjectTable.Builder objectTableBuilder);

	/**
	 * Convenience form: also updates references, passing replaceReferences as true.
	 */
	public final PbOptional<? extends ConfigStatusObjectRecord<?, ?>> replaceIn(final CsObjectRecordName oldName, final ConfigStatusObjectTable.Builder objectTableBuilder) {
		return replaceIn(oldName, objectTableBuilder, true);
	}

	/**
	 * Every other replaceIn overload ends here; oldName says which entry in the builder is being
	 * replaced.
	 */
	public abstract PbOptional<? extends ConfigStatusObjectRecord<?, ?>> replaceIn(final CsObjectRecordName oldName,
			final ConfigStatusObjectTable.Builder objectTableBuilder, final boolean replaceReferences);

	public final PbOptional<? extends ConfigStatusObjectRecord<?, ?>> replaceIn(final ConfigStatusObjectTable.Builder objectTableBuilder) {
		return replaceIn(objectTableBuilder, true);
	}

	/**
	 * Uses the record's own name as oldName, so it replaces the entry that already carries this
	 * record's name.
	 */
	public final PbOptional<? extends ConfigStatusObjectRecord<?, ?>> replaceIn(final ConfigStatusObjectTable.Builder objectTableBuilder, final boolean replaceReferences) {
		return replaceIn(this.name, objectTableBuilder, replaceReferences);
	}

	/**
	 * Builds a copy with the same name and fields but the given comment, after the subclass's
	 * removeNamesOfObjectsToBeGenerated has run on the builder.
	 */
	public ConfigStatusObjectRecord<C, AM> cloneObjectRecord(final String comment) {
		return newBuilder().cloneObjectRecord(comment).build();
	}

	public abstract ConfigStatusObjectTable getReferencedObjects(final ConfigStatusObjectTable objectTable);

	public abstract void addReferencingObjects(final ConfigStatusObjectTable objectTable, final ConfigStatusObjectTable.Builder objectTableBuilder);

	public abstract ConfigStatusObjectTable getReferencingObjects(final ConfigStatusObjectTable objectTable);

	public abstract void visit(final ConfigStatusObjectRecordVisitor visitor);

	/**
	 * The caller supplies the parent and the visited set; visited is keyed by record name, and
	 * implementations can use it to stop at objects they have already reached.
	 */
	public abstract void traverse(final ConfigStatusObjectTable objectTable, final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final HashSet<CsObjectRecordName> visited,
			final ConfigStatusObjectRecordTraverseVisitor visitor);

	/**
	 * Entry point for a walk: starts with no parent and a new empty visited set, so separate calls
	 * never share visited state.
	 */
	public final void traverse(final ConfigStatusObjectTable objectTable, final ConfigStatusObjectRecordTraverseVisitor visitor) {
		traverse(objectTable, PbOptional.empty(), new java.util.HashSet<CsObjectRecordName>(), visitor);
	}

	public abstract Builder<C, AM> newBuilder();

	/**
	 * Lazily cached hashCode; 0 means not yet computed. Caching is sound because every field is
	 * final. A computed value of 0 cannot be told apart from "not computed", so it is just
	 * recomputed on later calls. Being transient, it is not carried by Java serialisation.
	 */
	private transient int hash;

	@Override
	public final int hashCode() {

		int result = this.hash;

		if (result == 0) {
			final int prime = 31;
			result = 1;

			// Folds sort, name, the six flags and the five object fields with the usual
			// 31-multiplier scheme, covering the same fields equals compares. For example,
			// starting from 1, the first step gives 31 * 1 + sort hash, and each later step
			// multiplies the running value by 31 before adding.
			result = prime * result + getSort().hashCode();
			result = prime * result + this.name.hashCode();
			result = prime * result + Booleans.hashCode(this.enabled);
			result = prime * result + Booleans.hashCode(this.disabledHere);
			result = prime * result + Booleans.hashCode(this.fallback);
			result = prime * result + Booleans.hashCode(this.visible);
			result = prime * result + Booleans.hashCode(this.protectedObj);
			result = prime * result + Booleans.hashCode(this.trMark);
			result = prime * result + this.comment.hashCode();
			result = prime * result + this.config.hashCode();
			result = prime * result + this.anynodefeMetaData.hashCode();
			result = prime * result + this.replication.hashCode();
			result = prime * result + this.metaData.hashCode();

			this.hash = result;
		}

		return result;
	}

	@Override
	public final boolean equals(final Object obj) {

		if (this == obj) {
			return true;
		}

		// instanceof admits any subclass; records of different kinds are told apart by the sort
		// comparison that follows.
		if (!(obj instanceof ConfigStatusObjectRecord)) {
			return false;
		}

		final ConfigStatusObjectRecord<?, ?> other = (ConfigStatusObjectRecord<?, ?>) obj;

		// Quick exit: when both hashes are already cached and differ, the records cannot be equal.
		// If either is still 0, the full field comparison below decides.
		if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
			return false;
		}

		if (!getSort().equals(other.getSort())) {
			return false;
		}
		if (!this.name.equals(other.name)) {
			return false;
		}
		if (this.enabled != other.enabled) {
			return false;
		}
		if (this.disabledHere != other.disabledHere) {
			return false;
		}
		if (this.fallback != other.fallback) {
			return false;
		}
		if (this.visible != other.visible) {
			return false;
		}
		if (this.protectedObj != other.protectedObj) {
			return false;
		}
		if (this.trMark != other.trMark) {
			return false;
		}
		if (!this.comment.equals(other.comment)) {
			return false;
		}
		if (!this.config.equals(other.config)) {
			return false;
		}
		if (!this.anynodefeMetaData.equals(other.anynodefeMetaData)) {
			return false;
		}
		if (!this.replication.equals(other.replication)) {
			return false;
		}
		if (!this.metaData.equals(other.metaData)) {
			return false;
		}

		return true;
	}

	/**
	 * Nests store(false, false) under an address made from the record's name, so the text shows
	 * the name as the key, without defaults or private data.
	 */
	@Override
	public final java.lang.String toString() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance(1);
		storeBuilder.setStore(this.name.asStoreAddress(), store(false, false));
		return storeBuilder.build().toString();
	}

	/**
	 * Subclass hook that serialises config; store() passes both flags through unchanged.
	 */
	protected abstract PbStore storeConfig(final boolean includeDefaults, final boolean includePrivateData);

	/**
	 * Mutable collector for the common fields. Defaults are: enabled and visible true;
	 * disabledHere, fallback, protected and trMark false; comment empty; config and metadata from
	 * the subclass hooks; default replication; empty metadata. Subclasses supply the config
	 * handling and build().
	 */
	public static abstract class Builder<C, AM extends ConfigStatusAnynodefeMetaData> {

		/**
		 * Shared by the outer restore dispatch and the restoring constructor, so both report a
		 * missing or unparseable sort the same way, as a missing-address restoration error.
		 */
		private static final PbSort restoreSort(final PbStore store) throws PbRestorationException {
			PbArguments.checkNotNull(store, "store");
			final PbOptional<PbSort> sort = PbSort.fromString(store.getValue(Values.SORT.getAddress()));
			if (!sort.isPresent()) {
				throw PbRestorationException.newMissingAddressInstance(Values.SORT.getAddress());
			}
			return sort.get();
		}

		private CsObjectRecordName name;

		private boolean enabled = true;
		private boolean disabledHere = false;
		private boolean fallback = false;
		private boolean visible = true;
		/**
		 * No initialiser, so it starts false, which is Java's default for a boolean field.
		 */
		private boolean protectedObj;
		private boolean trMark = false;
		private String comment = "";
		/**
		 * These initialisers call subclass hooks while Builder is being constructed, before any
		 * subclass field initialiser or constructor body has run, so the hooks can rely only on
		 * static state. Each constructor body then overwrites values as needed.
		 */
		private C config = getConfigDefault();
		private AM anynodefeMetaData = getAnynodefeMetaDataDefault();
		private ReplicationOptions replication = ReplicationOptions.getDefaultInstance();
		private PbStore metaData = PbStore.getEmptyInstance();

		protected Builder(final CsObjectRecordName name) {
			PbArguments.checkNotNull(name, "name");
			this.name = name;
		}

		/**
		 * Seeds every field from an existing record by sharing references; the record is
		 * immutable, so later builder changes never affect the source.
		 */
		protected Builder(final ConfigStatusObjectRecord<C, AM> source) {
			PbArguments.checkNotNull(source, "source");
			this.name = source.name;
			this.enabled = source.enabled;
			this.disabledHere = source.disabledHere;
			this.fallback = source.fallback;
			this.visible = source.visible;
			this.protectedObj = source.protectedObj;
			this.trMark = source.trMark;
			this.comment = source.comment;
			this.config = source.config;
			this.anynodefeMetaData = source.anynodefeMetaData;
			this.replication = source.replication;
			this.metaData = source.metaData;
		}

		/**
		 * Inverse of store(): the sort must equal expectedSort, and every other entry is optional,
		 * with a missing entry keeping its field default. For example, a store holding only a
		 * matching sort and enabled=false yields enabled false, visible true, an empty comment and
		 * the default config.
		 */
		protected Builder(final CsObjectRecordName name, final PbSort expectedSort, final PbStore store) throws PbRestorationException {

			PbArguments.checkNotNull(name, "name");
			PbArguments.checkNotNull(expectedSort, "expectedSort");
			PbArguments.checkNotNull(store, "store");

			this.name = name;

			final PbSort sort = restoreSort(store);
			// A store of another kind is rejected with both sorts in the message, rather than
			// being read into the wrong subclass.
			if (!sort.equals(expectedSort)) {
				throw PbRestorationException.newInstance("Unexpected sort: Sort = " + sort + ", Expected = " + expectedSort);
			}

			final PbOptional<Boolean> enabled = store.getValueBool(Values.ENABLED.getAddress());
			if (enabled.isPresent()) {
				this.enabled = enabled.get();
			}

			final PbOptional<Boolean> disabledHere = store.getValueBool(Values.DISABLED_HERE.getAddress());
			if (disabledHere.isPresent()) {
				this.disabledHere = disabledHere.get();
			}

			final PbOptional<Boolean> fallback = store.getValueBool(Values.FALLBACK.getAddress());
			if (fallback.isPresent()) {
				this.fallback = fallback.get();
			}

			final PbOptional<Boolean> visible = store.getValueBool(Values.VISIBLE.getAddress());
			if (visible.isPresent()) {
				this.visible = visible.get();
			}

			final PbOptional<Boolean> protectedObj = store.getValueBool(Values.PROTECTED.getAddress());
			if (protectedObj.isPresent()) {
				this.protectedObj = protectedObj.get();
			}

			final PbOptional<Boolean> trMark = store.getValueBool(Values.TR_MARK.getAddress());
			if (trMark.isPresent()) {
				this.trMark = trMark.get();
			}

			final PbOptional<String> comment = store.getValue(Values.COMMENT.getAddress());
			if (comment.isPresent()) {
				this.comment = comment.get();
			}

			final PbOptional<PbStore> config = store.getStore(Stores.CONFIG.getAddress());
			if (config.isPresent()) {
				// restoreConfig is called only when the config sub-store exists; otherwise the
				// value from getConfigDefault stays.
				this.config = restoreConfig(config.get());
			}

			final PbOptional<PbStore> anynodefeMetaData = store.getStore(Stores.ANYNODEFE_META_DATA.getAddress());
			if (anynodefeMetaData.isPresent()) {
				this.anynodefeMetaData = restoreAnynodefeMetaData(anynodefeMetaData.get());
			}

			final PbOptional<PbStore> replication = store.getStore(Stores.REPLICATION.getAddress());
			if (replication.isPresent()) {
				// ReplicationOptions.restore may throw PbRestorationException, which aborts the
				// whole builder.
				this.replication = ReplicationOptions.restore(replication.get());
			}

			final PbOptional<PbStore> metaData = store.getStore(Stores.META_DATA.getAddress());
			if (metaData.isPresent()) {
				// Taken as stored; no front-end entries are stripped here, unlike extractFrom.
				this.metaData = metaData.get();
			}
		}

		public final CsObjectRecordName getName() {
			return this.name;
		}

		public Builder<C, AM> setName(final CsObjectRecordName name) {
			PbArguments.checkNotNull(name, "name");
			this.name = name;
			return this;
		}

		/**
		 * Converts through CsObjectRecordName.newInstance, then applies the same null check as the
		 * typed overload.
		 */
		public Builder<C, AM> setName(final String name) {
			return setName(CsObjectRecordName.newInstance(name));
		}

		public final boolean isEnabled() {
			return this.enabled;
		}

		public Builder<C, AM> setEnabled(final boolean enabled) {
			this.enabled = enabled;
			return this;
		}

		public boolean isDisabledHere() {
			return this.disabledHere;
		}

		public Builder<C, AM> setDisabledHere(final boolean disabledHere) {
			this.disabledHere = disabledHere;
			return this;
		}

		public final boolean isFallback() {
			return this.fallback;
		}

		public Builder<C, AM> setFallback(final boolean fallback) {
			this.fallback = fallback;
			return this;
		}

		public final boolean isVisible() {
			return this.visible;
		}

		public Builder<C, AM> setVisible(final boolean visible) {
			this.visible = visible;
			return this;
		}

		public boolean isProtected() {
			return this.protectedObj;
		}

		public Builder<C, AM> setProtected(final boolean protectedObj) {
			this.protectedObj = protectedObj;
			return this;
		}

		public boolean isTrMark() {
			return this.trMark;
		}

		public Builder<C, AM> setTrMark(final boolean trMark) {
			PbArguments.checkNotNull(trMark, "trMark");
			this.trMark = trMark;
			return this;
		}

		public final String getComment() {
			return this.comment;
		}

		public Builder<C, AM> setComment(final String comment) {
			PbArguments.checkNotNull(comment, "comment");
			this.comment = comment;
			return this;
		}

		public final C getConfig() {
			return this.config;
		}

		public Builder<C, AM> setConfig(final C config) {
			PbArguments.checkNotNull(config, "config");
			this.config = config;
			return this;
		}

		public final AM getAnynodefeMetaData() {
			return this.anynodefeMetaData;
		}

		public Builder<C, AM> setAnynodefeMetaData(final AM anynodefeMetaData) {
			PbArguments.checkNotNull(anynodefeMetaData, "anynodefeMetaData");
			this.anynodefeMetaData = anynodefeMetaData;
			return this;
		}

		public final ReplicationOptions getReplication() {
			return this.replication;
		}

		public Builder<C, AM> setReplication(final ReplicationOptions replication) {
			PbArguments.checkNotNull(replication, "replication");
			this.replication = replication;
			return this;
		}

		public final PbStore getMetaData() {
			return this.metaData;
		}

		public Builder<C, AM> setMetaData(final PbStore metaData) {
			PbArguments.checkNotNull(metaData, "metaData");
			this.metaData = metaData;
			return this;
		}

		public abstract Builder<C, AM> removeNamesOfObjectsToBeGenerated();

		/**
		 * Mutates this builder: it sets the comment first, then lets the subclass strip names of
		 * objects to be generated; the name itself is kept.
		 */
		public Builder<C, AM> cloneObjectRecord(final String comment) {
			return setComment(comment).removeNamesOfObjectsToBeGenerated();
		}

		public abstract ConfigStatusObjectRecord<C, AM> build();

		/**
		 * This and the hashCode, equals and toString overrides below all call build() on each use.
		 * They reflect the builder's current state, and the hash changes whenever the builder is
		 * modified.
		 */
		public final PbStore store(final boolean includeDefaults, final boolean includePrivateData) {
			return build().store(includeDefaults, includePrivateData);
		}

		@Override
		public final int hashCode() {
			return build().hashCode();
		}

		@Override
		public final boolean equals(final Object obj) {

			if (this == obj) {
				return true;
			}

			// Only another builder can be equal; a builder is never equal to a record, even one it
			// would build.
			if (!(obj instanceof ConfigStatusObjectRecord.Builder)) {
				return false;
			}

			final ConfigStatusObjectRecord.Builder<?, ?> other = (ConfigStatusObjectRecord.Builder<?, ?>) obj;

			return build().equals(other.build());
		}

		@Override
		public final java.lang.String toString() {
			return build().toString();
		}

		protected abstract C getConfigDefault();

		protected abstract C restoreConfig(final PbStore store);

		protected abstract AM getAnynodefeMetaDataDefault();

		protected abstract AM restoreAnynodefeMetaData(final PbStore store);
	}

	/**
	 * Bridges the common fields between this record's Builder and a CsObjectRecord.Builder. Config
	 * conversion stays with the caller, which passes the converted config in. Subclasses supply
	 * the metadata hooks and the two builder factories.
	 */
	protected static abstract class XzwoConverter<BUILDER extends Builder<CONFIG, AM>, CONFIG, AM extends ConfigStatusAnynodefeMetaData, XZWO_BUILDER extends CsObjectRecord.Builder<XZWO_CONFIG>, XZWO_CONFIG> {

		/**
		 * Key inside the CsObjectRecord's metadata store that holds the serialised front-end
		 * metadata. These two addresses are separate from the Stores enum, which store() uses.
		 */
		public static final PbStoreAddress ANYNODEFE_META_DATA = PbStoreAddress.newInstance("anynodefe");

		/**
		 * Key nested inside the front-end metadata store, not at top level, where the replication
		 * options travel.
		 */
		public static final PbStoreAddress REPLICATION = PbStoreAddress.newInstance("replication");

		/**
		 * Copies the common fields from a CsObjectRecord into the given builder; name and config
		 * are not touched. If the metadata has a front-end entry, replication is pulled out of it
		 * first, the rest is restored as AM, and the entry is removed from the metadata kept on
		 * the record. Without that entry, AM and replication take their defaults. An absent
		 * comment becomes the empty string.
		 */
		public final BUILDER extractFrom(final BUILDER builder, final CsObjectRecord<XZWO_CONFIG> object) {
			PbArguments.checkNotNull(object, "object");

			final PbStore.Builder metaData = object.getMetaData().newBuilder();

			AM anynodefeMetaData = getAnynodefeMetaDataDefault();
			ReplicationOptions replication = ReplicationOptions.getDefaultInstance();

			PbStore anynodefeMetaDataStore = metaData.getStore(ANYNODEFE_META_DATA).orElse(null);

			if (anynodefeMetaDataStore != null) {

				final PbOptional<PbStore> replicationStore = anynodefeMetaDataStore.getStore(REPLICATION);
				if (replicationStore.isPresent()) {
					// Restoration failures are not caught here; the same restore call reads
					// replication in the Builder's restoring constructor.
					replication = ReplicationOptions.restore(replicationStore.get());
					// Replication is removed before restoreAnynodefeMetaData runs, so AM never
					// sees the nested replication store and it exists in only one place on the
					// record.
					anynodefeMetaDataStore = anynodefeMetaDataStore.newBuilder().delStore(REPLICATION).build();
				}

				anynodefeMetaData = restoreAnynodefeMetaData(anynodefeMetaDataStore);
				// Dropped from the metadata kept on the record, so insertInto can add it back
				// without duplication.
				metaData.delStore(ANYNODEFE_META_DATA);
			}

			builder
					.setEnabled(object.isEnabled())
					.setDisabledHere(object.isDisabledHere())
					.setFallback(object.isFallback())
					.setComment(object.getComment().orElse(""))
					.setVisible(object.isVisible())
					.setProtected(object.isProtected())
					.setTrMark(object.isTrMark())
					.setMetaData(metaData.build())
					.setAnynodefeMetaData(anynodefeMetaData)
					.setReplication(replication);

			return builder;
		}

		/**
		 * Inverse of extractFrom: AM is stored without defaults but with private data, replication
		 * is nested inside it, and the result goes under the front-end key of a copy of the
		 * record's metadata. Fallback is not copied from the record; it is set true when the
		 * builder's sort is missing from the options' supported sorts. Only options is
		 * null-checked.
		 */
		public final XZWO_BUILDER insertInto(final XZWO_BUILDER builder, final ConfigStatusObjectRecord<CONFIG, AM> object, final AnynodeCsConfigurationGenerationOptions options) {
			PbArguments.checkNotNull(options, "options");

			PbStore anynodefeMetaData = object.getAnynodefeMetaData().store(false, true);
			anynodefeMetaData = anynodefeMetaData.newBuilder().setStore(REPLICATION, object.getReplication().store()).build();

			final PbStore metaData = object.getMetaData().newBuilder().setStore(ANYNODEFE_META_DATA, anynodefeMetaData).build();

			builder
					.setEnabled(object.isEnabled())
					.setDisabledHere(object.isDisabledHere())
					.setFallback(!options.getSupportedSorts().contains(builder.getSort()))
					.setComment(object.getComment())
					.setVisible(object.isVisible())
					.setProtected(object.isProtected())
					.setTrMark(object.isTrMark())
					.setMetaData(metaData);

			// When replication options apply, disabledHere is recomputed and overrides the copied
			// value. With system identifiers enabled, the record is disabled here unless this
			// system's identifier is listed: identifiers {A, B} with system C gives true, with
			// system A false. With identifiers disabled, it is false.
			if (options.isApplyReplicationOptions()) {
				if (object.getReplication().isSystemIdentifiersEnabled()) {
					builder.setDisabledHere(!object.getReplication().getSystemIdentifiers().contains(options.getSystemIdentifier()));
				} else {
					builder.setDisabledHere(false);
				}
			}

			return builder;
		}

		/**
		 * Creates a builder named after the CsObjectRecord, sets the already converted config,
		 * then copies the common fields through extractFrom.
		 */
		public final BUILDER fromXzwoObject(final CsObjectRecord<XZWO_CONFIG> object, final CONFIG config) {
			PbArguments.checkNotNull(object, "object");

			final BUILDER builder = newBuilderInstance(object.getName());
			builder.setConfig(config);
			return extractFrom(builder, object);
		}

		/**
		 * Creates a CsObjectRecord builder from the record's name and the converted config, then
		 * copies the common fields through insertInto.
		 */
		public final XZWO_BUILDER toXzwoObject(final ConfigStatusObjectRecord<CONFIG, AM> object, final XZWO_CONFIG config, final AnynodeCsConfigurationGenerationOptions options) {
			final XZWO_BUILDER builder = newXzwoBuilderInstance(object.getName(), config);
			return insertInto(builder, object, options);
		}

		protected abstract AM getAnynodefeMetaDataDefault();

		protected abstract AM restoreAnynodefeMetaData(final PbStore store);

		protected abstract BUILDER newBuilderInstance(CsObjectRecordName name);

		protected abstract XZWO_BUILDER newXzwoBuilderInstance(CsObjectRecordName name, XZWO_CONFIG config);
	}

	/**
	 * Addresses of the scalar entries written by store() and read by the restoring constructor and
	 * restoreSort; renaming one breaks restoring any store written earlier.
	 */
	public enum Values implements PbStoreField {
		SORT("sort"), ENABLED("enabled"), DISABLED_HERE("disabledHere"), FALLBACK("fallback"), VISIBLE("visible"), PROTECTED("protected"), TR_MARK("trMark"), COMMENT("comment");

		private final PbStoreAddress address;

		private Values(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return this.address;
		}
	}

	/**
	 * Addresses of the nested sub-stores in store() output. They are distinct from the
	 * XzwoConverter keys that sit inside CsObjectRecord metadata.
	 */
	public enum Stores implements PbStoreField {
		META_DATA("metaData"), CONFIG("config"), ANYNODEFE_META_DATA("anynodefeMetaData"), REPLICATION("replication");

		private final PbStoreAddress address;

		private Stores(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return this.address;
		}
	}
}

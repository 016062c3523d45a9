package de.galberex.anfe.config.config_status.object;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSortedMap;

import de.galberex.anfe.anynode_config.AnynodeCsConfigurationGenerationOptions;
import de.galberex.anfe.config.condition.ConditionRewriteUtils;
import de.galberex.anfe.config.digital_identity_and_trust.DigitalIdentityAndTrust;
import de.galberex.anfe.config.hot_standby.HotStandbyRewriteUtils;
import de.galberex.anfe.config.ldap_client.LdapClientConnectionUtils;
import de.galberex.anfe.config.network_security_profile.DigitalIdentityAndTrustSetUp;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfile;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfileOptions;
import de.galberex.base.Arguments;
import de.galberex.base.Optional;
import de.galberex.base.PbRestorationException;
import de.galberex.base.Store;
import de.galberex.xzwo.cry.x509.CryX509Stack;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.object.CsObjectRecordNameSet;
import de.galberex.xzwo.cs.object.CsObjectTable;
import de.galberex.xzwo.ins.stack.InsStackOptions;
import de.galberex.xzwo.pb.PbSort;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public final class ConfigStatusObjectTable implements Iterable<ConfigStatusObjectRecord<?, ?>> {
	final ImmutableSortedMap<CsObjectRecordName, ConfigStatusObjectRecord<?, ?>> objects;
	final ImmutableMap<PbSort, ConfigStatusSortObjectTable<?>> sortTables;

	private transient int hash;

	/**
	 * Compares the set of objects of the base and other object table and returns the
	 * set of objects that are new or have changed.
	 */
	public ConfigStatusObjectTable findModifiedObjects(ConfigStatusObjectTable other) {
		Arguments.checkNotNull(other, "other");

		final ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
			for (Map.Entry<PbSort, ConfigStatusSortObjectTable<?>> sortEntry : sortTables.entrySet()) {
				final ConfigStatusSortObjectTable<?> otherSortTable = other.sortTables.get(sortEntry.getKey());
				if (sortEntry.getValue() == otherSortTable) {
					continue;
				}
				for (ConfigStatusObjectRecord<?, ?> object : sortEntry.getValue()) {
					final Optional<ConfigStatusObjectRecord<?, ?>> otherObject = other.getObject(object.getName());
					if (!otherObject.isPresent()) {
						builder.add(object);
						continue;
					}
					if (!object.equals(otherObject.get())) {
						builder.add(object);
					}
				}
			}
		return builder.build();
	}

	/** Compares the set of objects of the base and other object table and returns the
	 * set of objects that are gone.
	 */
	public CsObjectRecordNameSet findDeletedObjects(ConfigStatusObjectTable other) {
		Arguments.checkNotNull(other, "other");

		final CsObjectRecordNameSet.Builder builder = CsObjectRecordNameSet.Builder.newInstance();
		for (Map.Entry<PbSort, ConfigStatusSortObjectTable<?>> sortEntry : other.sortTables.entrySet()) {
			final ConfigStatusSortObjectTable<?> sortTable = sortTables.get(sortEntry.getKey());
			if (sortEntry.getValue() == sortTable) {
				continue;
			}
			for (CsObjectRecordName recordName : sortEntry.getValue().objects.keySet()) {
				if (!sortTable.contains(recordName)) {
					builder.add(recordName);
				}
			}
		}
		return builder.build();
	}

	/* ***********************************************************************
	 * store
	 * *********************************************************************** */

	public Store store(boolean includeDefaults, boolean includePrivateData) {
		final Store.Builder storeBuilder = Store.Builder.newInstance();
		for (ConfigStatusObjectRecord<?, ?> object : objects.values()) {
			storeBuilder.setStore(object.getName().asStoreAddress(), object.store(includeDefaults, includePrivateData));
		}
		return storeBuilder.build();
	}

	/* ***********************************************************************
	 * insertDigitalIdentityAndTrustsInto
	 * ***********************************************************************
	 *
	 * Used in insertInto() below */
	public void insertDigitalIdentityAndTrustsInto(CsObjectTable.Builder builder, AnynodeCsConfigurationGenerationOptions options) {
		for (DigitalIdentityAndTrust digitalIdentityAndTrust : digitalIdentityAndTrusts()) {
			builder.cryX509Stacks().add(digitalIdentityAndTrust.toXzwoObject(digitalIdentityAndTrust.getConfig().toXzwo(), options));
		}
	}

	/* ***********************************************************************
	 * insertNetworkSecurityProfilesInto
	 * ***********************************************************************
	 *
	 * Used in insertInto() below */
	public void insertNetworkSecurityProfilesInto(CsObjectTable.Builder builder, AnynodeCsConfigurationGenerationOptions options) {
		for (NetworkSecurityProfile networkSecurityProfile : networkSecurityProfiles()) {
			final NetworkSecurityProfileOptions config = networkSecurityProfile.getConfig();
			Optional<CsObjectRecordName> xzwoPrivateCryX509StackName = config.getXzwoPrivateCryX509StackName();
			InsStackOptions insStackOptions = config.toXzwo();

			if (!xzwoPrivateCryX509StackName.isPresent()
					&& config.getDigitalIdentityAndTrustSetUpOrName().isValueV0()
					&& config.getDigitalIdentityAndTrustSetUpOrName().getValue0().equals(DigitalIdentityAndTrustSetUp.SET_UP_BELOW)) {
				xzwoPrivateCryX509StackName = Optional.of(CsObjectRecordName.newUuidInstance());
				insStackOptions = insStackOptions.newBuilder().setCryX509StackName(xzwoPrivateCryX509StackName).build();
			}

			builder.insStacks().add(networkSecurityProfile.toXzwoObject(insStackOptions, options));
			if (xzwoPrivateCryX509StackName.isPresent()) {
				final Optional<CryX509Stack> cryX509Stack = networkSecurityProfile.tryToXzwoCryX509Stack(options, xzwoPrivateCryX509StackName);
				if (cryX509Stack.isPresent()) {
					builder.cryX509Stacks().add(cryX509Stack.get());
				}
			}
		}
	}

	/* ***********************************************************************
	 * insert
	 * *********************************************************************** */

	public void insertInto(CsObjectTable.Builder dst, AnynodeCsConfigurationGenerationOptions options) {
		// 1. Digital identity and trusts.
		insertDigitalIdentityAndTrustsInto(dst, options);
		// 2. Network security profiles.
		insertNetworkSecurityProfilesInto(dst, options);
		// 3. Hot standby.
		HotStandbyRewriteUtils.insertInto(dst, this, options);
		// 4. LDAP client connections.
		LdapClientConnectionUtils.insertAllInto(dst, this, options);
		// 5. Conditions.
		ConditionRewriteUtils.insertInto(dst, this, options);
	}

	/* ***********************************************************************
	 * newBuilder
	 * *********************************************************************** */

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	/* ***********************************************************************
	 * hashCode, equals
	 * *********************************************************************** */

	@Override
	public int hashCode() {
		int result = hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			for (ConfigStatusObjectRecord<?, ?> e : objects.values()) {
				result = prime * result + e.hashCode();
			}
			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof ConfigStatusObjectTable)) {
			return false;
		}

		final ConfigStatusObjectTable other = (ConfigStatusObjectTable) obj;
		if (hash != 0 && other.hash != 0 && hash != other.hash) {
			return false;
		}

		if (!objects.equals(other.objects)) {
			return false;
		}

		return true;
	}

	/* ***********************************************************************
	 * toString
	 * *********************************************************************** */

	@Override
	public String toString() {
		// The store format serves as the string form.
		return store(false, false).toString();
	}

	/* ***********************************************************************
	 * Builder
	 * *********************************************************************** */

	public static final class Builder implements Iterable<ConfigStatusObjectRecord<?, ?>> {
		final TreeMap<CsObjectRecordName, ConfigStatusObjectRecord<?, ?>> objects;
		final Map<PbSort, ConfigStatusSortObjectTable.Builder<?>> sortTableBuilders = new HashMap<>();
		final Map<PbSort, ConfigStatusUnknownObjectTable.Builder> unknownSortTableBuilders = new HashMap<>();
		private final MediaRecorderBackendGroup.Builder mediaRecorderBackendsBuilder;
		private final MediaSourcesProviderGroup.Builder mediaSourcesProvidersBuilder;
		private final SipRoutesRouteGroup.Builder sipRoutesRoutesBuilder;
		private final DirectoryGroup.Builder directoriesBuilder;
		private final RouteSupervisionGroup.Builder routeSupervisionsBuilder;
		private final WebrtcServerBackendGroup.Builder webrtcServerBackendsBuilder;

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(ConfigStatusObjectTable source) {
			return new Builder(source);
		}

		/**
		 * Applies an (incremental) ConfigStatus delta update to an old object table.
		 */
		public static Builder appyDeltaObjectTable(
				ConfigStatusObjectTable oldObjectTable,
				ConfigStatusObjectTable deltaObjectTable,
				CsObjectRecordNameSet deletedObjects)
		{
			Arguments.checkNotNull(oldObjectTable, "oldObjectTable");
			Arguments.checkNotNull(deltaObjectTable, "deltaObjectTable");
			Arguments.checkNotNull(deletedObjects, "deletedObjects");

			final Builder builder = oldObjectTable.newBuilder();
			for (CsObjectRecordName deletedObject : deletedObjects) {
				builder.remove(deletedObject);
			}
			for (ConfigStatusObjectRecord<?, ?> modifiedObject : deltaObjectTable) {
				builder.replace(modifiedObject);
			}
			return builder;
		}

		/* *******************************************************************
		 * restore
		 * ******************************************************************* */

		public static Builder restore(Store store) {
			Arguments.checkNotNull(store, "store");

			final Builder builder = newInstance();
			for (Store.Entry entry : store.entries()) {
				if (!entry.hasStore()) {
					continue;
				}

				ConfigStatusObjectRecord<?, ?> object;
				try {
					object = ConfigStatusObjectRecord.restore(CsObjectRecordName.newInstance(entry.getAddress()), entry.getStore());
				}
				catch (PbRestorationException e) {
					// Objects that cannot be restored are skipped.
					continue;
				}
				builder.add(object);
			}

			return builder;
		}

		/* *******************************************************************
		 * constructor
		 * ******************************************************************* */

		private Builder() {
			objects = new TreeMap<>();
			sortTableBuilders.put(AggregateDirectoryTable.SORT, AggregateDirectoryTable.Builder.newInstance(this));
			sortTableBuilders.put(AzureActiveDirectoryTable.SORT, AzureActiveDirectoryTable.Builder.newInstance(this));
			sortTableBuilders.put(CapiClientTable.SORT, CapiClientTable.Builder.newInstance(this));
			sortTableBuilders.put(CapiClientNodeTable.SORT, CapiClientNodeTable.Builder.newInstance(this));
			sortTableBuilders.put(ConditionTable.SORT, ConditionTable.Builder.newInstance(this));
			sortTableBuilders.put(ConfigStatusStubTable.SORT, ConfigStatusStubTable.Builder.newInstance(this));
			sortTableBuilders.put(ConfigStatusWrappedTable.SORT, ConfigStatusWrappedTable.Builder.newInstance(this));
			sortTableBuilders.put(DbDirectoryTable.SORT, DbDirectoryTable.Builder.newInstance(this));
			sortTableBuilders.put(DigitalIdentityAndTrustTable.SORT, DigitalIdentityAndTrustTable.Builder.newInstance(this));
			sortTableBuilders.put(DirectoryRouteSupervisionTable.SORT, DirectoryRouteSupervisionTable.Builder.newInstance(this));
			sortTableBuilders.put(HotStandbyTable.SORT, HotStandbyTable.Builder.newInstance(this));
			sortTableBuilders.put(HttpClientTable.SORT, HttpClientTable.Builder.newInstance(this));
			sortTableBuilders.put(HttpServerTable.SORT, HttpServerTable.Builder.newInstance(this));
			sortTableBuilders.put(InterprocessCommunicationClientTable.SORT, InterprocessCommunicationClientTable.Builder.newInstance(this));
			sortTableBuilders.put(InterprocessCommunicationServerTable.SORT, InterprocessCommunicationServerTable.Builder.newInstance(this));
			sortTableBuilders.put(LdapClientConnectionTable.SORT, LdapClientConnectionTable.Builder.newInstance(this));
			sortTableBuilders.put(LdapDirectoryTable.SORT, LdapDirectoryTable.Builder.newInstance(this));
			sortTableBuilders.put(LoadBalancerTable.SORT, LoadBalancerTable.Builder.newInstance(this));
			sortTableBuilders.put(MediaFileRecorderTable.SORT, MediaFileRecorderTable.Builder.newInstance(this));
			sortTableBuilders.put(MediaNegotiationForwarderDomainTable.SORT, MediaNegotiationForwarderDomainTable.Builder.newInstance(this));
			sortTableBuilders.put(MediaNegotiationMsTeamsExtTable.SORT, MediaNegotiationMsTeamsExtTable.Builder.newInstance(this));
			sortTableBuilders.put(MediaNegotiationViaSdpStackTable.SORT, MediaNegotiationViaSdpStackTable.Builder.newInstance(this));
			sortTableBuilders.put(MediaRecorderTable.SORT, MediaRecorderTable.Builder.newInstance(this));
			sortTableBuilders.put(MediaRecordingMultiplexerTable.SORT, MediaRecordingMultiplexerTable.Builder.newInstance(this));
			sortTableBuilders.put(MediaSourcesAudioProviderTable.SORT, MediaSourcesAudioProviderTable.Builder.newInstance(this));
			sortTableBuilders.put(MediaSourcesFileBasedProviderTable.SORT, MediaSourcesFileBasedProviderTable.Builder.newInstance(this));
			sortTableBuilders.put(MediaTelephonyRecorderTable.SORT, MediaTelephonyRecorderTable.Builder.newInstance(this));
			sortTableBuilders.put(MediaTranscodingOptionsTable.SORT, MediaTranscodingOptionsTable.Builder.newInstance(this));
			sortTableBuilders.put(MsGraphClientTable.SORT, MsGraphClientTable.Builder.newInstance(this));
			sortTableBuilders.put(MsTeamsConnectivityTable.SORT, MsTeamsConnectivityTable.Builder.newInstance(this));
			sortTableBuilders.put(MsTeamsTenantTable.SORT, MsTeamsTenantTable.Builder.newInstance(this));
			sortTableBuilders.put(NetworkControllerTable.SORT, NetworkControllerTable.Builder.newInstance(this));
			sortTableBuilders.put(NetworkMappingTable.SORT, NetworkMappingTable.Builder.newInstance(this));
			sortTableBuilders.put(NetworkPeerWhitelistTable.SORT, NetworkPeerWhitelistTable.Builder.newInstance(this));
			sortTableBuilders.put(NetworkSecurityProfileTable.SORT, NetworkSecurityProfileTable.Builder.newInstance(this));
			sortTableBuilders.put(NetworkStaticMappingTable.SORT, NetworkStaticMappingTable.Builder.newInstance(this));
			sortTableBuilders.put(NumberValidationRouteSupervisionTable.SORT, NumberValidationRouteSupervisionTable.Builder.newInstance(this));
			sortTableBuilders.put(OauthClientTable.SORT, OauthClientTable.Builder.newInstance(this));
			sortTableBuilders.put(ProvisioningServerTable.SORT, ProvisioningServerTable.Builder.newInstance(this));
			sortTableBuilders.put(QosProfileTable.SORT, QosProfileTable.Builder.newInstance(this));
			sortTableBuilders.put(RateLimiterTable.SORT, RateLimiterTable.Builder.newInstance(this));
			sortTableBuilders.put(RestClientRouteSupervisionTable.SORT, RestClientRouteSupervisionTable.Builder.newInstance(this));
			sortTableBuilders.put(SipAuthenticationStackTable.SORT, SipAuthenticationStackTable.Builder.newInstance(this));
			sortTableBuilders.put(SipLoadBalancingStackTable.SORT, SipLoadBalancingStackTable.Builder.newInstance(this));
			sortTableBuilders.put(SiprecMediaRecorderTable.SORT, SiprecMediaRecorderTable.Builder.newInstance(this));
			sortTableBuilders.put(SipRegistrarTable.SORT, SipRegistrarTable.Builder.newInstance(this));
			sortTableBuilders.put(SipRoutesPlainRouteTable.SORT, SipRoutesPlainRouteTable.Builder.newInstance(this));
			sortTableBuilders.put(SipStackTable.SORT, SipStackTable.Builder.newInstance(this));
			sortTableBuilders.put(SipUserAgentRegistrationTable.SORT, SipUserAgentRegistrationTable.Builder.newInstance(this));
			sortTableBuilders.put(SipUserAgentStackTable.SORT, SipUserAgentStackTable.Builder.newInstance(this));
			sortTableBuilders.put(SrvLoadBalancerTable.SORT, SrvLoadBalancerTable.Builder.newInstance(this));
			sortTableBuilders.put(StandardTransportConnectionTable.SORT, StandardTransportConnectionTable.Builder.newInstance(this));
			sortTableBuilders.put(StaticDialStringDirectoryTable.SORT, StaticDialStringDirectoryTable.Builder.newInstance(this));
			sortTableBuilders.put(StaticUserDirectoryTable.SORT, StaticUserDirectoryTable.Builder.newInstance(this));
			sortTableBuilders.put(TelephonyBasedMediaSourcesProviderTable.SORT, TelephonyBasedMediaSourcesProviderTable.Builder.newInstance(this));
			sortTableBuilders.put(TelephonyElinDomainTable.SORT, TelephonyElinDomainTable.Builder.newInstance(this));
			sortTableBuilders.put(TelephonyForwardingStackTable.SORT, TelephonyForwardingStackTable.Builder.newInstance(this));
			sortTableBuilders.put(TelephonyRewriteDomainTable.SORT, TelephonyRewriteDomainTable.Builder.newInstance(this));
			sortTableBuilders.put(TelephonyRouterForwarderDomainTable.SORT, TelephonyRouterForwarderDomainTable.Builder.newInstance(this));
			sortTableBuilders.put(TelephonyRouterStackTable.SORT, TelephonyRouterStackTable.Builder.newInstance(this));
			sortTableBuilders.put(TelephonyStackTable.SORT, TelephonyStackTable.Builder.newInstance(this));
			sortTableBuilders.put(TelephonyViaSipStackTable.SORT, TelephonyViaSipStackTable.Builder.newInstance(this));
			sortTableBuilders.put(TelephonyViaUcmaStackTable.SORT, TelephonyViaUcmaStackTable.Builder.newInstance(this));
			sortTableBuilders.put(TelephonyViaWebrtcStackTable.SORT, TelephonyViaWebrtcStackTable.Builder.newInstance(this));
			sortTableBuilders.put(TimeRangeTable.SORT, TimeRangeTable.Builder.newInstance(this));
			sortTableBuilders.put(WebrtcServerStackTable.SORT, WebrtcServerStackTable.Builder.newInstance(this));
			sortTableBuilders.put(WebsocketStackTable.SORT, WebsocketStackTable.Builder.newInstance(this));
			sortTableBuilders.put(XcapiControllerTable.SORT, XcapiControllerTable.Builder.newInstance(this));
			sortTableBuilders.put(XcapiControllerDomainTable.SORT, XcapiControllerDomainTable.Builder.newInstance(this));
			sortTableBuilders.put(XcapiControllerNodeTable.SORT, XcapiControllerNodeTable.Builder.newInstance(this));
			this.mediaRecorderBackendsBuilder = new MediaRecorderBackendGroup.Builder(this);
			this.mediaSourcesProvidersBuilder = new MediaSourcesProviderGroup.Builder(this);
			this.sipRoutesRoutesBuilder = new SipRoutesRouteGroup.Builder(this);
			this.directoriesBuilder = new DirectoryGroup.Builder(this);
			this.routeSupervisionsBuilder = new RouteSupervisionGroup.Builder(this);
			this.webrtcServerBackendsBuilder = new WebrtcServerBackendGroup.Builder(this);
		}
	}
}

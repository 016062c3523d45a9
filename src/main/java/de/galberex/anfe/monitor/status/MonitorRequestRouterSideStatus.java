/*
 * Holds one immutable status record for the request router side: the network object record name,
 * an up flag, three SIP ports, five enable flags, a transport state, four OPTIONS counters and a
 * list of transport connections. Instances are made only through Builder, which starts from
 * defaults, from a SipProxySideStatus, from a copy of an existing record, or from a PbStore.
 * store() writes each field under the key given by the Values or Stores enums, and Builder.restore
 * reads the same keys back. Equality and hashing cover all sixteen fields, and the hash is cached
 * after its first computation. The Builder's equals, hashCode, store and toString each build a
 * fresh snapshot and delegate to it.
 */
package de.galberex.anfe.monitor.status;

import de.galberex.anynodemon.status.RequestRouterSideSipTransportState;
import de.galberex.anynodemon.status.SipProxySideStatus;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.in.tcp.TcpPort;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * the monitor request router monitor status records
 *
 */
public class MonitorRequestRouterSideStatus {

	/**
	 * Maps each scalar field to the store key used by both store() and Builder.restore(); the two
	 * must agree, so a renamed key means an older store no longer finds that entry and restore
	 * falls back to the builder default for it.
	 */
	private enum Values implements PbStoreField {
		NETWORK_OBJECT_RECORD_NAME("networkObjectRecordName"), //
		NETWORK_UP("networkUp"), //
		SIP_UDP_PORT("sipUdpPort"), //
		SIP_TCP_PORT("sipTcpPort"), //
		SIP_TLS_PORT("sipTlsPort"), //
		SIP_UDP_ENABLED("sipUdpEnabled"), //
		SIP_TCP_ENABLED("sipTcpEnabled"), //
		SIP_TLS_ENABLED("sipTlsEnabled"), //
		SIP_SRV_ENABLED("sipSrvEnabled"), //
		NAT_TRAVERSAL_ENABLED("natTraversalEnabled"), //
		SIP_TRANSPORT_STATE("sipTransportState"), //
		SIP_RECEIVED_OPTIONS_SUCCESS("sipReceivedOptionsSuccess"), //
		SIP_RECEIVED_OPTIONS_FAILED("sipReceivedOptionsFailed"), //
		SIP_SEND_OPTIONS_SUCCESS("sipSendOptionsSuccess"), //
		SIP_SEND_OPTIONS_FAILED("sipSendOptionsFailed");

		/**
		 * Built once per constant in the constructor, so every store and restore call reuses the
		 * same address object.
		 */
		private final PbStoreAddress address;

		private Values(final String address_) {
			// Rejects a null key before PbStoreAddress.newInstance sees it.
			PbArguments.checkNotNull(address_, "address");
			address = PbStoreAddress.newInstance(address_);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}

	/**
	 * Kept apart from Values because this entry holds a nested PbStore, written with setStore and
	 * read with getStore rather than as a plain value.
	 */
	private enum Stores implements PbStoreField {
		TRANSPORT_CONNECTIONS("transportConnections");

		private final PbStoreAddress address;

		private Stores(final String address_) {
			PbArguments.checkNotNull(address_, "address");
			address = PbStoreAddress.newInstance(address_);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}

	/**
	 * Returns the shared record built from the builder defaults: empty optionals, false flags,
	 * zero counters and the empty connection list.
	 */
	public static MonitorRequestRouterSideStatus getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * Delegates to Builder.newInstance(SipProxySideStatus), which rejects a null status.
	 */
	public static MonitorRequestRouterSideStatus newInstance(final SipProxySideStatus status_) {
		return Builder.newInstance(status_).build();
	}

	public static MonitorRequestRouterSideStatus restore(final PbStore store_) {
		return Builder.restore(store_).build();
	}

	/**
	 * Built from a bare default builder, so it equals Builder.newInstance().build().
	 */
	private static final MonitorRequestRouterSideStatus DEFAULT_INSTANCE = new MonitorRequestRouterSideStatus(Builder
			.newInstance());

	/**
	 * Optional fields use PbOptional instead of null; store() omits an empty one, and restore
	 * leaves the empty default when the key is absent.
	 */
	private final PbOptional<CsObjectRecordName> networkObjectRecordName;
	private final Boolean networkUp;
	private final PbOptional<TcpPort> sipUdpPort;
	private final PbOptional<TcpPort> sipTcpPort;
	private final PbOptional<TcpPort> sipTlsPort;
	private final Boolean sipUdpEnabled;
	private final Boolean sipTcpEnabled;
	private final Boolean sipTlsEnabled;
	private final Boolean sipSrvEnabled;
	private final Boolean natTraversalEnabled;
	private final PbOptional<RequestRouterSideSipTransportState> sipTransportState;
	/**
	 * Counters start at 0 in the builder and are written to the store as plain ints through
	 * intValue().
	 */
	private final PbIntUnsigned sipReceivedOptionsSuccess;
	private final PbIntUnsigned sipReceivedOptionsFailed;
	private final PbIntUnsigned sipSendOptionsSuccess;
	private final PbIntUnsigned sipSendOptionsFailed;
	private final MonitorRequestRouterTransportConnectionStateList transportConnections;

	/**
	 * Cache for hashCode, where 0 means not yet computed; a record whose real hash is 0 recomputes
	 * it on every call, which costs time but gives the same result.
	 */
	private int hash;

	/**
	 * Copies the builder's references, so a later setter call on the same builder replaces a
	 * builder field without touching this record.
	 */
	private MonitorRequestRouterSideStatus(final Builder builder_) {
		PbArguments.checkNotNull(builder_, "builder");

		networkObjectRecordName = builder_.networkObjectRecordName;
		networkUp = builder_.networkUp;
		sipUdpPort = builder_.sipUdpPort;
		sipTcpPort = builder_.sipTcpPort;
		sipTlsPort = builder_.sipTlsPort;
		sipUdpEnabled = builder_.sipUdpEnabled;
		sipTcpEnabled = builder_.sipTcpEnabled;
		sipTlsEnabled = builder_.sipTlsEnabled;
		sipSrvEnabled = builder_.sipSrvEnabled;
		natTraversalEnabled = builder_.natTraversalEnabled;
		sipTransportState = builder_.sipTransportState;
		sipReceivedOptionsSuccess = builder_.sipReceivedOptionsSuccess;
		sipReceivedOptionsFailed = builder_.sipReceivedOptionsFailed;
		sipSendOptionsSuccess = builder_.sipSendOptionsSuccess;
		sipSendOptionsFailed = builder_.sipSendOptionsFailed;
		transportConnections = builder_.transportConnections;
	}

	/**
	 * Never null: the builder gives every field a default and each setter rejects null.
	 */
	public PbOptional<CsObjectRecordName> getNetworkObjectRecordName() {
		return networkObjectRecordName;
	}

	public Boolean getNetworkUp() {
		return networkUp;
	}

	public PbOptional<TcpPort> getSipUdpPort() {
		return sipUdpPort;
	}

	public PbOptional<TcpPort> getSipTcpPort() {
		return sipTcpPort;
	}

	public PbOptional<TcpPort> getSipTlsPort() {
		return sipTlsPort;
	}

	public Boolean getSipUdpEnabled() {
		return sipUdpEnabled;
	}

	public Boolean getSipTcpEnabled() {
		return sipTcpEnabled;
	}

	public Boolean getSipTlsEnabled() {
		return sipTlsEnabled;
	}

	public Boolean getSipSrvEnabled() {
		return sipSrvEnabled;
	}

	public Boolean getNatTraversalEnabled() {
		return natTraversalEnabled;
	}

	public PbOptional<RequestRouterSideSipTransportState> getSipTransportState() {
		return sipTransportState;
	}

	public PbIntUnsigned getSipReceivedOptionsSuccess() {
		return sipReceivedOptionsSuccess;
	}

	public PbIntUnsigned getSipReceivedOptionsFailed() {
		return sipReceivedOptionsFailed;
	}

	public PbIntUnsigned getSipSendOptionsSuccess() {
		return sipSendOptionsSuccess;
	}

	public PbIntUnsigned getSipSendOptionsFailed() {
		return sipSendOptionsFailed;
	}

	public MonitorRequestRouterTransportConnectionStateList getTransportConnections() {
		return transportConnections;
	}

	/**
	 * Builds a new PbStore on each call; booleans and counters are always written, while ports,
	 * record name and transport state are written only when present, so an empty optional shows up
	 * as a missing key.
	 */
	public PbStore store() {
		final PbStore.Builder storeBuilder_ = PbStore.Builder.newInstance();

		// A missing key is how restore recognizes the empty case, so nothing is written for an
		// empty name.
		if (networkObjectRecordName.isPresent()) {
			storeBuilder_.setValue(Values.NETWORK_OBJECT_RECORD_NAME.getAddress(), networkObjectRecordName.get());
		}
		// Unboxing cannot fail here because the builder never lets a null Boolean through.
		storeBuilder_.setValueBool(Values.NETWORK_UP.getAddress(), networkUp);
		if (sipUdpPort.isPresent()) {
			// The port is stored as its int value; restore turns it back into a TcpPort with
			// TcpPort.fromInt.
			storeBuilder_.setValueInt(Values.SIP_UDP_PORT.getAddress(), sipUdpPort.get().intValue());
		}
		if (sipTcpPort.isPresent()) {
			storeBuilder_.setValueInt(Values.SIP_TCP_PORT.getAddress(), sipTcpPort.get().intValue());
		}
		if (sipTlsPort.isPresent()) {
			storeBuilder_.setValueInt(Values.SIP_TLS_PORT.getAddress(), sipTlsPort.get().intValue());
		}
		storeBuilder_.setValueBool(Values.SIP_UDP_ENABLED.getAddress(), sipUdpEnabled);
		storeBuilder_.setValueBool(Values.SIP_TCP_ENABLED.getAddress(), sipTcpEnabled);
		storeBuilder_.setValueBool(Values.SIP_TLS_ENABLED.getAddress(), sipTlsEnabled);
		storeBuilder_.setValueBool(Values.SIP_SRV_ENABLED.getAddress(), sipSrvEnabled);
		storeBuilder_.setValueBool(Values.NAT_TRAVERSAL_ENABLED.getAddress(), natTraversalEnabled);
		// Read back in restore through RequestRouterSideSipTransportState.fromString on the stored
		// value.
		if (sipTransportState.isPresent()) {
			storeBuilder_.setValue(Values.SIP_TRANSPORT_STATE.getAddress(), sipTransportState.get());
		}
		// Counters are always written, so a restored record keeps an explicit 0 instead of relying
		// on the default.
		storeBuilder_.setValueInt(Values.SIP_RECEIVED_OPTIONS_SUCCESS.getAddress(), sipReceivedOptionsSuccess
				.intValue());
		storeBuilder_.setValueInt(Values.SIP_RECEIVED_OPTIONS_FAILED.getAddress(), sipReceivedOptionsFailed.intValue());
		storeBuilder_.setValueInt(Values.SIP_SEND_OPTIONS_SUCCESS.getAddress(), sipSendOptionsSuccess.intValue());
		storeBuilder_.setValueInt(Values.SIP_SEND_OPTIONS_FAILED.getAddress(), sipSendOptionsFailed.intValue());
		// The connection list serializes itself into a nested store, which restore hands to
		// MonitorRequestRouterTransportConnectionStateList.restore.
		storeBuilder_.setStore(Stores.TRANSPORT_CONNECTIONS.getAddress(), transportConnections.store());

		return storeBuilder_.build();
	}

	/**
	 * Returns a builder pre-filled with this record's values; changing it and calling build()
	 * yields a new record and leaves this one as it was.
	 */
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	/**
	 * Folds the sixteen field hashes with the usual multiplier 31, starting from 1, in declaration
	 * order; for example field hashes 5 and 7 give 31*1+5 = 36, then 31*36+7 = 1123, with int
	 * overflow simply wrapping.
	 */
	@Override
	public int hashCode() {
		int hash_ = hash;
		// Computes only when the cache still holds the 0 sentinel.
		if (0 == hash_) {
			hash_ = 1;
			hash_ = 31 * hash_ + networkObjectRecordName.hashCode();
			hash_ = 31 * hash_ + networkUp.hashCode();
			hash_ = 31 * hash_ + sipUdpPort.hashCode();
			hash_ = 31 * hash_ + sipTcpPort.hashCode();
			hash_ = 31 * hash_ + sipTlsPort.hashCode();
			hash_ = 31 * hash_ + sipUdpEnabled.hashCode();
			hash_ = 31 * hash_ + sipTcpEnabled.hashCode();
			hash_ = 31 * hash_ + sipTlsEnabled.hashCode();
			hash_ = 31 * hash_ + sipSrvEnabled.hashCode();
			hash_ = 31 * hash_ + natTraversalEnabled.hashCode();
			hash_ = 31 * hash_ + sipTransportState.hashCode();
			hash_ = 31 * hash_ + sipReceivedOptionsSuccess.hashCode();
			hash_ = 31 * hash_ + sipReceivedOptionsFailed.hashCode();
			hash_ = 31 * hash_ + sipSendOptionsSuccess.hashCode();
			hash_ = 31 * hash_ + sipSendOptionsFailed.hashCode();
			hash_ = 31 * hash_ + transportConnections.hashCode();
			// Caches the result; recomputing always gives the same value, since every field is
			// final.
			hash = hash_;
		}
		return hash_;
	}

	/**
	 * Checks identity, then type, then a cheap cached-hash test, then each field in the same order
	 * hashCode uses.
	 */
	@Override
	public boolean equals(final Object obj_) {
		if (this == obj_) {
			return true;
		}

		if (!(obj_ instanceof MonitorRequestRouterSideStatus)) {
			return false;
		}

		final MonitorRequestRouterSideStatus other_ = (MonitorRequestRouterSideStatus) obj_;
		// Used only when both hashes are already cached: equal records always have equal hashes,
		// so two different cached values prove inequality without comparing fields, and if either
		// is still 0 the full comparison runs.
		if ((0 != hash) && (0 != other_.hash) && (hash != other_.hash)) {
			return false;
		}

		// Calling equals on these fields directly relies on the builder rule that none of them is
		// null.
		if (!networkObjectRecordName.equals(other_.networkObjectRecordName)) {
			return false;
		}
		if (!networkUp.equals(other_.networkUp)) {
			return false;
		}
		if (!sipUdpPort.equals(other_.sipUdpPort)) {
			return false;
		}
		if (!sipTcpPort.equals(other_.sipTcpPort)) {
			return false;
		}
		if (!sipTlsPort.equals(other_.sipTlsPort)) {
			return false;
		}
		if (!sipUdpEnabled.equals(other_.sipUdpEnabled)) {
			return false;
		}
		if (!sipTcpEnabled.equals(other_.sipTcpEnabled)) {
			return false;
		}
		if (!sipTlsEnabled.equals(other_.sipTlsEnabled)) {
			return false;
		}
		if (!sipSrvEnabled.equals(other_.sipSrvEnabled)) {
			return false;
		}
		if (!natTraversalEnabled.equals(other_.natTraversalEnabled)) {
			return false;
		}
		if (!sipTransportState.equals(other_.sipTransportState)) {
			return false;
		}
		if (!sipReceivedOptionsSuccess.equals(other_.sipReceivedOptionsSuccess)) {
			return false;
		}
		if (!sipReceivedOptionsFailed.equals(other_.sipReceivedOptionsFailed)) {
			return false;
		}
		if (!sipSendOptionsSuccess.equals(other_.sipSendOptionsSuccess)) {
			return false;
		}
		if (!sipSendOptionsFailed.equals(other_.sipSendOptionsFailed)) {
			return false;
		}
		if (!transportConnections.equals(other_.transportConnections)) {
			return false;
		}

		return true;
	}

	/**
	 * Prints the stored form, so the output uses the store keys and leaves out empty optionals.
	 */
	@Override
	public String toString() {
		return store().toString();
	}

	/**
	 * Mutable collector for the sixteen fields; every setter returns this so calls can be chained,
	 * and build() can be called any number of times.
	 */
	public static final class Builder {

		/**
		 * Starts from the defaults set in the private no-argument constructor.
		 */
		public static Builder newInstance() {
			return new Builder();
		}

		/**
		 * Fills each field from the matching proxy-side getter of the status; every value passes
		 * through its setter, so a null from any getter is rejected there, and the connection list
		 * is wrapped with MonitorRequestRouterTransportConnectionStateList.newInstance.
		 */
		public static Builder newInstance(final SipProxySideStatus status_) {
			PbArguments.checkNotNull(status_, "status");
			final Builder builder_ = Builder.newInstance();

			builder_.setNetworkObjectRecordName(status_.getProxySideNetworkObjectRecordName()) //
					.setNetworkUp(status_.getProxySideNetworkUp()) //
					.setSipUdpPort(status_.getProxySideSipUdpPort()) //
					.setSipTcpPort(status_.getProxySideSipTcpPort()) //
					.setSipTlsPort(status_.getProxySideSipTlsPort()) //
					.setSipUdpEnabled(status_.getProxySideSipUdpEnabled()) //
					.setSipTcpEnabled(status_.getProxySideSipTcpEnabled()) //
					.setSipTlsEnabled(status_.getProxySideSipTlsEnabled()) //
					.setSipSrvEnabled(status_.getProxySideSipSrvEnabled()) //
					.setSipTransportState(status_.getProxySideSipTransportState()) //
					.setSipReceivedOptionsSuccess(status_.getProxySideSipReceivedOptionsSuccess()) //
					.setSipReceivedOptionsFailed(status_.getProxySideSipReceivedOptionsFailed()) //
					.setSipSendOptionsSuccess(status_.getProxySideSipSendOptionsSuccess()) //
					.setSipSendOptionsFailed(status_.getProxySideSipSendOptionsFailed()) //
					.setTransportConnections(
							MonitorRequestRouterTransportConnectionStateList.newInstance(status_
									.getProxySideTransportConnections()));

			return builder_;
		}

		/**
		 * The private copy constructor rejects a null source.
		 */
		public static Builder copyOf(final MonitorRequestRouterSideStatus source_) {
			return new Builder(source_);
		}

		/**
		 * Starts from defaults and overwrites a field only when its key yields a value, so a
		 * partial store is accepted; a store holding only networkUp=true, for example, gives a
		 * builder with networkUp true and every other field at its default.
		 */
		public static Builder restore(final PbStore store_) {
			PbArguments.checkNotNull(store_, "store");

			final Builder builder_ = Builder.newInstance();

			// The name is set only when CsObjectRecordName.fromString yields a value; otherwise
			// the empty default stays.
			PbOptional<CsObjectRecordName> value_ = CsObjectRecordName.fromString(store_
					.getValue(MonitorRequestRouterSideStatus.Values.NETWORK_OBJECT_RECORD_NAME.getAddress()));
			if (value_.isPresent()) {
				builder_.setNetworkObjectRecordName(value_);
			}

			final PbOptional<Boolean> boolValue_ = store_.getValueBool(MonitorRequestRouterSideStatus.Values.NETWORK_UP
					.getAddress());
			if (boolValue_.isPresent()) {
				builder_.setNetworkUp(boolValue_.get());
			}

			// The same optional variable is reused for all three ports, each converted with
			// TcpPort.fromInt and set only when present.
			PbOptional<TcpPort> tcpPortValue_ = TcpPort.fromInt(store_
					.getValueInt(MonitorRequestRouterSideStatus.Values.SIP_UDP_PORT.getAddress()));
			if (tcpPortValue_.isPresent()) {
				builder_.setSipUdpPort(tcpPortValue_);
			}

			tcpPortValue_ = TcpPort.fromInt(store_.getValueInt(MonitorRequestRouterSideStatus.Values.SIP_TCP_PORT
					.getAddress()));
			if (tcpPortValue_.isPresent()) {
				builder_.setSipTcpPort(tcpPortValue_);
			}

			tcpPortValue_ = TcpPort.fromInt(store_.getValueInt(MonitorRequestRouterSideStatus.Values.SIP_TLS_PORT
					.getAddress()));
			if (tcpPortValue_.isPresent()) {
				builder_.setSipTlsPort(tcpPortValue_);
			}

			// One variable serves the five enable flags; each missing flag keeps its default of
			// false.
			PbOptional<Boolean> value1_ = store_.getValueBool(MonitorRequestRouterSideStatus.Values.SIP_UDP_ENABLED
					.getAddress());
			if (value1_.isPresent()) {
				builder_.setSipUdpEnabled(value1_.get());
			}

			value1_ = store_.getValueBool(MonitorRequestRouterSideStatus.Values.SIP_TCP_ENABLED.getAddress());
			if (value1_.isPresent()) {
				builder_.setSipTcpEnabled(value1_.get());
			}

			value1_ = store_.getValueBool(MonitorRequestRouterSideStatus.Values.SIP_TLS_ENABLED.getAddress());
			if (value1_.isPresent()) {
				builder_.setSipTlsEnabled(value1_.get());
			}

			value1_ = store_.getValueBool(MonitorRequestRouterSideStatus.Values.SIP_SRV_ENABLED.getAddress());
			if (value1_.isPresent()) {
				builder_.setSipSrvEnabled(value1_.get());
			}

			value1_ = store_.getValueBool(MonitorRequestRouterSideStatus.Values.NAT_TRAVERSAL_ENABLED.getAddress());
			if (value1_.isPresent()) {
				builder_.setNatTraversalEnabled(value1_.get());
			}

			// The transport state is set only when fromString gives a value, leaving it empty
			// otherwise.
			final PbOptional<RequestRouterSideSipTransportState> enumValue_ = RequestRouterSideSipTransportState
					.fromString(store_.getValue(MonitorRequestRouterSideStatus.Values.SIP_TRANSPORT_STATE.getAddress()));
			if (enumValue_.isPresent()) {
				builder_.setSipTransportState(enumValue_);
			}

			// Each counter is set only when PbIntUnsigned.fromInt yields a value, so a counter
			// without a usable entry stays at 0.
			PbOptional<PbIntUnsigned> intValue_ = PbIntUnsigned.fromInt(store_
					.getValueInt(MonitorRequestRouterSideStatus.Values.SIP_RECEIVED_OPTIONS_SUCCESS.getAddress()));
			if (intValue_.isPresent()) {
				builder_.setSipReceivedOptionsSuccess(intValue_.get());
			}

			intValue_ = PbIntUnsigned.fromInt(store_
					.getValueInt(MonitorRequestRouterSideStatus.Values.SIP_RECEIVED_OPTIONS_FAILED.getAddress()));
			if (intValue_.isPresent()) {
				builder_.setSipReceivedOptionsFailed(intValue_.get());
			}

			intValue_ = PbIntUnsigned.fromInt(store_
					.getValueInt(MonitorRequestRouterSideStatus.Values.SIP_SEND_OPTIONS_SUCCESS.getAddress()));
			if (intValue_.isPresent()) {
				builder_.setSipSendOptionsSuccess(intValue_.get());
			}

			intValue_ = PbIntUnsigned.fromInt(store_
					.getValueInt(MonitorRequestRouterSideStatus.Values.SIP_SEND_OPTIONS_FAILED.getAddress()));
			if (intValue_.isPresent()) {
				builder_.setSipSendOptionsFailed(intValue_.get());
			}

			// The nested store is restored by the list type itself; without the key the empty list
			// from the defaults remains.
			final PbOptional<PbStore> storeValue_ = store_
					.getStore(MonitorRequestRouterSideStatus.Stores.TRANSPORT_CONNECTIONS.getAddress());
			if (storeValue_.isPresent()) {
				builder_.setTransportConnections(MonitorRequestRouterTransportConnectionStateList.restore(storeValue_
						.get()));
			}

			return builder_;
		}

		/**
		 * Mirror the record's fields; they are copied reference by reference in both directions by
		 * the copy constructor and build().
		 */
		private PbOptional<CsObjectRecordName> networkObjectRecordName;
		private Boolean networkUp;
		private PbOptional<TcpPort> sipUdpPort;
		private PbOptional<TcpPort> sipTcpPort;
		private PbOptional<TcpPort> sipTlsPort;
		private Boolean sipUdpEnabled;
		private Boolean sipTcpEnabled;
		private Boolean sipTlsEnabled;
		private Boolean sipSrvEnabled;
		private Boolean natTraversalEnabled;
		private PbOptional<RequestRouterSideSipTransportState> sipTransportState;
		private PbIntUnsigned sipReceivedOptionsSuccess;
		private PbIntUnsigned sipReceivedOptionsFailed;
		private PbIntUnsigned sipSendOptionsSuccess;
		private PbIntUnsigned sipSendOptionsFailed;
		private MonitorRequestRouterTransportConnectionStateList transportConnections;

		/**
		 * Defaults that DEFAULT_INSTANCE and restore both start from: empty optionals, false
		 * flags, zero counters and the empty connection list.
		 */
		private Builder() {
			networkObjectRecordName = PbOptional.empty();
			networkUp = false;
			sipUdpPort = PbOptional.empty();
			sipTcpPort = PbOptional.empty();
			sipTlsPort = PbOptional.empty();
			sipUdpEnabled = false;
			sipTcpEnabled = false;
			sipTlsEnabled = false;
			sipSrvEnabled = false;
			natTraversalEnabled = false;
			sipTransportState = PbOptional.empty();
			sipReceivedOptionsSuccess = PbIntUnsigned.valueOf(0);
			sipReceivedOptionsFailed = PbIntUnsigned.valueOf(0);
			sipSendOptionsSuccess = PbIntUnsigned.valueOf(0);
			sipSendOptionsFailed = PbIntUnsigned.valueOf(0);
			transportConnections = MonitorRequestRouterTransportConnectionStateList.getEmptyInstance();
		}

		/**
		 * Takes over the source record's references, so the new builder starts equal to the
		 * source.
		 */
		private Builder(final MonitorRequestRouterSideStatus source_) {
			PbArguments.checkNotNull(source_, "source");

			networkObjectRecordName = source_.networkObjectRecordName;
			networkUp = source_.networkUp;
			sipUdpPort = source_.sipUdpPort;
			sipTcpPort = source_.sipTcpPort;
			sipTlsPort = source_.sipTlsPort;
			sipUdpEnabled = source_.sipUdpEnabled;
			sipTcpEnabled = source_.sipTcpEnabled;
			sipTlsEnabled = source_.sipTlsEnabled;
			sipSrvEnabled = source_.sipSrvEnabled;
			natTraversalEnabled = source_.natTraversalEnabled;
			sipTransportState = source_.sipTransportState;
			sipReceivedOptionsSuccess = source_.sipReceivedOptionsSuccess;
			sipReceivedOptionsFailed = source_.sipReceivedOptionsFailed;
			sipSendOptionsSuccess = source_.sipSendOptionsSuccess;
			sipSendOptionsFailed = source_.sipSendOptionsFailed;
			transportConnections = source_.transportConnections;
		}

		public PbOptional<CsObjectRecordName> getNetworkObjectRecordName() {
			return networkObjectRecordName;
		}

		/**
		 * Rejects null like every setter here; pass PbOptional.empty() to clear an optional field.
		 */
		public Builder setNetworkObjectRecordName(final PbOptional<CsObjectRecordName> networkObjectRecordName_) {
			PbArguments.checkNotNull(networkObjectRecordName_, "networkObjectRecordName");
			networkObjectRecordName = networkObjectRecordName_;
			return this;
		}

		public Boolean getNetworkUp() {
			return networkUp;
		}

		public Builder setNetworkUp(final Boolean networkUp_) {
			PbArguments.checkNotNull(networkUp_, "networkUp");
			networkUp = networkUp_;
			return this;
		}

		public PbOptional<TcpPort> getSipUdpPort() {
			return sipUdpPort;
		}

		public Builder setSipUdpPort(final PbOptional<TcpPort> sipUdpPort_) {
			PbArguments.checkNotNull(sipUdpPort_, "sipUdpPort");
			sipUdpPort = sipUdpPort_;
			return this;
		}

		public PbOptional<TcpPort> getSipTcpPort() {
			return sipTcpPort;
		}

		public Builder setSipTcpPort(final PbOptional<TcpPort> sipTcpPort_) {
			PbArguments.checkNotNull(sipTcpPort_, "sipTcpPort");
			sipTcpPort = sipTcpPort_;
			return this;
		}

		public PbOptional<TcpPort> getSipTlsPort() {
			return sipTlsPort;
		}

		public Builder setSipTlsPort(final PbOptional<TcpPort> sipTlsPort_) {
			PbArguments.checkNotNull(sipTlsPort_, "sipTlsPort");
			sipTlsPort = sipTlsPort_;
			return this;
		}

		public Boolean getSipUdpEnabled() {
			return sipUdpEnabled;
		}

		public Builder setSipUdpEnabled(final Boolean sipUdpEnabled_) {
			PbArguments.checkNotNull(sipUdpEnabled_, "sipUdpEnabled");
			sipUdpEnabled = sipUdpEnabled_;
			return this;
		}

		public Boolean getSipTcpEnabled() {
			return sipTcpEnabled;
		}

		public Builder setSipTcpEnabled(final Boolean sipTcpEnabled_) {
			PbArguments.checkNotNull(sipTcpEnabled_, "sipTcpEnabled");
			sipTcpEnabled = sipTcpEnabled_;
			return this;
		}

		public Boolean getSipTlsEnabled() {
			return sipTlsEnabled;
		}

		public Builder setSipTlsEnabled(final Boolean sipTlsEnabled_) {
			PbArguments.checkNotNull(sipTlsEnabled_, "sipTlsEnabled");
			sipTlsEnabled = sipTlsEnabled_;
			return this;
		}

		public Boolean getSipSrvEnabled() {
			return sipSrvEnabled;
		}

		public Builder setSipSrvEnabled(final Boolean sipSrvEnabled_) {
			PbArguments.checkNotNull(sipSrvEnabled_, "sipSrvEnabled");
			sipSrvEnabled = sipSrvEnabled_;
			return this;
		}

		public Boolean getNatTraversalEnabled() {
			return natTraversalEnabled;
		}

		public Builder setNatTraversalEnabled(final Boolean natTraversalEnabled_) {
			PbArguments.checkNotNull(natTraversalEnabled_, "natTraversalEnabled");
			natTraversalEnabled = natTraversalEnabled_;
			return this;
		}

		public PbOptional<RequestRouterSideSipTransportState> getSipTransportState() {
			return sipTransportState;
		}

		public Builder setSipTransportState(final PbOptional<RequestRouterSideSipTransportState> sipTransportState_) {
			PbArguments.checkNotNull(sipTransportState_, "sipTransportState");
			sipTransportState = sipTransportState_;
			return this;
		}

		public PbIntUnsigned getSipReceivedOptionsSuccess() {
			return sipReceivedOptionsSuccess;
		}

		public Builder setSipReceivedOptionsSuccess(final PbIntUnsigned sipReceivedOptionsSuccess_) {
			PbArguments.checkNotNull(sipReceivedOptionsSuccess_, "sipReceivedOptionsSuccess");
			sipReceivedOptionsSuccess = sipReceivedOptionsSuccess_;
			return this;
		}

		public PbIntUnsigned getSipReceivedOptionsFailed() {
			return sipReceivedOptionsFailed;
		}

		public Builder setSipReceivedOptionsFailed(final PbIntUnsigned sipReceivedOptionsFailed_) {
			PbArguments.checkNotNull(sipReceivedOptionsFailed_, "sipReceivedOptionsFailed");
			sipReceivedOptionsFailed = sipReceivedOptionsFailed_;
			return this;
		}

		public PbIntUnsigned getSipSendOptionsSuccess() {
			return sipSendOptionsSuccess;
		}

		public Builder setSipSendOptionsSuccess(final PbIntUnsigned sipSendOptionsSuccess_) {
			PbArguments.checkNotNull(sipSendOptionsSuccess_, "sipSendOptionsSuccess");
			sipSendOptionsSuccess = sipSendOptionsSuccess_;
			return this;
		}

		public PbIntUnsigned getSipSendOptionsFailed() {
			return sipSendOptionsFailed;
		}

		public Builder setSipSendOptionsFailed(final PbIntUnsigned sipSendOptionsFailed_) {
			PbArguments.checkNotNull(sipSendOptionsFailed_, "sipSendOptionsFailed");
			sipSendOptionsFailed = sipSendOptionsFailed_;
			return this;
		}

		public MonitorRequestRouterTransportConnectionStateList getTransportConnections() {
			return transportConnections;
		}

		public Builder setTransportConnections(
				final MonitorRequestRouterTransportConnectionStateList transportConnections_) {
			PbArguments.checkNotNull(transportConnections_, "transportConnections");
			transportConnections = transportConnections_;
			return this;
		}

		/**
		 * Each call returns a new record holding the builder's current references; the builder
		 * stays usable afterwards.
		 */
		public MonitorRequestRouterSideStatus build() {
			return new MonitorRequestRouterSideStatus(this);
		}

		/**
		 * Shortcut for build().store(); it builds a throwaway record on each call.
		 */
		public PbStore store() {
			return build().store();
		}

		/**
		 * Computed from a fresh snapshot on every call, so the value follows the builder's current
		 * contents and changes after a setter call.
		 */
		@Override
		public int hashCode() {
			return build().hashCode();
		}

		/**
		 * Two builders are equal when the records they would build are equal; a builder is never
		 * equal to a MonitorRequestRouterSideStatus because of the Builder type check.
		 */
		@Override
		public boolean equals(final Object obj_) {
			if (this == obj_) {
				return true;
			}

			if (!(obj_ instanceof Builder)) {
				return false;
			}
			final Builder other_ = (Builder) obj_;

			return build().equals(other_.build());
		}

		/**
		 * Shows the same stored form a built record would print.
		 */
		@Override
		public String toString() {
			return build().toString();
		}
	}
}

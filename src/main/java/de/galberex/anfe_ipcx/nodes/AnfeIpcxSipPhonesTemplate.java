/*
 * Holds the settings of a SIP phone template as an immutable set of twenty optional fields and
 * converts them to and from a PbStore. Values are collected in the nested Builder and frozen by
 * build() into a template. store() writes the template under the string keys of the Values and
 * Stores enums, and Builder.restore reads them back into a fresh builder key by key. An empty
 * optional means the setting is absent, and absence survives a store/restore round trip. Template
 * equality and hashing cover all twenty fields, and the Builder answers equals, hashCode and
 * toString through a freshly built template.
 */
package de.galberex.anfe_ipcx.nodes;

import de.galberex.anfe_ipcx.dial_string_rewriting.AnfeIpcxTelRewriteList;
import de.galberex.anfe_ipcx.xzwo.in.AnfeIpcxInFilterEntryList;
import de.galberex.anfe_ipcx.xzwo.in.AnfeIpcxTcpPortRange;
import de.galberex.anfe_ipcx.xzwo.in.AnfeIpcxUdpPortRange;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.in.InAddressFilter;
import de.galberex.xzwo.in.InAddressVersionFilter;
import de.galberex.xzwo.in.InInterfaceIdentifierFilter;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.xzwo.sipsn.SipsnPort;

/**
 * Template that represents the properties of a SIP phone.
 */
public class AnfeIpcxSipPhonesTemplate implements PbToStoreConvertible {

	/**
	 * The shared default has every field empty. It is built once when the class loads, and it is
	 * immutable because all fields are final.
	 */
	private static final AnfeIpcxSipPhonesTemplate DEFAULT_INSTANCE = new AnfeIpcxSipPhonesTemplate(Builder.newInstance());

	/**
	 * Every call returns the same all-empty object, so a template that equals it has no setting
	 * present. A builder obtained from it with newBuilder() holds the same field values as
	 * Builder.newInstance().
	 */
	public static AnfeIpcxSipPhonesTemplate getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * Same as Builder.restore followed by build(). Fields missing from the store stay empty.
	 */
	public static AnfeIpcxSipPhonesTemplate restore(final PbStore store) throws PbRestorationException {
		// A PbRestorationException from any nested restore passes straight through, and build()
		// runs only when the builder was filled without one.
		return Builder.restore(store).build();
	}

	/**
	 * All twenty settings are held as PbOptional references that are never reassigned after
	 * construction, and an empty optional means the setting was not given. The same field order is
	 * repeated in store(), hashCode(), equals(), Builder.restore and both Builder constructors,
	 * which keeps them easy to compare when a field is added.
	 */
	private final PbOptional<Boolean> createNewNetworkController;
	private final PbOptional<String> networkControllerDisplayName;
	private final PbOptional<InInterfaceIdentifierFilter> networkControllerInterface;
	private final PbOptional<InAddressVersionFilter> networkControllerIpVersion;
	private final PbOptional<InAddressFilter> networkControllerIpAddress;
	private final PbOptional<Boolean> enableReverseDnsLookup;
	private final PbOptional<CsObjectRecordName> networkControllerId;
	private final PbOptional<SipsnPort> udpTcpPort;
	private final PbOptional<SipsnPort> tlsPort;
	private final PbOptional<AnfeIpcxUdpPortRange> udpPortRange;
	private final PbOptional<AnfeIpcxTcpPortRange> tcpPortRange;
	private final PbOptional<CsObjectRecordName> sipPhoneRegistrarDirectoryId;
	private final PbOptional<Boolean> useNetworkPeerWhitelist;
	private final PbOptional<Boolean> includeOwnSubnetInWhitelist;
	private final PbOptional<AnfeIpcxInFilterEntryList> networkPeerWhitelist;
	private final PbOptional<Boolean> allowOnlyNegotiatedPeersForRtpRtcp;
	private final PbOptional<AnfeIpcxTelRewriteList> incomingDialStringRewriteRules;
	private final PbOptional<AnfeIpcxTelRewriteList> outgoingDialStringRewriteRules;
	private final PbOptional<AnfeIpcxCsObjectRecordNameSet> routingDomains;
	private final PbOptional<String> displayName;
	/**
	 * Cache for hashCode(), where 0 means not computed yet. It is the only non-final field, so it
	 * is the only state that changes after construction, and equals() reads it on both sides for
	 * its early-exit test.
	 */
	private int hash;

	/**
	 * Copies the builder's optionals by reference. Later setter calls on the builder replace its
	 * fields and do not affect this instance.
	 */
	public AnfeIpcxSipPhonesTemplate(final Builder builder) {
		// Checks the builder argument with PbArguments.checkNotNull before any of its fields are
		// dereferenced.
		PbArguments.checkNotNull(builder, "builder");
		// Fields are copied one for one with no validation or defaulting. An optional the builder
		// never set arrives here as the empty optional that its private constructor assigned.
		this.createNewNetworkController = builder.createNewNetworkController;
		this.networkControllerDisplayName = builder.networkControllerDisplayName;
		this.networkControllerInterface = builder.networkControllerInterface;
		this.networkControllerIpVersion = builder.networkControllerIpVersion;
		this.networkControllerIpAddress = builder.networkControllerIpAddress;
		this.enableReverseDnsLookup = builder.enableReverseDnsLookup;
		this.networkControllerId = builder.networkControllerId;
		this.udpTcpPort = builder.udpTcpPort;
		this.tlsPort = builder.tlsPort;
		this.udpPortRange = builder.udpPortRange;
		this.tcpPortRange = builder.tcpPortRange;
		this.sipPhoneRegistrarDirectoryId = builder.sipPhoneRegistrarDirectoryId;
		this.useNetworkPeerWhitelist = builder.useNetworkPeerWhitelist;
		this.includeOwnSubnetInWhitelist = builder.includeOwnSubnetInWhitelist;
		this.networkPeerWhitelist = builder.networkPeerWhitelist;
		this.allowOnlyNegotiatedPeersForRtpRtcp = builder.allowOnlyNegotiatedPeersForRtpRtcp;
		this.incomingDialStringRewriteRules = builder.incomingDialStringRewriteRules;
		this.outgoingDialStringRewriteRules = builder.outgoingDialStringRewriteRules;
		this.routingDomains = builder.routingDomains;
		this.displayName = builder.displayName;
	}

	/**
	 * The getters hand out the stored optional itself. Callers check isPresent() before get(), as
	 * store() does, because an absent setting is an empty optional rather than null.
	 */
	public PbOptional<Boolean> getCreateNewNetworkController() {
		return this.createNewNetworkController;
	}

	public PbOptional<String> getNetworkControllerDisplayName() {
		return this.networkControllerDisplayName;
	}

	public PbOptional<InInterfaceIdentifierFilter> getNetworkControllerInterface() {
		return this.networkControllerInterface;
	}

	public PbOptional<InAddressVersionFilter> getNetworkControllerIpVersion() {
		return this.networkControllerIpVersion;
	}

	public PbOptional<InAddressFilter> getNetworkControllerIpAddress() {
		return this.networkControllerIpAddress;
	}

	public PbOptional<Boolean> getEnableReverseDnsLookup() {
		return this.enableReverseDnsLookup;
	}

	public PbOptional<CsObjectRecordName> getNetworkControllerId() {
		return this.networkControllerId;
	}

	/**
	 * A present port is the SipsnPort that store() writes with intValue() and that restore
	 * rebuilds with SipsnPort.fromInt.
	 */
	public PbOptional<SipsnPort> getUdpTcpPort() {
		return this.udpTcpPort;
	}

	public PbOptional<SipsnPort> getTlsPort() {
		return this.tlsPort;
	}

	/**
	 * Unlike the scalar fields, the port ranges are nested objects that store() writes as child
	 * stores under the Stores keys.
	 */
	public PbOptional<AnfeIpcxUdpPortRange> getUdpPortRange() {
		return this.udpPortRange;
	}

	public PbOptional<AnfeIpcxTcpPortRange> getTcpPortRange() {
		return this.tcpPortRange;
	}

	public PbOptional<CsObjectRecordName> getSipPhoneRegistrarDirectoryId() {
		return this.sipPhoneRegistrarDirectoryId;
	}

	public PbOptional<Boolean> getUseNetworkPeerWhitelist() {
		return this.useNetworkPeerWhitelist;
	}

	public PbOptional<Boolean> getIncludeOwnSubnetInWhitelist() {
		return this.includeOwnSubnetInWhitelist;
	}

	public PbOptional<AnfeIpcxInFilterEntryList> getNetworkPeerWhitelist() {
		return this.networkPeerWhitelist;
	}

	public PbOptional<Boolean> getAllowOnlyNegotiatedPeersForRtpRtcp() {
		return this.allowOnlyNegotiatedPeersForRtpRtcp;
	}

	public PbOptional<AnfeIpcxTelRewriteList> getIncomingDialStringRewriteRules() {
		return this.incomingDialStringRewriteRules;
	}

	public PbOptional<AnfeIpcxTelRewriteList> getOutgoingDialStringRewriteRules() {
		return this.outgoingDialStringRewriteRules;
	}

	/**
	 * The routing domain set is written and restored as a nested store under
	 * Stores.ROUTING_DOMAINS.
	 */
	public PbOptional<AnfeIpcxCsObjectRecordNameSet> getRoutingDomains() {
		return this.routingDomains;
	}

	public PbOptional<String> getDisplayName() {
		return this.displayName;
	}

	/**
	 * Only present fields are written, so an empty optional leaves no key at all. Builder.restore
	 * treats a missing key as empty, so absent fields round-trip as absent. The all-empty default
	 * instance therefore stores as an empty store.
	 */
	@Override
	public PbStore store(final PbStoreOptions options) {
		// A new store builder is created on each call, so every invocation returns a separate
		// store built from the current field values.
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		if (this.createNewNetworkController.isPresent()) {
			// Booleans are unboxed with booleanValue() and written with setValueBool, which
			// restore pairs with getValueBool on the same address.
			storeBuilder.setValueBool(Values.CREATE_NEW_NETWORK_CONTROLLER.getAddress(), this.createNewNetworkController.get().booleanValue());
		}

		if (this.networkControllerDisplayName.isPresent()) {
			// Plain strings are written unchanged with setValue and read back by getValue without
			// conversion.
			storeBuilder.setValue(Values.NETWORK_CONTROLLER_DISPLAY_NAME.getAddress(), this.networkControllerDisplayName.get());
		}

		if (this.networkControllerInterface.isPresent()) {
			// Filters and record names are stored in their toString form. Restore parses them with
			// the matching fromString, so the two must stay inverse to each other.
			storeBuilder.setValue(Values.NETWORK_CONTROLLER_INTERFACE.getAddress(), this.networkControllerInterface.get().toString());
		}

		if (this.networkControllerIpVersion.isPresent()) {
			// The IP version and address filters follow the same toString/fromString pairing as
			// the interface filter, each under its own key.
			storeBuilder.setValue(Values.NETWORK_CONTROLLER_IP_VERSION.getAddress(), this.networkControllerIpVersion.get().toString());
		}

		if (this.networkControllerIpAddress.isPresent()) {
			storeBuilder.setValue(Values.NETWORK_CONTROLLER_IP_ADDRESS.getAddress(), this.networkControllerIpAddress.get().toString());
		}

		if (this.enableReverseDnsLookup.isPresent()) {
			storeBuilder.setValueBool(Values.ENABLE_REVERSE_DNS_LOOKUP.getAddress(), this.enableReverseDnsLookup.get().booleanValue());
		}

		if (this.networkControllerId.isPresent()) {
			// Record names use the same toString form. Restore turns the text back with
			// CsObjectRecordName.fromString and sets the field only if that result is present.
			storeBuilder.setValue(Values.NETWORK_CONTROLLER_ID.getAddress(), this.networkControllerId.get().toString());
		}

		if (this.udpTcpPort.isPresent()) {
			// Ports are stored as plain ints and turned back into SipsnPort by SipsnPort.fromInt
			// during restore.
			storeBuilder.setValueInt(Values.UDP_TCP_PORT.getAddress(), this.udpTcpPort.get().intValue());
		}

		if (this.tlsPort.isPresent()) {
			// Written with the same int mapping as udpTcpPort, under its own TLS_PORT key.
			storeBuilder.setValueInt(Values.TLS_PORT.getAddress(), this.tlsPort.get().intValue());
		}

		if (this.udpPortRange.isPresent()) {
			// The port ranges are stored with their no-argument store(), while the lists and the
			// set below receive the caller's options.
			storeBuilder.setStore(Stores.UDP_PORT_RANGE.getAddress(), this.udpPortRange.get().store());
		}

		if (this.tcpPortRange.isPresent()) {
			// Same handling as the UDP range, under the TCP_PORT_RANGE key.
			storeBuilder.setStore(Stores.TCP_PORT_RANGE.getAddress(), this.tcpPortRange.get().store());
		}

		if (this.sipPhoneRegistrarDirectoryId.isPresent()) {
			// Written like networkControllerId, as the record name's toString text.
			storeBuilder.setValue(Values.SIP_PHONE_REGISTRAR_DIRECTORY_ID.getAddress(), this.sipPhoneRegistrarDirectoryId.get().toString());
		}

		if (this.useNetworkPeerWhitelist.isPresent()) {
			storeBuilder.setValueBool(Values.USE_NETWORK_PEER_WHITELIST.getAddress(), this.useNetworkPeerWhitelist.get().booleanValue());
		}

		if (this.includeOwnSubnetInWhitelist.isPresent()) {
			storeBuilder.setValueBool(Values.INCLUDE_OWN_SUBNET_IN_WHITELIST.getAddress(), this.includeOwnSubnetInWhitelist.get().booleanValue());
		}

		if (this.networkPeerWhitelist.isPresent()) {
			// The nested lists and the set get the same options this method received. A caller's
			// choice, such as the to-string options used by toString(), therefore reaches their
			// output too.
			storeBuilder.setStore(Stores.NETWORK_PEER_WHITELIST.getAddress(), this.networkPeerWhitelist.get().store(options));
		}

		if (this.allowOnlyNegotiatedPeersForRtpRtcp.isPresent()) {
			storeBuilder.setValueBool(Values.ALLOW_ONLY_NEGOTIATED_PEERS_FOR_RTP_RTCP.getAddress(), this.allowOnlyNegotiatedPeersForRtpRtcp.get().booleanValue());
		}

		if (this.incomingDialStringRewriteRules.isPresent()) {
			// Incoming and outgoing rules share the AnfeIpcxTelRewriteList type but live under
			// separate keys. Swapping the two Stores constants here would swap the rule lists on
			// restore.
			storeBuilder.setStore(Stores.INCOMING_DIAL_STRING_REWRITE_RULES.getAddress(), this.incomingDialStringRewriteRules.get().store(options));
		}

		if (this.outgoingDialStringRewriteRules.isPresent()) {
			storeBuilder.setStore(Stores.OUTGOING_DIAL_STRING_REWRITE_RULES.getAddress(), this.outgoingDialStringRewriteRules.get().store(options));
		}

		if (this.routingDomains.isPresent()) {
			// The routing domain set is nested like the rewrite lists and also receives the
			// caller's options.
			storeBuilder.setStore(Stores.ROUTING_DOMAINS.getAddress(), this.routingDomains.get().store(options));
		}

		if (this.displayName.isPresent()) {
			storeBuilder.setValue(Values.DISPLAY_NAME.getAddress(), this.displayName.get());
		}

		return storeBuilder.build();
	}

	/**
	 * The new builder starts with this instance's values, so changes to it produce a new template
	 * and leave this one unchanged.
	 */
	public Builder newBuilder() {
		// Delegates to Builder.copyOf, which shares this instance's optional references instead of
		// rebuilding them.
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		// The hash is computed lazily and cached in a non-volatile field. This is acceptable
		// because every field is final and the result is deterministic, so threads that race can
		// only store the same value. A result of exactly 0 cannot be told apart from "not yet
		// computed", so such an instance recomputes on every call.
		int result = this.hash;
		if (result == 0) {
			// 31 is the usual multiplier. With two fields hashing to a and b, the result is
			// 31*(31*1+a)+b = 961+31a+b, and the same step repeats for all twenty fields. Int
			// overflow wraps around silently, which is acceptable for a hash.
			final int prime = 31;
			result = 1;
			// Each optional's own hashCode is used, so two templates whose optionals are equal in
			// every field produce the same value, as equals() requires.
			result = (prime * result) + this.createNewNetworkController.hashCode();
			result = (prime * result) + this.networkControllerDisplayName.hashCode();
			result = (prime * result) + this.networkControllerInterface.hashCode();
			result = (prime * result) + this.networkControllerIpVersion.hashCode();
			result = (prime * result) + this.networkControllerIpAddress.hashCode();
			result = (prime * result) + this.enableReverseDnsLookup.hashCode();
			result = (prime * result) + this.networkControllerId.hashCode();
			result = (prime * result) + this.udpTcpPort.hashCode();
			result = (prime * result) + this.tlsPort.hashCode();
			result = (prime * result) + this.udpPortRange.hashCode();
			result = (prime * result) + this.tcpPortRange.hashCode();
			result = (prime * result) + this.sipPhoneRegistrarDirectoryId.hashCode();
			result = (prime * result) + this.useNetworkPeerWhitelist.hashCode();
			result = (prime * result) + this.includeOwnSubnetInWhitelist.hashCode();
			result = (prime * result) + this.networkPeerWhitelist.hashCode();
			result = (prime * result) + this.allowOnlyNegotiatedPeersForRtpRtcp.hashCode();
			result = (prime * result) + this.incomingDialStringRewriteRules.hashCode();
			result = (prime * result) + this.outgoingDialStringRewriteRules.hashCode();
			result = (prime * result) + this.routingDomains.hashCode();
			result = (prime * result) + this.displayName.hashCode();
			// Only the local variable is used during the computation, so the field is written
			// once, at the end. A concurrent reader sees either 0 and recomputes, or the final
			// value.
			this.hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		// The same reference is equal without looking at any field, which also covers comparing
		// the default instance with itself.
		if (this == obj) {
			return true;
		}
		// instanceof is false for null, so equals(null) returns false here. Because the class is
		// not final, an instance of a subclass can also pass this test.
		if (!(obj instanceof AnfeIpcxSipPhonesTemplate)) {
			return false;
		}
		final AnfeIpcxSipPhonesTemplate other = (AnfeIpcxSipPhonesTemplate) obj;
		// Shortcut: if both hashes are already cached and differ, the objects cannot be equal. It
		// only reads the cache and never forces a computation, so a zero (uncomputed) hash on
		// either side falls through to the full field comparison.
		if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
			return false;
		}
		// The field comparisons must cover the same fields as hashCode. A field added to one and
		// not the other breaks the equals/hashCode contract and the shortcut above.
		if (!this.createNewNetworkController.equals(other.createNewNetworkController)) {
			return false;
		}
		// Fields are compared in declaration order, and the first mismatch returns false, so later
		// fields are not examined once one differs.
		if (!this.networkControllerDisplayName.equals(other.networkControllerDisplayName)) {
			return false;
		}
		if (!this.networkControllerInterface.equals(other.networkControllerInterface)) {
			return false;
		}
		if (!this.networkControllerIpVersion.equals(other.networkControllerIpVersion)) {
			return false;
		}
		if (!this.networkControllerIpAddress.equals(other.networkControllerIpAddress)) {
			return false;
		}
		if (!this.enableReverseDnsLookup.equals(other.enableReverseDnsLookup)) {
			return false;
		}
		if (!this.networkControllerId.equals(other.networkControllerId)) {
			return false;
		}
		if (!this.udpTcpPort.equals(other.udpTcpPort)) {
			return false;
		}
		if (!this.tlsPort.equals(other.tlsPort)) {
			return false;
		}
		if (!this.udpPortRange.equals(other.udpPortRange)) {
			return false;
		}
		if (!this.tcpPortRange.equals(other.tcpPortRange)) {
			return false;
		}
		if (!this.sipPhoneRegistrarDirectoryId.equals(other.sipPhoneRegistrarDirectoryId)) {
			return false;
		}
		if (!this.useNetworkPeerWhitelist.equals(other.useNetworkPeerWhitelist)) {
			return false;
		}
		if (!this.includeOwnSubnetInWhitelist.equals(other.includeOwnSubnetInWhitelist)) {
			return false;
		}
		if (!this.networkPeerWhitelist.equals(other.networkPeerWhitelist)) {
			return false;
		}
		if (!this.allowOnlyNegotiatedPeersForRtpRtcp.equals(other.allowOnlyNegotiatedPeersForRtpRtcp)) {
			return false;
		}
		if (!this.incomingDialStringRewriteRules.equals(other.incomingDialStringRewriteRules)) {
			return false;
		}
		if (!this.outgoingDialStringRewriteRules.equals(other.outgoingDialStringRewriteRules)) {
			return false;
		}
		if (!this.routingDomains.equals(other.routingDomains)) {
			return false;
		}
		if (!this.displayName.equals(other.displayName)) {
			return false;
		}
		// Reached only when all twenty field pairs matched.
		return true;
	}

	@Override
	public String toString() {
		// Uses the dedicated to-string store options, so the text follows the store layout and
		// includes only present fields.
		return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}

	/**
	 * These strings are the keys written into persisted stores and read back in Builder.restore.
	 * Renaming one makes existing stores lose that value on restore, because the key is just
	 * treated as absent.
	 */
	private enum Values implements PbStoreField {
		/**
		 * Each key string equals the name of the Java field it stores. Values and Stores both
		 * address the one store built in store(), so a repeated key string, in either enum, would
		 * make two fields target one address.
		 */
		CREATE_NEW_NETWORK_CONTROLLER("createNewNetworkController"),
		NETWORK_CONTROLLER_DISPLAY_NAME("networkControllerDisplayName"),
		NETWORK_CONTROLLER_INTERFACE("networkControllerInterface"),
		NETWORK_CONTROLLER_IP_VERSION("networkControllerIpVersion"),
		NETWORK_CONTROLLER_IP_ADDRESS("networkControllerIpAddress"),
		ENABLE_REVERSE_DNS_LOOKUP("enableReverseDnsLookup"),
		NETWORK_CONTROLLER_ID("networkControllerId"),
		/**
		 * The ports are listed among the scalar values because store() writes them as ints, not as
		 * nested stores.
		 */
		UDP_TCP_PORT("udpTcpPort"),
		TLS_PORT("tlsPort"),
		SIP_PHONE_REGISTRAR_DIRECTORY_ID("sipPhoneRegistrarDirectoryId"),
		USE_NETWORK_PEER_WHITELIST("useNetworkPeerWhitelist"),
		INCLUDE_OWN_SUBNET_IN_WHITELIST("includeOwnSubnetInWhitelist"),
		ALLOW_ONLY_NEGOTIATED_PEERS_FOR_RTP_RTCP("allowOnlyNegotiatedPeersForRtpRtcp"),
		DISPLAY_NAME("displayName");

		/**
		 * Built once per constant when the enum class initializes, and reused by every store and
		 * restore call.
		 */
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
	 * Keys for fields that are written as nested stores, not as scalar values. The same
	 * persistence rule as Values applies, and a field must stay in the enum that matches how
	 * store() writes it.
	 */
	private enum Stores implements PbStoreField {
		/**
		 * These six fields are the ones written with setStore and read with getStore, and each
		 * nested type supplies its own restore method.
		 */
		UDP_PORT_RANGE("udpPortRange"),
		TCP_PORT_RANGE("tcpPortRange"),
		NETWORK_PEER_WHITELIST("networkPeerWhitelist"),
		INCOMING_DIAL_STRING_REWRITE_RULES("incomingDialStringRewriteRules"),
		OUTGOING_DIAL_STRING_REWRITE_RULES("outgoingDialStringRewriteRules"),
		ROUTING_DOMAINS("routingDomains");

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

	/**
	 * Mutable counterpart of the template with the same twenty optional fields. Setters replace
	 * one field reference and return this so calls can be chained. None of its methods are
	 * synchronized.
	 */
	public static final class Builder {

		public static Builder newInstance() {
			// Starts with every field empty, which is the starting point for both DEFAULT_INSTANCE
			// and restore.
			return new Builder();
		}

		public static Builder copyOf(final AnfeIpcxSipPhonesTemplate source) {
			// Starting values come from source, so copyOf(t) followed by build() yields a template
			// equal to t.
			return new Builder(source);
		}

		/**
		 * Reads each key that store() writes and sets only the ones that are present, so any field
		 * without a key keeps the empty default from newInstance. A nested store that fails to
		 * restore propagates PbRestorationException, and no builder is returned.
		 */
		public static Builder restore(final PbStore store) throws PbRestorationException {
			PbArguments.checkNotNull(store, "store");
			// A fresh empty builder ensures that keys missing from the store leave their fields
			// empty instead of carrying values over.
			final Builder builder = Builder.newInstance();
			// Keys are read in the same order store() writes them. The order has no effect on the
			// result because each key fills a separate field.
			final PbOptional<Boolean> createNewNetworkController = store.getValueBool(Values.CREATE_NEW_NETWORK_CONTROLLER.getAddress());
			if (createNewNetworkController.isPresent()) {
				// The Boolean overload is used here, and it wraps the value in PbOptional.of
				// before assigning it.
				builder.setCreateNewNetworkController(createNewNetworkController.get());
			}
			final PbOptional<String> networkControllerDisplayName = store.getValue(Values.NETWORK_CONTROLLER_DISPLAY_NAME.getAddress());
			if (networkControllerDisplayName.isPresent()) {
				builder.setNetworkControllerDisplayName(networkControllerDisplayName.get());
			}
			final PbOptional<String> networkControllerInterface = store.getValue(Values.NETWORK_CONTROLLER_INTERFACE.getAddress());
			if (networkControllerInterface.isPresent()) {
				// Unlike the scalar values, the filter parsers take the whole optional rather than
				// its content.
				builder.setNetworkControllerInterface(InInterfaceIdentifierFilter.fromString(networkControllerInterface));
			}
			final PbOptional<String> networkControllerIpVersion = store.getValue(Values.NETWORK_CONTROLLER_IP_VERSION.getAddress());
			if (networkControllerIpVersion.isPresent()) {
				// Parsed the same way as the interface filter, from the whole optional string.
				builder.setNetworkControllerIpVersion(InAddressVersionFilter.fromString(networkControllerIpVersion));
			}
			final PbOptional<String> networkControllerIpAddress = store.getValue(Values.NETWORK_CONTROLLER_IP_ADDRESS.getAddress());
			if (networkControllerIpAddress.isPresent()) {
				builder.setNetworkControllerIpAddress(InAddressFilter.fromString(networkControllerIpAddress));
			}
			final PbOptional<Boolean> enableReverseDnsLookup = store.getValueBool(Values.ENABLE_REVERSE_DNS_LOOKUP.getAddress());
			if (enableReverseDnsLookup.isPresent()) {
				builder.setEnableReverseDnsLookup(enableReverseDnsLookup.get());
			}
			// The conversion is applied to the optional lookup result directly, and presence is
			// checked on the converted value.
			final PbOptional<CsObjectRecordName> networkControllerId = CsObjectRecordName.fromString(store.getValue(Values.NETWORK_CONTROLLER_ID.getAddress()));
			if (networkControllerId.isPresent()) {
				builder.setNetworkControllerId(networkControllerId.get());
			}
			// The optional int from the store goes straight to fromInt, and only a present result
			// is set.
			final PbOptional<SipsnPort> udpTcpPort = SipsnPort.fromInt(store.getValueInt(Values.UDP_TCP_PORT.getAddress()));
			if (udpTcpPort.isPresent()) {
				builder.setUdpTcpPort(udpTcpPort.get());
			}
			// Handled exactly like udpTcpPort, through fromInt on the optional int.
			final PbOptional<SipsnPort> tlsPort = SipsnPort.fromInt(store.getValueInt(Values.TLS_PORT.getAddress()));
			if (tlsPort.isPresent()) {
				builder.setTlsPort(tlsPort.get());
			}
			final PbOptional<PbStore> udpPortRangeStore = store.getStore(Stores.UDP_PORT_RANGE.getAddress());
			if (udpPortRangeStore.isPresent()) {
				// The nested store is handed to the range type's restore. An exception from it
				// leaves this method before any later key is read.
				builder.setUdpPortRange(AnfeIpcxUdpPortRange.restore(udpPortRangeStore.get()));
			}
			final PbOptional<PbStore> tcpPortRangeStore = store.getStore(Stores.TCP_PORT_RANGE.getAddress());
			if (tcpPortRangeStore.isPresent()) {
				builder.setTcpPortRange(AnfeIpcxTcpPortRange.restore(tcpPortRangeStore.get()));
			}
			// Same conversion as networkControllerId, from the optional string through
			// CsObjectRecordName.fromString.
			final PbOptional<CsObjectRecordName> sipPhoneRegistrarDirectoryId = CsObjectRecordName.fromString(store.getValue(Values.SIP_PHONE_REGISTRAR_DIRECTORY_ID.getAddress()));
			if (sipPhoneRegistrarDirectoryId.isPresent()) {
				builder.setSipPhoneRegistrarDirectoryId(sipPhoneRegistrarDirectoryId.get());
			}
			// Each boolean key is read with getValueBool, matching the setValueBool that store()
			// used for it.
			final PbOptional<Boolean> useNetworkPeerWhitelist = store.getValueBool(Values.USE_NETWORK_PEER_WHITELIST.getAddress());
			if (useNetworkPeerWhitelist.isPresent()) {
				builder.setUseNetworkPeerWhitelist(useNetworkPeerWhitelist.get());
			}
			final PbOptional<Boolean> includeOwnSubnetInWhitelist = store.getValueBool(Values.INCLUDE_OWN_SUBNET_IN_WHITELIST.getAddress());
			if (includeOwnSubnetInWhitelist.isPresent()) {
				builder.setIncludeOwnSubnetInWhitelist(includeOwnSubnetInWhitelist.get());
			}
			final PbOptional<PbStore> networkPeerWhitelistStore = store.getStore(Stores.NETWORK_PEER_WHITELIST.getAddress());
			if (networkPeerWhitelistStore.isPresent()) {
				// The whitelist rebuilds itself from its nested store with
				// AnfeIpcxInFilterEntryList.restore.
				builder.setNetworkPeerWhitelist(AnfeIpcxInFilterEntryList.restore(networkPeerWhitelistStore.get()));
			}
			final PbOptional<Boolean> allowOnlyNegotiatedPeersForRtpRtcp = store.getValueBool(Values.ALLOW_ONLY_NEGOTIATED_PEERS_FOR_RTP_RTCP.getAddress());
			if (allowOnlyNegotiatedPeersForRtpRtcp.isPresent()) {
				builder.setAllowOnlyNegotiatedPeersForRtpRtcp(allowOnlyNegotiatedPeersForRtpRtcp.get());
			}
			final PbOptional<PbStore> incomingDialStringRewriteRulesStore = store.getStore(Stores.INCOMING_DIAL_STRING_REWRITE_RULES.getAddress());
			if (incomingDialStringRewriteRulesStore.isPresent()) {
				// The two rewrite lists are restored from their own keys, so incoming and outgoing
				// rules stay separate.
				builder.setIncomingDialStringRewriteRules(AnfeIpcxTelRewriteList.restore(incomingDialStringRewriteRulesStore.get()));
			}
			final PbOptional<PbStore> outgoingDialStringRewriteRulesStore = store.getStore(Stores.OUTGOING_DIAL_STRING_REWRITE_RULES.getAddress());
			if (outgoingDialStringRewriteRulesStore.isPresent()) {
				builder.setOutgoingDialStringRewriteRules(AnfeIpcxTelRewriteList.restore(outgoingDialStringRewriteRulesStore.get()));
			}
			final PbOptional<PbStore> routingDomainsStore = store.getStore(Stores.ROUTING_DOMAINS.getAddress());
			if (routingDomainsStore.isPresent()) {
				builder.setRoutingDomains(AnfeIpcxCsObjectRecordNameSet.restore(routingDomainsStore.get()));
			}
			// The display name is read last, mirroring its position at the end of store().
			final PbOptional<String> displayName = store.getValue(Values.DISPLAY_NAME.getAddress());
			if (displayName.isPresent()) {
				builder.setDisplayName(displayName.get());
			}
			// The builder is returned unbuilt, so callers can adjust fields before build(). The
			// template's static restore calls build() at once.
			return builder;
		}

		private PbOptional<Boolean> createNewNetworkController;
		private PbOptional<String> networkControllerDisplayName;
		private PbOptional<InInterfaceIdentifierFilter> networkControllerInterface;
		private PbOptional<InAddressVersionFilter> networkControllerIpVersion;
		private PbOptional<InAddressFilter> networkControllerIpAddress;
		private PbOptional<Boolean> enableReverseDnsLookup;
		private PbOptional<CsObjectRecordName> networkControllerId;
		private PbOptional<SipsnPort> udpTcpPort;
		private PbOptional<SipsnPort> tlsPort;
		private PbOptional<AnfeIpcxUdpPortRange> udpPortRange;
		private PbOptional<AnfeIpcxTcpPortRange> tcpPortRange;
		private PbOptional<CsObjectRecordName> sipPhoneRegistrarDirectoryId;
		private PbOptional<Boolean> useNetworkPeerWhitelist;
		private PbOptional<Boolean> includeOwnSubnetInWhitelist;
		private PbOptional<AnfeIpcxInFilterEntryList> networkPeerWhitelist;
		private PbOptional<Boolean> allowOnlyNegotiatedPeersForRtpRtcp;
		private PbOptional<AnfeIpcxTelRewriteList> incomingDialStringRewriteRules;
		private PbOptional<AnfeIpcxTelRewriteList> outgoingDialStringRewriteRules;
		private PbOptional<AnfeIpcxCsObjectRecordNameSet> routingDomains;
		private PbOptional<String> displayName;

		/**
		 * Every field starts as PbOptional.empty(), never null. This lets the template's store,
		 * hashCode and equals call methods on each field without null checks.
		 */
		private Builder() {
			this.createNewNetworkController = PbOptional.empty();
			this.networkControllerDisplayName = PbOptional.empty();
			this.networkControllerInterface = PbOptional.empty();
			this.networkControllerIpVersion = PbOptional.empty();
			this.networkControllerIpAddress = PbOptional.empty();
			this.enableReverseDnsLookup = PbOptional.empty();
			this.networkControllerId = PbOptional.empty();
			this.udpTcpPort = PbOptional.empty();
			this.tlsPort = PbOptional.empty();
			this.udpPortRange = PbOptional.empty();
			this.tcpPortRange = PbOptional.empty();
			this.sipPhoneRegistrarDirectoryId = PbOptional.empty();
			this.useNetworkPeerWhitelist = PbOptional.empty();
			this.includeOwnSubnetInWhitelist = PbOptional.empty();
			this.networkPeerWhitelist = PbOptional.empty();
			this.allowOnlyNegotiatedPeersForRtpRtcp = PbOptional.empty();
			this.incomingDialStringRewriteRules = PbOptional.empty();
			this.outgoingDialStringRewriteRules = PbOptional.empty();
			this.routingDomains = PbOptional.empty();
			this.displayName = PbOptional.empty();
		}

		/**
		 * Shares the source's optionals. This works because both the template's and the builder's
		 * fields hold PbOptional references that are only ever replaced, never modified.
		 */
		private Builder(final AnfeIpcxSipPhonesTemplate source) {
			// Checks source before any of its fields are read.
			PbArguments.checkNotNull(source, "source");
			this.createNewNetworkController = source.createNewNetworkController;
			this.networkControllerDisplayName = source.networkControllerDisplayName;
			this.networkControllerInterface = source.networkControllerInterface;
			this.networkControllerIpVersion = source.networkControllerIpVersion;
			this.networkControllerIpAddress = source.networkControllerIpAddress;
			this.enableReverseDnsLookup = source.enableReverseDnsLookup;
			this.networkControllerId = source.networkControllerId;
			this.udpTcpPort = source.udpTcpPort;
			this.tlsPort = source.tlsPort;
			this.udpPortRange = source.udpPortRange;
			this.tcpPortRange = source.tcpPortRange;
			this.sipPhoneRegistrarDirectoryId = source.sipPhoneRegistrarDirectoryId;
			this.useNetworkPeerWhitelist = source.useNetworkPeerWhitelist;
			this.includeOwnSubnetInWhitelist = source.includeOwnSubnetInWhitelist;
			this.networkPeerWhitelist = source.networkPeerWhitelist;
			this.allowOnlyNegotiatedPeersForRtpRtcp = source.allowOnlyNegotiatedPeersForRtpRtcp;
			this.incomingDialStringRewriteRules = source.incomingDialStringRewriteRules;
			this.outgoingDialStringRewriteRules = source.outgoingDialStringRewriteRules;
			this.routingDomains = source.routingDomains;
			this.displayName = source.displayName;
		}

		public PbOptional<Boolean> getCreateNewNetworkController() {
			return this.createNewNetworkController;
		}

		/**
		 * Passing an empty optional clears the field. The optional itself must not be null.
		 */
		public Builder setCreateNewNetworkController(final PbOptional<Boolean> createNewNetworkController) {
			PbArguments.checkNotNull(createNewNetworkController, "createNewNetworkController");
			this.createNewNetworkController = createNewNetworkController;
			// Returning this allows chaining, as in
			// Builder.newInstance().setDisplayName(name).build().
			return this;
		}

		public Builder setCreateNewNetworkController(final Boolean createNewNetworkController) {
			// This convenience overload wraps the value with PbOptional.of and goes through the
			// optional setter, so both paths share the same check and assignment.
			return setCreateNewNetworkController(PbOptional.of(createNewNetworkController));
		}

		public PbOptional<String> getNetworkControllerDisplayName() {
			return this.networkControllerDisplayName;
		}

		/**
		 * Stored verbatim as a string, and no trimming or validation happens here.
		 */
		public Builder setNetworkControllerDisplayName(final PbOptional<String> networkControllerDisplayName) {
			PbArguments.checkNotNull(networkControllerDisplayName, "networkControllerDisplayName");
			this.networkControllerDisplayName = networkControllerDisplayName;
			return this;
		}

		public Builder setNetworkControllerDisplayName(final String networkControllerDisplayName) {
			return setNetworkControllerDisplayName(PbOptional.of(networkControllerDisplayName));
		}

		public PbOptional<InInterfaceIdentifierFilter> getNetworkControllerInterface() {
			return this.networkControllerInterface;
		}

		public Builder setNetworkControllerInterface(final PbOptional<InInterfaceIdentifierFilter> networkControllerInterface) {
			PbArguments.checkNotNull(networkControllerInterface, "networkControllerInterface");
			this.networkControllerInterface = networkControllerInterface;
			return this;
		}

		public Builder setNetworkControllerInterface(final InInterfaceIdentifierFilter networkControllerInterface) {
			return setNetworkControllerInterface(PbOptional.of(networkControllerInterface));
		}

		public PbOptional<InAddressVersionFilter> getNetworkControllerIpVersion() {
			return this.networkControllerIpVersion;
		}

		public Builder setNetworkControllerIpVersion(final PbOptional<InAddressVersionFilter> networkControllerIpVersion) {
			PbArguments.checkNotNull(networkControllerIpVersion, "networkControllerIpVersion");
			this.networkControllerIpVersion = networkControllerIpVersion;
			return this;
		}

		public Builder setNetworkControllerIpVersion(final InAddressVersionFilter networkControllerIpVersion) {
			return setNetworkControllerIpVersion(PbOptional.of(networkControllerIpVersion));
		}

		public PbOptional<InAddressFilter> getNetworkControllerIpAddress() {
			return this.networkControllerIpAddress;
		}

		public Builder setNetworkControllerIpAddress(final PbOptional<InAddressFilter> networkControllerIpAddress) {
			PbArguments.checkNotNull(networkControllerIpAddress, "networkControllerIpAddress");
			this.networkControllerIpAddress = networkControllerIpAddress;
			return this;
		}

		public Builder setNetworkControllerIpAddress(final InAddressFilter networkControllerIpAddress) {
			return setNetworkControllerIpAddress(PbOptional.of(networkControllerIpAddress));
		}

		public PbOptional<Boolean> getEnableReverseDnsLookup() {
			return this.enableReverseDnsLookup;
		}

		public Builder setEnableReverseDnsLookup(final PbOptional<Boolean> enableReverseDnsLookup) {
			PbArguments.checkNotNull(enableReverseDnsLookup, "enableReverseDnsLookup");
			this.enableReverseDnsLookup = enableReverseDnsLookup;
			return this;
		}

		public Builder setEnableReverseDnsLookup(final Boolean enableReverseDnsLookup) {
			return setEnableReverseDnsLookup(PbOptional.of(enableReverseDnsLookup));
		}

		public PbOptional<CsObjectRecordName> getNetworkControllerId() {
			return this.networkControllerId;
		}

		/**
		 * The record name set here is persisted as its toString text.
		 */
		public Builder setNetworkControllerId(final PbOptional<CsObjectRecordName> networkControllerId) {
			PbArguments.checkNotNull(networkControllerId, "networkControllerId");
			this.networkControllerId = networkControllerId;
			return this;
		}

		public Builder setNetworkControllerId(final CsObjectRecordName networkControllerId) {
			return setNetworkControllerId(PbOptional.of(networkControllerId));
		}

		public PbOptional<SipsnPort> getUdpTcpPort() {
			return this.udpTcpPort;
		}

		/**
		 * The port set here is later written by store() as its int value.
		 */
		public Builder setUdpTcpPort(final PbOptional<SipsnPort> udpTcpPort) {
			PbArguments.checkNotNull(udpTcpPort, "udpTcpPort");
			this.udpTcpPort = udpTcpPort;
			return this;
		}

		public Builder setUdpTcpPort(final SipsnPort udpTcpPort) {
			return setUdpTcpPort(PbOptional.of(udpTcpPort));
		}

		public PbOptional<SipsnPort> getTlsPort() {
			return this.tlsPort;
		}

		public Builder setTlsPort(final PbOptional<SipsnPort> tlsPort) {
			PbArguments.checkNotNull(tlsPort, "tlsPort");
			this.tlsPort = tlsPort;
			return this;
		}

		public Builder setTlsPort(final SipsnPort tlsPort) {
			return setTlsPort(PbOptional.of(tlsPort));
		}

		public PbOptional<AnfeIpcxUdpPortRange> getUdpPortRange() {
			return this.udpPortRange;
		}

		/**
		 * A range set here is written by the template's store() with the range's no-argument
		 * store().
		 */
		public Builder setUdpPortRange(final PbOptional<AnfeIpcxUdpPortRange> udpPortRange) {
			PbArguments.checkNotNull(udpPortRange, "udpPortRange");
			this.udpPortRange = udpPortRange;
			return this;
		}

		public Builder setUdpPortRange(final AnfeIpcxUdpPortRange udpPortRange) {
			return setUdpPortRange(PbOptional.of(udpPortRange));
		}

		public PbOptional<AnfeIpcxTcpPortRange> getTcpPortRange() {
			return this.tcpPortRange;
		}

		public Builder setTcpPortRange(final PbOptional<AnfeIpcxTcpPortRange> tcpPortRange) {
			PbArguments.checkNotNull(tcpPortRange, "tcpPortRange");
			this.tcpPortRange = tcpPortRange;
			return this;
		}

		public Builder setTcpPortRange(final AnfeIpcxTcpPortRange tcpPortRange) {
			return setTcpPortRange(PbOptional.of(tcpPortRange));
		}

		public PbOptional<CsObjectRecordName> getSipPhoneRegistrarDirectoryId() {
			return this.sipPhoneRegistrarDirectoryId;
		}

		public Builder setSipPhoneRegistrarDirectoryId(final PbOptional<CsObjectRecordName> sipPhoneRegistrarDirectoryId) {
			PbArguments.checkNotNull(sipPhoneRegistrarDirectoryId, "sipPhoneRegistrarDirectoryId");
			this.sipPhoneRegistrarDirectoryId = sipPhoneRegistrarDirectoryId;
			return this;
		}

		public Builder setSipPhoneRegistrarDirectoryId(final CsObjectRecordName sipPhoneRegistrarDirectoryId) {
			return setSipPhoneRegistrarDirectoryId(PbOptional.of(sipPhoneRegistrarDirectoryId));
		}

		public PbOptional<Boolean> getUseNetworkPeerWhitelist() {
			return this.useNetworkPeerWhitelist;
		}

		/**
		 * This flag, like the other Boolean settings, is written with setValueBool.
		 */
		public Builder setUseNetworkPeerWhitelist(final PbOptional<Boolean> useNetworkPeerWhitelist) {
			PbArguments.checkNotNull(useNetworkPeerWhitelist, "useNetworkPeerWhitelist");
			this.useNetworkPeerWhitelist = useNetworkPeerWhitelist;
			return this;
		}

		public Builder setUseNetworkPeerWhitelist(final Boolean useNetworkPeerWhitelist) {
			return setUseNetworkPeerWhitelist(PbOptional.of(useNetworkPeerWhitelist));
		}

		public PbOptional<Boolean> getIncludeOwnSubnetInWhitelist() {
			return this.includeOwnSubnetInWhitelist;
		}

		public Builder setIncludeOwnSubnetInWhitelist(final PbOptional<Boolean> includeOwnSubnetInWhitelist) {
			PbArguments.checkNotNull(includeOwnSubnetInWhitelist, "includeOwnSubnetInWhitelist");
			this.includeOwnSubnetInWhitelist = includeOwnSubnetInWhitelist;
			return this;
		}

		public Builder setIncludeOwnSubnetInWhitelist(final Boolean includeOwnSubnetInWhitelist) {
			return setIncludeOwnSubnetInWhitelist(PbOptional.of(includeOwnSubnetInWhitelist));
		}

		public PbOptional<AnfeIpcxInFilterEntryList> getNetworkPeerWhitelist() {
			return this.networkPeerWhitelist;
		}

		/**
		 * The list set here is later stored with the options passed to the template's store().
		 */
		public Builder setNetworkPeerWhitelist(final PbOptional<AnfeIpcxInFilterEntryList> networkPeerWhitelist) {
			PbArguments.checkNotNull(networkPeerWhitelist, "networkPeerWhitelist");
			this.networkPeerWhitelist = networkPeerWhitelist;
			return this;
		}

		public Builder setNetworkPeerWhitelist(final AnfeIpcxInFilterEntryList networkPeerWhitelist) {
			return setNetworkPeerWhitelist(PbOptional.of(networkPeerWhitelist));
		}

		public PbOptional<Boolean> getAllowOnlyNegotiatedPeersForRtpRtcp() {
			return this.allowOnlyNegotiatedPeersForRtpRtcp;
		}

		public Builder setAllowOnlyNegotiatedPeersForRtpRtcp(final PbOptional<Boolean> allowOnlyNegotiatedPeersForRtpRtcp) {
			PbArguments.checkNotNull(allowOnlyNegotiatedPeersForRtpRtcp, "allowOnlyNegotiatedPeersForRtpRtcp");
			this.allowOnlyNegotiatedPeersForRtpRtcp = allowOnlyNegotiatedPeersForRtpRtcp;
			return this;
		}

		public Builder setAllowOnlyNegotiatedPeersForRtpRtcp(final Boolean allowOnlyNegotiatedPeersForRtpRtcp) {
			return setAllowOnlyNegotiatedPeersForRtpRtcp(PbOptional.of(allowOnlyNegotiatedPeersForRtpRtcp));
		}

		public PbOptional<AnfeIpcxTelRewriteList> getIncomingDialStringRewriteRules() {
			return this.incomingDialStringRewriteRules;
		}

		public Builder setIncomingDialStringRewriteRules(final PbOptional<AnfeIpcxTelRewriteList> incomingDialStringRewriteRules) {
			PbArguments.checkNotNull(incomingDialStringRewriteRules, "incomingDialStringRewriteRules");
			this.incomingDialStringRewriteRules = incomingDialStringRewriteRules;
			return this;
		}

		public Builder setIncomingDialStringRewriteRules(final AnfeIpcxTelRewriteList incomingDialStringRewriteRules) {
			return setIncomingDialStringRewriteRules(PbOptional.of(incomingDialStringRewriteRules));
		}

		public PbOptional<AnfeIpcxTelRewriteList> getOutgoingDialStringRewriteRules() {
			return this.outgoingDialStringRewriteRules;
		}

		public Builder setOutgoingDialStringRewriteRules(final PbOptional<AnfeIpcxTelRewriteList> outgoingDialStringRewriteRules) {
			PbArguments.checkNotNull(outgoingDialStringRewriteRules, "outgoingDialStringRewriteRules");
			this.outgoingDialStringRewriteRules = outgoingDialStringRewriteRules;
			return this;
		}

		public Builder setOutgoingDialStringRewriteRules(final AnfeIpcxTelRewriteList outgoingDialStringRewriteRules) {
			return setOutgoingDialStringRewriteRules(PbOptional.of(outgoingDialStringRewriteRules));
		}

		public PbOptional<AnfeIpcxCsObjectRecordNameSet> getRoutingDomains() {
			return this.routingDomains;
		}

		/**
		 * The set given here becomes a nested store under ROUTING_DOMAINS.
		 */
		public Builder setRoutingDomains(final PbOptional<AnfeIpcxCsObjectRecordNameSet> routingDomains) {
			PbArguments.checkNotNull(routingDomains, "routingDomains");
			this.routingDomains = routingDomains;
			return this;
		}

		public Builder setRoutingDomains(final AnfeIpcxCsObjectRecordNameSet routingDomains) {
			return setRoutingDomains(PbOptional.of(routingDomains));
		}

		public PbOptional<String> getDisplayName() {
			return this.displayName;
		}

		/**
		 * The display name is stored as a plain string under the DISPLAY_NAME key.
		 */
		public Builder setDisplayName(final PbOptional<String> displayName) {
			PbArguments.checkNotNull(displayName, "displayName");
			this.displayName = displayName;
			return this;
		}

		public Builder setDisplayName(final String displayName) {
			return setDisplayName(PbOptional.of(displayName));
		}

		/**
		 * Each call creates a new immutable snapshot of the builder's current values.
		 */
		public AnfeIpcxSipPhonesTemplate build() {
			// The builder remains usable afterwards, and further setter calls affect only
			// templates built later.
			return new AnfeIpcxSipPhonesTemplate(this);
		}

		public PbStore store(final PbStoreOptions options) {
			// Builds a template first, so the output matches what build().store(options) would
			// give for the current values.
			return build().store(options);
		}

		/**
		 * Builds a snapshot on every call, so the hash follows the current builder contents. A
		 * builder used as a hash key and then modified will no longer be found.
		 */
		@Override
		public int hashCode() {
			return build().hashCode();
		}

		@Override
		public boolean equals(final Object obj) {
			// Identity returns true without building anything.
			if (this == obj) {
				return true;
			}
			// Only another Builder can be equal, so a template holding the same values is never
			// equal to a builder.
			if (!(obj instanceof Builder)) {
				return false;
			}
			final Builder other = (Builder) obj;
			// Both sides are built, so equality follows the current field values. Freshly built
			// templates have no cached hash, so the template's hash shortcut never applies here.
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			// The text is the same as the built template's, which comes from
			// store(PbStoreOptions.TO_STRING_INSTANCE).
			return build().toString();
		}
	}
}

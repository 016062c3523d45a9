/*
 * Holds one immutable, standard-type transport connection with nine optional settings:
 * identifiers, display name, SIP node, authentication flag and credentials, proxy, registration,
 * asserted address and condition. Values are gathered in the nested mutable Builder, and build()
 * hands them to the constructor, which keeps the same optional references. store() writes every
 * present setting into a PbStore under the keys of the two private enums, and Builder.restore
 * reads the same keys back, so a store/restore round trip keeps absent settings absent. Equality
 * and the cached hash cover every field, and the builder's own equals, hashCode and toString are
 * worked out on a freshly built instance.
 */
package de.galberex.anfe_ipcx.transport_connection;

import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.xzwo.sipbn.SipbnAddress;

/**
 * a transport connection
 */
public class AnfeIpcxStandardTransportConnection extends AnfeIpcxTransportConnection implements PbToStoreConvertible {

	/**
	 * Built from an untouched builder, so every optional is empty and the type is STANDARD; a
	 * single shared instance works because the class has no setters.
	 */
	private static final AnfeIpcxStandardTransportConnection DEFAULT_INSTANCE = new AnfeIpcxStandardTransportConnection(
			AnfeIpcxStandardTransportConnection.Builder.newInstance());

	/**
	 * @return default instance
	 */
	public static AnfeIpcxStandardTransportConnection getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}
	
	/**
	 * restores this class from a store
	 * @param store the store
	 * @return the class
	 * @throws PbRestorationException if this class cannot be restored from the passed store for any reason
	 */
	public static AnfeIpcxStandardTransportConnection restore(final PbStore store) throws PbRestorationException {
		// Parsing and nested restoration happen in Builder.restore; this only adds the final
		// build() step, so restoration failures come from there.
		return Builder.restore(store).build();
	}
	
	/**
	 * None of the optional fields is ever null: the builder starts each one as PbOptional.empty(),
	 * and every builder setter rejects null before assigning.
	 */
	private final PbOptional<CsObjectRecordName> id;
	
	private final PbOptional<String> displayName;

	private final PbOptional<CsObjectRecordName> sipNodeId;

	private final PbOptional<Boolean> authenticationEnabled;

	private final PbOptional<AnfeIpcxSipDialogsClientAuthenticationPolicy> credentials;

	private final PbOptional<AnfeIpcxStandardTransportConnectionProxy> proxy;

	private final PbOptional<AnfeIpcxStandardTransportConnectionRegistration> registration;
	
	private final PbOptional<SipbnAddress> assertedAddress;

	private final PbOptional<CsObjectRecordName> conditionId;
	
	/**
	 * constructor
	 * 
	 * @param builder the builder
	 */
	public AnfeIpcxStandardTransportConnection(final AnfeIpcxStandardTransportConnection.Builder builder) {
		// The builder's type is always STANDARD, because Builder declares it final and never
		// changes it.
		super(builder.type);
		PbArguments.checkNotNull(builder, "builder");
		// References are taken as they are, and builder setters replace references rather than
		// mutating them. Later calls on the same builder therefore never reach an instance that
		// has already been built.
		this.id = builder.id;
		this.displayName = builder.displayName;
		this.sipNodeId = builder.sipNodeId;
		this.authenticationEnabled = builder.authenticationEnabled;
		this.credentials = builder.credentials;
		this.proxy = builder.proxy;
		this.registration = builder.registration;
		this.assertedAddress = builder.assertedAddress;
		this.conditionId = builder.conditionId;
	}

	@Override
	public PbOptional<CsObjectRecordName> getId() {
		return id;
	}

	@Override
	public PbOptional<String> getDisplayName() {
		return displayName;
	}
	
	@Override
	public AnfeIpcxTransportConnectionType getType() {
		// Returns the type handed to the superclass in the constructor, which for this class is
		// always STANDARD.
		return type;
	}

	/**
	 * @return the optional sip node identifier
	 */
	public PbOptional<CsObjectRecordName> getSipNodeId() {
		return sipNodeId;
	}

	/**
	 * @return the optional authentication enabled setting
	 */
	public PbOptional<Boolean> getAuthenticationEnabled() {
		return authenticationEnabled;
	}

	/**
	 * @return the optional authentication credentials
	 */
	public PbOptional<AnfeIpcxSipDialogsClientAuthenticationPolicy> getCredentials() {
		return credentials;
	}

	/**
	 * @return the optional proxy settings
	 */
	public PbOptional<AnfeIpcxStandardTransportConnectionProxy> getProxy() {
		return proxy;
	}

	/**
	 * @return the optional registration settings
	 */
	public PbOptional<AnfeIpcxStandardTransportConnectionRegistration> getRegistration() {
		return registration;
	}

	/**
	 * @return the optional asserted address
	 */
	public PbOptional<SipbnAddress> getAssertedAddress() {
		return assertedAddress;
	}
	
	/**
	 * @return the optional condition identifier
	 */
	public PbOptional<CsObjectRecordName> getConditionId() {
		return conditionId;
	}

	@Override
	public PbStore store(final PbStoreOptions storeOptions) {
		// A fresh store builder is used for each call, so every call produces an independent
		// snapshot of the current settings.
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeBuilder.setValue(Values.TYPE.getAddress(), type.toString());
		// Absent optionals write no key at all, rather than an empty value; restore relies on this
		// to leave those fields empty.
		if (id.isPresent()) {
			// Record names are stored as their string form and parsed back with
			// CsObjectRecordName.fromString during restore.
			storeBuilder.setValue(Values.ID.getAddress(), id.get().toString());
		}
		if (displayName.isPresent()) {
			storeBuilder.setValue(Values.DISPLAY_NAME.getAddress(), displayName.get());
		}
		storeBuilder.setValue(Values.TYPE.getAddress(), type.toString());
		if (sipNodeId.isPresent()) {
			storeBuilder.setValue(Values.SIP_NODE_ID.getAddress(), sipNodeId.get().toString());
		}
		if (authenticationEnabled.isPresent()) {
			// The boolean is written with the typed setter so restore can read it back with
			// getValueBool.
			storeBuilder.setValueBool(Values.AUTHENTICATION_ENABLED.getAddress(), authenticationEnabled.get());
		}
		if (credentials.isPresent()) {
			// The store options are passed on only to the credentials; proxy, registration and
			// asserted address are stored through their no-argument store().
			storeBuilder.setStore(Stores.CREDENTIALS.getAddress(), credentials.get().store(storeOptions));
		}
		if (proxy.isPresent()) {
			storeBuilder.setStore(Stores.PROXY.getAddress(), proxy.get().store());
		}
		if (registration.isPresent()) {
			storeBuilder.setStore(Stores.REGISTRATION.getAddress(), registration.get().store());
		}
		if (assertedAddress.isPresent()) {
			storeBuilder.setStore(Stores.ASSERTED_ADDRESS.getAddress(), assertedAddress.get().store());
		}
		if (conditionId.isPresent()) {
			// For example, a connection with only an id and a condition id set yields a store
			// holding just the type, id and conditionId keys.
			storeBuilder.setValue(Values.CONDITION_ID.getAddress(), conditionId.get().toString());
		}
		return storeBuilder.build();
	}
	
	/**
	 * @return new builder initialized with the copy of this class
	 */
	public Builder newBuilder() {
		// The copy carries every optional setting; the type needs no copying since every builder
		// is fixed to STANDARD.
		return Builder.copyOf(this);
	}

	/**
	 * Caches the hash; 0 means not yet computed, so an object whose real hash is 0 recomputes it
	 * on every call.
	 */
	private int hash = 0;

	@Override
	public int hashCode() {
		// Reading the field into a local first means one read decides whether to compute, and the
		// same value is returned.
		int result = hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			// Standard 31-multiplier fold: starting at 1, each step computes 31 * result +
			// fieldHash; e.g. after type with hash 7, result is 31 * 1 + 7 = 38.
			result = prime * result + type.hashCode();
			result = prime * result + id.hashCode();
			result = prime * result + displayName.hashCode();
			result = prime * result + type.hashCode();
			result = prime * result + sipNodeId.hashCode();
			result = prime * result + authenticationEnabled.hashCode();
			result = prime * result + credentials.hashCode();
			result = prime * result + proxy.hashCode();
			result = prime * result + registration.hashCode();
			result = prime * result + assertedAddress.hashCode();
			result = prime * result + conditionId.hashCode();
			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof AnfeIpcxStandardTransportConnection)) {
			return false;
		}
		final AnfeIpcxStandardTransportConnection other = (AnfeIpcxStandardTransportConnection) obj;
		// The cached hashes serve only as a quick rejection, and only when both sides have already
		// computed theirs; equal hashes still fall through to the full field comparison.
		if ((hash != 0) && (other.hash != 0)) {
			if (hash != other.hash) {
				return false;
			}
		}
		// Optionals are compared with their own equals, so two empty optionals count as equal, and
		// an empty one never equals a present one.
		if (!type.equals(other.type)) {
			return false;
		}
		if (!id.equals(other.id)) {
			return false;
		}
		if (!displayName.equals(other.displayName)) {
			return false;
		}
		if (!sipNodeId.equals(other.sipNodeId)) {
			return false;
		}
		if (!authenticationEnabled.equals(other.authenticationEnabled)) {
			return false;
		}
		if (!credentials.equals(other.credentials)) {
			return false;
		}
		if (!proxy.equals(other.proxy)) {
			return false;
		}
		if (!registration.equals(other.registration)) {
			return false;
		}
		if (!assertedAddress.equals(other.assertedAddress)) {
			return false;
		}
		if (!conditionId.equals(other.conditionId)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		// Text is the store form made with the to-string options, so it lists exactly the keys
		// store() writes.
		return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}

	/**
	 * builder
	 */
	public static final class Builder {

		/**
		 * @return new instance
		 */
		public static Builder newInstance() {
			// Every field starts empty, and the type is STANDARD.
			return new Builder();
		}

		/**
		 * @param source the class to copy
		 * @return new builder for copied instance
		 */
		public static Builder copyOf(final AnfeIpcxStandardTransportConnection source) {
			return new Builder(source);
		}

		/**
		 * builds a new {@link AnfeIpcxStandardTransportConnection.Builder} from the passed store
		 * 
		 * @param store the store
		 * @return the builder
		 * @throws PbRestorationException when the restoration failed
		 */
		public static Builder restore(final PbStore store) throws PbRestorationException {
			// The store is checked first so a null fails here before any key is read.
			PbArguments.checkNotNull(store, "store");
			final Builder builder = newInstance();
			// fromString is handed the optional raw value; when it yields empty, the id stays at
			// the builder's empty default.
			final PbOptional<CsObjectRecordName> id = CsObjectRecordName.fromString(store.getValue(Values.ID.getAddress()));
			if (id.isPresent()) {
				builder.setId(id.get());
			}
			final PbOptional<String> displayName = store.getValue(Values.DISPLAY_NAME.getAddress());
			if (displayName.isPresent()) {
				builder.setDisplayName(displayName.get());
			}
			final PbOptional<CsObjectRecordName> sipNodeId = CsObjectRecordName.fromString(store.getValue(Values.SIP_NODE_ID.getAddress()));
			if (sipNodeId.isPresent()) {
				builder.setSipNodeId(sipNodeId.get());
			}
			// Read with the typed getter to match setValueBool in store().
			final PbOptional<Boolean> authenticationEnabled = store.getValueBool(Values.AUTHENTICATION_ENABLED.getAddress());
			if (authenticationEnabled.isPresent()) {
				builder.setAuthenticationEnabled(authenticationEnabled.get());
			}
			// credentials
			final PbOptional<PbStore> credentialsStore = store.getStore(Stores.CREDENTIALS.getAddress());
			if (credentialsStore.isPresent()) {
				builder.setCredentials(AnfeIpcxSipDialogsClientAuthenticationPolicy.restore(credentialsStore.get()));
			}
			// proxy
			final PbOptional<PbStore> proxyStore = store.getStore(Stores.PROXY.getAddress());
			if (proxyStore.isPresent()) {
				builder.setProxy(AnfeIpcxStandardTransportConnectionProxy.restore(proxyStore.get()));
			}
			// registration
			final PbOptional<PbStore> registrationStore = store.getStore(Stores.REGISTRATION.getAddress());
			if (registrationStore.isPresent()) {
				builder.setRegistration(AnfeIpcxStandardTransportConnectionRegistration.restore(registrationStore.get()));
			}
			// asserted address
			final PbOptional<PbStore> assertedAddressStore = store.getStore(Stores.ASSERTED_ADDRESS.getAddress());
			if (assertedAddressStore.isPresent()) {
				builder.setAssertedAddress(SipbnAddress.restore(assertedAddressStore.get()));
			}
			// conditionId
			final PbOptional<CsObjectRecordName> conditionId = CsObjectRecordName
					.fromString(store.getValue(Values.CONDITION_ID.getAddress()));
			if (conditionId.isPresent()) {
				// The optional-taking overload is used here, so the present optional is passed on
				// as it is.
				builder.setConditionId(conditionId);
			}
			// The type key is never read, so every restored builder keeps its fixed STANDARD type.
			return builder;
		}

		/**
		 * Fixed per builder, so this builder can only ever produce standard connections.
		 */
		private final AnfeIpcxTransportConnectionType type = AnfeIpcxTransportConnectionType.STANDARD;

		private PbOptional<CsObjectRecordName> id = PbOptional.empty();
		
		private PbOptional<String> displayName = PbOptional.empty();

		private PbOptional<CsObjectRecordName> sipNodeId = PbOptional.empty();

		private PbOptional<Boolean> authenticationEnabled = PbOptional.empty();

		private PbOptional<AnfeIpcxSipDialogsClientAuthenticationPolicy> credentials = PbOptional.empty();

		private PbOptional<AnfeIpcxStandardTransportConnectionProxy> proxy = PbOptional.empty();

		private PbOptional<AnfeIpcxStandardTransportConnectionRegistration> registration = PbOptional.empty();

		private PbOptional<SipbnAddress> assertedAddress = PbOptional.empty();

		private PbOptional<CsObjectRecordName> conditionId = PbOptional.empty();

		private Builder() {
			super();
		}

		/**
		 * Shares the source's optional references; since the built class is immutable, later
		 * setters on this builder do not affect the source.
		 */
		private Builder(final AnfeIpcxStandardTransportConnection source) {
			super();
			PbArguments.checkNotNull(source, "source");
			this.id = source.id;
			this.displayName = source.displayName;
			this.sipNodeId = source.sipNodeId;
			this.authenticationEnabled = source.authenticationEnabled;
			this.credentials = source.credentials;
			this.proxy = source.proxy;
			this.registration = source.registration;
			this.assertedAddress = source.assertedAddress;
			this.conditionId = source.conditionId;
		}

		public PbOptional<CsObjectRecordName> getId() {
			return id;
		}

		/**
		 * Passing PbOptional.empty() clears the setting; only a null optional is rejected.
		 */
		public Builder setId(final PbOptional<CsObjectRecordName> id) {
			PbArguments.checkNotNull(id, "id");
			this.id = id;
			return this;
		}

		public Builder setId(final CsObjectRecordName id) {
			// Wraps the value and delegates, so the null check on the optional in the overload
			// below still runs.
			return setId(PbOptional.of(id));
		}

		public PbOptional<String> getDisplayName() {
			return displayName;
		}
		
		public Builder setDisplayName(final PbOptional<String> displayName) {
			PbArguments.checkNotNull(displayName, "displayName");
			this.displayName = displayName;
			return this;
		}

		public Builder setDisplayName(final String displayName) {
			return setDisplayName(PbOptional.of(displayName));
		}
		
		public PbOptional<CsObjectRecordName> getSipNodeId() {
			return sipNodeId;
		}

		public Builder setSipNodeId(final PbOptional<CsObjectRecordName> sipNodeId) {
			PbArguments.checkNotNull(sipNodeId, "sipNodeId");
			this.sipNodeId = sipNodeId;
			return this;
		}

		public Builder setSipNodeId(final CsObjectRecordName sipNodeId) {
			return setSipNodeId(PbOptional.of(sipNodeId));
		}

		public PbOptional<Boolean> getAuthenticationEnabled() {
			return authenticationEnabled;
		}

		public Builder setAuthenticationEnabled(final PbOptional<Boolean> authenticationEnabled) {
			PbArguments.checkNotNull(authenticationEnabled, "authenticationEnabled");
			this.authenticationEnabled = authenticationEnabled;
			return this;
		}

		public Builder setAuthenticationEnabled(final Boolean authenticationEnabled) {
			return setAuthenticationEnabled(PbOptional.of(authenticationEnabled));
		}

		public PbOptional<AnfeIpcxSipDialogsClientAuthenticationPolicy> getCredentials() {
			return credentials;
		}

		public Builder setCredentials(
				final PbOptional<AnfeIpcxSipDialogsClientAuthenticationPolicy> credentials) {
			PbArguments.checkNotNull(credentials, "credentials");
			this.credentials = credentials;
			return this;
		}

		public Builder setCredentials(final AnfeIpcxSipDialogsClientAuthenticationPolicy credentials) {
			return setCredentials(PbOptional.of(credentials));
		}

		public PbOptional<AnfeIpcxStandardTransportConnectionProxy> getProxy() {
			return proxy;
		}

		public Builder setProxy(final PbOptional<AnfeIpcxStandardTransportConnectionProxy> proxy) {
			PbArguments.checkNotNull(proxy, "proxy");
			this.proxy = proxy;
			return this;
		}

		public Builder setProxy(final AnfeIpcxStandardTransportConnectionProxy proxy) {
			return setProxy(PbOptional.of(proxy));
		}

		public PbOptional<AnfeIpcxStandardTransportConnectionRegistration> getRegistration() {
			return registration;
		}

		public Builder setRegistration(
				final PbOptional<AnfeIpcxStandardTransportConnectionRegistration> registration) {
			PbArguments.checkNotNull(registration, "registration");
			this.registration = registration;
			return this;
		}

		public Builder setRegistration(final AnfeIpcxStandardTransportConnectionRegistration registration) {
			return setRegistration(PbOptional.of(registration));
		}

		public PbOptional<SipbnAddress> getAssertedAddress() {
			return assertedAddress;
		}

		public Builder setAssertedAddress(final PbOptional<SipbnAddress> assertedAddress) {
			PbArguments.checkNotNull(assertedAddress, "assertedAddress");
			this.assertedAddress = assertedAddress;
			return this;
		}

		public Builder setAssertedAddress(final SipbnAddress assertedAddress) {
			return setAssertedAddress(PbOptional.of(assertedAddress));
		}

		public PbOptional<CsObjectRecordName> getConditionId() {
			return conditionId;
		}

		public Builder setConditionId(
				final PbOptional<CsObjectRecordName> conditionId) {
			PbArguments.checkNotNull(conditionId, "conditionId");
			this.conditionId = conditionId;
			return this;
		}

		public Builder setConditionId(final CsObjectRecordName conditionId) {
			return setConditionId(PbOptional.of(conditionId));
		}

		/**
		 * Each call creates a new instance from the current settings, so one builder can be
		 * changed and built again.
		 */
		public AnfeIpcxStandardTransportConnection build() {
			return new AnfeIpcxStandardTransportConnection(this);
		}
		
		/**
		 * Builds a temporary instance only to reuse its store logic.
		 */
		public PbStore store(final PbStoreOptions options) {
			return build().store(options);
		}

		@Override
		public int hashCode() {
			// Reflects the builder's current settings, worked out on a new instance each call, so
			// it changes whenever a setter changes a field.
			return build().hashCode();
		}

		@Override
		public boolean equals(final Object obj) {
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof AnfeIpcxStandardTransportConnection.Builder)) {
				return false;
			}
			final AnfeIpcxStandardTransportConnection.Builder other = (AnfeIpcxStandardTransportConnection.Builder) obj;
			// Two builders are equal when the instances they would build at this moment are equal.
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}

	}

	/**
	 * Keys for scalar settings written with setValue or setValueBool; renaming a key string breaks
	 * restoring stores that were written earlier.
	 */
	private enum Values implements PbStoreField {
		
		ID("id"),
		DISPLAY_NAME("displayName"),
		TYPE("type"),
		SIP_NODE_ID("sipNodeId"),
		AUTHENTICATION_ENABLED("authenticationEnabled"),
		CONDITION_ID("conditionId");

		private final PbStoreAddress address;

		private Values(final String address) {
			PbArguments.checkNotNull(address, "address");
			// Each key's address is built once, when the enum constant is created, and reused by
			// every store and restore.
			this.address = PbStoreAddress.newInstance(address);
		}

		public PbStoreAddress getAddress() {
			return address;
		}

	}

	/**
	 * Keys for settings saved as nested stores through setStore and read back through getStore.
	 */
	private enum Stores implements PbStoreField {
		
		CREDENTIALS("credentials"),
		PROXY("proxy"),
		REGISTRATION("registration"),
		ASSERTED_ADDRESS("assertedAddress");

		private final PbStoreAddress address;

		private Stores(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		public PbStoreAddress getAddress() {
			return address;
		}

	}

}

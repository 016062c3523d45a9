package de.galberex.anfe.anmgr_session_establisher;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbSecureIdentifier;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Session establishment state of an anmgr session establisher.
 */
public class AnmgrSessionEstablishmentState {

	// tags

	private enum Values implements PbStoreField {
		/**
		 * The session establisher identifier, {@link PbIdentifier}.
		 */
		SESSION_ESTABLISHER_IDENTIFIER("sessionEstablisherIdentifier"),

		/**
		 * Optional. The state of the connection, String. 
		 */
		CONNECTION_STATE("connectionState"),

		/**
		 * Optional. The state of the communication endpoint, String.
		 */
		ENDPOINT_STATE("endpointState"),

		/**
		 * Optional. The start handshake identifier, {@link PbSecureIdentifier}.
		 */
		START_HANDSHAKE_IDENTIFIER("startHandshakeIdentifier");

		/**
		 * Each tag wraps its store address once, so store() and restore() both read and write the
		 * same keys.
		 */
		Values(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);

		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}

		private final PbStoreAddress address;
	}

	// creation

	/**
	 * The unique default instance.
	 */
	private static final AnmgrSessionEstablishmentState DEFAULT_INSTANCE = new AnmgrSessionEstablishmentState(
			Builder.newInstance());

	/**
	 * The default instance is built from an empty builder, so its session establisher identifier
	 * is null. Calling store() or hashCode() on it throws.
	 */
	public static AnmgrSessionEstablishmentState getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * Creates a new instance from a session establisher identifier and an
	 * optional start handshake identifier.
	 * 
	 * @param sessionEstablisherIdentifier
	 *            mandatory, the identifier of the session establisher.
	 * @param startHandshakeIdentifier
	 *            mandatory, the optional identifier of the start handshake.
	 * @return created AnmgrSessionEstablishmentState.
	 */
	public static AnmgrSessionEstablishmentState newInstance(
			final PbIdentifier sessionEstablisherIdentifier,
			final PbOptional<PbSecureIdentifier> startHandshakeIdentifier) {

		// Throws when sessionEstablisherIdentifier or startHandshakeIdentifier is null, because
		// both pass through the builder's null-checking setters. The connection and endpoint
		// states stay empty.
		return Builder.newInstance().setSessionEstablisherIdentifier(sessionEstablisherIdentifier)
				.setStartHandshakeIdentifier(startHandshakeIdentifier).build();
	}

	/**
	 * Creates a new instance from a session establisher identifier and an
	 * endpoint state.
	 * 
	 * @param sessionEstablisherIdentifier
	 *            the identifier of the session establisher.
	 * @param endpointState
	 *            the state of the communication endpoint.
	 * 
	 * @return created AnmgrSessionEstablishmentState.
	 */
	public static AnmgrSessionEstablishmentState newInstance(
			final PbIdentifier sessionEstablisherIdentifier,
			final String endpointState) {

		// A null endpointState is passed to PbOptional.of in the builder, and the null identifier
		// check still applies. Connection state and start handshake identifier stay empty.
		return Builder.newInstance().setSessionEstablisherIdentifier(sessionEstablisherIdentifier)
				.setEndpointState(endpointState).build();
	}

	/**
	 * Creates a new instance from store.
	 * 
	 * @param store
	 *            mandatory.
	 * @return created or parsed AnmgrSessionEstablishmentState.
	 * @throws PbRestorationException
	 *             on parsing or access faults.
	 */
	public static AnmgrSessionEstablishmentState restore(final PbStore store) throws PbRestorationException {
		// Missing optional addresses restore as empty values, but a missing or unparsable session
		// establisher identifier throws instead of building.
		return Builder.restore(store).build();
	}

	// initialization

	public AnmgrSessionEstablishmentState(final Builder builder) {
		// Fields are copied by reference from the builder. The optional fields are never null
		// here, since the builder starts them empty and its setters reject null.
		PbArguments.checkNotNull(builder, "builder");

		sessionEstablisherIdentifier = builder.sessionEstablisherIdentifier;
		connectionState = builder.connectionState;
		endpointState = builder.endpointState;
		startHandshakeIdentifier = builder.startHandshakeIdentifier;
	}

	// access

	/**
	 * Returns the session establisher identifier.
	 * 
	 * @return the session establisher identifier.
	 */
	public PbIdentifier getSessionEstablisherIdentifier() {
		return sessionEstablisherIdentifier;
	}

	/**
	 * Returns the optional state of the connection.
	 * 
	 * @return the optional state of the connection.
	 */
	public PbOptional<String> getConnectionState() {
		return connectionState;
	}

	/**
	 * Returns the optional state of the communication endpoint.
	 * 
	 * @return the optional state of the communication endpoint.
	 */
	public PbOptional<String> getEndpointState() {
		return endpointState;
	}

	/**
	 * Returns the optional start handshake identifier.
	 * 
	 * @return the optional start handshake identifier.
	 */
	public PbOptional<PbSecureIdentifier> getStartHandshakeIdentifier() {
		return startHandshakeIdentifier;
	}

	// conversion

	/**
	 * Returns a new store with values of this AnmgrSessionEstablishmentState.
	 * 
	 * @return a new store with values of this AnmgrSessionEstablishmentState.
	 */
	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		// Written unconditionally, so a state without a session establisher identifier throws
		// here. restore() reads this value back through PbIdentifier.fromString on its string
		// form.
		storeBuilder.setValue(Values.SESSION_ESTABLISHER_IDENTIFIER.getAddress(),
				sessionEstablisherIdentifier.toString());

		// Absent optional values are left out of the store, not written as empty, and restore()
		// reads them back as empty.
		if (connectionState.isPresent()) {
			storeBuilder.setValue(Values.CONNECTION_STATE.getAddress(), connectionState.get());
		}
		if (endpointState.isPresent()) {
			storeBuilder.setValue(Values.ENDPOINT_STATE.getAddress(), endpointState.get());
		}
		if (startHandshakeIdentifier.isPresent()) {
			storeBuilder.setValue(Values.START_HANDSHAKE_IDENTIFIER.getAddress(),
					startHandshakeIdentifier.get().toString());
		}

		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	// standard operations

	@Override
	public int hashCode() {
		// The hash is computed lazily and cached in a non-volatile field. A race only recomputes
		// the same value, because all fields are final.
		int result = hash;
		// A computed hash that happens to be 0 is never cached, so it is recomputed on every call.
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + sessionEstablisherIdentifier.hashCode();
			result = prime * result + connectionState.hashCode();
			result = prime * result + endpointState.hashCode();
			result = prime * result + startHandshakeIdentifier.hashCode();

			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof AnmgrSessionEstablishmentState)) {
			return false;
		}
		final AnmgrSessionEstablishmentState other = (AnmgrSessionEstablishmentState) obj;
		// Quick rejection that compares hashes only when both are already cached; 0 means not
		// computed yet.
		if (hash != 0 && other.hash != 0 && hash != other.hash) {
			return false;
		}

		if (!sessionEstablisherIdentifier.equals(other.sessionEstablisherIdentifier)) {
			return false;
		}
		if (!connectionState.equals(other.connectionState)) {
			return false;
		}
		if (!endpointState.equals(other.endpointState)) {
			return false;
		}
		if (!startHandshakeIdentifier.equals(other.startHandshakeIdentifier)) {
			return false;
		}

		return true;
	}

	@Override
	public String toString() {
		// The text form is the store form, so it throws in the same cases as store().
		return store().toString();
	}

	// state

	private final PbIdentifier sessionEstablisherIdentifier;
	private final PbOptional<String> connectionState;
	private final PbOptional<String> endpointState;
	private final PbOptional<PbSecureIdentifier> startHandshakeIdentifier;

	/**
	 * 0 means the hash has not been computed yet.
	 */
	private int hash;

	// builder

	public static final class Builder {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(final AnmgrSessionEstablishmentState source) {
			return new Builder(source);
		}

		public static Builder restore(final PbStore store) throws PbRestorationException {
			PbArguments.checkNotNull(store, "store");

			final Builder builder = newInstance();

			// A missing value and an unparsable one are treated alike: both are reported as a
			// missing address.
			final PbOptional<PbIdentifier> sessionEstablisherIdentifier = PbIdentifier
					.fromString(store.getValue(Values.SESSION_ESTABLISHER_IDENTIFIER.getAddress()));
			if (!sessionEstablisherIdentifier.isPresent()) {
				final PbRestorationException exception = PbRestorationException
						.newMissingAddressInstance(Values.SESSION_ESTABLISHER_IDENTIFIER.getAddress());
				throw exception;
			}
			builder.setSessionEstablisherIdentifier(sessionEstablisherIdentifier.get());

			final PbOptional<String> connectionState = store.getValue(Values.CONNECTION_STATE.getAddress());
			// Only a present value is set, so the builder keeps its default empty optional
			// otherwise.
			if (connectionState.isPresent()) {
				builder.setConnectionState(connectionState);
			}

			final PbOptional<String> endpointState = store.getValue(Values.ENDPOINT_STATE.getAddress());
			if (endpointState.isPresent()) {
				builder.setEndpointState(endpointState);
			}

			// An unparsable start handshake identifier is dropped silently, not reported, unlike
			// the session establisher identifier.
			final PbOptional<PbSecureIdentifier> startHandshakeIdentifier = PbSecureIdentifier
					.fromString(store.getValue(Values.START_HANDSHAKE_IDENTIFIER.getAddress()));
			if (startHandshakeIdentifier.isPresent()) {
				builder.setStartHandshakeIdentifier(startHandshakeIdentifier.get());
			}

			return builder;
		}

		// initialization

		private Builder() {
		}

		/**
		 * Copies field references only. Later setter calls on this builder do not affect the
		 * source instance.
		 */
		private Builder(final AnmgrSessionEstablishmentState source) {
			PbArguments.checkNotNull(source, "source");

			sessionEstablisherIdentifier = source.sessionEstablisherIdentifier;
			connectionState = source.connectionState;
			endpointState = source.endpointState;
			startHandshakeIdentifier = source.startHandshakeIdentifier;
		}

		// access
		
		public PbIdentifier getSessionEstablisherIdentifier() {
			return sessionEstablisherIdentifier;
		}

		public Builder setSessionEstablisherIdentifier(final PbIdentifier sessionEstablisherIdentifier) {
			PbArguments.checkNotNull(sessionEstablisherIdentifier, "sessionEstablisherIdentifier");
			this.sessionEstablisherIdentifier = sessionEstablisherIdentifier;
			return this;
		}

		public PbOptional<String> getConnectionState() {
			return connectionState;
		}

		public Builder setConnectionState(final PbOptional<String> connectionState) {
			PbArguments.checkNotNull(connectionState, "connectionState");
			this.connectionState = connectionState;
			return this;
		}

		public Builder setConnectionState(final String connectionState) {
			return setConnectionState(PbOptional.of(connectionState));
		}

		public PbOptional<String> getEndpointState() {
			return endpointState;
		}

		public Builder setEndpointState(final PbOptional<String> endpointState) {
			PbArguments.checkNotNull(endpointState, "endpointState");
			this.endpointState = endpointState;
			return this;
		}

		public Builder setEndpointState(final String endpointState) {
			return setEndpointState(PbOptional.of(endpointState));
		}

		public PbOptional<PbSecureIdentifier> getStartHandshakeIdentifier() {
			return startHandshakeIdentifier;
		}

		public Builder setStartHandshakeIdentifier(final PbOptional<PbSecureIdentifier> startHandshakeIdentifier) {
			PbArguments.checkNotNull(startHandshakeIdentifier, "startHandshakeIdentifier");
			this.startHandshakeIdentifier = startHandshakeIdentifier;
			return this;
		}

		public Builder setStartHandshakeIdentifier(final PbSecureIdentifier startHandshakeIdentifier) {
			return setStartHandshakeIdentifier(PbOptional.of(startHandshakeIdentifier));
		}

		// conversion

		public AnmgrSessionEstablishmentState build() {
			return new AnmgrSessionEstablishmentState(this);
		}

		public PbStore store() {
			return build().store();
		}

		// standard operations

		@Override
		public int hashCode() {
			// Builds a fresh instance on every call, so hashing a builder with no session
			// establisher identifier throws. The result follows the builder's current values, so a
			// builder changed while inside a hash set is no longer found.
			return build().hashCode();
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof Builder)) {
				return false;
			}
			final Builder other = (Builder) obj;
			// Two builders are equal when the states they would build are equal.
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}

		// state

		private PbIdentifier sessionEstablisherIdentifier;
		/**
		 * Starts empty, not null, so a built instance never holds a null optional.
		 */
		private PbOptional<String> connectionState = PbOptional.empty();
		private PbOptional<String> endpointState = PbOptional.empty();
		private PbOptional<PbSecureIdentifier> startHandshakeIdentifier = PbOptional.empty();
	}
}

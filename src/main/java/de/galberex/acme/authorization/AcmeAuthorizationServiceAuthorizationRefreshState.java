/*
 * Holds an immutable snapshot of an authorization refresh: an IDLE or REFRESHING status plus a
 * remote state that is either a value or an error. The state is only made through its Builder,
 * whose setters reject null, so both fields are never null. store writes the status under "status"
 * and the nested remote state under "remoteState". Builder.restore reads the same two addresses
 * back, so the names in Values and Stores must stay in step with both. The hash is computed lazily
 * and cached; equals uses that cache to reject early.
 */
package de.galberex.acme.authorization;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbRestoreThrowableFactory;
import de.galberex.base.Storable;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbException;
import de.galberex.pb.PbStoreField;

public final class AcmeAuthorizationServiceAuthorizationRefreshState implements Storable {

	/**
	 * Wraps restore in the factory interface, so this type can be rebuilt wherever such factories
	 * are taken.
	 */
	public static final PbRestoreThrowableFactory<AcmeAuthorizationServiceAuthorizationRefreshState> RESTORE_FACTORY = (store, options) -> AcmeAuthorizationServiceAuthorizationRefreshState
			.restore(store, options);

	public static AcmeAuthorizationServiceAuthorizationRefreshState restore(PbStore store, PbRestoreOptions options) throws PbRestorationException {
		return Builder.restore(store, options).build();
	}

	private final AcmeAuthorizationServiceAuthorizationRefreshStatus status;
	private final AcmeAuthorizationServiceRemoteStateOrError remoteState;
	/**
	 * Lazily cached hashCode result; 0 means it has not been computed yet.
	 */
	private int hash;

	/**
	 * Copies the builder's fields without checking them. This relies on every Builder path having
	 * set non-null values.
	 */
	private AcmeAuthorizationServiceAuthorizationRefreshState(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		this.status = builder.status;
		this.remoteState = builder.remoteState;
	}

	public AcmeAuthorizationServiceAuthorizationRefreshStatus getStatus() {
		return this.status;
	}

	public AcmeAuthorizationServiceRemoteStateOrError getRemoteState() {
		return this.remoteState;
	}

	/**
	 * The status is stored as a plain value, while the remote state is stored as its own nested
	 * store made with the same options.
	 */
	@Override
	public PbStore store(PbStoreOptions options) {

		PbArguments.checkNotNull(options, "options");

		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		storeBuilder.setValue(Values.STATUS.getAddress(), this.status);
		storeBuilder.setStore(Stores.REMOTE_STATE.getAddress(), this.remoteState.store(options));

		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		int result = this.hash;
		// A hash that really works out to 0 is recomputed on every call. The result is still
		// correct, only uncached.
		if(result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + this.status.hashCode();
			// With a status hash s and a remote-state hash r, the result is 31 * (31 * 1 + s) + r,
			// which equals 961 + 31s + r.
			result = prime * result + this.remoteState.hashCode();
			this.hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if(this == obj) {
			return true;
		}
		if(!(obj instanceof AcmeAuthorizationServiceAuthorizationRefreshState)) {
			return false;
		}
		AcmeAuthorizationServiceAuthorizationRefreshState other = (AcmeAuthorizationServiceAuthorizationRefreshState) obj;
		// Equal objects always have equal hashes. So once both sides have cached a hash, differing
		// hashes prove inequality without comparing fields.
		if(this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
			return false;
		}
		if(!this.status.equals(other.status)) {
			return false;
		}
		if(!this.remoteState.equals(other.remoteState)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		// Renders the store built with the to-string options, so the text shows the same fields
		// that get persisted.
		return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}

	/**
	 * Mutable counterpart of the state. It is also Storable, so a builder can be stored or
	 * compared as if it were already built.
	 */
	public static final class Builder implements Storable {

		public static Builder newInstance(AcmeAuthorizationServiceAuthorizationRefreshStatus status, AcmeAuthorizationServiceRemoteStateOrError remoteState) {
			return new Builder(status, remoteState);
		}

		public static Builder copyOf(AcmeAuthorizationServiceAuthorizationRefreshState source) {
			return new Builder(source);
		}

		/**
		 * Reads both parts and fails with a missing-address exception if either is absent. Any
		 * empty result from fromString counts as missing, not only an absent value.
		 */
		public static Builder restore(PbStore store, PbRestoreOptions options) throws PbRestorationException {

			PbArguments.checkNotNull(store, "store");

			// The PbOptional overload of fromString takes the store lookup result directly, so no
			// separate presence check is needed.
			PbOptional<AcmeAuthorizationServiceAuthorizationRefreshStatus> status = AcmeAuthorizationServiceAuthorizationRefreshStatus.fromString(store.getValue(Values.STATUS.getAddress()));
			if(!status.isPresent()) {
				throw PbRestorationException.newMissingAddressInstance(Values.STATUS.getAddress());
			}

			PbOptional<PbStore> remoteStateStore = store.getStore(Stores.REMOTE_STATE.getAddress());
			if(!remoteStateStore.isPresent()) {
				throw PbRestorationException.newMissingAddressInstance(Stores.REMOTE_STATE.getAddress());
			}

			// newInstance goes through the null-checking setters, so a restored builder meets the
			// same rules as one built by hand.
			return newInstance(
					status.get(),
					AcmeAuthorizationServiceRemoteStateOrError.restore(remoteStateStore.get(), options)
			);
		}

		private AcmeAuthorizationServiceAuthorizationRefreshStatus status;
		private AcmeAuthorizationServiceRemoteStateOrError remoteState;

		private Builder(AcmeAuthorizationServiceAuthorizationRefreshStatus status, AcmeAuthorizationServiceRemoteStateOrError remoteState) {
			setStatus(status);
			setRemoteState(remoteState);
		}

		/**
		 * Fields are copied directly. The source's fields were set through the setters, so they
		 * are already non-null.
		 */
		private Builder(AcmeAuthorizationServiceAuthorizationRefreshState source) {
			PbArguments.checkNotNull(source, "source");
			this.status = source.status;
			this.remoteState = source.remoteState;
		}

		public AcmeAuthorizationServiceAuthorizationRefreshStatus getStatus() {
			return this.status;
		}

		public Builder setStatus(AcmeAuthorizationServiceAuthorizationRefreshStatus status) {
			PbArguments.checkNotNull(status, "status");
			this.status = status;
			return this;
		}

		public AcmeAuthorizationServiceRemoteStateOrError getRemoteState() {
			return this.remoteState;
		}

		public Builder setRemoteState(AcmeAuthorizationServiceRemoteStateOrError remoteState) {
			PbArguments.checkNotNull(remoteState, "remoteState");
			this.remoteState = remoteState;
			return this;
		}

		/**
		 * Convenience overload that wraps a plain remote state as the value side.
		 */
		public Builder setRemoteState(AcmeAuthorizationServiceRemoteState remoteState) {
			return setRemoteState(AcmeAuthorizationServiceRemoteStateOrError.of(remoteState));
		}

		/**
		 * Convenience overload that records an error in place of a remote state.
		 */
		public Builder setRemoteState(PbException error) {
			return setRemoteState(AcmeAuthorizationServiceRemoteStateOrError.ofError(error));
		}

		public AcmeAuthorizationServiceAuthorizationRefreshState build() {
			return new AcmeAuthorizationServiceAuthorizationRefreshState(this);
		}

		/**
		 * store, hashCode, equals and toString each build a fresh state. A builder therefore
		 * compares by its current field values, and its hash is recomputed each time, not cached.
		 */
		@Override
		public PbStore store(PbStoreOptions options) {
			return build().store(options);
		}

		@Override
		public int hashCode() {
			return build().hashCode();
		}

		@Override
		public boolean equals(Object obj) {
			if(this == obj) {
				return true;
			}
			if(!(obj instanceof AcmeAuthorizationServiceAuthorizationRefreshState.Builder)) {
				return false;
			}
			AcmeAuthorizationServiceAuthorizationRefreshState.Builder other = (AcmeAuthorizationServiceAuthorizationRefreshState.Builder) obj;
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}
	}

	/**
	 * Addresses of the plain values in the store. They must stay identical between store and
	 * restore.
	 */
	private enum Values implements PbStoreField {
		STATUS("status");

		private final PbStoreAddress address;

		Values(String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return this.address;
		}
	}

	/**
	 * Addresses of nested stores. These are kept apart from Values because they are written with
	 * setStore, not setValue.
	 */
	private enum Stores implements PbStoreField {
		REMOTE_STATE("remoteState");

		private final PbStoreAddress address;

		Stores(String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return this.address;
		}
	}

}

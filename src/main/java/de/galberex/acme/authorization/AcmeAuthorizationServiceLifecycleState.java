/*
 * Holds an immutable snapshot of an authorization service's lifecycle, as a single status that is
 * either a lifecycle value or an error. It is only made through its Builder, whose setters reject
 * null. store writes the status as a nested store under "status", which is the same address that
 * Builder.restore reads. The hash is cached on first use, and equals uses the cached values to
 * reject early.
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

public final class AcmeAuthorizationServiceLifecycleState implements Storable {

	/**
	 * Factory form of restore for code that rebuilds Storable objects generically.
	 */
	public static final PbRestoreThrowableFactory<AcmeAuthorizationServiceLifecycleState> RESTORE_FACTORY = (store, options) -> AcmeAuthorizationServiceLifecycleState
			.restore(store, options);

	public static AcmeAuthorizationServiceLifecycleState restore(PbStore store, PbRestoreOptions options) throws PbRestorationException {
		return Builder.restore(store, options).build();
	}

	/**
	 * Never null, because every Builder path sets it through setStatus or copies it from a built
	 * state.
	 */
	private final AcmeAuthorizationServiceLifecycleStatusOrError status;
	/**
	 * Lazily cached hashCode result; 0 means it has not been computed yet.
	 */
	private int hash;

	private AcmeAuthorizationServiceLifecycleState(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		this.status = builder.status;
	}

	public AcmeAuthorizationServiceLifecycleStatusOrError getStatus() {
		return this.status;
	}

	/**
	 * The status is always nested, even on the value side, because the OrError wrapper writes its
	 * own presence flag and either the value or the error.
	 */
	@Override
	public PbStore store(PbStoreOptions options) {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeBuilder.setStore(Stores.STATUS.getAddress(), this.status.store(options));
		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		int result = this.hash;
		// For a status hash s the result is 31 * 1 + s = 31 + s. A result of exactly 0 is
		// recomputed on each call.
		if(result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + this.status.hashCode();
			this.hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if(this == obj) {
			return true;
		}
		if(!(obj instanceof AcmeAuthorizationServiceLifecycleState)) {
			return false;
		}
		AcmeAuthorizationServiceLifecycleState other = (AcmeAuthorizationServiceLifecycleState) obj;
		// Hashes that are cached on both sides and differ prove the states are unequal, without
		// touching the status.
		if(this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
			return false;
		}
		if(!this.status.equals(other.status)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}

	/**
	 * Mutable counterpart of the state. Its Storable methods and equals build a fresh state each
	 * time, so they reflect the builder's current status.
	 */
	public static final class Builder implements Storable {

		public static Builder newInstance(AcmeAuthorizationServiceLifecycleStatusOrError status) {
			return new Builder(status);
		}

		public static Builder copyOf(AcmeAuthorizationServiceLifecycleState source) {
			return new Builder(source);
		}

		/**
		 * Fails with a missing-address exception when no nested store exists under "status".
		 * Otherwise the wrapper's own restore decides between value and error.
		 */
		public static Builder restore(PbStore store, PbRestoreOptions options) throws PbRestorationException {

			PbArguments.checkNotNull(store, "store");

			PbOptional<PbStore> statusStore = store.getStore(Stores.STATUS.getAddress());
			if(!statusStore.isPresent()) {
				throw PbRestorationException.newMissingAddressInstance(Stores.STATUS.getAddress());
			}

			return newInstance(
					AcmeAuthorizationServiceLifecycleStatusOrError.restore(statusStore.get(), options)
			);
		}

		private AcmeAuthorizationServiceLifecycleStatusOrError status;

		private Builder(AcmeAuthorizationServiceLifecycleStatusOrError status) {
			setStatus(status);
		}

		/**
		 * Direct copy without a null check. The source's status is already non-null.
		 */
		private Builder(AcmeAuthorizationServiceLifecycleState source) {
			PbArguments.checkNotNull(source, "source");
			this.status = source.status;
		}

		public AcmeAuthorizationServiceLifecycleStatusOrError getStatus() {
			return this.status;
		}

		public Builder setStatus(AcmeAuthorizationServiceLifecycleStatusOrError status) {
			PbArguments.checkNotNull(status, "status");
			this.status = status;
			return this;
		}

		/**
		 * Wraps a plain lifecycle status as the value side.
		 */
		public Builder setStatus(AcmeAuthorizationServiceLifecycleStatus status) {
			return setStatus(AcmeAuthorizationServiceLifecycleStatusOrError.of(status));
		}

		/**
		 * Records an error in place of a lifecycle status.
		 */
		public Builder setStatus(PbException error) {
			return setStatus(AcmeAuthorizationServiceLifecycleStatusOrError.ofError(error));
		}

		public AcmeAuthorizationServiceLifecycleState build() {
			return new AcmeAuthorizationServiceLifecycleState(this);
		}

		@Override
		public PbStore store(PbStoreOptions options) {
			return build().store(options);
		}

		/**
		 * Not cached. Each call builds a new state and hashes it, so the result follows later
		 * setter calls.
		 */
		@Override
		public int hashCode() {
			return build().hashCode();
		}

		@Override
		public boolean equals(Object obj) {
			if(this == obj) {
				return true;
			}
			if(!(obj instanceof AcmeAuthorizationServiceLifecycleState.Builder)) {
				return false;
			}
			AcmeAuthorizationServiceLifecycleState.Builder other = (AcmeAuthorizationServiceLifecycleState.Builder) obj;
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}
	}

	/**
	 * The single nested-store address. store and restore both depend on this name.
	 */
	private enum Stores implements PbStoreField {
		STATUS("status");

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

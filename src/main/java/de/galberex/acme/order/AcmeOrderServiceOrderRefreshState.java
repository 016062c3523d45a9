/*
 * Holds an immutable pairing of an order refresh status with either a remote order state or an
 * error, and converts that pairing to and from a PbStore. Instances come only from the nested
 * Builder, whose setters reject null, so both final fields are never null; newBuilder copies an
 * instance back into a Builder for edits. store writes the status as a plain value and the remote
 * part as a nested store, and restore reads the same two addresses back, failing if either is
 * absent. Equality and hashing use both fields, and the hash is cached after first use.
 */
package de.galberex.acme.order;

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

public final class AcmeOrderServiceOrderRefreshState implements Storable {

	/**
	 * Wraps restore in the factory interface, so code that restores stored types in general can be
	 * handed this class's restoration as an object.
	 */
	public static final PbRestoreThrowableFactory<AcmeOrderServiceOrderRefreshState> RESTORE_FACTORY = (PbStore store, PbRestoreOptions options) -> restore(store, options);

	public static AcmeOrderServiceOrderRefreshState restore(PbStore store, PbRestoreOptions options) throws PbRestorationException {
		return Builder.restore(store, options).build();
	}

	/**
	 * Addresses of scalar entries, which are written with setValue; each constant builds its
	 * PbStoreAddress once, when the enum is initialised.
	 */
	private enum Values implements PbStoreField {

		// Main Enum
		// @formatter:off
		STATUS("status");
		// @formatter:on

		private final PbStoreAddress address;

		private Values(String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}

	}

	/**
	 * Addresses of nested entries, which are written with setStore rather than setValue.
	 */
	private enum Stores implements PbStoreField {

		// Main Enum
		// @formatter:off
		REMOTE_STATE("remoteState");
		// @formatter:on

		private final PbStoreAddress address;

		private Stores(String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}

	}

	private final AcmeOrderServiceOrderRefreshStatus status;

	private final AcmeOrderServiceRemoteStateOrError remoteState;

	/**
	 * Cached hash, where zero means not yet computed, so a state whose computed hash is zero is
	 * recomputed on every call.
	 */
	private int hash;

	/**
	 * Takes the fields without checking them again, relying on the Builder having already rejected
	 * nulls.
	 */
	private AcmeOrderServiceOrderRefreshState(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");

		this.status = builder.status;
		this.remoteState = builder.remoteState;
	}

	public AcmeOrderServiceOrderRefreshStatus getStatus() {
		return status;
	}

	public AcmeOrderServiceRemoteStateOrError getRemoteState() {
		return remoteState;
	}

	@Override
	public PbStore store(PbStoreOptions options) {
		PbArguments.checkNotNull(options, "options");

		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeBuilder.setValue(Values.STATUS.getAddress(), status);
		// The remote part serialises itself with the same options into a nested store, which
		// restore later hands to AcmeOrderServiceRemoteStateOrError.restore.
		storeBuilder.setStore(Stores.REMOTE_STATE.getAddress(), remoteState.store(options));
		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		int result = hash;
		if (result == 0) {
            // Combines the field hashes in declaration order: if status hashed to 2 and
            // remoteState to 5, the result is 31 * (31 * 1 + 2) + 5 = 1028.
            final int prime = 31;
            result = 1;
            result = prime * result + status.hashCode();
            result = prime * result + remoteState.hashCode();
			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof AcmeOrderServiceOrderRefreshState)) {
			return false;
		}

		AcmeOrderServiceOrderRefreshState other = (AcmeOrderServiceOrderRefreshState) obj;
		// Takes this shortcut only when both hashes are already cached, since differing hashes
		// prove the objects unequal; equal or uncached hashes fall through to comparing the
		// fields.
		if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
			return false;
		}

		if (!status.equals(other.status)) {
			return false;
		}
		if (!remoteState.equals(other.remoteState)) {
			return false;
		}

		return true;
	}

	@Override
	public String toString() {
		// The text form is the stored form rendered with the to-string options, so it changes
		// whenever store changes.
		return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}

	public static final class Builder implements Storable {

		public static Builder newInstance(AcmeOrderServiceOrderRefreshStatus status, AcmeOrderServiceRemoteStateOrError remoteState) {
			return new Builder(status, remoteState);
		}

		public static Builder copyOf(AcmeOrderServiceOrderRefreshState source) {
			return new Builder(source);
		}

		/**
		 * Both addresses are required, and the absence of either is reported as a missing-address
		 * error rather than filled with a default; the remote part is restored only after the
		 * status lookup succeeds.
		 */
		public static Builder restore(PbStore store, PbRestoreOptions options) throws PbRestorationException {
			PbArguments.checkNotNull(store, "store");

			PbOptional<AcmeOrderServiceOrderRefreshStatus> status = AcmeOrderServiceOrderRefreshStatus.fromString(store.getValue(Values.STATUS.getAddress()));
			if (!status.isPresent()) {
				throw PbRestorationException.newMissingAddressInstance(Values.STATUS.getAddress());
			}

			PbOptional<PbStore> remoteStateStore = store.getStore(Stores.REMOTE_STATE.getAddress());
			if (!remoteStateStore.isPresent()) {
				throw PbRestorationException.newMissingAddressInstance(Stores.REMOTE_STATE.getAddress());
			}

			return newInstance(status.get(), AcmeOrderServiceRemoteStateOrError.restore(remoteStateStore.get(), options));
		}

		private AcmeOrderServiceOrderRefreshStatus status;

		private AcmeOrderServiceRemoteStateOrError remoteState;

		/**
		 * Goes through the setters, so a null argument is rejected at construction.
		 */
		private Builder(AcmeOrderServiceOrderRefreshStatus status, AcmeOrderServiceRemoteStateOrError remoteState) {
			setStatus(status);
			setRemoteState(remoteState);
		}

		/**
		 * Copies straight from an existing instance, whose fields are already non-null, so the
		 * setter checks are skipped.
		 */
		private Builder(AcmeOrderServiceOrderRefreshState source) {
			PbArguments.checkNotNull(source, "source");

			this.status = source.status;
			this.remoteState = source.remoteState;
		}

		public AcmeOrderServiceOrderRefreshStatus getStatus() {
			return status;
		}

		public Builder setStatus(AcmeOrderServiceOrderRefreshStatus status) {
			PbArguments.checkNotNull(status, "status");
			this.status = status;
			return this;
		}

		public AcmeOrderServiceRemoteStateOrError getRemoteState() {
			return remoteState;
		}

		public Builder setRemoteState(AcmeOrderServiceRemoteStateOrError remoteState) {
			PbArguments.checkNotNull(remoteState, "remoteState");
			this.remoteState = remoteState;
			return this;
		}

		/**
		 * These overloads wrap a plain remote state or an error in the either-type and then
		 * delegate to the main setter.
		 */
		public Builder setRemoteState(AcmeOrderServiceRemoteState remoteState) {
			return setRemoteState(AcmeOrderServiceRemoteStateOrError.of(remoteState));
		}

		public Builder setRemoteState(PbException error) {
			return setRemoteState(AcmeOrderServiceRemoteStateOrError.ofError(error));
		}

		public AcmeOrderServiceOrderRefreshState build() {
			return new AcmeOrderServiceOrderRefreshState(this);
		}

		/**
		 * store, hashCode, equals and toString each build a fresh instance and delegate to it, so
		 * two builders with equal fields compare equal and nothing is cached between calls.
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
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof Builder)) {
				return false;
			}

			Builder other = (Builder) obj;
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}

	}

}

/*
 * Holds a directory refresh status together with the meta data, or the error, obtained for the
 * session, along with a mutable Builder and a round trip to and from PbStore. Instances come only
 * from Builder.build, and the builder's setters are null-checked, so both fields are non-null.
 * store writes the status as a value under "status" and the meta data as a nested store under
 * "metaData". restore reads the same two addresses back and throws PbRestorationException when
 * either is missing.
 */
package de.galberex.acme.session;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbRestoreThrowableFactory;
import de.galberex.base.Storable;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbStoreField;

public final class AcmeSessionDirectoryRefreshState implements Storable {
	/**
	 * Restore hook for callers that take a factory; it forwards to restore and so can throw
	 * PbRestorationException.
	 */
	public static final PbRestoreThrowableFactory<AcmeSessionDirectoryRefreshState> RESTORE_FACTORY = (store, options) -> restore(store, options);

	public static AcmeSessionDirectoryRefreshState restore(final PbStore store, final PbRestoreOptions options) throws PbRestorationException {
		return Builder.restore(store, options).build();
	}

	private final AcmeSessionDirectoryRefreshStatus status;
	private final AcmeSessionMetaDataOrError metaData;
	/**
	 * Lazily cached hash code; 0 means not yet computed, so a state whose hash really is 0
	 * recomputes it on every call.
	 */
	private int hash;

	private AcmeSessionDirectoryRefreshState(final Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		status = builder.status;
		metaData = builder.metaData;
	}

	public AcmeSessionDirectoryRefreshStatus getStatus() {
		return status;
	}

	public AcmeSessionMetaDataOrError getMetaData() {
		return metaData;
	}

	@Override
	public PbStore store(final PbStoreOptions options) {
		PbArguments.checkNotNull(options, "options");
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeBuilder.setValue(Values.STATUS.getAddress(), status);
		storeBuilder.setStore(Stores.META_DATA.getAddress(), metaData.store(options));
		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		// The fields are final, so a cached value stays valid; the result is 31 * (31 * 1 + status
		// hash) + metaData hash.
		int result = hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + status.hashCode();
			result = prime * result + metaData.hashCode();
			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof AcmeSessionDirectoryRefreshState)) {
			return false;
		}
		final AcmeSessionDirectoryRefreshState other = (AcmeSessionDirectoryRefreshState) obj;
		// Early exit: when both sides have cached their hashes and these differ, the fields cannot
		// be equal, because the hash is derived from those same fields.
		if (hash != 0 && other.hash != 0 && hash != other.hash) {
			return false;
		}
		if (!status.equals(other.status)) {
			return false;
		}
		if (!metaData.equals(other.metaData)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}

	public static final class Builder implements Storable {
		public static Builder newInstance(final AcmeSessionDirectoryRefreshStatus status, final AcmeSessionMetaDataOrError metaData) {
			return new Builder(status, metaData);
		}

		public static Builder copyOf(final AcmeSessionDirectoryRefreshState source) {
			return new Builder(source);
		}

		/**
		 * Fails on the first gap. A status for which fromString yields an empty optional is
		 * reported as a missing address, the same as an absent one, and restoring the meta data
		 * can throw as well.
		 */
		public static Builder restore(final PbStore store, final PbRestoreOptions options) throws PbRestorationException {
			PbArguments.checkNotNull(store, "store");
			final PbOptional<AcmeSessionDirectoryRefreshStatus> status = AcmeSessionDirectoryRefreshStatus.fromString(store.getValue(Values.STATUS.getAddress()));
			if (!status.isPresent()) {
				throw PbRestorationException.newMissingAddressInstance(Values.STATUS.getAddress());
			}
			final PbOptional<PbStore> metaDataStore = store.getStore(Stores.META_DATA.getAddress());
			if (!metaDataStore.isPresent()) {
				throw PbRestorationException.newMissingAddressInstance(Stores.META_DATA.getAddress());
			}
			return Builder.newInstance(status.get(), AcmeSessionMetaDataOrError.restore(metaDataStore.get(), options));
		}

		private AcmeSessionDirectoryRefreshStatus status;
		private AcmeSessionMetaDataOrError metaData;

		private Builder(final AcmeSessionDirectoryRefreshStatus status, final AcmeSessionMetaDataOrError metaData) {
			setStatus(status);
			setMetaData(metaData);
		}

		/**
		 * Copies the fields without the setters; they are already non-null because the source was
		 * built from a builder whose fields passed the null checks.
		 */
		private Builder(final AcmeSessionDirectoryRefreshState source) {
			PbArguments.checkNotNull(source, "source");
			status = source.status;
			metaData = source.metaData;
		}

		public AcmeSessionDirectoryRefreshStatus getStatus() {
			return status;
		}

		public Builder setStatus(final AcmeSessionDirectoryRefreshStatus status) {
			PbArguments.checkNotNull(status, "status");
			this.status = status;
			return this;
		}

		public AcmeSessionMetaDataOrError getMetaData() {
			return metaData;
		}

		public Builder setMetaData(final AcmeSessionMetaDataOrError metaData) {
			PbArguments.checkNotNull(metaData, "metaData");
			this.metaData = metaData;
			return this;
		}

		public AcmeSessionDirectoryRefreshState build() {
			return new AcmeSessionDirectoryRefreshState(this);
		}

		/**
		 * This and the following overrides build a fresh state on every call, so builder equality
		 * and hashing follow the current field contents and change after any setter; keep a
		 * builder out of hash-based collections while it is still changing.
		 */
		@Override
		public PbStore store(final PbStoreOptions options) {
			return build().store(options);
		}

		@Override
		public int hashCode() {
			return build().hashCode();
		}

		@Override
		public boolean equals(final Object obj) {
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof Builder)) {
				return false;
			}
			final Builder other = (Builder) obj;
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}
	}

	/**
	 * Address of the scalar status value; the string is the persisted key, so renaming it leaves
	 * earlier stores unreadable by restore.
	 */
	private static enum Values implements PbStoreField {
		STATUS("status");

		private final PbStoreAddress address;

		private Values(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}

	/**
	 * Address of the nested meta data, kept apart from scalar values because it is written with
	 * setStore and read with getStore.
	 */
	private static enum Stores implements PbStoreField {
		META_DATA("metaData");

		private final PbStoreAddress address;

		private Stores(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}
}

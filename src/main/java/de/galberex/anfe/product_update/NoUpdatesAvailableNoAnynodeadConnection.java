/*
 * Represents the "no updates available" outcome for the NoAnynodeadConnection case; it has no
 * fields beyond those of UpdatesInformation. Only asNoUpdatesAvailableNoAnynodeadConnection
 * returns this object, and the other as-methods return empty. store writes only the base fields,
 * tagged NO_ANYNODEAD_CONNECTION, and restore reads only base fields. Equality and hashing
 * therefore depend entirely on the base state.
 */
package de.galberex.anfe.product_update;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;

public final class NoUpdatesAvailableNoAnynodeadConnection extends UpdatesInformation {

	public static NoUpdatesAvailableNoAnynodeadConnection getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}


	public static NoUpdatesAvailableNoAnynodeadConnection restore(PbStore store) {
		return Builder.restore(store).build();
	}


	/**
	 * Built from a fresh builder, so it holds base defaults only.
	 */
	private static final NoUpdatesAvailableNoAnynodeadConnection DEFAULT_INSTANCE = new NoUpdatesAvailableNoAnynodeadConnection(Builder.newInstance());


	private NoUpdatesAvailableNoAnynodeadConnection(Builder builder) {
		super(builder);
	}


	@Override
	public PbOptional<AvailableProductUpdates> asAvailableUpdates() {
		return PbOptional.empty();
	}


	@Override
	public PbOptional<NoUpdatesAvailableServiceDisabled> asNoUpdatesAvailableServiceDisabled() {
		return PbOptional.empty();
	}


	@Override
	public PbOptional<NoUpdatesAvailableNoAnynodeadConnection> asNoUpdatesAvailableNoAnynodeadConnection() {
		// This is the only as-method that returns this object instead of empty.
		return PbOptional.of(this);
	}


	@Override
	public PbOptional<NoUpdatesAvailableVersionsRequestFailed> asNoUpdatesAvailableVersionsRequestFailed() {
		return PbOptional.empty();
	}


	@Override
	public PbOptional<NoUpdatesAvailableRequestedVersionsInvalid> asNoUpdatesAvailableRequestedVersionsInvalid() {
		return PbOptional.empty();
	}


	@Override
	public PbOptional<NoUpdatesAvailableCheckingUpdatesFailed> asNoUpdatesAvailableCheckingUpdatesFailed() {
		return PbOptional.empty();
	}


	@Override
	public PbStore store() {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		// The NO_ANYNODEAD_CONNECTION tag is the only thing that sets this store apart from those
		// of other variants with the same base fields.
		super.storeBase(storeBuilder, UpdatesInformationType.NO_ANYNODEAD_CONNECTION);

		return storeBuilder.build();
	}


	@Override
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}


	@Override
	public int hashCode() {
		int prime = 31;

		int result = this.hash;
		// The result is cached in the inherited hash field. Since only the base contributes, the
		// hash is 31 times 1 plus the base hash.
		if (result == 0) {
			result = 1;
			result = prime * result + super.hashCodeBase(prime, result);

			this.hash = result;
		}

		return result;
	}


	@Override
	public boolean equals(Object obj) {
		if(this == obj) {
			return true;
		}
		else if(!(obj instanceof NoUpdatesAvailableNoAnynodeadConnection)) {
			return false;
		}

		NoUpdatesAvailableNoAnynodeadConnection other = (NoUpdatesAvailableNoAnynodeadConnection) obj;
		// There are no subclass fields, so once the type check passes, equality is decided by the
		// base comparison alone.
		if(!super.equalsBase(other)) {
			return false;
		}

		return true;
	}


	public static final class Builder extends UpdatesInformation.Builder {
		public static Builder newInstance() {
			return new Builder();
		}


		public static Builder copyOf(NoUpdatesAvailableNoAnynodeadConnection source) {
			return new Builder(source);
		}


		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");

			Builder builder = newInstance();
			// Only base fields are restored, and any other keys in the store are ignored.
			UpdatesInformation.Builder.restoreBase(builder, store);

			return builder;
		}


		private Builder() {
			// nothing to do
		}


		private Builder(NoUpdatesAvailableNoAnynodeadConnection source) {
			super(source);
		}


		@Override
		public NoUpdatesAvailableNoAnynodeadConnection build() {
			return new NoUpdatesAvailableNoAnynodeadConnection(this);
		}
	}
}

/*
 * Holds one tag rewrite as an immutable value: a clear flag plus a list of per-tag operations. The
 * value can be written to a PbStore under the keys "clear" and "operations" and read back with
 * restore, and toJson gives the same two keys as JSON. Changes go through Builder, which starts
 * from the defaults (false and an empty list) or from copyOf an existing value. equals and
 * hashCode compare only the two fields, and the hash is cached after first use.
 */
package de.galberex.xzwo.usrdb.pb.tag;

import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.base.JsonObject;
import de.galberex.xzwo.usrdb.UsrdbMarker;

/**
 * Immutable tag rewrite data. Can be used as function parameter and to get
 * information about a rewrite or a potential rewrite.
 */
public class UsrdbPbTagRewrite {

	/**
	 * Built from an untouched builder, so it holds clear false and the empty operation list, the
	 * same value restore gives for a store that has neither key.
	 */
	private static final UsrdbPbTagRewrite DEFAULT_INSTANCE = new UsrdbPbTagRewrite(
			Builder.newInstance());

	public static UsrdbPbTagRewrite getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * Fields missing from the store keep the builder defaults, and operations that cannot be
	 * restored are dropped by the list restore, so this never fails on partial data.
	 */
	public static UsrdbPbTagRewrite restore(final PbStore store, final UsrdbMarker usrdbMarker) {
		return Builder.restore(store, usrdbMarker).build();
	}

	/**
	 * The address string of each constant serves as both the store key and, through toString, the
	 * JSON key, so both formats use "clear".
	 */
	private enum Values implements PbStoreField {
		CLEAR("clear");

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
	 * Addresses of nested stores; "operations" holds the sub-store produced by the operation list.
	 */
	private enum Stores implements PbStoreField {
		OPERATIONS("operations");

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

	private final boolean clear;
	private final UsrdbPbTagRewriteOperationList operations;

	/**
	 * Lazily filled by hashCode; 0 means "not yet computed", so a value whose real hash is 0 is
	 * recomputed on every call.
	 */
	private int hash;

	private UsrdbPbTagRewrite(final Builder builder) {
		PbArguments.checkNotNull(builder, "builder");

		this.clear = builder.clear;
		this.operations = builder.operations;
	}

	public boolean getClear() {
		return this.clear;
	}

	public UsrdbPbTagRewriteOperationList getOperations() {
		return this.operations;
	}

	/**
	 * Writes both fields every time, including a false flag and an empty list, so restore of this
	 * output always sees both keys.
	 */
	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		storeBuilder.setValue(Values.CLEAR.getAddress(), this.clear);
		storeBuilder.setStore(Stores.OPERATIONS.getAddress(), this.operations.store());

		return storeBuilder.build();
	}

	public JsonObject toJson() {
		final JsonObject.Builder builder = JsonObject.Builder.newInstance();

		builder.putBool(Values.CLEAR.getAddress().toString(), this.clear);
		builder.putArray(Stores.OPERATIONS.getAddress().toString(), this.operations.toJson());

		return builder.build();
	}

	/**
	 * The builder takes over the same operation list reference; setOperations replaces it rather
	 * than editing it.
	 */
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		int result = this.hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + Booleans.hashCode(this.clear);
			result = prime * result + this.operations.hashCode();
			this.hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof UsrdbPbTagRewrite)) {
			return false;
		}
		final UsrdbPbTagRewrite other = (UsrdbPbTagRewrite) obj;
		// Cached hashes are used only as a fast reject: when both are computed and differ, the
		// values cannot be equal, and otherwise the field checks decide.
		if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
			return false;
		}
		if (this.clear != other.clear) {
			return false;
		}
		if (!this.operations.equals(other.operations)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return this.store().toString();
	}

	/**
	 * Mutable counterpart used to create and modify values; build may be called many times and
	 * each call takes a snapshot of the current fields.
	 */
	public static final class Builder {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(final UsrdbPbTagRewrite source) {
			return new Builder(source);
		}

		public static Builder restore(final PbStore store, final UsrdbMarker usrdbMarker) {
			PbArguments.checkNotNull(store, "store");

			final Builder builder = Builder.newInstance();

			// An absent "clear" key leaves the default false.
			final PbOptional<Boolean> clear = store.getValueBool(Values.CLEAR.getAddress());
			if (clear.isPresent()) {
				builder.setClear(clear.get());
			}

			final PbOptional<PbStore> operationsStore = store.getStore(Stores.OPERATIONS
					.getAddress());
			if (operationsStore.isPresent()) {
				builder.setOperations(UsrdbPbTagRewriteOperationList.restore(
						operationsStore.get(), usrdbMarker));
			}

			return builder;
		}

		/**
		 * Defaults shared with DEFAULT_INSTANCE and with restore for missing keys.
		 */
		private boolean clear = false;
		private UsrdbPbTagRewriteOperationList operations = UsrdbPbTagRewriteOperationList
				.getEmptyInstance();

		private Builder() {
		}

		private Builder(final UsrdbPbTagRewrite source) {
			PbArguments.checkNotNull(source, "source");

			this.clear = source.clear;
			this.operations = source.operations;
		}

		public boolean getClear() {
			return this.clear;
		}

		public Builder setClear(final boolean clear) {
			PbArguments.checkNotNull(clear, "clear");

			this.clear = clear;
			return this;
		}

		public UsrdbPbTagRewriteOperationList getOperations() {
			return this.operations;
		}

		public Builder setOperations(final UsrdbPbTagRewriteOperationList operations) {
			PbArguments.checkNotNull(operations, "operations");

			this.operations = operations;
			return this;
		}

		public UsrdbPbTagRewrite build() {
			return new UsrdbPbTagRewrite(this);
		}

		public PbStore store() {
			return this.build().store();
		}

		/**
		 * Builds a value on each call, so the hash follows the builder's current fields and
		 * changes after any setter.
		 */
		@Override
		public int hashCode() {
			return this.build().hashCode();
		}

		/**
		 * Two builders are equal exactly when the values they would build are equal.
		 */
		@Override
		public boolean equals(final Object obj) {
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof Builder)) {
				return false;
			}
			final Builder other = (Builder) obj;

			return this.build().equals(other.build());
		}

		@Override
		public String toString() {
			return this.build().toString();
		}
	}
}

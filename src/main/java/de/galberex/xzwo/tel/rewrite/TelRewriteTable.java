/*
 * Immutable value holding one rewrite list, built only through its Builder, which starts from an
 * empty list, copies an existing table, or restores from a store. store and toJson each write the
 * list under the single address "rewrites", and restore reads it back from there. Equality and the
 * hash depend only on the list, and the hash is cached in the instance after its first
 * computation.
 */
package de.galberex.xzwo.tel.rewrite;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.base.JsonObject;

/**
 * Telecom object rewriting
 *
 */
public final class TelRewriteTable {

	public static TelRewriteTable getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static TelRewriteTable restore(PbStore store) {
		return Builder.restore(store).build();
	}

	public static TelRewriteTable newInstance(TelRewriteList rewrites) {
		return Builder.newInstance(rewrites).build();
	}

	/**
	 * Built from a fresh builder, so the default table holds TelRewriteList.getEmptyInstance() and
	 * isEmpty reports the state of that list.
	 */
	private final static TelRewriteTable DEFAULT_INSTANCE = new TelRewriteTable(Builder.newInstance());
	/**
	 * Never null: the builder starts with the empty list and setRewrites rejects null.
	 */
	private final TelRewriteList rewrites;
	// hashcode, lazily computed.
	private int hash;

	private TelRewriteTable(final Builder builder) {
		PbArguments.checkNotNull(builder, "builder");

		this.rewrites = builder.rewrites;
	}

	public boolean isEmpty() {
		return rewrites.isEmpty();
	}

	/**
	 * Rewrite list
	 * 
	 * @return rewrite list
	 */
	public TelRewriteList getRewrites() {
		return rewrites;
	}

	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		storeBuilder.setStore(Stores.REWRITES.getAddress(), rewrites.store());

		return storeBuilder.build();
	}

	public JsonObject toJson() {
		final JsonObject.Builder builder = JsonObject.Builder.newInstance();

		builder.putArray(Stores.REWRITES.getAddress().toString(), rewrites.toJson());

		return builder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		int result = hash;
		// Zero marks "not yet computed"; a list whose combined result is really 0 is simply
		// recomputed on each call. With a list hash of 5 the result is 31 * 1 + 5 = 36.
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + rewrites.hashCode();
			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj instanceof TelRewriteTable == false) {
			return false;
		}
		final TelRewriteTable other = (TelRewriteTable) obj;
		// Differing hashes prove inequality, but only when both are already cached; otherwise the
		// list comparison below decides.
		if (hash != 0 && other.hash != 0) {
			if (hash != other.hash) {
				return false;
			}
		}
		if (!rewrites.equals(other.rewrites)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		// The text is the stored form, so it shows exactly what store() would persist.
		return store().toString();
	}

	private static enum Stores implements PbStoreField {
		/**
		 * Rewrite list
		 */
		REWRITES("rewrites");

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

	public final static class Builder {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder newInstance(TelRewriteList rewriteList) {
			return newInstance().setRewrites(rewriteList);
		}

		public static Builder copyOf(TelRewriteTable src) {
			return new Builder(src);
		}

		public static Builder copyOf(TelRewriteList rewrites) {
			return newInstance().setRewrites(rewrites);
		}

		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");

			final Builder builder = newInstance();

			// A store without a "rewrites" entry leaves the builder's empty list, so restoring an
			// empty store gives a table equal to the default instance.
			final PbOptional<PbStore> rewritesStore = store.getStore(Stores.REWRITES.getAddress());

			if (rewritesStore.isPresent()) {
				builder.setRewrites(TelRewriteList.restore(rewritesStore.get()));
			}

			return builder;
		}

		private TelRewriteList rewrites;

		private Builder() {
			rewrites = TelRewriteList.getEmptyInstance();
		}

		private Builder(TelRewriteTable rewriteTable) {
			PbArguments.checkNotNull(rewriteTable, "source");

			// Shares the source's list reference rather than copying it.
			rewrites = rewriteTable.rewrites;
		}

		public TelRewriteList getRewrites() {
			return rewrites;
		}


		public Builder setRewrites(TelRewriteList rewrites) {
			PbArguments.checkNotNull(rewrites, "rewrites");

			this.rewrites = rewrites;

			return this;
		}

		public TelRewriteTable build() {
			return new TelRewriteTable(this);
		}

		public PbStore store() {
			return build().store();
		}

		@Override
		public int hashCode() {
			// Builder hashing and equality build a new table on every call, so two builders are
			// equal when the tables they would currently build are equal.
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

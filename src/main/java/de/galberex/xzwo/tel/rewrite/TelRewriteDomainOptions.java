/*
 * Holds a rewrite domain's options: one rewrite table plus every stored key it does not recognise.
 * Restoring splits a PbStore into the known rewriteTable entry and a leftover unknownOptions
 * store. store() writes the table back and merges the leftovers in, so unrecognised keys survive a
 * restore-and-store round trip. The Builder carries the same two fields, defaulting to the default
 * rewrite table and an empty store. Built instances keep both in final fields, apart from a lazily
 * cached hash.
 */
package de.galberex.xzwo.tel.rewrite;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class TelRewriteDomainOptions {
	/**
	 * Lists every key this class understands. Restore deletes each of them from the copy it keeps
	 * as unknown options, so adding a key here also keeps it out of the leftovers.
	 */
	private static enum Stores
		implements
			PbStoreField
	{
		REWRITE_TABLE("rewriteTable");
		private final PbStoreAddress address;
		private Stores(final String key) {
			PbArguments.checkNotNull(key, "address");
			address = PbStoreAddress.newInstance(key);
		}
		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}
	public static final class Builder {
		public static Builder newInstance() {
			return new Builder();
		}
		public static Builder copyOf(final TelRewriteDomainOptions source) {
			return new Builder(source);
		}
		/**
		 * Example: a store with rewriteTable and an extra key x gives a builder with the restored
		 * table and unknownOptions holding only x. Without rewriteTable, the builder keeps the
		 * default table.
		 */
		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");
			final Builder builder = Builder.newInstance();
			final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
			for (final PbStoreField field : Stores.values()) {
				unknownOptionsBuilder.delStore(field.getAddress());
			}
			final PbOptional<PbStore> optRewriteTable = store.getStore(Stores.REWRITE_TABLE.getAddress());
			if (optRewriteTable.isPresent()) {
				builder.setRewriteTable(TelRewriteTable.restore(optRewriteTable.get()));
			}
			builder.setUnknownOptions(unknownOptionsBuilder.build());
			return builder;
		}
		private Builder() {
		}
		private Builder(final TelRewriteDomainOptions source) {
			PbArguments.checkNotNull(source, "source");
			rewriteTable = source.rewriteTable;
			unknownOptions = source.unknownOptions;
		}
		private TelRewriteTable rewriteTable = TelRewriteTable.getDefaultInstance();
		public TelRewriteTable getRewriteTable() {
			return rewriteTable;
		}
		public Builder setRewriteTable(final TelRewriteTable value) {
			PbArguments.checkNotNull(value, "rewriteTable");
			rewriteTable = value;
			return this;
		}
		public TelRewriteDomainOptions build() {
			return new TelRewriteDomainOptions(this);
		}
		private PbStore unknownOptions = PbStore.getEmptyInstance();
		public PbStore getUnknownOptions() {
			return unknownOptions;
		}
		public Builder setUnknownOptions(final PbStore store) {
			PbArguments.checkNotNull(store, "unknownOptions");
			unknownOptions = store;
			return this;
		}
		/**
		 * The builder's store, hashCode, equals and toString each build a fresh instance first, so
		 * two builders compare equal exactly when their built options do.
		 */
		public PbStore store() {
			return build().store();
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
			if (!(obj instanceof TelRewriteDomainOptions.Builder)) {
				return false;
			}
			final TelRewriteDomainOptions.Builder other = (TelRewriteDomainOptions.Builder) obj;
			return build().equals(other.build());
		}
		@Override
		public String toString() {
			return build().toString();
		}
	}
	private static final TelRewriteDomainOptions DEFAULT_INSTANCE =
		new TelRewriteDomainOptions(Builder.newInstance());
	public static TelRewriteDomainOptions getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}
	public static TelRewriteDomainOptions restore(final PbStore store) {
		return Builder.restore(store).build();
	}
	private final TelRewriteTable rewriteTable;
	private final PbStore unknownOptions;
	/**
	 * Zero means not yet computed; a hash that really is zero is recomputed on each call and gives
	 * the same value.
	 */
	private int hash;
	private TelRewriteDomainOptions(final Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		rewriteTable = builder.rewriteTable;
		unknownOptions = builder.unknownOptions;
	}
	public TelRewriteTable getRewriteTable() {
		return rewriteTable;
	}
	public PbStore getUnknownOptions() {
		return unknownOptions;
	}
	/**
	 * The rewrite table is written even when it is the default, so restoring a store without one
	 * and storing it again adds the rewriteTable key.
	 */
	public PbStore store() {
		final PbStore.Builder builder = PbStore.Builder.newInstance();
		builder.setStore(Stores.REWRITE_TABLE.getAddress(), rewriteTable.store());
		builder.merge(unknownOptions, true);
		return builder.build();
	}
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}
	@Override
	public int hashCode() {
		int result = hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + rewriteTable.hashCode();
			result = prime * result + unknownOptions.hashCode();
			hash = result;
		}
		return result;
	}
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof TelRewriteDomainOptions)) {
			return false;
		}
		final TelRewriteDomainOptions other = (TelRewriteDomainOptions) obj;
		// Cached hashes are only a quick reject: when both are computed and differ, the options
		// cannot be equal; otherwise the fields decide.
		if (hash != 0 && other.hash != 0 && hash != other.hash) {
			return false;
		}
		if (!rewriteTable.equals(other.rewriteTable)) {
			return false;
		}
		if (!unknownOptions.equals(other.unknownOptions)) {
			return false;
		}
		return true;
	}
	@Override
	public String toString() {
		return store().toString();
	}
}

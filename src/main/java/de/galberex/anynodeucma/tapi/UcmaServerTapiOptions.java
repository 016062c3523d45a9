/*
 * An immutable set of options made of an enabled flag, a default rewrite table and a filter table,
 * created through the nested Builder and written to and read from a PbStore under the keys named
 * by the two private enums. Restoring reads each key only if it is present and otherwise keeps the
 * builder default, which is disabled, the default rewrite table and an empty filter table.
 * restoreUnknownOptions removes every key this class knows, so the entries it does not read can be
 * kept apart. equals and hashCode compare the three fields and cache the hash.
 */
package de.galberex.anynodeucma.tapi;

import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.tel.rewrite.TelRewriteTable;

@SuppressWarnings("deprecation")
public final class UcmaServerTapiOptions {

	/**
	 * Keys in Values hold plain values and keys in Stores hold nested stores;
	 * restoreUnknownOptions removes them with delValue and delStore respectively, so a new key
	 * must go in the enum that matches its kind or it will not be stripped.
	 */
	private enum Values implements PbStoreField {

		ENABLED("enabled");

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

	private enum Stores implements PbStoreField {

		DEFAULT_REWRITE("defaultRewrite"), FILTERS("filters");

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

	/**
	 * Built from a fresh Builder, so it is disabled, uses TelRewriteTable's default instance and
	 * has an empty filter table.
	 */
	private static final UcmaServerTapiOptions DEFAULT_INSTANCE = new UcmaServerTapiOptions(Builder.newInstance());

	public static UcmaServerTapiOptions getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static UcmaServerTapiOptions restore(PbStore store) {
		return Builder.restore(store).build();
	}

	/**
	 * Builds a store from the given one with each address in Values and Stores deleted, leaving
	 * only the entries that restore ignores.
	 */
	public static PbStore restoreUnknownOptions(PbStore store) {
		PbArguments.checkNotNull(store, "store");
		PbStore.Builder unknownOptionsBuilder = store.newBuilder();
		for (PbStoreField field : Values.values()) {
			unknownOptionsBuilder.delValue(field.getAddress());
		}
		for (PbStoreField field : Stores.values()) {
			unknownOptionsBuilder.delStore(field.getAddress());
		}
		return unknownOptionsBuilder.build();
	}

	private final boolean enabled;

	private final TelRewriteTable defaultRewrite;

	private final UcmaServerTapiFilterTable filters;

	/**
	 * Zero means the hash has not been computed yet; if the computed result happens to be 0,
	 * hashCode recomputes it on every call.
	 */
	private int hash;

	private UcmaServerTapiOptions(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		enabled = builder.enabled;
		defaultRewrite = builder.defaultRewrite;
		filters = builder.filters;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public TelRewriteTable getDefaultRewrite() {
		return defaultRewrite;
	}

	public UcmaServerTapiFilterTable getFilters() {
		return filters;
	}

	public PbStore store() {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeBuilder.setValueBool(Values.ENABLED.getAddress(), enabled);
		// Enabled and the default rewrite are always written, but filters are left out when empty;
		// restore then falls back to the empty table, so the round trip still yields an equal
		// value.
		storeBuilder.setStore(Stores.DEFAULT_REWRITE.getAddress(), defaultRewrite.store());
		if (!filters.isEmpty()) {
			storeBuilder.setStore(Stores.FILTERS.getAddress(), filters.store());
		}
		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		int result = hash;
		if (result == 0) {
			int prime = 31;
			result = 1;
			result = prime * result + Booleans.hashCode(enabled);
			result = prime * result + defaultRewrite.hashCode();
			result = prime * result + filters.hashCode();
			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof UcmaServerTapiOptions)) {
			return false;
		}
		UcmaServerTapiOptions other = (UcmaServerTapiOptions) obj;
		// Returns false early only when both hashes are already cached and differ; since both are
		// derived from the same three fields, different hashes mean the fields differ.
		if (hash != 0 && other.hash != 0 && hash != other.hash) {
			return false;
		}
		if (enabled != other.enabled) {
			return false;
		}
		if (!defaultRewrite.equals(other.defaultRewrite)) {
			return false;
		}
		if (!filters.equals(other.filters)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return store().toString();
	}

	public static final class Builder {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(UcmaServerTapiOptions source) {
			return new Builder(source);
		}

		/**
		 * Each key that is missing leaves the builder's field default, so an empty store restores
		 * to a value equal to the default instance.
		 */
		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");
			Builder builder = newInstance();
			{
				PbOptional<Boolean> enabled = store.getValueBool(Values.ENABLED.getAddress());
				if (enabled.isPresent()) {
					builder.setEnabled(enabled.get().booleanValue());
				}
			}
			{
				PbOptional<PbStore> defaultRewriteStore = store.getStore(Stores.DEFAULT_REWRITE.getAddress());
				if (defaultRewriteStore.isPresent()) {
					builder.setDefaultRewrite(TelRewriteTable.restore(defaultRewriteStore.get()));
				}
			}
			{
				PbOptional<PbStore> filtersStore = store.getStore(Stores.FILTERS.getAddress());
				if (filtersStore.isPresent()) {
					builder.setFilters(UcmaServerTapiFilterTable.restore(filtersStore.get()));
				}
			}
			return builder;
		}

		private boolean enabled;

		private TelRewriteTable defaultRewrite = TelRewriteTable.getDefaultInstance();

		private UcmaServerTapiFilterTable filters = UcmaServerTapiFilterTable.getEmptyInstance();

		private Builder() {
		}

		/**
		 * Takes over the source's references; the setters replace these fields rather than change
		 * the tables, so the source keeps its values.
		 */
		private Builder(UcmaServerTapiOptions source) {
			PbArguments.checkNotNull(source, "source");
			enabled = source.enabled;
			defaultRewrite = source.defaultRewrite;
			filters = source.filters;
		}

		public boolean isEnabled() {
			return enabled;
		}

		public Builder setEnabled(boolean enabled) {
			this.enabled = enabled;
			return this;
		}

		public TelRewriteTable getDefaultRewrite() {
			return defaultRewrite;
		}

		public Builder setDefaultRewrite(TelRewriteTable defaultRewrite) {
			PbArguments.checkNotNull(defaultRewrite, "defaultRewrite");
			this.defaultRewrite = defaultRewrite;
			return this;
		}

		public UcmaServerTapiFilterTable getFilters() {
			return filters;
		}

		public Builder setFilters(UcmaServerTapiFilterTable filters) {
			PbArguments.checkNotNull(filters, "filters");
			this.filters = filters;
			return this;
		}

		public UcmaServerTapiOptions build() {
			return new UcmaServerTapiOptions(this);
		}

		public PbStore store() {
			return build().store();
		}

		/**
		 * Like equals and toString, this builds a fresh options value on each call and delegates
		 * to it, so two builders are equal when they would build equal options, and the result
		 * changes after any setter call.
		 */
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

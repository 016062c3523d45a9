/*
 * Holds the options of a wrapped-status record as an immutable value: an optional sort, a
 * CsWrappedMode, a nested config store, and any store keys the class does not recognise.
 * Builder.restore parses a PbStore and sets every unknown key aside; store() writes the known
 * fields and merges the unknown ones back, so foreign keys survive a read followed by a write.
 * Equality, hashing and toString all derive from the four fields, and the Builder's versions build
 * a value first.
 */
package de.galberex.anfe.config.config_status;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.CsWrappedMode;
import de.galberex.pb.PbSort;

public final class ConfigStatusWrappedOptions {

	/**
	 * Addresses of plain values in the store. restore deletes each one from its copy so they do
	 * not end up among the unknown options.
	 */
	public static enum Values implements PbStoreField {

		SORT("sort"), MODE("mode"),

		;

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
	 * Addresses of nested stores, removed from the unknown options in the same way as Values.
	 */
	private static enum Stores implements PbStoreField {

		CONFIG("config"),

		;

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

	/**
	 * The shared default has no sort, mode FALLBACK, an empty config and no unknown options,
	 * exactly as the Builder's field initialisers set them.
	 */
	public static ConfigStatusWrappedOptions getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static ConfigStatusWrappedOptions restore(final PbStore store) {
		return Builder.restore(store).build();
	}

	/**
	 * Copies field references, so reassigning a builder field afterwards leaves this instance
	 * unchanged.
	 */
	private ConfigStatusWrappedOptions(final Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		this.sort = builder.sort;
		this.mode = builder.mode;
		this.config = builder.config;
		this.unknownOptions = builder.unknownOptions;
	}

	public PbOptional<PbSort> getSort() {
		return sort;
	}

	public CsWrappedMode getMode() {
		return mode;
	}

	public PbStore getConfig() {
		return config;
	}

	public PbStore getUnknownOptions() {
		return unknownOptions;
	}

	/**
	 * The sort is written only when present, the mode always, and the config always as a nested
	 * store even when empty; unknownOptions is merged last. Example: a value restored from a store
	 * with sort, mode, config and foo writes sort, mode and config again, then foo from
	 * unknownOptions.
	 */
	public PbStore store(final boolean includeDefaults) {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		if (sort.isPresent()) {
			storeBuilder.setValue(Values.SORT.getAddress(), sort.get());
		}
		storeBuilder.setValue(Values.MODE.getAddress(), mode);
		storeBuilder.setStore(Stores.CONFIG.getAddress(), config);
		storeBuilder.merge(unknownOptions, true);
		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	/**
	 * Computed lazily and cached in hash, with 0 meaning not yet computed. A value whose hash
	 * really is 0 is recomputed on every call, which gives the same result each time because the
	 * fields never change.
	 */
	@Override
	public int hashCode() {
		int result = hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + sort.hashCode();
			result = prime * result + mode.hashCode();
			result = prime * result + config.hashCode();
			result = prime * result + unknownOptions.hashCode();
			hash = result;
		}
		return result;
	}

	/**
	 * When both hashes are already cached and differ, the values cannot be equal, so the field
	 * comparison is skipped. A 0 on either side forces the full comparison.
	 */
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof ConfigStatusWrappedOptions)) {
			return false;
		}
		final ConfigStatusWrappedOptions other = (ConfigStatusWrappedOptions) obj;
		if (hash != 0 && other.hash != 0 && hash != other.hash) {
			return false;
		}
		if (!sort.equals(other.sort)) {
			return false;
		}
		if (!mode.equals(other.mode)) {
			return false;
		}
		if (!config.equals(other.config)) {
			return false;
		}
		if (!unknownOptions.equals(other.unknownOptions)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		// Renders the stored form with includeDefaults set to false.
		return store(false).toString();
	}

	public final static class Builder {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(
				final ConfigStatusWrappedOptions source) {
			return new Builder(source);
		}

		/**
		 * Works on two views of the store. The original is parsed for the known fields, while a
		 * copy with every known address deleted becomes unknownOptions. If fromString yields
		 * nothing for sort or mode, or the config store is absent, the builder default stays in
		 * place; for example, a store holding only foo gives no sort, mode FALLBACK, an empty
		 * config and unknownOptions holding foo.
		 */
		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");
			final Builder builder = newInstance();
			final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
			for (final PbStoreField field : Values.values()) {
				unknownOptionsBuilder.delValue(field.getAddress());
			}
			for (final PbStoreField field : Stores.values()) {
				unknownOptionsBuilder.delStore(field.getAddress());
			}
			final PbOptional<PbSort> sort = PbSort.fromString(store
					.getValue(Values.SORT.getAddress()));
			if (sort.isPresent()) {
				builder.setSort(sort);
			}
			final PbOptional<CsWrappedMode> mode = CsWrappedMode.fromString(store
					.getValue(Values.MODE.getAddress()));
			if (mode.isPresent()) {
				builder.setMode(mode.get());
			}
			final PbOptional<PbStore> config = store.getStore(Stores.CONFIG
					.getAddress());
			if (config.isPresent()) {
				builder.setConfig(config.get());
			}
			builder.setUnknownOptions(unknownOptionsBuilder.build());
			return builder;
		}

		private Builder() {
			/* empty */
		}

		private Builder(final ConfigStatusWrappedOptions source) {
			PbArguments.checkNotNull(source, "source");
			this.sort = source.sort;
			this.mode = source.mode;
			this.config = source.config;
			this.unknownOptions = source.unknownOptions;
		}

		public PbOptional<PbSort> getSort() {
			return sort;
		}

		/**
		 * Null is rejected, so pass PbOptional.empty() to clear the sort. The PbSort and String
		 * overloads wrap their argument and funnel into this one.
		 */
		public Builder setSort(
				final PbOptional<PbSort> sort) {
			PbArguments.checkNotNull(sort, "sort");
			this.sort = sort;
			return this;
		}

		public Builder setSort(
				final PbSort sort) {
			return setSort(PbOptional.of(sort));
		}

		public Builder setSort(
				final String sort) {
			return setSort(PbSort.newInstance(sort));
		}

		public CsWrappedMode getMode() {
			return mode;
		}

		/**
		 * Null is rejected, so mode always holds a value and store() can write it unconditionally.
		 */
		public Builder setMode(
				final CsWrappedMode mode) {
			PbArguments.checkNotNull(mode, "mode");
			this.mode = mode;
			return this;
		}

		public PbStore getConfig() {
			return config;
		}

		public Builder setConfig(final PbStore config) {
			PbArguments.checkNotNull(config, "config");
			this.config = config;
			return this;
		}

		public PbStore getUnknownOptions() {
			return unknownOptions;
		}

		/**
		 * Holds store keys this class does not model. restore fills it and store() merges it back.
		 */
		public Builder setUnknownOptions(final PbStore unknownOptions) {
			PbArguments.checkNotNull(unknownOptions, "unknownOptions");
			this.unknownOptions = unknownOptions;
			return this;
		}

		/**
		 * Each call creates a new immutable value. The Builder's store, hashCode, equals and
		 * toString all go through build(), so two builders are equal exactly when their built
		 * values are.
		 */
		public ConfigStatusWrappedOptions build() {
			return new ConfigStatusWrappedOptions(this);
		}

		public PbStore store(final boolean includeDefaults) {
			return build().store(includeDefaults);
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

		/**
		 * These defaults define DEFAULT_INSTANCE and are also what restore keeps for anything it
		 * cannot read from the store.
		 */
		private PbOptional<PbSort> sort = PbOptional.empty();
		private CsWrappedMode mode = CsWrappedMode.FALLBACK;
		private PbStore config = PbStore.getEmptyInstance();
		private PbStore unknownOptions = PbStore.getEmptyInstance();

	}

	private final static ConfigStatusWrappedOptions DEFAULT_INSTANCE = new ConfigStatusWrappedOptions(
			Builder.newInstance());

	private final PbOptional<PbSort> sort;
	private final CsWrappedMode mode;
	private final PbStore config;

	private final PbStore unknownOptions;

	/**
	 * Cache for hashCode, where 0 means not computed yet.
	 */
	private int hash;

}

package de.galberex.anfe.config.config_status;

import de.galberex.base.Arguments;
import de.galberex.base.Optional;
import de.galberex.base.Store;
import de.galberex.base.StoreAddress;
import de.galberex.base.deprecated.StoreField;
import de.galberex.xzwo.cs.CsWrappedMode;
import de.galberex.xzwo.pb.PbSort;

/**
 * Immutable options; keys that restore does not know are kept in unknownOptions and written back
 * by store, so a round trip loses nothing.
 */
public final class ConfigStatusWrappedOptions {

	public static enum Values implements StoreField {

		SORT("sort"), MODE("mode"),

		;

		private final StoreAddress address;

		private Values(final String address) {
			Arguments.checkNotNull(address, "address");
			this.address = StoreAddress.newInstance(address);
		}

		@Override
		public StoreAddress getAddress() {
			return address;
		}

	}

	/**
	 * The config sub-store is read and written under "config".
	 */
	private static enum Stores implements StoreField {

		CONFIG("config"),

		;

		private final StoreAddress address;

		private Stores(final String address) {
			Arguments.checkNotNull(address, "address");
			this.address = StoreAddress.newInstance(address);
		}

		@Override
		public StoreAddress getAddress() {
			return address;
		}

	}

	public static ConfigStatusWrappedOptions getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static ConfigStatusWrappedOptions restore(final Store store) {
		return Builder.restore(store).build();
	}

	private ConfigStatusWrappedOptions(final Builder builder) {
		Arguments.checkNotNull(builder, "builder");
		this.sort = builder.sort;
		this.mode = builder.mode;
		this.config = builder.config;
		this.unknownOptions = builder.unknownOptions;
	}

	public Optional<PbSort> getSort() {
		return sort;
	}

	public CsWrappedMode getMode() {
		return mode;
	}

	public Store getConfig() {
		return config;
	}

	public Store getUnknownOptions() {
		return unknownOptions;
	}

	/**
	 * includeDefaults is not used: mode and config are always written, and sort only when present.
	 */
	public Store store(final boolean includeDefaults) {
		final Store.Builder storeBuilder = Store.Builder.newInstance();
		if (sort.isPresent()) {
			storeBuilder.setValue(Values.SORT.getAddress(), sort.get());
		}
		storeBuilder.setValue(Values.MODE.getAddress(), mode);
		storeBuilder.setStore(Stores.CONFIG.getAddress(), config);
		// Unknown options are merged last with the flag set, so an unknown key that collides with
		// a known one ends up with the unknown value.
		storeBuilder.merge(unknownOptions, true);
		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	/**
	 * The hash is cached lazily. If the result really is 0, it is recomputed on each call, which
	 * gives the same value.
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

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof ConfigStatusWrappedOptions)) {
			return false;
		}
		final ConfigStatusWrappedOptions other = (ConfigStatusWrappedOptions) obj;
		// Cached hashes are compared only when both are set, to reject unequal pairs early; an
		// unset hash is 0 and skips this check.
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
		 * Copies the whole store, then removes the known value and store keys, so that only keys
		 * this class does not understand remain as unknown options.
		 */
		public static Builder restore(final Store store) {
			Arguments.checkNotNull(store, "store");
			final Builder builder = newInstance();
			final Store.Builder unknownOptionsBuilder = store.newBuilder();
			for (final StoreField field : Values.values()) {
				unknownOptionsBuilder.delValue(field.getAddress());
			}
			for (final StoreField field : Stores.values()) {
				unknownOptionsBuilder.delStore(field.getAddress());
			}
			// A missing or unparsable sort or mode leaves the builder default: sort empty, mode
			// FALLBACK.
			final Optional<PbSort> sort = PbSort.fromString(store
					.getValue(Values.SORT.getAddress()));
			if (sort.isPresent()) {
				builder.setSort(sort);
			}
			final Optional<CsWrappedMode> mode = CsWrappedMode.fromString(store
					.getValue(Values.MODE.getAddress()));
			if (mode.isPresent()) {
				builder.setMode(mode.get());
			}
			final Optional<Store> config = store.getStore(Stores.CONFIG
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
			Arguments.checkNotNull(source, "source");
			this.sort = source.sort;
			this.mode = source.mode;
			this.config = source.config;
			this.unknownOptions = source.unknownOptions;
		}

		public Optional<PbSort> getSort() {
			return sort;
		}

		public Builder setSort(
				final Optional<PbSort> sort) {
			Arguments.checkNotNull(sort, "sort");
			this.sort = sort;
			return this;
		}

		/**
		 * Wraps a PbSort in Optional.of, so a null value never becomes an empty sort.
		 */
		public Builder setSort(
				final PbSort sort) {
			return setSort(Optional.of(sort));
		}

		public Builder setSort(
				final String sort) {
			return setSort(PbSort.newInstance(sort));
		}

		public CsWrappedMode getMode() {
			return mode;
		}

		public Builder setMode(
				final CsWrappedMode mode) {
			Arguments.checkNotNull(mode, "mode");
			this.mode = mode;
			return this;
		}

		public Store getConfig() {
			return config;
		}

		public Builder setConfig(final Store config) {
			Arguments.checkNotNull(config, "config");
			this.config = config;
			return this;
		}

		public Store getUnknownOptions() {
			return unknownOptions;
		}

		public Builder setUnknownOptions(final Store unknownOptions) {
			Arguments.checkNotNull(unknownOptions, "unknownOptions");
			this.unknownOptions = unknownOptions;
			return this;
		}

		public ConfigStatusWrappedOptions build() {
			return new ConfigStatusWrappedOptions(this);
		}

		/**
		 * Builder equality, hashing and text all build a fresh instance on each call; the cost
		 * grows with the size of the config and unknown stores.
		 */
		public Store store(final boolean includeDefaults) {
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
		 * Defaults: no sort, FALLBACK mode, and empty config and unknown stores. DEFAULT_INSTANCE
		 * takes these values.
		 */
		private Optional<PbSort> sort = Optional.empty();
		private CsWrappedMode mode = CsWrappedMode.FALLBACK;
		private Store config = Store.getEmptyInstance();
		private Store unknownOptions = Store.getEmptyInstance();

	}

	private final static ConfigStatusWrappedOptions DEFAULT_INSTANCE = new ConfigStatusWrappedOptions(
			Builder.newInstance());

	private final Optional<PbSort> sort;
	private final CsWrappedMode mode;
	private final Store config;

	private final Store unknownOptions;

	/**
	 * Zero means not yet computed. It is not volatile; a racing thread computes the same value
	 * again.
	 */
	private int hash;

}

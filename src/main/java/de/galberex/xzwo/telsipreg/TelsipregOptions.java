/*
 * Holds the telsipreg settings as an immutable value: a list of paths, an optional fallback tel
 * stack name and a store of unrecognized entries. Instances are made only through the nested
 * Builder, either from defaults, from a copy of an existing instance, or by restore() reading a
 * PbStore. store() writes the same three parts back into a PbStore, so that restore followed by
 * store carries unknown entries through unchanged. Equality, hashing and toString all work on the
 * three fields, and the builder's versions first build an instance and delegate to it.
 */
package de.galberex.xzwo.telsipreg;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Telsipreg options.
 */
public final class TelsipregOptions {
	
	/* Implementation Note:
	 * The implementation is deep-immutable, hence also thread-safe.
	 */
	
	private final TelsipregPathList paths;
	/**
	 * Empty means no fallback is configured; store() then writes no value at that address.
	 */
	private final PbOptional<CsObjectRecordName> fallbackTelStackName;
	/**
	 * Entries of a restored store that sit at none of the known addresses, kept so that store()
	 * can write them back.
	 */
	private final PbStore unknownOptions;
	/**
	 * Lazily cached hashCode, where 0 means not yet computed; because a real result of 0 is never
	 * cached, such an instance recomputes on every call.
	 */
	private int hash;
	
	/**
	 * An empty path list, no fallback name and an empty unknown store, which are the builder's
	 * defaults.
	 */
	private static final TelsipregOptions DEFAULT_INSTANCE =
			new TelsipregOptions(Builder.newInstance());
	
	public static TelsipregOptions getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}
	
	public static TelsipregOptions restore(final PbStore store) {
		return Builder.restore(store).build();
	}
	
	private TelsipregOptions(final Builder builder) {
		checkNotNull(builder, "builder");
		this.paths = builder.paths;
		this.fallbackTelStackName = builder.fallbackTelStackName;
		this.unknownOptions = builder.unknownOptions;
	}
	
	public TelsipregPathList getPaths() {
		return paths;
	}
	
	public PbOptional<CsObjectRecordName> getFallbackTelStackName() {
		return fallbackTelStackName;
	}
	
	public PbStore getUnknownOptions() {
		return unknownOptions;
	}
	
	/**
	 * Known fields are set first and the unknown store is then merged in; paths is always written,
	 * even when the list is empty.
	 */
	public PbStore store() {
		final PbStore.Builder storeBuilder =
				PbStore.Builder.newInstance();
		storeBuilder.setStore(
				Stores.PATHS.getAddress(), paths.store());
		if (fallbackTelStackName.isPresent()) {
			storeBuilder.setValue(
					Values.FALLBACK_TEL_STACK_NAME.getAddress(),
					fallbackTelStackName.get());
		}
		storeBuilder.merge(unknownOptions, true);
		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}
	
	@Override
	public int hashCode() {
		int result = this.hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + paths.hashCode();
			result = prime * result + fallbackTelStackName.hashCode();
			result = prime * result + unknownOptions.hashCode();
			this.hash = result;
		}
		return result;
	}
	
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof TelsipregOptions)) {
			return false;
		}
		final TelsipregOptions other = (TelsipregOptions) obj;
		// Shortcut that applies only when both hashes are cached: different cached hashes prove
		// inequality without comparing the fields.
		if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
			return false;
		}
		if (!this.paths.equals(other.paths)) {
			return false;
		}
		if (!this.fallbackTelStackName.equals(other.fallbackTelStackName)) {
			return false;
		}
		if (!this.unknownOptions.equals(other.unknownOptions)) {
			return false;
		}
		return true;
	}
	
	@Override
	public String toString() {
		return store().toString();
	}
	
	/**
	 * Builder of {@link TelsipregOptions}.
	 */
	public static final class Builder {
		
		/* Implementation Note:
		 * The implementation of the builder allows changes of the state.
		 * Therefore it is not thread-safe.
		 */
		
		private TelsipregPathList paths;
		private PbOptional<CsObjectRecordName> fallbackTelStackName;
		private PbStore unknownOptions;
		
		public static Builder newInstance() {
			return new Builder();
		}
		
		public static Builder copyOf(final TelsipregOptions source) {
			return new Builder(source);
		}
		
		/**
		 * The unknown store starts as a full copy of the input, and every known value and store
		 * address is then deleted from it, so the unknown part never repeats paths or
		 * fallbackTelStackName.
		 */
		public static Builder restore(final PbStore store) {
			checkNotNull(store, "store");
			final Builder builder = newInstance();
			final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
			for (final Values field : Values.values()) {
				unknownOptionsBuilder.delValue(field.getAddress());
			}
			for (final Stores field : Stores.values()) {
				unknownOptionsBuilder.delStore(field.getAddress());
			}
			final PbOptional<PbStore> pathsStore =
					store.getStore(Stores.PATHS.getAddress());
			// Without a paths sub-store the builder keeps its empty list.
			if (pathsStore.isPresent()) {
				builder.setPaths(TelsipregPathList.restore(pathsStore.get()));
			}
			final PbOptional<CsObjectRecordName> fallbackTelStackName =
					CsObjectRecordName.fromString(store.getValue(
							Values.FALLBACK_TEL_STACK_NAME.getAddress()));
			// When fromString yields empty, because the value is absent or otherwise, the builder
			// keeps its empty default.
			if (fallbackTelStackName.isPresent()) {
				builder.setFallbackTelStackName(fallbackTelStackName);
			}
			builder.setUnknownOptions(unknownOptionsBuilder.build());
			return builder;
		}
		
		/**
		 * Every field starts non-null, and the setters reject null, so build() never sees a null
		 * field.
		 */
		private Builder() {
			this.paths = TelsipregPathList.getEmptyInstance();
			this.fallbackTelStackName = PbOptional.empty();
			this.unknownOptions = PbStore.getEmptyInstance();
		}
		
		private Builder(final TelsipregOptions source) {
			checkNotNull(source, "source");
			this.paths = source.paths;
			this.fallbackTelStackName = source.fallbackTelStackName;
			this.unknownOptions = source.unknownOptions;
		}
		
		public TelsipregPathList getPaths() {
			return paths;
		}
		
		public Builder setPaths(final TelsipregPathList paths) {
			checkNotNull(paths, "paths");
			this.paths = paths;
			return this;
		}
		
		public PbOptional<CsObjectRecordName> getFallbackTelStackName() {
			return fallbackTelStackName;
		}
		
		public Builder setFallbackTelStackName(
				final PbOptional<CsObjectRecordName> fallbackTelStackName) {
			checkNotNull(fallbackTelStackName, "fallbackTelStackName");
			this.fallbackTelStackName = fallbackTelStackName;
			return this;
		}
		
		public Builder setFallbackTelStackName(
				final CsObjectRecordName fallbackTelStackName) {
			return setFallbackTelStackName(
					PbOptional.of(fallbackTelStackName));
		}
		
		/**
		 * Wraps the string through CsObjectRecordName.newInstance and PbOptional.of, so the result
		 * is always a present optional.
		 */
		public Builder setFallbackTelStackName(
				final String fallbackTelStackName) {
			return setFallbackTelStackName(
					CsObjectRecordName.newInstance(fallbackTelStackName));
		}
		
		public PbStore getUnknownOptions() {
			return unknownOptions;
		}
		
		public Builder setUnknownOptions(
				final PbStore unknownOptions) {
			checkNotNull(unknownOptions, "unknownOptions");
			this.unknownOptions = unknownOptions;
			return this;
		}
		
		public TelsipregOptions build() {
			return new TelsipregOptions(this);
		}
		
		public PbStore store() {
			return build().store();
		}
		
		/**
		 * Builds a fresh instance on each call, so the result changes whenever a setter changes
		 * the builder's content; a builder used as a hash key goes stale after mutation.
		 */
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
			return this.build().equals(other.build());
		}
		
		@Override
		public String toString() {
			return build().toString();
		}
	}
	
	/**
	 * Addresses of scalar values; restore deletes each of them from the unknown store.
	 */
	private enum Values implements PbStoreField {
		
		FALLBACK_TEL_STACK_NAME("fallbackTelStackName");
		
		private final PbStoreAddress address;
		
		private Values(final String address) {
			checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}
	
	/**
	 * Addresses of nested stores; restore deletes each of them from the unknown store as well.
	 */
	private enum Stores implements PbStoreField {
		
		PATHS("paths");
		
		private final PbStoreAddress address;
		
		private Stores(final String address) {
			checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}
}

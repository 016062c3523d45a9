package de.galberex.acme.session;

import de.galberex.acme.protocol.AcmeVersion;
import de.galberex.base.Arguments;
import de.galberex.base.Optional;
import de.galberex.base.RestoreOptions;
import de.galberex.base.Storable;
import de.galberex.base.Store;
import de.galberex.base.StoreAddress;
import de.galberex.base.StoreOptions;
import de.galberex.base.deprecated.StoreField;

/**
 * Immutable session options; currently only the protocol version.
 */
public final class AcmeSessionOptions implements Storable {
	/**
	 * The default uses version 2, the builder's initial version.
	 */
	private static final AcmeSessionOptions DEFAULT_INSTANCE = new AcmeSessionOptions(Builder.newInstance());

	public static AcmeSessionOptions getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * Never fails: a missing or unknown version falls back to version 2.
	 */
	public static AcmeSessionOptions restore(final Store store, final RestoreOptions options) {
		return Builder.restore(store, options).build();
	}

	private final AcmeVersion version;
	/**
	 * Cached hash; 0 means not yet computed.
	 */
	private int hash;

	private AcmeSessionOptions(final Builder builder) {
		Arguments.checkNotNull(builder, "builder");
		version = builder.version;
	}

	public AcmeVersion getVersion() {
		return version;
	}

	@Override
	public Store store(final StoreOptions options) {
		Arguments.checkNotNull(options, "options");
		final Store.Builder storeBuilder = Store.Builder.newInstance();
		// Written through its string form, which AcmeVersion.fromString reads back.
		storeBuilder.setValue(Values.VERSION.getAddress(), version);
		return storeBuilder.build();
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
			result = prime * result + version.hashCode();
			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof AcmeSessionOptions)) {
			return false;
		}
		final AcmeSessionOptions other = (AcmeSessionOptions) obj;
		// Differing cached hashes prove inequality; 0 on either side forces the version
		// comparison.
		if (hash != 0 && other.hash != 0 && hash != other.hash) {
			return false;
		}
		if (!version.equals(other.version)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return store(StoreOptions.TO_STRING_INSTANCE).toString();
	}

	public static final class Builder implements Storable {
		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(final AcmeSessionOptions source) {
			return new Builder(source);
		}

		public static Builder restore(final Store store, final RestoreOptions options) {
			Arguments.checkNotNull(store, "store");
			final Builder builder = Builder.newInstance();
			final Optional<AcmeVersion> version = AcmeVersion.fromString(store.getValue(Values.VERSION.getAddress()));
			if (version.isPresent()) {
				builder.setVersion(version.get());
			}
			return builder;
		}

		/**
		 * Default version used when none is set or restored.
		 */
		private AcmeVersion version = AcmeVersion.VERSION_2;

		private Builder() {
			// empty
		}

		private Builder(final AcmeSessionOptions source) {
			Arguments.checkNotNull(source, "source");
			version = source.version;
		}

		public AcmeVersion getVersion() {
			return version;
		}

		public Builder setVersion(final AcmeVersion version) {
			Arguments.checkNotNull(version, "version");
			this.version = version;
			return this;
		}

		public AcmeSessionOptions build() {
			return new AcmeSessionOptions(this);
		}

		@Override
		public Store store(final StoreOptions options) {
			return build().store(options);
		}

		@Override
		public int hashCode() {
			// Builds on each call; nothing is cached on the builder.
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
	 * Plain value addresses; renaming breaks reading of stored options.
	 */
	private static enum Values implements StoreField {
		VERSION("version");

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
}

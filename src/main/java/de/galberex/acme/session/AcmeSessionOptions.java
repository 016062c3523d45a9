/*
 * Holds the session options, which are just one AcmeVersion, and moves them to and from a PbStore
 * under the "version" address. Builder.restore starts from a fresh builder, so the builder's
 * default version stays unless the store holds a string that AcmeVersion.fromString accepts. build
 * copies the builder's current version into a new instance, so later setter calls do not change
 * options already built. The builder's equals, hashCode and toString each build a fresh instance
 * and delegate to it, and toString renders the store made with the to-string options.
 */
package de.galberex.acme.session;

import de.galberex.acme.protocol.AcmeVersion;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.base.Storable;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbStoreField;

/**
 * Immutable session options; currently only the protocol version.
 */
public final class AcmeSessionOptions implements Storable {
	/**
	 * The default uses version 2, the builder's initial version.
	 */
	private static final AcmeSessionOptions DEFAULT_INSTANCE = new AcmeSessionOptions(Builder.newInstance());

	/**
	 * Returns the same shared instance on every call.
	 */
	public static AcmeSessionOptions getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * Never fails: a missing or unknown version falls back to version 2.
	 */
	public static AcmeSessionOptions restore(final PbStore store, final PbRestoreOptions options) {
		return Builder.restore(store, options).build();
	}

	private final AcmeVersion version;
	/**
	 * Cached hash; 0 means not yet computed.
	 */
	private int hash;

	/**
	 * No null check on the version is needed here, because the builder field starts non-null and
	 * setVersion and the copy constructor only ever put in non-null values.
	 */
	private AcmeSessionOptions(final Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		version = builder.version;
	}

	public AcmeVersion getVersion() {
		return version;
	}

	@Override
	public PbStore store(final PbStoreOptions options) {
		PbArguments.checkNotNull(options, "options");
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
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
		// Example: a version whose hashCode is h gives 31 * 1 + h = 31 + h. If that sum is 0, the
		// cache never holds and each call recomputes.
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
		return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}

	public static final class Builder implements Storable {
		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(final AcmeSessionOptions source) {
			return new Builder(source);
		}

		public static Builder restore(final PbStore store, final PbRestoreOptions options) {
			PbArguments.checkNotNull(store, "store");
			final Builder builder = Builder.newInstance();
			// An absent address gives an empty Optional here, and the builder then keeps its
			// default version.
			final PbOptional<AcmeVersion> version = AcmeVersion.fromString(store.getValue(Values.VERSION.getAddress()));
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
			PbArguments.checkNotNull(source, "source");
			// Reuses the source's version, so copyOf(x).build() equals x.
			version = source.version;
		}

		public AcmeVersion getVersion() {
			return version;
		}

		/**
		 * Rejecting null keeps build from making options with a null version, which hashCode and
		 * equals dereference.
		 */
		public Builder setVersion(final AcmeVersion version) {
			PbArguments.checkNotNull(version, "version");
			this.version = version;
			return this;
		}

		public AcmeSessionOptions build() {
			return new AcmeSessionOptions(this);
		}

		@Override
		public PbStore store(final PbStoreOptions options) {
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
			// Two builders are equal when the options they would build now are equal, however each
			// builder was created.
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
	private static enum Values implements PbStoreField {
		VERSION("version");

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
}

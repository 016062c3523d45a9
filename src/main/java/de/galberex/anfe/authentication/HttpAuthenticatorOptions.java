package de.galberex.anfe.authentication;

import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Options for the authenticator.
 */
public final class HttpAuthenticatorOptions {
	/**
	 * Built from a fresh builder, so the shared default has enabled set to true. Instances are
	 * immutable, so one instance can serve every caller.
	 */
	private static final HttpAuthenticatorOptions DEFAULT_INSTANCE = new HttpAuthenticatorOptions(
			Builder.newInstance());
	private final boolean enabled;
	/**
	 * Cached hash code. The value 0 means it has not been computed yet.
	 */
	private int hash;

	/**
	 * Gets an instance with default values.</br>
	 * <p/>
	 *
	 * @return the instance
	 */
	public static HttpAuthenticatorOptions getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * Creates an instance from the specified Store.</br>
	 * <p/>
	 *
	 * @param store the store
	 * @return the instance
	 */
	public static HttpAuthenticatorOptions restore(final PbStore store) {
		// A store without the enabled key restores as enabled, because the builder default
		// applies.
		return Builder.restore(store).build();
	}

	private HttpAuthenticatorOptions(final Builder builder) {
		super();
		PbArguments.checkNotNull(builder, "builder");
		this.enabled = builder.enabled;
	}

	/**
	 * Authenticator Transport enabled?
	 */
	public boolean isEnabled() {
		return this.enabled;
	}

	/**
	 * Creates a store from this.</br>
	 * <p/>
	 *
	 * @return a store that represents this instance
	 */
	public PbStore store() {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		// The flag is written even when it is true, so every stored instance records it
		// explicitly.
		storeBuilder.setValueBool(Values.ENABLED.getAddress(), this.enabled);
		return storeBuilder.build();
	}

	/**
	 * @return a new <code>{@link Builder}</code> instance initialized with
	 * values from this instance
	 */
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	/**
	 * Returns the hash code of the data of this instance. For performance
	 * reasons, the hash code of the data is calculated only once per instance
	 * using a thread-safe lazy initialization and then reused for repeated call
	 * to this method.
	 * <p/>
	 *
	 * @return the hash code
	 */
	@Override
	public int hashCode() {
		int result = this.hash;
		// If the computed hash is itself 0, it is recomputed on every call. The result stays the
		// same; only the caching is lost.
		if (result == 0) {
			/* no synchronization, no big deal ;) */
			int prime = 31;
			result = 1;
			// Worked example: result = 31 * 1 + Booleans.hashCode(enabled), which is 31 plus the
			// flag's hash.
			result = (prime * result) + Booleans.hashCode(this.enabled);
			this.hash = result;
		}
		return result;
	}

	/**
	 * Compares the data of this instance with the specified object for equality.
	 * <p/>
	 *
	 * @param obj the reference object with which to compare.
	 * @return <code>true</code> if this object is the same as the obj
	 * argument; <code>false</code> otherwise.
	 */
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof HttpAuthenticatorOptions)) {
			return false;
		}
		HttpAuthenticatorOptions other = (HttpAuthenticatorOptions) obj;
		// Both hashes come from the same field, so two computed values that differ prove
		// inequality. A 0 on either side means not yet computed, and the field compare decides.
		if ((this.hash != 0) && (other.hash != 0)) {
			if (this.hash != other.hash) {
				return false;
			}
		}
		if (this.enabled != other.enabled) {
			return false;
		}
		return true;
	}

	/**
	 * Creates a human readable string from this instance as store.</br>
	 * <p/>
	 *
	 * @return a human readable string representing the instance
	 */
	@Override
	public String toString() {
		return store().toString();
	}

	/**
	 * A builder of the immutable class <code>HttpAuthenticatorOptions</code>.</br>
	 * The built instances of this builder will be of class
	 * <code>{@link HttpAuthenticatorOptions}</code>.
	 * <p/>
	 */
	public static final class Builder {
		/**
		 * Creates a new <code>{@link Builder}</code> instance with default values.</br>
		 * <p/>
		 *
		 * @return a new builder
		 */
		public static Builder newInstance() {
			return new Builder();
		}

		/**
		 * Creates a new <code>{@link Builder}</code> instance initialized with data
		 * of the source instance.</br>
		 * <p/>
		 *
		 * @param source an instance with values to be used for initialization.
		 * @return a new builder
		 */
		public static Builder copyOf(final HttpAuthenticatorOptions source) {
			return new Builder(source);
		}

		/**
		 * Creates a new <code>{@link Builder}</code> instance initialized with
		 * values from the specified Store.</br>
		 * <p/>
		 *
		 * @param store the store
		 * @return a new builder
		 */
		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");
			Builder builder = newInstance();
			PbOptional<Boolean> enabled = store.getValueBool(Values.ENABLED.getAddress());
			if (enabled.isPresent()) {
				builder.setEnabled(enabled.get());
			}
			return builder;
		}

		/**
		 * Default for new builders, and for stores that lack the enabled key.
		 */
		private boolean enabled = true;

		/**
		 * Creates a new builder instance with default values.</br>
		 * <p/>
		 */
		private Builder() {
		}

		private Builder(final HttpAuthenticatorOptions source) {
			super();
			PbArguments.checkNotNull(source, "source");
			this.enabled = source.enabled;
		}

		/**
		 * Authenticator Transport enabled?
		 */
		public boolean isEnabled() {
			return this.enabled;
		}

		/**
		 * Authenticator Transport enabled?
		 */
		public Builder setEnabled(final boolean enabled) {
			this.enabled = enabled;
			return this;
		}

		/**
		 * Creates a new <code>{@link HttpAuthenticatorOptions}</code> instance from
		 * this <code>{@link Builder}</code> instance.</br>
		 * <p/>
		 *
		 * @return a new built instance
		 */
		public HttpAuthenticatorOptions build() {
			return new HttpAuthenticatorOptions(this);
		}

		/**
		 * Creates a store from this.</br>
		 * <p/>
		 *
		 * @return a store that represents this instance
		 */
		public PbStore store() {
			return build().store();
		}

		/**
		 * Returns the hash code of the data of this instance.</br>
		 * <p/>
		 *
		 * @return the hash code
		 */
		@Override
		public int hashCode() {
			// Each call builds a throwaway instance, so the result follows the current fields.
			// Changing a builder while it is held as a hash key changes its hash.
			return build().hashCode();
		}

		/**
		 * Compares the data of this instance with the specified object for equality.
		 * <p/>
		 *
		 * @param obj the reference object with which to compare.
		 * @return <code>true</code> if this object is the same as the obj
		 * argument; <code>false</code> otherwise.
		 */
		@Override
		public boolean equals(final Object obj) {
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof Builder)) {
				return false;
			}
			Builder other = (Builder) obj;
			// Builders compare by their built data, not by identity.
			return build().equals(other.build());
		}

		/**
		 * Creates a human readable string from this instance as store.</br>
		 * <p/>
		 *
		 * @return a human readable string representing the instance
		 */
		@Override
		public String toString() {
			return build().toString();
		}
	}

	/**
	 * These address strings are the keys inside stored data. Renaming one leaves earlier stores
	 * unreadable for that field, and restore then falls back to the default.
	 */
	private enum Values implements PbStoreField {
		/**
		 * Authenticator Transport enabled?
		 */
		ENABLED("enabled");

		private final PbStoreAddress address;

		/**
		 * Creates a new field.</br>
		 * <p/>
		 *
		 * @param address the field address in a store
		 */
		Values(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return this.address;
		}
	}
}

package de.galberex.anfe.community;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Immutable URL settings for the service. Each property is a Defaultable, so "use the default"
 * stays distinct from an explicitly set value, even one equal to the default.
 */
public final class CommunityUrlOptions {

	/**
	 * The LOD server URL for live environments.
	 */
	private static final String URL_DEFAULT = "https://community.example";

	/**
	 * The LOD server URL for test environments.
	 */
	private static final String TEST_URL_DEFAULT = "https://community.test.example";

	/**
	 * The <i>LOD</i> server's URL path of the license activation endpoint.
	 */
	private static final String LICENSE_ACTIVATION_URL_PATH_DEFAULT = "/license/activate";

	/**
	 * The <i>LOD</i> server's URL path of the product update endpoint.
	 */
	private static final String PRODUCT_UPDATE_URL_PATH_DEFAULT = "/product/check-updates";

	/**
	 * The <i>LOD</i> server's URL path of the data transmission endpoint.
	 */
	private static final String TRANSMIT_DATA_URL_PATH_DEFAULT = "/product/transmit-data";

	/**
	 * Returns an instance of a {@link CommunityUrlOptions} containing the default settings.
	 * @return an instance of a {@link CommunityUrlOptions} containing the default settings.
	 */
	public static CommunityUrlOptions getDefaultInstance() {

		return DEFAULT_INSTANCE;
	}
	/**
	 * A builder with every property left at default; it is created eagerly during class
	 * initialisation.
	 */
	private static final CommunityUrlOptions DEFAULT_INSTANCE = new CommunityUrlOptions(Builder.newInstance());

	/**
	 * Restores a {@link CommunityUrlOptions} from the specified store. 
	 * @param store the store with the stored data. 
	 */
	public static CommunityUrlOptions restore(final PbStore store) {

		// Properties missing from the store stay at default rather than being filled in with the
		// default strings.
		return Builder.restore(store).build();
	}

	/**
	 * Returns the default URL of the LOD service.
	 * @return the default URL of the LOD service.
	 */
	public static String getUrlDefault() {

		return URL_DEFAULT;
	}

	/**
	 * The URL of the LOD server if located on a test server.
	 * @return The URL of the LOD server if located on a test server.
	 */
	public static String getTestUrl() {

		return TEST_URL_DEFAULT;
	}

	/**
	 * Returns the LOD server's URL path of the license activation endpoint. 
	 * @return the LOD server's URL path of the license activation endpoint.
	 */
	public static String getLicenseActivationUrlPathDefault() {

		return LICENSE_ACTIVATION_URL_PATH_DEFAULT;
	}

	/**
	 * Returns the LOD server's URL path of the product update endpoint. 
	 * @return the LOD server's URL path of the product update endpoint.
	 */
	public static String getProductUpdateUrlPathDefault() {

		return PRODUCT_UPDATE_URL_PATH_DEFAULT;
	}

	/**
	 * Returns the LOD server's URL path of the data transmission endpoint. 
	 * @return the LOD server's URL path of the data transmission endpoint.
	 */
	public static String getTransmitDataUrlPathDefault() {

		return TRANSMIT_DATA_URL_PATH_DEFAULT;
	}

	/**
	 * Contains the values identifying the stored {@link CommunityUrlOptions} in a 
	 * {@link Store}.
	 */
	private static enum Values implements PbStoreField {
		/**
		 * These address strings are the keys in persisted stores; renaming them makes previously
		 * stored values unreadable.
		 */
		URL("url"),
		LICENSE_ACTIVATION_URL_PATH("licenseActivationUrlPath"),
		PRODUCT_UPDATE_URL_PATH("productUpdateUrlPath"),
		TRANSMIT_DATA_URL_PATH("transmitDataUrlPath");

		private Values(
				String address){

			PbArguments.checkNotNull(address, "address");

			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return this.address;
		}
		private final PbStoreAddress address;
	}

	// constructors

	/**
	 * Constructs a {@link CommunityUrlOptions} from the specified {@link Builder}.
	 * @param builder the {@link Builder}
	 */
	private CommunityUrlOptions(
			final Builder builder) {

		PbArguments.checkNotNull(builder, "builder");

		this.url = builder.url;
		this.licenseActivationUrlPath = builder.licenseActivationUrlPath;
		this.productUpdateUrlPath = builder.productUpdateUrlPath;
		this.transmitDataUrlPath = builder.transmitDataUrlPath;
	}

	// properties

	/**
	 * The URL of the LOD server.
	 * @return the URL.
	 */
	public PbDefaultable<String> getUrl() {

		return this.url;
	}
	private final PbDefaultable<String> url;

	/**
	 * The LOD server's URL path of the license activation endpoint.
	 * @see #getLicenseActivationUrlPathDefault()
	 */
	public PbDefaultable<String> getLicenseActivationUrlPath() {

		return this.licenseActivationUrlPath;
	}
	private final PbDefaultable<String> licenseActivationUrlPath;

	/**
	 * The LOD server's URL path of the product update endpoint.
	 * @see #getProductUpdateUrlPathDefault()
	 */
	public PbDefaultable<String> getProductUpdateUrlPath() {

		return this.productUpdateUrlPath;
	}
	private final PbDefaultable<String> productUpdateUrlPath;

	/**
	 * The LOD server's URL path of the data transmission endpoint.
	 * @see #getTransmitDataUrlPathDefault()
	 */
	public PbDefaultable<String> getTransmitDataUrlPath() {

		return this.transmitDataUrlPath;
	}
	private final PbDefaultable<String> transmitDataUrlPath;

	// state

	/**
	 * Returns a {@link Store} with the current configuration.
	 * @param includeDefaults whether properties with default values are stored as well.
	 * @return a {@link Store} with the current configuration.
	 */
	public PbStore store(
			final boolean includeDefaults) {

		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		// Default properties are written only when includeDefaults is set, and then with the
		// concrete default value. As a result, a store written with includeDefaults restores as
		// explicit values, not as defaults.
		if (!this.url.isDefault() || includeDefaults) {
			storeBuilder.setValue(Values.URL.getAddress(), this.url.orDefault(getUrlDefault()));
		}
		if (!this.licenseActivationUrlPath.isDefault() || includeDefaults) {
			storeBuilder.setValue(Values.LICENSE_ACTIVATION_URL_PATH.getAddress(), this.licenseActivationUrlPath.orDefault(getLicenseActivationUrlPathDefault()));
		}
		if (!this.productUpdateUrlPath.isDefault() || includeDefaults) {
			storeBuilder.setValue(Values.PRODUCT_UPDATE_URL_PATH.getAddress(), this.productUpdateUrlPath.orDefault(getProductUpdateUrlPathDefault()));
		}
		if (!this.transmitDataUrlPath.isDefault() || includeDefaults) {
			storeBuilder.setValue(Values.TRANSMIT_DATA_URL_PATH.getAddress(), this.transmitDataUrlPath.orDefault(getTransmitDataUrlPathDefault()));
		}
		return storeBuilder.build();
	}

	/**
	 * Returns a {@link CommunityUrlOptions.Builder} initialized with this {@link CommunityUrlOptions}.
	 * @return a {@link CommunityUrlOptions.Builder} initialized with this {@link CommunityUrlOptions}.
	 */
	public Builder newBuilder() {

		return Builder.copyOf(this);
	}

	// hash code

	/**
	 * Returns the hash code for this {@link CommunityUrlOptions}.
	 * @return the hash code.
	 */
	@Override
	public int hashCode() {

		// The hash is cached lazily, as in the response class; a computed value of 0 is simply
		// recomputed on each call.
		int result = this.hash;

		if (result == 0) {

			final int prime = 31;
			result = 1;

			result = (prime * result) + this.url.hashCode();
			result = (prime * result) + this.licenseActivationUrlPath.hashCode();
			result = (prime * result) + this.productUpdateUrlPath.hashCode();
			result = (prime * result) + this.transmitDataUrlPath.hashCode();

			this.hash = result;}

		return result;
	}
	private int hash;

	// equality

	/**
	 * Returns whether this {@link CommunityUrlOptions} equals the specified
	 * <code>other</code> {@link CommunityUrlOptions}.
	 * @param obj the <code>unknwon</code> object
	 * @return whether the {@link CommunityUrlOptions}s are equivalent
	 */
	@Override
	public boolean equals(
			final Object obj) {

		if (this == obj) {
			return true;
		}

		if (!(obj instanceof CommunityUrlOptions)) {
			return false;
		}

		final CommunityUrlOptions other = (CommunityUrlOptions) obj;

		// The cached-hash shortcut applies only when both sides have computed their hash.
		if (this.hash != 0 && other.hash != 0) {

			if (this.hash != other.hash) {
				return false;
			}
		}

		// Equality compares the Defaultable wrappers, so a default property and the same value set
		// explicitly may compare unequal.
		if (!this.url.equals(other.url)) {
			return false;
		}
		if (!this.licenseActivationUrlPath.equals(other.licenseActivationUrlPath)) {
			return false;
		}
		if (!this.productUpdateUrlPath.equals(other.productUpdateUrlPath)) {
			return false;
		}
		if (!this.transmitDataUrlPath.equals(other.transmitDataUrlPath)) {
			return false;
		}
		return true;
	}

	// string conversion

	/**
	 * Returns a string containing a diagnostic description of the {@link CommunityUrlOptions}.
	 * @return a string containing a diagnostic description of the {@link CommunityUrlOptions}.
	 */
	@Override
	public String toString() {

		// Only non-default properties appear, so default options print as an empty store.
		return store(false).toString();
	}

	/**
	 * A {@link CommunityUrlOptions} builder. 
	 */
	public static final class Builder {

		/**
		 * Returns a new {@link Builder}.
		 * @return a new {@link Builder}.
		 */
		public static Builder newInstance() {

			return new Builder();
		}

		/**
		 * Returns a new {@link Builder}, which is initialized with the <code>source</code> {@link CommunityUrlOptions}.
		 * @return a new {@link Builder}, which is initialized with the <code>source</code> {@link CommunityUrlOptions}.
		 */
		public static Builder copyOf(
				final CommunityUrlOptions source) {

			return new Builder(source);
		}

		/**
		 * Restores a {@link Builder} from the specified <code>store</code>. 
		 * @param store the {@link Store} with the stored data
		 */
		public static Builder restore(
				final PbStore store) {

			PbArguments.checkNotNull(store, "store");

			final Builder builder = newInstance();

			// url
			final PbOptional<String> url = store.getValue(Values.URL.getAddress());
			// Absent keys leave the builder's default in place, so a round trip through
			// store(false) keeps properties at default.
			if (url.isPresent()) {
				builder.setUrl(url.get());
			}

			// license activation URL path
			final PbOptional<String> licenseActivationUrlPath = store.getValue(Values.LICENSE_ACTIVATION_URL_PATH.getAddress());
			if (licenseActivationUrlPath.isPresent()) {
				builder.setLicenseActivationUrlPath(licenseActivationUrlPath.get());
			}

			// product update URL path
			final PbOptional<String> productUpdateUrlPath = store.getValue(Values.PRODUCT_UPDATE_URL_PATH.getAddress());
			if (productUpdateUrlPath.isPresent()) {
				builder.setProductUpdateUrlPath(productUpdateUrlPath.get());
			}

			// transmit data URL path
			final PbOptional<String> transmitDataUrlPath = store.getValue(Values.TRANSMIT_DATA_URL_PATH.getAddress());
			if (transmitDataUrlPath.isPresent()) {
				builder.setTransmitDataUrlPath(transmitDataUrlPath.get());
			}

			return builder;
		}

		/**
		 * Constructs a {@link Builder}.
		 */
		private Builder() {

			// A new builder starts with every property at default, not with the default strings.
			this.url = PbDefaultable.getDefault();
			this.licenseActivationUrlPath = PbDefaultable.getDefault();
			this.productUpdateUrlPath = PbDefaultable.getDefault();
			this.transmitDataUrlPath = PbDefaultable.getDefault();
		}

		/**
		 * Constructs a {@link Builder} from the specified <code>source</code>.
		 * @param source the source {@link CommunityUrlOptions}
		 */
		private Builder(
				final CommunityUrlOptions source) {

			PbArguments.checkNotNull(source, "source");

			// Builder fields are reassigned by the setters rather than mutated, so sharing the
			// source's values leaves the source unaffected.
			this.url = source.url;
			this.licenseActivationUrlPath = source.licenseActivationUrlPath;
			this.productUpdateUrlPath = source.productUpdateUrlPath;
			this.transmitDataUrlPath = source.transmitDataUrlPath;
		}

		// property builders

		/**
		 * The URL to the <i>LOD</i> server.
		 * @return the <i>LOD</i> server URL.
		 * @see #getUrlDefault()
		 */
		public PbDefaultable<String> getUrl() {

			return this.url;
		}
		private PbDefaultable<String> url;

		/**
		 * Sets the URL to the <i>LOD</i> server.
		 * @param url the <i>LOD</i> server URL or {@link Defaultable#getDefault()}.
		 * @see #getUrlDefault()
		 */
		public Builder setUrl(
				final PbDefaultable<String> url) {

			PbArguments.checkNotNull(url, "url");

			this.url = url;

			return this;
		}

		/**
		 * Sets the URL to the <i>LOD</i> server.
		 * @param url the <i>LOD</i> server URL.
		 * @see #getUrlDefault()
		 * @see #getTestUrl()
		 */
		public Builder setUrl(
				final String url) {

			// Wrapping in Defaultable.of makes the value explicit even when it equals the default
			// string.
			return this.setUrl(PbDefaultable.of(url));
		}

		/**
		 * The LOD server's URL path of the license activation endpoint.
		 * @see #getLicenseActivationUrlPathDefault()
		 */
		public PbDefaultable<String> getLicenseActivationUrlPath() {

			return this.licenseActivationUrlPath;
		}
		private PbDefaultable<String> licenseActivationUrlPath;

		/**
		 * Sets the license activation URL path and returns this {@link CommunityUrlOptions.Builder} instance.
		 * @param licenseActivationUrlPath the license activation URL path.
		 */
		public Builder setLicenseActivationUrlPath(
				final PbDefaultable<String> licenseActivationUrlPath) {

			PbArguments.checkNotNull(licenseActivationUrlPath, "licenseActivationUrlPath");

			this.licenseActivationUrlPath = licenseActivationUrlPath;

			return this;
		}

		/**
		 * Sets the LOD server's URL path of the license activation endpoint.
		 * @see #getLicenseActivationUrlPathDefault()
		 */
		public Builder setLicenseActivationUrlPath(
				final String licenseActivationUrlPath) {

			return setLicenseActivationUrlPath(PbDefaultable.of(licenseActivationUrlPath));
		}

		/**
		 * The LOD server's URL path of the product update endpoint.
		 * @see #getProductUpdateUrlPathDefault()
		 */
		public PbDefaultable<String> getProductUpdateUrlPath() {

			return this.productUpdateUrlPath;
		}
		private PbDefaultable<String> productUpdateUrlPath;

		/**
		 * Sets the product update URL path and returns this {@link CommunityUrlOptions.Builder} instance.
		 * @param productUpdateUrlPath the product update URL path.
		 * @see #getProductUpdateUrlPathDefault()
		 */
		public Builder setProductUpdateUrlPath(
				final PbDefaultable<String> productUpdateUrlPath) {

			PbArguments.checkNotNull(productUpdateUrlPath, "productUpdateUrlPath");

			this.productUpdateUrlPath = productUpdateUrlPath;

			return this;
		}

		/**
		 * Sets the product update URL path and returns this {@link CommunityUrlOptions.Builder} instance.
		 * @param productUpdateUrlPath the product update URL path.
		 * @see #getProductUpdateUrlPathDefault()
		 */
		public Builder setProductUpdateUrlPath(
				final String productUpdateUrlPath) {

			return setProductUpdateUrlPath(PbDefaultable.of(productUpdateUrlPath));
		}

		/**
		 * The LOD server's URL path of the data transmission endpoint.
		 * @see #getTransmitDataUrlPathDefault()
		 */
		public PbDefaultable<String> getTransmitDataUrlPath() {

			return this.transmitDataUrlPath;
		}
		private PbDefaultable<String> transmitDataUrlPath;

		/**
		 * Sets the data transmission URL path and returns this {@link CommunityUrlOptions.Builder} instance.
		 * @param transmitDataUrlPath the data transmission URL path.
		 * @see #getTransmitDataUrlPathDefault()
		 */
		public Builder setTransmitDataUrlPath(
				final PbDefaultable<String> transmitDataUrlPath) {

			PbArguments.checkNotNull(transmitDataUrlPath, "transmitDataUrlPath");

			this.transmitDataUrlPath = transmitDataUrlPath;

			return this;
		}

		/**
		 * Sets the data transmission URL path and returns this {@link CommunityUrlOptions.Builder} instance.
		 * @param transmitDataUrlPath the transmit data URL path.
		 * @see #getTransmitDataUrlPathDefault()
		 */
		public Builder setTransmitDataUrlPath(
				final String transmitDataUrlPath) {

			return setTransmitDataUrlPath(PbDefaultable.of(transmitDataUrlPath));
		}

		// building

		/**
		 * Constructs and returns a new {@link CommunityUrlOptions} from this builder. 
		 * @return a new {@link CommunityUrlOptions} from this builder. 
		 */
		public CommunityUrlOptions build() {

			return new CommunityUrlOptions(this);
		}

		// conversion

		/**
		 * Returns a {@link Store} with the current configuration.
		 * @param includeDefaults whether properties with default values are stored as well.
		 * @return a {@link Store} with the current configuration.
		 */
		public PbStore store(
				final boolean includeDefaults) {

			// Builder store, hashCode, equals and toString all build a fresh snapshot, so they
			// reflect the builder's state at the time of the call.
			return build().store(includeDefaults);
		}

		@Override
		public int hashCode() {

			return build().hashCode();
		}

		/**
		 * Returns whether this object equals the specified <code>obj</code>.
		 * @param obj the <code>unknown</code> object
		 * @return whether this object equals the specified <code>obj</code>.
		 */
		@Override
		public boolean equals(
				final Object obj) {

			if (this == obj) {
				return true;
			}
			if (!(obj instanceof Builder)) {
				return false;
			}

			final Builder other = (Builder) obj;

			// Two builders are equal when the options they would build are equal.
			return build().equals(other.build());
		}

		/**
		 * Returns a string containing a diagnostic description of the {@link CommunityUrlOptions.Builder}.
		 * @return a string containing a diagnostic description of the {@link CommunityUrlOptions.Builder}.
		 */
		@Override
		public String toString() {

			return build().toString();
		}
	}
}

/*
 * Holds five optional header fields (product name, friendly name, version, build time and
 * generation time) whose values are fixed at construction, and converts them to and from a
 * PbStore. Instances come from the Builder (empty, copied from an instance, or restored from a
 * store), from generate() via a native-backed header object, or from the shared empty default.
 * store writes each present field as a string under its Values address, and Builder.restore reads
 * those same addresses back through each type's fromString. hashCode is computed lazily and
 * cached, and equals uses both cached hashes as an early exit.
 */
package de.galberex.pb.io;

import com.google.common.annotations.GwtIncompatible;

import de.galberex.pb.PbArguments;
import de.galberex.base.DateTime;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.pb.jna.io.PbJnaHeaderInfo;
import de.galberex.base.refcount.References;
import de.galberex.pb.runtime.PbRuntimeProductFriendlyName;
import de.galberex.pb.runtime.PbRuntimeProductName;
import de.galberex.pb.runtime.PbRuntimeProductVersion;

public final class PbHeaderInfo implements PbToStoreConvertible {

	/**
	 * Built from a fresh Builder, so every field is empty; it is created once at class
	 * initialisation and handed out by getDefaultInstance.
	 */
	private static final PbHeaderInfo DEFAULT_INSTANCE = new PbHeaderInfo(Builder.newInstance());

	public static PbHeaderInfo getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * Asks PbJnaHeaderInfo to generate the header data, converts it with toHeaderInfo, and passes
	 * the native-backed object to References.cleanup in the finally block, so cleanup runs whether
	 * the conversion returns or throws. The Guava annotation excludes the method from GWT
	 * compilation.
	 */
	@GwtIncompatible
	public static PbHeaderInfo generate() {
		final PbJnaHeaderInfo headerInfoJna = PbJnaHeaderInfo.generate();
		try {
			return headerInfoJna.toHeaderInfo();
		} finally {
			References.cleanup(headerInfoJna);
		}
	}

	/**
	 * Delegates parsing to Builder.restore and freezes the result; a field with nothing usable in
	 * the store comes back empty.
	 */
	public static PbHeaderInfo restore(final PbStore store, final PbRestoreOptions options) {
		return Builder.restore(store, options).build();
	}

	private final PbOptional<PbRuntimeProductName> productName;
	private final PbOptional<PbRuntimeProductFriendlyName> productFriendlyName;
	private final PbOptional<PbRuntimeProductVersion> productVersion;
	private final PbOptional<DateTime> productBuildTime;
	private final PbOptional<DateTime> generateTime;
	/**
	 * Lazy hash cache where 0 means not yet computed, so a hash that really works out to 0 is
	 * recomputed on every call.
	 */
	private int hash;

	/**
	 * Copies references only; each field is non-null because the Builder starts with empty
	 * optionals and its setters reject null.
	 */
	private PbHeaderInfo(final Builder builder) {
		PbArguments.checkNotNull(builder, "builder");

		this.productName = builder.productName;
		this.productFriendlyName = builder.productFriendlyName;
		this.productVersion = builder.productVersion;
		this.productBuildTime = builder.productBuildTime;
		this.generateTime = builder.generateTime;
	}

	public PbOptional<PbRuntimeProductName> getProductName() {
		return productName;
	}

	public PbOptional<PbRuntimeProductFriendlyName> getProductFriendlyName() {
		return productFriendlyName;
	}

	public PbOptional<PbRuntimeProductVersion> getProductVersion() {
		return productVersion;
	}

	public PbOptional<DateTime> getProductBuildTime() {
		return productBuildTime;
	}

	public PbOptional<DateTime> getGenerateTime() {
		return generateTime;
	}

	/**
	 * Starts from an empty store and adds one string entry per present field, so an absent field
	 * leaves no entry and restore keeps it empty. Values are written with toString and read back
	 * with the matching fromString, so the two formats must stay in step.
	 */
	@Override
	public PbStore store(final PbStoreOptions options) {
		PbArguments.checkNotNull(options, "options");

		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		if (productName.isPresent()) {
			storeBuilder.setValue(Values.PRODUCT_NAME.getAddress(), productName.get().toString());
		}
		if (productFriendlyName.isPresent()) {
			storeBuilder.setValue(Values.PRODUCT_FRIENDLY_NAME.getAddress(), productFriendlyName.get().toString());
		}
		if (productVersion.isPresent()) {
			storeBuilder.setValue(Values.PRODUCT_VERSION.getAddress(), productVersion.get().toString());
		}
		if (productBuildTime.isPresent()) {
			storeBuilder.setValue(Values.PRODUCT_BUILD_TIME.getAddress(), productBuildTime.get().toString());
		}
		if (generateTime.isPresent()) {
			storeBuilder.setValue(Values.GENERATE_TIME.getAddress(), generateTime.get().toString());
		}
		return storeBuilder.build();
	}

	/**
	 * Returns a mutable Builder preloaded with this instance's values, so a modified copy can be
	 * derived without touching this one.
	 */
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	/**
	 * Uses the 31-multiplier combination over the five fields in declaration order and stores the
	 * result in hash. If every field hashed to 0, result would go 1, 31, 961, 29791, 923521,
	 * 28629151.
	 */
	@Override
	public int hashCode() {
		int result = this.hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;

			result = prime * result + this.productName.hashCode();
			result = prime * result + this.productFriendlyName.hashCode();
			result = prime * result + this.productVersion.hashCode();
			result = prime * result + this.productBuildTime.hashCode();
			result = prime * result + this.generateTime.hashCode();

			this.hash = result;
		}
		return result;
	}

	@SuppressWarnings("boxing")
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof PbHeaderInfo)) {
			return false;
		}
		final PbHeaderInfo other = (PbHeaderInfo) obj;
		// The hash comparison only counts when both sides have already cached a hash: differing
		// hashes prove inequality, while equal or uncached hashes fall through to the
		// field-by-field checks.
		if ((this.hash != 0) && (other.hash != 0)) {
			if (this.hash != other.hash) {
				return false;
			}
		}

		if (!this.productName.equals(other.productName)) {
			return false;
		}
		if (!this.productFriendlyName.equals(other.productFriendlyName)) {
			return false;
		}
		if (!this.productVersion.equals(other.productVersion)) {
			return false;
		}
		if (!this.productBuildTime.equals(other.productBuildTime)) {
			return false;
		}
		if (!this.generateTime.equals(other.generateTime)) {
			return false;
		}
		return true;
	}

	/**
	 * Renders through store with the to-string options, so the text lists exactly the present
	 * fields under their store addresses.
	 */
	@Override
	public String toString() {
		return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}

	/**
	 * Mutable counterpart whose fields start empty; setters reject a null PbOptional but accept an
	 * empty one to clear a field, and each returns this for chaining.
	 */
	public static final class Builder {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(final PbHeaderInfo source) {
			return new Builder(source);
		}

		/**
		 * For each of the five addresses, reads the raw value, parses it with the field type's
		 * fromString, and copies the result only when it is present. Otherwise the field keeps its
		 * empty default.
		 */
		public static Builder restore(final PbStore store, final PbRestoreOptions options) {
			PbArguments.checkNotNull(store, "store");

			final Builder builder = newInstance();

			final PbOptional<PbRuntimeProductName> productName = PbRuntimeProductName
					.fromString(store.getValue(Values.PRODUCT_NAME.getAddress()));
			if (productName.isPresent()) {
				builder.setProductName(productName);
			}
			final PbOptional<PbRuntimeProductFriendlyName> productFriendlyName = PbRuntimeProductFriendlyName
					.fromString(store.getValue(Values.PRODUCT_FRIENDLY_NAME.getAddress()));
			if (productFriendlyName.isPresent()) {
				builder.setProductFriendlyName(productFriendlyName);
			}
			final PbOptional<PbRuntimeProductVersion> productVersion = PbRuntimeProductVersion
					.fromString(store.getValue(Values.PRODUCT_VERSION.getAddress()));
			if (productVersion.isPresent()) {
				builder.setProductVersion(productVersion);
			}
			final PbOptional<DateTime> productBuildTime = DateTime
					.fromString(store.getValue(Values.PRODUCT_BUILD_TIME.getAddress()));
			if (productBuildTime.isPresent()) {
				builder.setProductBuildTime(productBuildTime);
			}
			final PbOptional<DateTime> generateTime = DateTime
					.fromString(store.getValue(Values.GENERATE_TIME.getAddress()));
			if (generateTime.isPresent()) {
				builder.setGenerateTime(generateTime);
			}
			return builder;
		}

		private PbOptional<PbRuntimeProductName> productName = PbOptional.empty();
		private PbOptional<PbRuntimeProductFriendlyName> productFriendlyName = PbOptional.empty();
		private PbOptional<PbRuntimeProductVersion> productVersion = PbOptional.empty();
		private PbOptional<DateTime> productBuildTime = PbOptional.empty();
		private PbOptional<DateTime> generateTime = PbOptional.empty();

		private Builder() {
		}

		/**
		 * Shares the source's PbOptional references directly instead of rebuilding them.
		 */
		private Builder(final PbHeaderInfo source) {
			PbArguments.checkNotNull(source, "source");

			this.productName = source.productName;
			this.productFriendlyName = source.productFriendlyName;
			this.productVersion = source.productVersion;
			this.productBuildTime = source.productBuildTime;
			this.generateTime = source.generateTime;
		}

		public PbOptional<PbRuntimeProductName> getProductName() {
			return productName;
		}

		public Builder setProductName(final PbOptional<PbRuntimeProductName> productName) {
			PbArguments.checkNotNull(productName, "productName");
			this.productName = productName;
			return this;
		}

		/**
		 * Wraps the value with PbOptional.of and then goes through the null-checked optional
		 * setter; the other single-value setters below follow the same pattern.
		 */
		public Builder setProductName(final PbRuntimeProductName productName) {
			return setProductName(PbOptional.of(productName));
		}

		public PbOptional<PbRuntimeProductFriendlyName> getProductFriendlyName() {
			return productFriendlyName;
		}

		public Builder setProductFriendlyName(final PbOptional<PbRuntimeProductFriendlyName> productFriendlyName) {
			PbArguments.checkNotNull(productFriendlyName, "productFriendlyName");
			this.productFriendlyName = productFriendlyName;
			return this;
		}

		public Builder setProductFriendlyName(final PbRuntimeProductFriendlyName productFriendlyName) {
			return setProductFriendlyName(PbOptional.of(productFriendlyName));
		}

		public PbOptional<PbRuntimeProductVersion> getProductVersion() {
			return productVersion;
		}

		public Builder setProductVersion(final PbOptional<PbRuntimeProductVersion> productVersion) {
			PbArguments.checkNotNull(productVersion, "productVersion");
			this.productVersion = productVersion;
			return this;
		}

		public Builder setProductVersion(final PbRuntimeProductVersion productVersion) {
			return setProductVersion(PbOptional.of(productVersion));
		}

		public PbOptional<DateTime> getProductBuildTime() {
			return productBuildTime;
		}

		public Builder setProductBuildTime(final PbOptional<DateTime> productBuildTime) {
			PbArguments.checkNotNull(productBuildTime, "productBuildTime");
			this.productBuildTime = productBuildTime;
			return this;
		}

		public Builder setProductBuildTime(final DateTime productBuildTime) {
			return setProductBuildTime(PbOptional.of(productBuildTime));
		}

		public PbOptional<DateTime> getGenerateTime() {
			return generateTime;
		}

		public Builder setGenerateTime(final PbOptional<DateTime> generateTime) {
			PbArguments.checkNotNull(generateTime, "generateTime");
			this.generateTime = generateTime;
			return this;
		}

		public Builder setGenerateTime(final DateTime generateTime) {
			return setGenerateTime(PbOptional.of(generateTime));
		}

		public PbHeaderInfo build() {
			return new PbHeaderInfo(this);
		}

		public PbStore store(final PbStoreOptions options) {
			return build().store(options);
		}

		/**
		 * Builds a throwaway PbHeaderInfo on every call, so hash and equality follow the builder's
		 * current values and change after any setter call.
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
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}
	}

	/**
	 * Store keys for the five fields. Both store and Builder.restore go through these addresses,
	 * so renaming a string here means data written under the old name is no longer found by
	 * restore.
	 */
	private static enum Values implements PbStoreField {
		PRODUCT_NAME("productName"),
		PRODUCT_FRIENDLY_NAME("productFriendlyName"),
		PRODUCT_VERSION("productVersion"),
		PRODUCT_BUILD_TIME("productBuildTime"),
		GENERATE_TIME("generateTime");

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

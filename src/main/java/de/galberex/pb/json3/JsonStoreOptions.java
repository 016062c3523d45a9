/*
 * Immutable JSON-output options: four boolean flags plus a `PbStoreVariant`, created through
 * `Builder`. `store()` writes each setting into a `PbStore` under the address held by the private
 * `Values` enum. `Builder.restore` reads the same addresses back and sets only the values that are
 * present, so absent entries keep the builder defaults (all flags false,
 * `PbStoreVariant.DEFAULT_INSTANCE`). The hash is cached in a field, and `equals` uses it as a
 * shortcut before comparing the fields. Several preset instances cover common uses.
 */
package de.galberex.pb.json3;

import com.google.common.primitives.Booleans;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbStoreVariant;
import de.galberex.pb.PbToStoreConvertible;

/**
 * Options to store to json
 */
public final class JsonStoreOptions implements PbToStoreConvertible {

	/**
	 * `TO_STRING_INSTANCE` and `TRACING_INSTANCE` have identical settings (info and stack traces
	 * on, everything else default), so they compare equal.
	 */
	public static final JsonStoreOptions TO_STRING_INSTANCE = Builder.newInstance().setIncludeInfo(true)
			.setIncludeStackTraces(true).build();

	public static final JsonStoreOptions TRACING_INSTANCE = Builder.newInstance().setIncludeInfo(true)
			.setIncludeStackTraces(true).build();

	/**
	 * Only private data is switched on; defaults, info and stack traces stay off.
	 */
	public static final JsonStoreOptions SERIALIZATION_INSTANCE = Builder.newInstance().setIncludePrivateData(true)
			.build();

	public static JsonStoreOptions getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * All four flags are false and the variant is `PbStoreVariant.DEFAULT_INSTANCE`.
	 */
	private static final JsonStoreOptions DEFAULT_INSTANCE = Builder.newInstance().build();

	/**
	 * `includeInfo` and `includeStackTraces` stay false on this path.
	 */
	public static JsonStoreOptions newInstance(boolean includeDefaults, boolean includePrivateData) {
		return Builder.newInstance(includeDefaults, includePrivateData).build();
	}

	public static JsonStoreOptions restore(PbStore store, JsonRestoreOptions options) {
		return Builder.restore(store, options).build();
	}

	private final boolean includeDefaults;
	private final boolean includePrivateData;
	private final boolean includeInfo;
	private final boolean includeStackTraces;
	private final PbStoreVariant variant;

	private JsonStoreOptions(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");

		includeDefaults = builder.includeDefaults;
		includePrivateData = builder.includePrivateData;
		includeInfo = builder.includeInfo;
		includeStackTraces = builder.includeStackTraces;
		variant = builder.variant;
	}

	public boolean isIncludeDefaults() {
		return includeDefaults;
	}

	public boolean isIncludePrivateData() {
		return includePrivateData;
	}

	public boolean isIncludeInfo() {
		return includeInfo;
	}

	public boolean isIncludeStackTraces() {
		return includeStackTraces;
	}

	public PbStoreVariant getVariant() {
		return variant;
	}

	@Override
	public PbStore store(PbStoreOptions options) {
		// `options` is only null-checked, so the stored output is the same whatever options are
		// passed.
		PbArguments.checkNotNull(options, "options");

		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeBuilder.setValueBool(Values.INCLUDE_DEFAULTS.getAddress(), includeDefaults);
		storeBuilder.setValueBool(Values.INCLUDE_PRIVATE_DATA.getAddress(), includePrivateData);
		storeBuilder.setValueBool(Values.INCLUDE_INFO.getAddress(), includeInfo);
		storeBuilder.setValueBool(Values.INCLUDE_STACK_TRACES.getAddress(), includeStackTraces);
		// The variant is written as its `toString()` text, and `Builder.restore` parses it back
		// with `PbStoreVariant.fromString`, so these two representations must stay in step.
		storeBuilder.setValue(Values.VARIANT.getAddress(), variant.toString());

		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	private int hash;

	@Override
	public int hashCode() {
		int result = hash;
		if (result == 0) {
			// This is the usual 31-multiplier combination, cached in `hash`. For example, with
			// `includeDefaults` true the first step gives 31 * 1 + 1231 = 1262. If the final
			// result is 0, it is recomputed on every call but stays correct.
			final int prime = 31;
			result = 1;
			result = prime * result + Booleans.hashCode(includeDefaults);
			result = prime * result + Booleans.hashCode(includePrivateData);
			result = prime * result + Booleans.hashCode(includeInfo);
			result = prime * result + Booleans.hashCode(includeStackTraces);
			result = prime * result + variant.hashCode();
			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof JsonStoreOptions)) {
			return false;
		}

		JsonStoreOptions other = (JsonStoreOptions) obj;
		// A cached hash of 0 means "not yet computed", so the shortcut applies only when both
		// hashes are cached and they differ.
		if (hash != 0 && other.hash != 0 && hash != other.hash)
			return false;

		if (includeDefaults != other.includeDefaults)
			return false;
		if (includePrivateData != other.includePrivateData)
			return false;
		if (includeInfo != other.includeInfo)
			return false;
		if (includeStackTraces != other.includeStackTraces)
			return false;
		if (!variant.equals(other.variant))
			return false;

		return true;
	}

	@Override
	public String toString() {
		return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}

	public static final class Builder {
		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder newInstance(boolean includeDefaults, boolean includePrivateData) {
			return newInstance().setIncludeDefaults(includeDefaults).setIncludePrivateData(includePrivateData);
		}

		public static Builder copyOf(JsonStoreOptions source) {
			return new Builder(source);
		}

		public static Builder restore(PbStore store, JsonRestoreOptions options) {
			// `options` is checked but not used to read anything.
			PbArguments.checkNotNull(store, "store");
			PbArguments.checkNotNull(options, "options");

			Builder builder = newInstance();

			// Each key is optional. For example, a store holding only `includeInfo=true` restores
			// with `includeInfo` true and every other setting at its default.
			PbOptional<Boolean> includeDefaults = store.getValueBool(Values.INCLUDE_DEFAULTS.getAddress());
			if (includeDefaults.isPresent())
				builder.setIncludeDefaults(includeDefaults.get());

			PbOptional<Boolean> includePrivateData = store.getValueBool(Values.INCLUDE_PRIVATE_DATA.getAddress());
			if (includePrivateData.isPresent())
				builder.setIncludePrivateData(includePrivateData.get());

			PbOptional<Boolean> includeInfo = store.getValueBool(Values.INCLUDE_INFO.getAddress());
			if (includeInfo.isPresent())
				builder.setIncludeInfo(includeInfo.get());

			PbOptional<Boolean> includeStackTraces = store.getValueBool(Values.INCLUDE_STACK_TRACES.getAddress());
			if (includeStackTraces.isPresent())
				builder.setIncludeStackTraces(includeStackTraces.get());

			// When `fromString` yields no variant, the builder keeps
			// `PbStoreVariant.DEFAULT_INSTANCE`.
			PbOptional<PbStoreVariant> variant = PbStoreVariant
					.fromString(store.getValue(Values.VARIANT.getAddress()));
			if (variant.isPresent())
				builder.setVariant(variant.get());

			return builder;
		}

		private boolean includeDefaults;
		private boolean includePrivateData;
		private boolean includeInfo;
		private boolean includeStackTraces;
		private PbStoreVariant variant = PbStoreVariant.DEFAULT_INSTANCE;

		private Builder() {
		}

		/**
		 * All five fields are copied; because the source's fields are final, setters on this
		 * builder never affect the source.
		 */
		private Builder(JsonStoreOptions source) {
			PbArguments.checkNotNull(source, "source");

			includeDefaults = source.includeDefaults;
			includePrivateData = source.includePrivateData;
			includeInfo = source.includeInfo;
			includeStackTraces = source.includeStackTraces;
			variant = source.variant;
		}

		public boolean isIncludeDefaults() {
			return includeDefaults;
		}

		public Builder setIncludeDefaults(boolean includeDefaults) {
			this.includeDefaults = includeDefaults;
			return this;
		}

		public boolean isIncludePrivateData() {
			return includePrivateData;
		}

		public Builder setIncludePrivateData(boolean includePrivateData) {
			this.includePrivateData = includePrivateData;
			return this;
		}

		public boolean isIncludeInfo() {
			return includeInfo;
		}

		public Builder setIncludeInfo(boolean includeInfo) {
			this.includeInfo = includeInfo;
			return this;
		}

		public boolean isIncludeStackTraces() {
			return includeStackTraces;
		}

		public Builder setIncludeStackTraces(boolean includeStackTraces) {
			this.includeStackTraces = includeStackTraces;
			return this;
		}

		public PbStoreVariant getVariant() {
			return variant;
		}

		public Builder setVariant(PbStoreVariant variant) {
			this.variant = variant;
			return this;
		}

		/**
		 * Each call creates a new instance. The builder's `store`, `hashCode`, `equals` and
		 * `toString` build a fresh snapshot every time, so they reflect the current setter state
		 * and nothing is cached on the builder.
		 */
		public JsonStoreOptions build() {
			return new JsonStoreOptions(this);
		}

		public PbStore store(PbStoreOptions options) {
			return build().store(options);
		}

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

	/**
	 * These strings are the keys used by both `store()` and `Builder.restore`. Changing one means
	 * stores written under the old key are no longer read back.
	 */
	private static enum Values implements PbStoreField {
		INCLUDE_DEFAULTS("includeDefaults"), INCLUDE_PRIVATE_DATA("includePrivateData"), INCLUDE_INFO(
				"includeInfo"), INCLUDE_STACK_TRACES("includeStackTraces"), VARIANT("variant");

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

	public static enum Json {
		/**
		 * The constant list is empty, so this constructor never runs.
		 */
		;

		private final String key;

		Json(String key) {
			PbArguments.checkNotNull(key, "key");
			this.key = key;
		}

		public String getKey() {
			return key;
		}
	}

}

/*
 * A restore-options type that holds no settings. Every factory path (`newInstance`, `copyOf`,
 * `fromJson`, `fromJsonOrThrow`, `restore`) ends in a `Builder` with no state, and `build()` turns
 * it into an empty instance. The parsing and restore entry points only null-check their input and
 * read nothing from it. `RESTORE_FACTORY` exposes the static parsers through the
 * `JsonObjectRestorable` interface. With no fields, every instance hashes to 1, equals every other
 * instance and stores as an empty `PbStore`.
 */
package de.galberex.pb.json3;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbConversionException;
import de.galberex.pb.PbStore;
import de.galberex.base.JsonObject;

/**
 * Options to restore from json
 */
public final class JsonRestoreOptions {
	/**
	 * Each method of this anonymous restorable forwards to the static method of the same name, so
	 * passing it where a `JsonObjectRestorable` is expected behaves exactly like calling the
	 * statics.
	 */
	public static final JsonObjectRestorable<JsonRestoreOptions> RESTORE_FACTORY = new JsonObjectRestorable<JsonRestoreOptions>() {
		@Override
		public JsonRestoreOptions fromJson(JsonObject jsonObject, JsonRestoreOptions options) {
			return JsonRestoreOptions.fromJson(jsonObject, options);
		}

		@Override
		public JsonRestoreOptions fromJsonOrThrow(JsonObject jsonObject, JsonRestoreOptions options)
				throws PbConversionException {
			return JsonRestoreOptions.fromJsonOrThrow(jsonObject, options);
		}
	};

	/**
	 * Built the same way as `DEFAULT_INSTANCE`, so the two compare equal even though they are
	 * separate objects.
	 */
	public static final JsonRestoreOptions SERIALIZATION_INSTANCE = Builder.newInstance().build();

	public static JsonRestoreOptions getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	private static final JsonRestoreOptions DEFAULT_INSTANCE = Builder.newInstance().build();

	public static JsonRestoreOptions restore(PbStore store, JsonRestoreOptions options) {
		return Builder.restore(store, options).build();
	}

	public static JsonRestoreOptions fromJson(JsonObject jsonObject, JsonRestoreOptions options) {
		return Builder.fromJson(jsonObject, options).build();
	}

	public static JsonRestoreOptions fromJsonOrThrow(JsonObject jsonObject, JsonRestoreOptions options)
			throws PbConversionException {
		return Builder.fromJsonOrThrow(jsonObject, options).build();
	}

	private JsonRestoreOptions(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
	}

	public PbStore store() {
		// Nothing is added to the builder because the class holds no settings, so the result is an
		// empty store, and `toString()` prints that empty store.
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	private int hash;

	@Override
	public int hashCode() {
		// The hash is computed lazily and cached: the first call reads 0, writes 1 and returns 1,
		// and later calls return the cached 1.
		int result = hash;
		if (result == 0) {
			result = 1;
			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof JsonRestoreOptions)) {
			return false;
		}

		JsonRestoreOptions other = (JsonRestoreOptions) obj;
		// Cached hashes are only ever 0 or 1, so this check never rejects, and any two instances
		// are equal.
		if (hash != 0 && other.hash != 0 && hash != other.hash)
			return false;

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

		public static Builder copyOf(JsonRestoreOptions source) {
			return new Builder(source);
		}

		public static Builder fromJson(JsonObject jsonObject, JsonRestoreOptions options) {
			// Neither the JSON content nor `options` is read, so the result is the same as
			// `newInstance()`.
			PbArguments.checkNotNull(jsonObject, "jsonObject");

			return newInstance();
		}

		public static Builder fromJsonOrThrow(JsonObject jsonObject, JsonRestoreOptions options)
				throws PbConversionException {
			// No conversion step runs here, so nothing in this method raises
			// `PbConversionException`.
			PbArguments.checkNotNull(jsonObject, "jsonObject");

			return newInstance();
		}

		public static Builder restore(PbStore store, JsonRestoreOptions options) {
			// The store's contents are ignored once the null check passes.
			PbArguments.checkNotNull(store, "store");

			return newInstance();
		}

		private Builder() {
		}

		private Builder(JsonRestoreOptions source) {
			PbArguments.checkNotNull(source, "source");
		}

		public JsonRestoreOptions build() {
			return new JsonRestoreOptions(this);
		}

		public PbStore store() {
			return build().store();
		}

		@Override
		public int hashCode() {
			// `hashCode`, `equals` and `toString` on the builder each build a fresh instance and
			// delegate to it.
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

package de.galberex.anfe.user_management.detail_level;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * The detail levels of the Request Router.
 */
public class RequestRouterDetailLevels {

	/** The default instance. */
	private static final RequestRouterDetailLevels DEFAULT_INSTANCE = new RequestRouterDetailLevels(Builder.newInstance());

	/**
	 * Gets the default instance.
	 *
	 * @return the default instance.
	 */
	public static RequestRouterDetailLevels getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * Restores the instance from the specified store.
	 *
	 * @param store
	 *            the source store
	 * @return the restored instance
	 */
	public static RequestRouterDetailLevels restore(PbStore store) {
		// A missing field falls back to the builder default, so a partial store still restores
		// into a full instance.
		return Builder.restore(store).build();
	}

	/** The detail level for all configuration of the Request Router. */
	private final DetailLevel general;

	/** The detail level for object configuration of the Request Router. */
	private final DetailLevel object;

	/** The detail level for settings configuration of the Request Router. */
	private final DetailLevel settings;

	/** The detail level for replication configurations of the Request Router. */
	private final DetailLevel replication;

	/** The hash code. */
	private int hash;

	/**
	 * Creates a new instance.
	 *
	 * @param builder
	 *            the source builder
	 */
	private RequestRouterDetailLevels(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		general = builder.general;
		object = builder.object;
		settings = builder.settings;
		replication = builder.replication;
	}

	/**
	 * Gets the detail level for all configuration of the Request Router.
	 *
	 * @return the detail level for all configuration of the Request Router
	 */
	public DetailLevel getGeneral() {
		return general;
	}

	/**
	 * Gets the detail level for object configuration of the Request Router.
	 *
	 * @return the detail level for object configuration of the Request Router
	 */
	public DetailLevel getObject() {
		return object;
	}

	/**
	 * Gets the detail level for settings configuration of the Request Router.
	 *
	 * @return the detail level for settings configuration of the Request Router
	 */
	public DetailLevel getSettings() {
		return settings;
	}

	/**
	 * Gets the detail level for replication configurations of the Request Router.
	 *
	 * @return the detail level for replication configurations of the Request Router
	 */
	public DetailLevel getReplication() {
		return replication;
	}

	/**
	 * Gets a value indicating whether this instance is the default instance.
	 *
	 * @return <code>true</code>, if this instance is the default instance; otherwise- <code>false</code>
	 */
	public boolean isDefault() {
		// The default has all four levels at LOW.
		return equals(DEFAULT_INSTANCE);
	}

	/**
	 * Stores this instance in a new store.
	 *
	 * @return the new store
	 */
	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		// All fields are written, so restore can apply general first and still bring back each
		// field's own level.
		storeBuilder.setValue(Values.GENERAL.getAddress(), general);
		storeBuilder.setValue(Values.OBJECT.getAddress(), object);
		storeBuilder.setValue(Values.SETTINGS.getAddress(), settings);
		storeBuilder.setValue(Values.REPLICATION.getAddress(), replication);
		return storeBuilder.build();
	}

	/**
	 * Creates a new builder from this instance.
	 *
	 * @return the new builder
	 */
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		// A cached 0 means "not yet computed". A real hash of 0 is simply recomputed each time.
		// Racing threads store the same number because the fields are final.
		int result = hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + general.hashCode();
			result = prime * result + object.hashCode();
			result = prime * result + settings.hashCode();
			result = prime * result + replication.hashCode();
			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof RequestRouterDetailLevels)) {
			return false;
		}
		final RequestRouterDetailLevels other = (RequestRouterDetailLevels)obj;
		// The hash shortcut applies only when both hashes are already cached. Zero means unknown.
		if (hash != 0 && other.hash != 0) {
			if (hash != other.hash) {
				return false;
			}
		}
		if (!general.equals(other.general)) {
			return false;
		}
		if (!object.equals(other.object)) {
			return false;
		}
		if (!settings.equals(other.settings)) {
			return false;
		}
		if (!replication.equals(other.replication)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return store().toString();
	}

	/**
	 * The builder of the detail levels of the Request Router.
	 */
	public static final class Builder {

		/**
		 * Creates a new builder.
		 *
		 * @return the new builder
		 */
		public static Builder newInstance() {
			return new Builder();
		}

		/**
		 * Creates a new builder from the specified source.
		 *
		 * @param source
		 *            the source instance
		 * @return the new builder
		 */
		public static Builder copyOf(RequestRouterDetailLevels source) {
			return new Builder(source);
		}

		/**
		 * Restores the builder from the specified store.
		 *
		 * @param store
		 *            the source store
		 * @return the restored builder
		 */
		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");
			final Builder builder = newInstance();
			// General goes first because setGeneral overwrites object, settings and replication.
			// Any reordering loses the specific values.
			final PbOptional<DetailLevel> general = DetailLevel.fromString(store.getValue(Values.GENERAL.getAddress()));
			if (general.isPresent()) {
				builder.setGeneral(general.get());
			}
			// Each later field overrides general's value. A field without a readable entry keeps
			// general's level, or LOW.
			final PbOptional<DetailLevel> object = DetailLevel.fromString(store.getValue(Values.OBJECT.getAddress()));
			if (object.isPresent()) {
				builder.setObject(object.get());
			}
			final PbOptional<DetailLevel> settings = DetailLevel.fromString(store.getValue(Values.SETTINGS.getAddress()));
			if (settings.isPresent()) {
				builder.setSettings(settings.get());
			}
			final PbOptional<DetailLevel> replication = DetailLevel.fromString(store.getValue(Values.REPLICATION.getAddress()));
			if (replication.isPresent()) {
				builder.setReplication(replication.get());
			}
			return builder;
		}

		/** The detail level for all configuration of the Request Router. */
		private DetailLevel general = DetailLevel.LOW;

		/** The detail level for object configuration of the Request Router. */
		private DetailLevel object = DetailLevel.LOW;

		/** The detail level for settings configuration of the Request Router. */
		private DetailLevel settings = DetailLevel.LOW;

		/** The detail level for replication configurations of the Request Router. */
		private DetailLevel replication = DetailLevel.LOW;

		/**
		 * Creates a new builder.
		 */
		private Builder() {
		}

		/**
		 * Creates a new builder from the specified source.
		 *
		 * @param source
		 *            the source instance
		 */
		private Builder(RequestRouterDetailLevels source) {
			PbArguments.checkNotNull(source, "source");
			general = source.general;
			object = source.object;
			settings = source.settings;
			replication = source.replication;
		}

		/**
		 * Gets the detail level for all configuration of the Request Router.
		 *
		 * @return the detail level for all configuration of the Request Router
		 */
		public DetailLevel getGeneral() {
			return general;
		}

		/**
		 * Sets the detail level for all configuration of the Request Router.
		 *
		 * @param general
		 *            the detail level for all configuration of the Request Router
		 * @return this instance
		 */
		public Builder setGeneral(DetailLevel general) {
			// The other three fields are reset to this level, which discards specific levels set
			// earlier.
			PbArguments.checkNotNull(general, "general");
			this.general = general;
			object = general;
			settings = general;
			replication = general;
			return this;
		}

		/**
		 * Gets the detail level for object configuration of the Request Router.
		 *
		 * @return the detail level for object configuration of the Request Router
		 */
		public DetailLevel getObject() {
			return object;
		}

		/**
		 * Sets the detail level for object configuration of the Request Router.
		 *
		 * @param object
		 *            the detail level for object configuration of the Request Router
		 * @return this instance
		 */
		public Builder setObject(DetailLevel object) {
			PbArguments.checkNotNull(object, "object");
			this.object = object;
			return this;
		}

		/**
		 * Gets the detail level for settings configuration of the Request Router.
		 *
		 * @return the detail level for settings configuration of the Request Router
		 */

		public DetailLevel getSettings() {
			return settings;
		}

		/**
		 * Sets the detail level for settings configuration of the Request Router.
		 *
		 * @param auth
		 *            the detail level for settings configuration of the Request Router
		 * @return this instance
		 */
		public Builder setSettings(DetailLevel auth) {
			// The parameter is named auth, but the check reports "settings" so failure messages
			// name the field.
			PbArguments.checkNotNull(auth, "settings");
			this.settings = auth;
			return this;
		}

		/**
		 * Gets the detail level for replication configurations of the Request Router.
		 *
		 * @return the detail level for replication configurations of the Request Router
		 */
		public DetailLevel getReplication() {
			return replication;
		}

		/**
		 * Sets the detail level for replication configurations of the Request Router.
		 *
		 * @param replication
		 *            the detail level for replication configurations of the Request Router
		 * @return this instance
		 */
		public Builder setReplication(DetailLevel replication) {
			PbArguments.checkNotNull(replication, "replication");
			this.replication = replication;
			return this;
		}

		/**
		 * Creates a new immutable instance from this instance.
		 *
		 * @return the new instance
		 */
		public RequestRouterDetailLevels build() {
			return new RequestRouterDetailLevels(this);
		}

		/**
		 * Stores this instance in a new store.
		 *
		 * @return the new store
		 */
		public PbStore store() {
			return build().store();
		}

		@Override
		public int hashCode() {
			// The hash tracks the mutable contents. Changing the builder while it sits in a
			// hash-based collection hides it there.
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
			final Builder other = (Builder)obj;
			// Equality means both builders would build equal instances.
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}
	}

	/**
	 * The values of the store fields.
	 */
	private static enum Values implements PbStoreField {

		/** The detail level for all configuration of the Request Router. */
		GENERAL("general"),

		/** The detail level for object configuration of the Request Router. */
		OBJECT("object"),

		/** The detail level for settings configuration of the Request Router. */
		SETTINGS("settings"),

		/** The detail level for replication configurations of the Request Router. */
		REPLICATION("replication");

		/** The address. */
		private final PbStoreAddress address;

		/**
		 * Creates a new instance.
		 *
		 * @param address
		 *            the address
		 */
		private Values(String address) {
			PbArguments.checkNotNull(address, "address");
			// These strings are the persisted keys. Renaming one makes old stores restore that
			// field as LOW or general's level.
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}
}

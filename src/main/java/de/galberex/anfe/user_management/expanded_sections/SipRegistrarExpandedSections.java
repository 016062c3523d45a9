package de.galberex.anfe.user_management.expanded_sections;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class SipRegistrarExpandedSections {
	/**
	 * Built from a fresh builder, so only settings is expanded by default. isDefault compares
	 * against this instance, so changing a builder default changes what counts as default.
	 */
	private static final SipRegistrarExpandedSections DEFAULT_INSTANCE = new SipRegistrarExpandedSections(Builder.newInstance());

	/**
	 * The same shared instance is returned on every call. Sharing it is possible because the
	 * fields are final and the lazy hash only caches a value derived from them.
	 */
	public static SipRegistrarExpandedSections getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * Keys missing from the store fall back to the builder defaults, with one exception. A stored
	 * general value overrides the other sections unless those sections are also stored.
	 */
	public static SipRegistrarExpandedSections restore(PbStore store) {
		return Builder.restore(store).build();
	}

	/**
	 * Specifies whether the sections general shall be expanded.
	 */
	private final Boolean general;

	/**
	 * Specifies whether the sections object shall be expanded.
	 */
	private final Boolean object;

	/**
	 * Specifies whether the sections settings shall be expanded.
	 */
	private final Boolean settings;

	/**
	 * Specifies whether the sections replication shall be expanded.
	 */
	private final Boolean replication;

	/**
	 * Specifies whether the sections unboundSettings shall be expanded.
	 */
	private final Boolean unboundSettings;

	/**
	 * The precalculated hash code.
	 *
	 * This field is not final because it is calculated lazily.
	 */
	private int hash;

	/**
	 * Initializes a newly created {@code SipRegistrarExpandedSections} object
	 * basing on the attribute values of the specified {@code builder}.
	 *
	 * @param builder the builder object containing the attribute values which
	 *                shall be used to initialize a newly created
	 *                {@code SipRegistrarExpandedSections} object.
	 */
	private SipRegistrarExpandedSections(Builder builder) {
		// No field is checked here. Fields are non-null because the builder defaults are non-null
		// and its setters reject null, and hashCode and equals depend on that.
		PbArguments.checkNotNull(builder, "builder");

		this.general = builder.general;
		this.object = builder.object;
		this.settings = builder.settings;
		this.replication = builder.replication;
		this.unboundSettings = builder.unboundSettings;
	}

	/**
	 * Returns the value of the attribute {@code general}.
	 *
	 * @return the value of attribute {@code general}.
	 */
	public Boolean getGeneral() {
		return this.general;
	}

	/**
	 * Returns the value of the attribute {@code object}.
	 *
	 * @return the value of attribute {@code object}.
	 */
	public Boolean getObject() {
		return this.object;
	}

	/**
	 * Returns the value of the attribute {@code settings}.
	 *
	 * @return the value of attribute {@code settings}.
	 */
	public Boolean getSettings() {
		return this.settings;
	}

	/**
	 * Returns the value of the attribute {@code replication}.
	 *
	 * @return the value of attribute {@code replication}.
	 */
	public Boolean getReplication() {
		return this.replication;
	}

	/**
	 * Returns the value of the attribute {@code unboundSettings}.
	 *
	 * @return the value of attribute {@code unboundSettings}.
	 */
	public Boolean getUnboundSettings() {
		return this.unboundSettings;
	}

	/**
	 * Checks whether this object equals the
	 * {@link #getDefaultInstance() default instance} of this
	 * object type.
	 *
	 * @return <code>true</code> if this object equals the
	 *         <code>DEFAULT_INSTANCE</code> of this object type;
	 *         <code>false</code> otherwise.
	 */
	public boolean isDefault() {
		// This is a value comparison, so any separately built object with default values also
		// counts as default.
		return this.equals(DEFAULT_INSTANCE);
	}

	/**
	 * Returns a {@link Store} object which contains all attribute values
	 * of this {@link SipRegistrarExpandedSections}
	 * object.
	 *
	 * @return the created {@code Store} object containing all
	 *         attribute values of this {@code SipRegistrarExpandedSections} object.
	 */
	public PbStore store() {
		// The keys come from the Values constants and must match the ones restore reads. Renaming
		// a key leaves previously stored data unreadable for that section.
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		storeBuilder.setValue(Values.GENERAL.getAddress(), this.general);
		storeBuilder.setValue(Values.OBJECT.getAddress(), this.object);
		storeBuilder.setValue(Values.SETTINGS.getAddress(), this.settings);
		storeBuilder.setValue(Values.REPLICATION.getAddress(), this.replication);
		storeBuilder.setValueBool(Values.UNBOUND_SETTINGS.getAddress(), this.unboundSettings);

		return storeBuilder.build();
	}

	/**
	 * Returns a <b>new</b> {@link Builder} instance initialized with the
	 * attribute values of <b>this</b> {@code SipRegistrarExpandedSections}.
	 *
	 * @return a newly created {@code Builder} object initialized with the
	 *         attribute values of <b>this</b> {@code SipRegistrarExpandedSections} object.
	 */
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	/**
	 * Returns the hash code value for this {@code SipRegistrarExpandedSections} object.
	 *
	 * @return the hash code value for this {@code SipRegistrarExpandedSections} object.
	 */
	@Override
	public int hashCode() {
		// A cached 0 means the hash has not been computed, so a real hash of 0 is recomputed each
		// time. Example for the defaults (false, false, true, false, false): 1 -> 1268 -> 40545 ->
		// 1258126 -> 39003143 -> 1209098670.
		int result = this.hash;

		// The cache is written without synchronization. Concurrent callers may compute the value
		// twice but always get the same result.
		if (result == 0) {
			final int prime = 31;

			result = 1;
			result = prime * result + this.general.hashCode();
			result = prime * result + this.object.hashCode();
			result = prime * result + this.settings.hashCode();
			result = prime * result + this.replication.hashCode();
			result = prime * result + this.unboundSettings.hashCode();

			this.hash = result;
		}

		return result;
	}

	/**
	 * Compares two {@code SipRegistrarExpandedSections} objects for equality.
	 *
	 * @param obj the object which shall be compared to this {@code SipRegistrarExpandedSections} object.
	 * @return the {@code true} if the specified object equals
	 *         this object; {@code false} otherwise.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (!(obj instanceof SipRegistrarExpandedSections)) {
			return false;
		}

		final SipRegistrarExpandedSections other = (SipRegistrarExpandedSections) obj;

		// Compare the pre-cached hash codes
		if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
			return false;
		}

		// Fields are never null, so equals is called on them directly.
		if (!this.general.equals(other.general)) {
			return false;
		}

		if (!this.object.equals(other.object)) {
			return false;
		}

		if (!this.settings.equals(other.settings)) {
			return false;
		}

		if (!this.replication.equals(other.replication)) {
			return false;
		}

		if (!this.unboundSettings.equals(other.unboundSettings)) {
			return false;
		}

		return true;
	}

	/**
	 * Returns the {@code String} representation of this {@code SipRegistrarExpandedSections}
	 * object.
	 *
	 * @return the {@code String} representation of this {@code SipRegistrarExpandedSections}
	 *         object.
	 */
	@Override
	public String toString() {
		// The text form is whatever Store prints for the stored keys and values.
		return this.store().toString();
	}

	/**
	 * The {@code Builder} class is used to create new {@link SipRegistrarExpandedSections}
	 * objects or to modify existing {@link SipRegistrarExpandedSections} objects.
	 */
	public static final class Builder {
		/**
		 * Returns a new {@code Builder} instance.
		 *
		 * @return a new {@code Builder} instance.
		 */
		public static Builder newInstance() {
			return new Builder();
		}

		/**
		 * Returns a new {@code Builder} instance initialized with the
		 * property values of the specified {@code source} object.
		 *
		 * @param source the {@link SipRegistrarExpandedSections} object whose
		 *               property values shall be used for the initialization of
		 *               the returned <code>Builder</code>.
		 * @return a new {@code Builder} instance with initialized
		 *         property values.
		 */
		public static Builder copyOf(SipRegistrarExpandedSections source) {
			return new Builder(source);
		}

		/**
		 * Restores a {@code SipRegistrarExpandedSections} object's attributes
		 * from the specified {@code store}.
		 *
		 * @param store the {@code Store} containing all attributes to
		 *              be set.
		 *
		 * @return the new <code>Builder</code> instance with initialized
		 *         attribute values which were restored from the specified
		 *         {@code store}.
		 */
		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");

			// Restore starts from the defaults and overwrites only the keys that are present. An
			// empty store gives a builder equal to the default instance.
			final Builder builder = newInstance();

			// General must be restored first. setGeneral overwrites the other four sections, so
			// restoring it later would discard their stored values.
			PbOptional<Boolean> general = store.getValueBool(Values.GENERAL.getAddress());

			if (general.isPresent()) {
				// If the store holds only general=true, every section becomes true. If it holds
				// only general=false, settings also becomes false even though its default is true.
				builder.setGeneral(general.get());
			}

			PbOptional<Boolean> object = store.getValueBool(Values.OBJECT.getAddress());

			if (object.isPresent()) {
				builder.setObject(object.get());
			}

			PbOptional<Boolean> settings = store.getValueBool(Values.SETTINGS.getAddress());

			if (settings.isPresent()) {
				builder.setSettings(settings.get());
			}

			PbOptional<Boolean> replication = store.getValueBool(Values.REPLICATION.getAddress());

			if (replication.isPresent()) {
				builder.setReplication(replication.get());
			}

			PbOptional<Boolean> unboundSettings = store.getValueBool(Values.UNBOUND_SETTINGS.getAddress());

			if (unboundSettings.isPresent()) {
				builder.setUnboundSettings(unboundSettings.get());
			}

			return builder;
		}

		/**
		 * Specifies whether the sections general shall be expanded.
		 */
		private Boolean general = false;

		/**
		 * Specifies whether the sections object shall be expanded.
		 */
		private Boolean object = false;

		/**
		 * Specifies whether the sections settings shall be expanded.
		 */
		private Boolean settings = true;

		/**
		 * Specifies whether the sections replication shall be expanded.
		 */
		private Boolean replication = false;

		/**
		 * Specifies whether the sections unboundSettings shall be expanded.
		 */
		private Boolean unboundSettings = false;

		/**
		 * Initializes a newly created {@code Builder} with initial values
		 * with the {@link SipRegistrarExpandedSections#getDefaultInstance() default}
		 * attribute values.
		 */
		private Builder() {}

		/**
		 * Initializes a newly created {@code Builder} with the attribute
		 * values of the specified {@code source} object.
		 *
		 * @param source   the object whose attribute values shall be used to
		 *                 initialize the newly created {@code Builder}.
		 */
		private Builder(SipRegistrarExpandedSections source) {
			// Fields are copied from the source, but the source's cached hash is not; the next
			// built instance computes its own.
			PbArguments.checkNotNull(source, "source");

			this.general = source.general;
			this.object = source.object;
			this.settings = source.settings;
			this.replication = source.replication;
			this.unboundSettings = source.unboundSettings;
		}

		/**
		 * Returns the value of the attribute {@code general}.
		 *
		 * @return the value of attribute {@code general}.
		 */
		public Boolean getGeneral() {
			return this.general;
		}

		/**
		 * Sets the value of the attribute {@code general} and applies the
		 * same value to all other sections.
		 *
		 * @param general the new value for the attribute {@code general}.
		 * @return a reference to this object for use in method-chaining.
		 */
		public Builder setGeneral(Boolean general) {
			// This setter also sets object, settings, replication and unboundSettings to the same
			// value. Call it before the individual setters, or it will overwrite them.
			PbArguments.checkNotNull(general, "general");
			this.general = general;
			this.object = general;
			this.settings = general;
			this.replication = general;
			this.unboundSettings = general;

			return this;
		}

		/**
		 * Returns the value of the attribute {@code object}.
		 *
		 * @return the value of attribute {@code object}.
		 */
		public Boolean getObject() {
			return this.object;
		}

		/**
		 * Sets the value of the attribute {@code object}.
		 *
		 * @param object the new value for the attribute {@code object}.
		 * @return a reference to this object for use in method-chaining.
		 */
		public Builder setObject(Boolean object) {
			// Each individual setter changes only its own section and rejects null, which keeps
			// the non-null rule that hashCode and equals rely on.
			PbArguments.checkNotNull(object, "object");
			this.object = object;

			return this;
		}

		/**
		 * Returns the value of the attribute {@code settings}.
		 *
		 * @return the value of attribute {@code settings}.
		 */
		public Boolean getSettings() {
			return this.settings;
		}

		/**
		 * Sets the value of the attribute {@code settings}.
		 *
		 * @param settings the new value for the attribute {@code settings}.
		 * @return a reference to this object for use in method-chaining.
		 */
		public Builder setSettings(Boolean settings) {
			PbArguments.checkNotNull(settings, "settings");
			this.settings = settings;

			return this;
		}

		/**
		 * Returns the value of the attribute {@code replication}.
		 *
		 * @return the value of attribute {@code replication}.
		 */
		public Boolean getReplication() {
			return this.replication;
		}

		/**
		 * Sets the value of the attribute {@code replication}.
		 *
		 * @param replication the new value for the attribute {@code replication}.
		 * @return a reference to this object for use in method-chaining.
		 */
		public Builder setReplication(Boolean replication) {
			PbArguments.checkNotNull(replication, "replication");
			this.replication = replication;

			return this;
		}

		/**
		 * Returns the value of the attribute {@code unboundSettings}.
		 *
		 * @return the value of attribute {@code unboundSettings}.
		 */
		public Boolean getUnboundSettings() {
			return this.unboundSettings;
		}

		/**
		 * Sets the value of the attribute {@code unboundSettings}.
		 *
		 * @param unboundSettings the new value for the attribute {@code unboundSettings}.
		 * @return a reference to this object for use in method-chaining.
		 */
		public Builder setUnboundSettings(Boolean unboundSettings) {
			PbArguments.checkNotNull(unboundSettings, "unboundSettings");
			this.unboundSettings = unboundSettings;

			return this;
		}

		/**
		 * Builds and returns a new {@link SipRegistrarExpandedSections} object initialized with
		 * the attribute values of <b>this</b> {@code Builder}.
		 *
		 * @return a new {@link SipRegistrarExpandedSections} object initialized with
		 *         the attribute values of <b>this</b> {@code Builder}.
		 */
		public SipRegistrarExpandedSections build() {
			// Every call creates a new immutable instance, so later changes to this builder do not
			// affect objects already built.
			return new SipRegistrarExpandedSections(this);
		}

		/**
		 * Builds and returns a {@code Store} object from the values of <b>this</b>
		 * object.
		 *
		 * @return a newly created {@code Store} object.
		 * @see SipRegistrarExpandedSections#store()
		 */
		public PbStore store() {
			return build().store();
		}

		/**
		 * Returns the hash code value for this {@code Builder} object.
		 *
		 * @return the hash code value for this {@code Builder} object.
		 */
		@Override
		public int hashCode() {
			// A new object is built on every call, so the hash follows the builder's current
			// values. A builder changed while inside a hash-based collection can no longer be
			// found there.
			return this.build().hashCode();
		}

		/**
		 * Compares two {@code Builder} objects for equality.
		 *
		 * @param obj the object which shall be compared to this {@code Builder} object.
		 * @return the {@code true} if the specified object equals
		 *         this object; {@code false} otherwise.
		 */
		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}

			if (!(obj instanceof Builder)) {
				return false;
			}

			final Builder other = (Builder) obj;

			// Two builders are equal when they would build equal objects.
			return this.build().equals(other.build());
		}

		/**
		 * Returns the {@code String} representation of this {@code Builder}
		 * object.
		 *
		 * @return the {@code String} representation of this {@code Builder}
		 *         object.
		 */
		@Override
		public String toString() {
			return this.build().toString();
		}
	}

	/**
	 * The {@code Values} enumeration especially designed for the
	 * implementation of the store methods.
	 */
	private enum Values implements PbStoreField {
		/**
		 * Each constant's string is the store key for its section. store and restore must use the
		 * same constant for each section.
		 */
		GENERAL("general"),

		OBJECT("object"),

		SETTINGS("settings"),

		REPLICATION("replication"),

		UNBOUND_SETTINGS("unboundSettings");

		private final PbStoreAddress address;

		Values(String address) {
			PbArguments.checkNotNull(address, "address");

			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return this.address;
		}
	}
}

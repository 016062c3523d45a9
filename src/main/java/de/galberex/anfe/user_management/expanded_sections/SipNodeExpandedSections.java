package de.galberex.anfe.user_management.expanded_sections;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class SipNodeExpandedSections {
	/**
	 * Built from a fresh builder, so it carries the builder's field defaults: settings and
	 * rewritingAndMapping expanded, every other section collapsed. isDefault compares against this
	 * instance, so changing a builder default also changes what counts as default.
	 */
	private static final SipNodeExpandedSections DEFAULT_INSTANCE = new SipNodeExpandedSections(Builder.newInstance());

	/**
	 * The same shared instance is returned on every call. Sharing it is possible because every
	 * field is final and the lazy hash cache only ever stores a value that depends on those
	 * fields.
	 */
	public static SipNodeExpandedSections getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * Keys missing from the store fall back to the builder defaults, with one exception. A stored
	 * general value overrides all other sections unless those sections are stored too; see
	 * Builder.restore.
	 */
	public static SipNodeExpandedSections restore(PbStore store) {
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
	 * Specifies whether the sections pathReplacement shall be expanded.
	 */
	private final Boolean pathReplacement;

	/**
	 * Specifies whether the sections rewritingAndMapping shall be expanded.
	 */
	private final Boolean rewritingAndMapping;

	/**
	 * Specifies whether the sections mapPriority shall be expanded.
	 */
	private final Boolean mapPriority;

	/**
	 * Specifies whether the sections mapStatus shall be expanded.
	 */
	private final Boolean mapStatus;

	/**
	 * Specifies whether the sections baseRoutes shall be expanded.
	 */
	private final Boolean baseRoutes;

	/**
	 * Specifies whether the sections registrar shall be expanded.
	 */
	private final Boolean registrar;

	/**
	 * Specifies whether the sections registrarPolicy shall be expanded.
	 */
	private final Boolean registrarPolicy;

	/**
	 * Specifies whether the sections redirect shall be expanded.
	 */
	private final Boolean redirect;

	/**
	 * Specifies whether the sections callTransfer shall be expanded.
	 */
	private final Boolean callTransfer;

	/**
	 * Specifies whether the sections elin shall be expanded.
	 */
	private final Boolean elin;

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
	 * Initializes a newly created {@code SipNodeExpandedSections} object
	 * basing on the attribute values of the specified {@code builder}.
	 *
	 * @param builder the builder object containing the attribute values which
	 *                shall be used to initialize a newly created
	 *                {@code SipNodeExpandedSections} object.
	 */
	private SipNodeExpandedSections(Builder builder) {
		// No field is checked here. Every field is non-null because the builder starts from
		// non-null defaults and its setters reject null, and hashCode and equals depend on that.
		PbArguments.checkNotNull(builder, "builder");

		this.general = builder.general;
		this.object = builder.object;
		this.settings = builder.settings;
		this.pathReplacement = builder.pathReplacement;
		this.rewritingAndMapping = builder.rewritingAndMapping;
		this.mapPriority = builder.mapPriority;
		this.mapStatus = builder.mapStatus;
		this.baseRoutes = builder.baseRoutes;
		this.registrar = builder.registrar;
		this.registrarPolicy = builder.registrarPolicy;
		this.redirect = builder.redirect;
		this.callTransfer = builder.callTransfer;
		this.elin = builder.elin;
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
	 * Returns the value of the attribute {@code pathReplacement}.
	 *
	 * @return the value of attribute {@code pathReplacement}.
	 */
	public Boolean getPathReplacement() {
		return this.pathReplacement;
	}

	/**
	 * Returns the value of the attribute {@code rewritingAndMapping}.
	 *
	 * @return the value of attribute {@code rewritingAndMapping}.
	 */
	public Boolean getRewritingAndMapping() {
		return this.rewritingAndMapping;
	}

	/**
	 * Returns the value of the attribute {@code mapPriority}.
	 *
	 * @return the value of attribute {@code mapPriority}.
	 */
	public Boolean getMapPriority() {
		return this.mapPriority;
	}

	/**
	 * Returns the value of the attribute {@code mapStatus}.
	 *
	 * @return the value of attribute {@code mapStatus}.
	 */
	public Boolean getMapStatus() {
		return this.mapStatus;
	}

	/**
	 * Returns the value of the attribute {@code baseRoutes}.
	 *
	 * @return the value of attribute {@code baseRoutes}.
	 */
	public Boolean getBaseRoutes() {
		return this.baseRoutes;
	}

	/**
	 * Returns the value of the attribute {@code registrar}.
	 *
	 * @return the value of attribute {@code registrar}.
	 */
	public Boolean getRegistrar() {
		return this.registrar;
	}

	/**
	 * Returns the value of the attribute {@code registrarPolicy}.
	 *
	 * @return the value of attribute {@code registrarPolicy}.
	 */
	public Boolean getRegistrarPolicy() {
		return this.registrarPolicy;
	}

	/**
	 * Returns the value of the attribute {@code redirect}.
	 *
	 * @return the value of attribute {@code redirect}.
	 */
	public Boolean getRedirect() {
		return this.redirect;
	}

	/**
	 * Returns the value of the attribute {@code callTransfer}.
	 *
	 * @return the value of attribute {@code callTransfer}.
	 */
	public Boolean getCallTransfer() {
		return this.callTransfer;
	}

	/**
	 * Returns the value of the attribute {@code elin}.
	 *
	 * @return the value of attribute {@code elin}.
	 */
	public Boolean getElin() {
		return this.elin;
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
		// This is a value comparison, not an identity check. A separately built object whose
		// fields all match the defaults also counts as default.
		return this.equals(DEFAULT_INSTANCE);
	}

	/**
	 * Returns a {@link Store} object which contains all attribute values
	 * of this {@link SipNodeExpandedSections}
	 * object.
	 *
	 * @return the created {@code Store} object containing all
	 *         attribute values of this {@code SipNodeExpandedSections} object.
	 */
	public PbStore store() {
		// Each section is written under the key held by its Values constant. Those key strings are
		// what restore looks up, so renaming one leaves earlier stored data unreadable for that
		// section.
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		storeBuilder.setValue(Values.GENERAL.getAddress(), this.general);
		storeBuilder.setValue(Values.OBJECT.getAddress(), this.object);
		storeBuilder.setValue(Values.SETTINGS.getAddress(), this.settings);
		storeBuilder.setValue(Values.PATH_REPLACEMENT.getAddress(), this.pathReplacement);
		storeBuilder.setValue(Values.REWRITING_AND_MAPPING.getAddress(), this.rewritingAndMapping);
		storeBuilder.setValue(Values.MAP_PRIORITY.getAddress(), this.mapPriority);
		storeBuilder.setValue(Values.MAP_STATUS.getAddress(), this.mapStatus);
		storeBuilder.setValue(Values.BASE_ROUTES.getAddress(), this.baseRoutes);
		storeBuilder.setValue(Values.REGISTRAR.getAddress(), this.registrar);
		storeBuilder.setValue(Values.REGISTRAR_POLICY.getAddress(), this.registrarPolicy);
		storeBuilder.setValue(Values.REDIRECT.getAddress(), this.redirect);
		storeBuilder.setValue(Values.CALL_TRANSFER.getAddress(), this.callTransfer);
		storeBuilder.setValue(Values.ELIN.getAddress(), this.elin);
		storeBuilder.setValue(Values.REPLICATION.getAddress(), this.replication);
		// Restore reads every key, this one included, with getValueBool.
		storeBuilder.setValueBool(Values.UNBOUND_SETTINGS.getAddress(), this.unboundSettings);

		return storeBuilder.build();
	}

	/**
	 * Returns a <b>new</b> {@link Builder} instance initialized with the
	 * attribute values of <b>this</b> {@code SipNodeExpandedSections}.
	 *
	 * @return a newly created {@code Builder} object initialized with the
	 *         attribute values of <b>this</b> {@code SipNodeExpandedSections} object.
	 */
	public Builder newBuilder() {
		// The new builder starts from this object's values rather than from the defaults. Changing
		// it never affects this object, because build always creates a new instance.
		return Builder.copyOf(this);
	}

	/**
	 * Returns the hash code value for this {@code SipNodeExpandedSections} object.
	 *
	 * @return the hash code value for this {@code SipNodeExpandedSections} object.
	 */
	@Override
	public int hashCode() {
		// A cached value of 0 means the hash has not been computed yet. If the real hash happens
		// to be 0, it is recomputed on every call, which gives the same result at extra cost.
		int result = this.hash;

		// The cache is written without synchronization. Concurrent callers may each compute the
		// value, but they all get the same result because the fields are final.
		if (result == 0) {
			final int prime = 31;

			result = 1;
			// Boolean.hashCode gives 1231 for true and 1237 for false. The order of these lines is
			// part of the value, so reordering them changes every hash but not equality.
			result = prime * result + this.general.hashCode();
			result = prime * result + this.object.hashCode();
			result = prime * result + this.settings.hashCode();
			result = prime * result + this.pathReplacement.hashCode();
			result = prime * result + this.rewritingAndMapping.hashCode();
			result = prime * result + this.mapPriority.hashCode();
			result = prime * result + this.mapStatus.hashCode();
			result = prime * result + this.baseRoutes.hashCode();
			result = prime * result + this.registrar.hashCode();
			result = prime * result + this.registrarPolicy.hashCode();
			result = prime * result + this.redirect.hashCode();
			result = prime * result + this.callTransfer.hashCode();
			result = prime * result + this.elin.hashCode();
			result = prime * result + this.replication.hashCode();
			result = prime * result + this.unboundSettings.hashCode();

			// The hash is cached only after all fields are folded in, so a reader never sees a
			// partial result.
			this.hash = result;
		}

		return result;
	}

	/**
	 * Compares two {@code SipNodeExpandedSections} objects for equality.
	 *
	 * @param obj the object which shall be compared to this {@code SipNodeExpandedSections} object.
	 * @return the {@code true} if the specified object equals
	 *         this object; {@code false} otherwise.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		// instanceof also returns false for null, so equals(null) is false without a separate
		// check.
		if (!(obj instanceof SipNodeExpandedSections)) {
			return false;
		}

		final SipNodeExpandedSections other = (SipNodeExpandedSections) obj;

		// Compare the pre-cached hash codes
		if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
			return false;
		}

		// Fields are never null, so equals can be called on them directly. Any difference in any
		// section makes the two objects unequal.
		if (!this.general.equals(other.general)) {
			return false;
		}

		if (!this.object.equals(other.object)) {
			return false;
		}

		if (!this.settings.equals(other.settings)) {
			return false;
		}

		if (!this.pathReplacement.equals(other.pathReplacement)) {
			return false;
		}

		if (!this.rewritingAndMapping.equals(other.rewritingAndMapping)) {
			return false;
		}

		if (!this.mapPriority.equals(other.mapPriority)) {
			return false;
		}

		if (!this.mapStatus.equals(other.mapStatus)) {
			return false;
		}

		if (!this.baseRoutes.equals(other.baseRoutes)) {
			return false;
		}

		if (!this.registrar.equals(other.registrar)) {
			return false;
		}

		if (!this.registrarPolicy.equals(other.registrarPolicy)) {
			return false;
		}

		if (!this.redirect.equals(other.redirect)) {
			return false;
		}

		if (!this.callTransfer.equals(other.callTransfer)) {
			return false;
		}

		if (!this.elin.equals(other.elin)) {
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
	 * Returns the {@code String} representation of this {@code SipNodeExpandedSections}
	 * object.
	 *
	 * @return the {@code String} representation of this {@code SipNodeExpandedSections}
	 *         object.
	 */
	@Override
	public String toString() {
		// The text form is whatever Store prints for the stored keys and values. It changes if a
		// Values key is renamed.
		return this.store().toString();
	}

	/**
	 * The {@code Builder} class is used to create new {@link SipNodeExpandedSections}
	 * objects or to modify existing {@link SipNodeExpandedSections} objects.
	 */
	public static final class Builder {
		/**
		 * Returns a new {@code Builder} instance.
		 *
		 * @return a new {@code Builder} instance.
		 */
		public static Builder newInstance() {
			// All fields start at the defaults declared below, not as unset values.
			return new Builder();
		}

		/**
		 * Returns a new {@code Builder} instance initialized with the
		 * property values of the specified {@code source} object.
		 *
		 * @param source the {@link SipNodeExpandedSections} object whose
		 *               property values shall be used for the initialization of
		 *               the returned <code>Builder</code>.
		 * @return a new {@code Builder} instance with initialized
		 *         property values.
		 */
		public static Builder copyOf(SipNodeExpandedSections source) {
			// A null source is rejected by the private constructor.
			return new Builder(source);
		}

		/**
		 * Restores a {@code SipNodeExpandedSections} object's attributes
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
			// Restore starts from the defaults and overwrites only the keys that are present. An
			// empty store gives a builder equal to the default instance.
			PbArguments.checkNotNull(store, "store");

			// The steps below run in a fixed order that matters: general must come first.
			// setGeneral overwrites every section, so moving this block later would wipe any
			// section values already restored.
			final Builder builder = newInstance();

			PbOptional<Boolean> general = store.getValueBool(Values.GENERAL.getAddress());

			if (general.isPresent()) {
				// If the store holds only general=false, the result is every section false,
				// including settings and rewritingAndMapping, which default to true.
				builder.setGeneral(general.get());
			}

			PbOptional<Boolean> object = store.getValueBool(Values.OBJECT.getAddress());

			if (object.isPresent()) {
				// Each later block overrides the value copied from general, but only for the keys
				// that are present.
				builder.setObject(object.get());
			}

			PbOptional<Boolean> settings = store.getValueBool(Values.SETTINGS.getAddress());

			if (settings.isPresent()) {
				builder.setSettings(settings.get());
			}

			PbOptional<Boolean> pathReplacement = store.getValueBool(Values.PATH_REPLACEMENT.getAddress());

			if (pathReplacement.isPresent()) {
				builder.setPathReplacement(pathReplacement.get());
			}

			PbOptional<Boolean> rewritingAndMapping = store.getValueBool(Values.REWRITING_AND_MAPPING.getAddress());

			if (rewritingAndMapping.isPresent()) {
				builder.setRewritingAndMapping(rewritingAndMapping.get());
			}

			PbOptional<Boolean> mapPriority = store.getValueBool(Values.MAP_PRIORITY.getAddress());

			if (mapPriority.isPresent()) {
				builder.setMapPriority(mapPriority.get());
			}

			PbOptional<Boolean> mapStatus = store.getValueBool(Values.MAP_STATUS.getAddress());

			if (mapStatus.isPresent()) {
				builder.setMapStatus(mapStatus.get());
			}

			PbOptional<Boolean> baseRoutes = store.getValueBool(Values.BASE_ROUTES.getAddress());

			if (baseRoutes.isPresent()) {
				builder.setBaseRoutes(baseRoutes.get());
			}

			PbOptional<Boolean> registrar = store.getValueBool(Values.REGISTRAR.getAddress());

			if (registrar.isPresent()) {
				builder.setRegistrar(registrar.get());
			}

			PbOptional<Boolean> registrarPolicy = store.getValueBool(Values.REGISTRAR_POLICY.getAddress());

			if (registrarPolicy.isPresent()) {
				builder.setRegistrarPolicy(registrarPolicy.get());
			}

			PbOptional<Boolean> redirect = store.getValueBool(Values.REDIRECT.getAddress());

			if (redirect.isPresent()) {
				builder.setRedirect(redirect.get());
			}

			PbOptional<Boolean> callTransfer = store.getValueBool(Values.CALL_TRANSFER.getAddress());

			if (callTransfer.isPresent()) {
				builder.setCallTransfer(callTransfer.get());
			}

			PbOptional<Boolean> elin = store.getValueBool(Values.ELIN.getAddress());

			if (elin.isPresent()) {
				builder.setElin(elin.get());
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
		 * Specifies whether the sections pathReplacement shall be expanded.
		 */
		private Boolean pathReplacement = false;

		/**
		 * Specifies whether the sections rewritingAndMapping shall be expanded.
		 */
		private Boolean rewritingAndMapping = true;

		/**
		 * Specifies whether the sections mapPriority shall be expanded.
		 */
		private Boolean mapPriority = false;

		/**
		 * Specifies whether the sections mapStatus shall be expanded.
		 */
		private Boolean mapStatus = false;

		/**
		 * Specifies whether the sections baseRoutes shall be expanded.
		 */
		private Boolean baseRoutes = false;

		/**
		 * Specifies whether the sections registrar shall be expanded.
		 */
		private Boolean registrar = false;

		/**
		 * Specifies whether the sections registrarPolicy shall be expanded.
		 */
		private Boolean registrarPolicy = false;

		/**
		 * Specifies whether the sections redirect shall be expanded.
		 */
		private Boolean redirect = false;

		/**
		 * Specifies whether the sections callTransfer shall be expanded.
		 */
		private Boolean callTransfer = false;

		/**
		 * Specifies whether the sections elin shall be expanded.
		 */
		private Boolean elin = false;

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
		 * with the {@link SipNodeExpandedSections#getDefaultInstance() default}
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
		private Builder(SipNodeExpandedSections source) {
			// Fields are copied from the source. The source's cached hash is not carried over; the
			// next built instance computes its own.
			PbArguments.checkNotNull(source, "source");

			this.general = source.general;
			this.object = source.object;
			this.settings = source.settings;
			this.pathReplacement = source.pathReplacement;
			this.rewritingAndMapping = source.rewritingAndMapping;
			this.mapPriority = source.mapPriority;
			this.mapStatus = source.mapStatus;
			this.baseRoutes = source.baseRoutes;
			this.registrar = source.registrar;
			this.registrarPolicy = source.registrarPolicy;
			this.redirect = source.redirect;
			this.callTransfer = source.callTransfer;
			this.elin = source.elin;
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
			// Unlike the other setters, this one also sets every other section to the same value.
			// Call it before any individual setters, or it will undo them.
			PbArguments.checkNotNull(general, "general");
			this.general = general;
			this.object = general;
			this.settings = general;
			this.pathReplacement = general;
			this.rewritingAndMapping = general;
			this.mapPriority = general;
			this.mapStatus = general;
			this.baseRoutes = general;
			this.registrar = general;
			this.registrarPolicy = general;
			this.redirect = general;
			this.callTransfer = general;
			this.elin = general;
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
		 * Returns the value of the attribute {@code pathReplacement}.
		 *
		 * @return the value of attribute {@code pathReplacement}.
		 */
		public Boolean getPathReplacement() {
			return this.pathReplacement;
		}

		/**
		 * Sets the value of the attribute {@code pathReplacement}.
		 *
		 * @param pathReplacement the new value for the attribute {@code pathReplacement}.
		 * @return a reference to this object for use in method-chaining.
		 */
		public Builder setPathReplacement(Boolean pathReplacement) {
			PbArguments.checkNotNull(pathReplacement, "pathReplacement");
			this.pathReplacement = pathReplacement;

			return this;
		}

		/**
		 * Returns the value of the attribute {@code rewritingAndMapping}.
		 *
		 * @return the value of attribute {@code rewritingAndMapping}.
		 */
		public Boolean getRewritingAndMapping() {
			return this.rewritingAndMapping;
		}

		/**
		 * Sets the value of the attribute {@code rewritingAndMapping}.
		 *
		 * @param rewritingAndMapping the new value for the attribute {@code rewritingAndMapping}.
		 * @return a reference to this object for use in method-chaining.
		 */
		public Builder setRewritingAndMapping(Boolean rewritingAndMapping) {
			PbArguments.checkNotNull(rewritingAndMapping, "rewritingAndMapping");
			this.rewritingAndMapping = rewritingAndMapping;

			return this;
		}

		/**
		 * Returns the value of the attribute {@code mapPriority}.
		 *
		 * @return the value of attribute {@code mapPriority}.
		 */
		public Boolean getMapPriority() {
			return this.mapPriority;
		}

		/**
		 * Sets the value of the attribute {@code mapPriority}.
		 *
		 * @param mapPriority the new value for the attribute {@code mapPriority}.
		 * @return a reference to this object for use in method-chaining.
		 */
		public Builder setMapPriority(Boolean mapPriority) {
			PbArguments.checkNotNull(mapPriority, "mapPriority");
			this.mapPriority = mapPriority;

			return this;
		}

		/**
		 * Returns the value of the attribute {@code mapStatus}.
		 *
		 * @return the value of attribute {@code mapStatus}.
		 */
		public Boolean getMapStatus() {
			return this.mapStatus;
		}

		/**
		 * Sets the value of the attribute {@code mapStatus}.
		 *
		 * @param mapStatus the new value for the attribute {@code mapStatus}.
		 * @return a reference to this object for use in method-chaining.
		 */
		public Builder setMapStatus(Boolean mapStatus) {
			PbArguments.checkNotNull(mapStatus, "mapStatus");
			this.mapStatus = mapStatus;

			return this;
		}

		/**
		 * Returns the value of the attribute {@code baseRoutes}.
		 *
		 * @return the value of attribute {@code baseRoutes}.
		 */
		public Boolean getBaseRoutes() {
			return this.baseRoutes;
		}

		/**
		 * Sets the value of the attribute {@code baseRoutes}.
		 *
		 * @param baseRoutes the new value for the attribute {@code baseRoutes}.
		 * @return a reference to this object for use in method-chaining.
		 */
		public Builder setBaseRoutes(Boolean baseRoutes) {
			PbArguments.checkNotNull(baseRoutes, "baseRoutes");
			this.baseRoutes = baseRoutes;

			return this;
		}

		/**
		 * Returns the value of the attribute {@code registrar}.
		 *
		 * @return the value of attribute {@code registrar}.
		 */
		public Boolean getRegistrar() {
			return this.registrar;
		}

		/**
		 * Sets the value of the attribute {@code registrar}.
		 *
		 * @param registrar the new value for the attribute {@code registrar}.
		 * @return a reference to this object for use in method-chaining.
		 */
		public Builder setRegistrar(Boolean registrar) {
			PbArguments.checkNotNull(registrar, "registrar");
			this.registrar = registrar;

			return this;
		}

		/**
		 * Returns the value of the attribute {@code registrarPolicy}.
		 *
		 * @return the value of attribute {@code registrarPolicy}.
		 */
		public Boolean getRegistrarPolicy() {
			return this.registrarPolicy;
		}

		/**
		 * Sets the value of the attribute {@code registrarPolicy}.
		 *
		 * @param registrarPolicy the new value for the attribute {@code registrarPolicy}.
		 * @return a reference to this object for use in method-chaining.
		 */
		public Builder setRegistrarPolicy(Boolean registrarPolicy) {
			PbArguments.checkNotNull(registrarPolicy, "registrarPolicy");
			this.registrarPolicy = registrarPolicy;

			return this;
		}

		/**
		 * Returns the value of the attribute {@code redirect}.
		 *
		 * @return the value of attribute {@code redirect}.
		 */
		public Boolean getRedirect() {
			return this.redirect;
		}

		/**
		 * Sets the value of the attribute {@code redirect}.
		 *
		 * @param redirect the new value for the attribute {@code redirect}.
		 * @return a reference to this object for use in method-chaining.
		 */
		public Builder setRedirect(Boolean redirect) {
			PbArguments.checkNotNull(redirect, "redirect");
			this.redirect = redirect;

			return this;
		}

		/**
		 * Returns the value of the attribute {@code callTransfer}.
		 *
		 * @return the value of attribute {@code callTransfer}.
		 */
		public Boolean getCallTransfer() {
			return this.callTransfer;
		}

		/**
		 * Sets the value of the attribute {@code callTransfer}.
		 *
		 * @param callTransfer the new value for the attribute {@code callTransfer}.
		 * @return a reference to this object for use in method-chaining.
		 */
		public Builder setCallTransfer(Boolean callTransfer) {
			PbArguments.checkNotNull(callTransfer, "callTransfer");
			this.callTransfer = callTransfer;

			return this;
		}

		/**
		 * Returns the value of the attribute {@code elin}.
		 *
		 * @return the value of attribute {@code elin}.
		 */
		public Boolean getElin() {
			return this.elin;
		}

		/**
		 * Sets the value of the attribute {@code elin}.
		 *
		 * @param elin the new value for the attribute {@code elin}.
		 * @return a reference to this object for use in method-chaining.
		 */
		public Builder setElin(Boolean elin) {
			PbArguments.checkNotNull(elin, "elin");
			this.elin = elin;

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
		 * Builds and returns a new {@link SipNodeExpandedSections} object initialized with
		 * the attribute values of <b>this</b> {@code Builder}.
		 *
		 * @return a new {@link SipNodeExpandedSections} object initialized with
		 *         the attribute values of <b>this</b> {@code Builder}.
		 */
		public SipNodeExpandedSections build() {
			// Every call creates a new immutable instance. Later changes to this builder do not
			// affect objects already built.
			return new SipNodeExpandedSections(this);
		}

		/**
		 * Builds and returns a {@code Store} object from the values of <b>this</b>
		 * object.
		 *
		 * @return a newly created {@code Store} object.
		 * @see SipNodeExpandedSections#store()
		 */
		public PbStore store() {
			// A full object is built first so that the builder and the object always store the
			// same keys.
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
			// values. A builder changed after being put into a hash-based collection can no longer
			// be found there.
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

			// Two builders are equal when they would build equal objects, regardless of how their
			// values were set.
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
		 * Each constant's string is the key used in the store. store and restore must use the same
		 * constant for each section.
		 */
		GENERAL("general"),

		OBJECT("object"),

		SETTINGS("settings"),

		PATH_REPLACEMENT("pathReplacement"),

		REWRITING_AND_MAPPING("rewritingAndMapping"),

		MAP_PRIORITY("mapPriority"),

		MAP_STATUS("mapStatus"),

		BASE_ROUTES("baseRoutes"),

		REGISTRAR("registrar"),

		REGISTRAR_POLICY("registrarPolicy"),

		REDIRECT("redirect"),

		CALL_TRANSFER("callTransfer"),

		ELIN("elin"),

		REPLICATION("replication"),

		UNBOUND_SETTINGS("unboundSettings");

		private final PbStoreAddress address;

		/**
		 * The address is created once per constant when the enum is initialized, and every store
		 * and restore call reuses it.
		 */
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

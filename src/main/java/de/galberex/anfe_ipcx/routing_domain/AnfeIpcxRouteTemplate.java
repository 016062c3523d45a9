package de.galberex.anfe_ipcx.routing_domain;

import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;

/**
 * Definitions of a route template in a routing domain.
 */
public class AnfeIpcxRouteTemplate
		implements PbToStoreConvertible {

	// fields

	/** Default instance */
	private static final AnfeIpcxRouteTemplate DEFAULT_INSTANCE = new AnfeIpcxRouteTemplate(Builder.newInstance());

	/** Use unconditional routing */
	private final PbOptional<Boolean> useUnconditionalRouting;

	/** Use route supervision */
	private final PbOptional<Boolean> useRouteSupervision;

	/** Supervision id */
	private final PbOptional<CsObjectRecordName> supervisionId;

	/** Display name */
	private final PbOptional<String> displayName;

	/** TR mark */
	private final PbOptional<Boolean> trMark;

	/** Route filters */
	private final PbOptional<AnfeIpcxRoutingDomainRouteFilterList> filters;

	/** Route establish template */
	private final PbOptional<AnfeIpcxRouteEstablishTemplate> establishment;

	/** Path replacement template */
	private final PbOptional<AnfeIpcxRouteReplaceTemplate> pathReplacement;

	/** Hash value */
	private int hash;

	// methods

	/**
	 * Returns the default instance of this class.
	 * 
	 * @return the default instance of this class
	 */
	public static AnfeIpcxRouteTemplate getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * Restores an instance of this class from the specified store.
	 *
	 * @param store
	 *                  the store
	 *
	 * @return an instance of this class
	 */
	public static AnfeIpcxRouteTemplate restore(PbStore store) {
		return Builder.restore(store).build();
	}

	/**
	 * Creates a new instance of this class.
	 *
	 * @param builder
	 *                    the builder for this class
	 */
	public AnfeIpcxRouteTemplate(Builder builder) {
		// The optionals are shared with the builder, not copied. Later builder setters replace the
		// builder's references rather than changing these objects, so a built instance is
		// unaffected by them.
		PbArguments.checkNotNull(builder, "builder");
		useUnconditionalRouting = builder.useUnconditionalRouting;
		useRouteSupervision = builder.useRouteSupervision;
		supervisionId = builder.supervisionId;
		displayName = builder.displayName;
		trMark = builder.trMark;
		filters = builder.filters;
		establishment = builder.establishment;
		pathReplacement = builder.pathReplacement;
	}

	/**
	 * Returns the use unconditional routing.
	 * 
	 * @return the use unconditional routing
	 */
	public PbOptional<Boolean> getUseUnconditionalRouting() {
		return useUnconditionalRouting;
	}

	/**
	 * Returns the use route supervision.
	 * 
	 * @return the use route supervision
	 */
	public PbOptional<Boolean> getUseRouteSupervision() {
		return useRouteSupervision;
	}

	/**
	 * Returns the supervision id.
	 * 
	 * @return the supervision id
	 */
	public PbOptional<CsObjectRecordName> getSupervisionId() {
		return supervisionId;
	}

	/**
	 * Returns the display name.
	 * 
	 * @return the display name
	 */
	public PbOptional<String> getDisplayName() {
		return displayName;
	}

	/**
	 * Returns the TR mark.
	 * 
	 * @return the TR mark
	 */
	public PbOptional<Boolean> getTrMark() {
		return trMark;
	}

	/**
	 * Returns the route filters.
	 * 
	 * @return the route filters
	 */
	public PbOptional<AnfeIpcxRoutingDomainRouteFilterList> getFilters() {
		return filters;
	}

	/**
	 * Returns the route establish template.
	 * 
	 * @return the route establish template
	 */
	public PbOptional<AnfeIpcxRouteEstablishTemplate> getEstablishment() {
		return establishment;
	}

	/**
	 * Returns the path replacement template.
	 * 
	 * @return the path replacement template
	 */
	public PbOptional<AnfeIpcxRouteReplaceTemplate> getPathReplacement() {
		return pathReplacement;
	}

	/**
	 * Returns a store for this class using the specified store options.
	 *
	 * @param storeOptions
	 *                         options for the store
	 *
	 * @return a store for this class
	 */
	@Override
	public PbStore store(PbStoreOptions storeOptions) {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		// Absent values write no key at all. Builder.restore then leaves the field empty, so an
		// absent value survives a round trip as absent rather than as a default.
		if (useUnconditionalRouting.isPresent()) {
			storeBuilder.setValueBool(Values.USE_UNCONDITIONAL_ROUTING.getAddress(), useUnconditionalRouting.get());
		}
		if (useRouteSupervision.isPresent()) {
			storeBuilder.setValueBool(Values.USE_ROUTE_SUPERVISION.getAddress(), useRouteSupervision.get());
		}
		if (supervisionId.isPresent()) {
			// The id is written as its string form and read back with
			// CsObjectRecordName.fromString in Builder.restore. The two must stay inverse to each
			// other for a stored template to restore unchanged.
			storeBuilder.setValue(Values.SUPERVISION_ID.getAddress(), supervisionId.get().toString());
		}
		if (displayName.isPresent()) {
			storeBuilder.setValue(Values.DISPLAY_NAME.getAddress(), displayName.get());
		}
		if (trMark.isPresent()) {
			storeBuilder.setValueBool(Values.TR_MARK.getAddress(), trMark.get());
		}
		if (filters.isPresent()) {
			// Only the filter list receives the caller's store options. The establishment and path
			// replacement templates are stored with their own no-argument store().
			storeBuilder.setStore(Stores.FILTERS.getAddress(), filters.get().store(storeOptions));
		}
		if (establishment.isPresent()) {
			storeBuilder.setStore(Stores.ESTABLISHMENT.getAddress(), establishment.get().store());
		}
		if (pathReplacement.isPresent()) {
			storeBuilder.setStore(Stores.PATH_REPLACEMENT.getAddress(), pathReplacement.get().store());
		}
		return storeBuilder.build();
	}

	/**
	 * Returns a new builder for this class with the same values as this one.
	 * 
	 * @return a new builder for this class with the same values as this one
	 */
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	/**
	 * Returns a hash value for this class.
	 *
	 * @return a hash value for this class.
	 */
	@Override
	public int hashCode() {
		// A hash of 0 means "not yet computed", so the value is cached lazily on first use. If the
		// real hash happens to be 0, it is recomputed on every call, which costs time but stays
		// correct. Two threads racing here both compute the same value from final fields, and an
		// int write cannot tear, so no locking is needed.
		int result = hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + useUnconditionalRouting.hashCode();
			result = prime * result + useRouteSupervision.hashCode();
			result = prime * result + supervisionId.hashCode();
			result = prime * result + displayName.hashCode();
			result = prime * result + trMark.hashCode();
			result = prime * result + filters.hashCode();
			result = prime * result + establishment.hashCode();
			result = prime * result + pathReplacement.hashCode();
			hash = result;
		}
		return result;
	}

	/**
	 * Checks if this object is equal to the specified object.
	 *
	 * @param obj
	 *                the specified object
	 *
	 * @return {@code true} if this object is equal to the specified object,
	 *         {@code false} otherwise
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof AnfeIpcxRouteTemplate)) {
			return false;
		}
		final AnfeIpcxRouteTemplate other = (AnfeIpcxRouteTemplate) obj;
		// This shortcut only applies when both hashes are already cached. An uncached hash is 0
		// and must not be compared, or unequal caches would be mistaken for unequal objects. It
		// relies on hashCode covering exactly the fields compared below.
		if (hash != 0 && other.hash != 0 && hash != other.hash) {
			return false;
		}
		// Every field compared here must also feed hashCode, store, Builder.restore and both
		// copying constructors. A field added to only some of them breaks the equals/hashCode
		// contract or loses data in a store round trip.
		if (!useUnconditionalRouting.equals(other.useUnconditionalRouting)) {
			return false;
		}
		if (!useRouteSupervision.equals(other.useRouteSupervision)) {
			return false;
		}
		if (!supervisionId.equals(other.supervisionId)) {
			return false;
		}
		if (!displayName.equals(other.displayName)) {
			return false;
		}
		if (!trMark.equals(other.trMark)) {
			return false;
		}
		if (!filters.equals(other.filters)) {
			return false;
		}
		if (!establishment.equals(other.establishment)) {
			return false;
		}
		if (!pathReplacement.equals(other.pathReplacement)) {
			return false;
		}
		return true;
	}

	/**
	 * Returns a string representation of this object.
	 * 
	 * @return a string representation of this object
	 */
	@Override
	public String toString() {
		// The dedicated to-string options are used, so this text may differ from what store
		// produces for persistence.
		return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}

	/**
	 * Builder for the outer class.
	 */
	public static final class Builder {

		// methods

		/**
		 * Returns a new builder for the class {@code AnfeIpcxRouteTemplate}.
		 *
		 * @return a new builder for the class {@code AnfeIpcxRouteTemplate}
		 */
		public static Builder newInstance() {
			return new Builder();
		}

		/**
		 * Returns a new builder with the same values as the specified
		 * {@code AnfeIpcxRouteTemplate}.
		 *
		 * @param source
		 *                   the source {@code AnfeIpcxRouteTemplate} for the initialization
		 *                   of the builder
		 *
		 * @return a new builder with the same values as the specified
		 *         {@code AnfeIpcxRouteTemplate}
		 */
		public static Builder copyOf(AnfeIpcxRouteTemplate source) {
			return new Builder(source);
		}

		/**
		 * Returns an instance of this class restored from the specified store.
		 *
		 * @param store
		 *                  the store
		 *
		 * @return an instance of this class
		 */
		public static Builder restore(PbStore store) {
			// Each key is read independently. A key missing from the store leaves the builder's
			// field empty, so a partial or empty store yields a template with only the stored
			// fields set.
			PbArguments.checkNotNull(store, "store");
			final Builder builder = newInstance();
			PbOptional<Boolean> useUnconditionalRouting = store.getValueBool(Values.USE_UNCONDITIONAL_ROUTING.getAddress());
			if (useUnconditionalRouting.isPresent()) {
				builder.setUseUnconditionalRouting(useUnconditionalRouting.get());
			}
			PbOptional<Boolean> useRouteSupervision = store.getValueBool(Values.USE_ROUTE_SUPERVISION.getAddress());
			if (useRouteSupervision.isPresent()) {
				builder.setUseRouteSupervision(useRouteSupervision.get());
			}
			// fromString receives the optional read from the store directly, so a missing key
			// yields an empty id here.
			PbOptional<CsObjectRecordName> supervisionId = CsObjectRecordName
					.fromString(store.getValue(Values.SUPERVISION_ID.getAddress()));
			if (supervisionId.isPresent()) {
				builder.setSupervisionId(supervisionId.get());
			}
			PbOptional<String> displayName = store.getValue(Values.DISPLAY_NAME.getAddress());
			if (displayName.isPresent()) {
				builder.setDisplayName(displayName.get());
			}
			PbOptional<Boolean> trMark = store.getValueBool(Values.TR_MARK.getAddress());
			if (trMark.isPresent()) {
				builder.setTrMark(trMark.get());
			}
			// Substores are restored by the nested types themselves. Any failure in their restore
			// propagates out of this method.
			PbOptional<PbStore> filtersStore = store.getStore(Stores.FILTERS.getAddress());
			if (filtersStore.isPresent()) {
				builder.setFilters(AnfeIpcxRoutingDomainRouteFilterList.restore(filtersStore.get()));
			}
			PbOptional<PbStore> establishmentStore = store.getStore(Stores.ESTABLISHMENT.getAddress());
			if (establishmentStore.isPresent()) {
				builder.setEstablishment(AnfeIpcxRouteEstablishTemplate.restore(establishmentStore.get()));
			}
			PbOptional<PbStore> pathReplacementStore = store.getStore(Stores.PATH_REPLACEMENT.getAddress());
			if (pathReplacementStore.isPresent()) {
				builder.setPathReplacement(AnfeIpcxRouteReplaceTemplate.restore(pathReplacementStore.get()));
			}
			return builder;
		}

		/** Use unconditional routing */
		private PbOptional<Boolean> useUnconditionalRouting = PbOptional.empty();

		/** Use route supervision */
		private PbOptional<Boolean> useRouteSupervision = PbOptional.empty();

		/** Supervision id */
		private PbOptional<CsObjectRecordName> supervisionId = PbOptional.empty();

		/** Display name */
		private PbOptional<String> displayName = PbOptional.empty();

		/** TR mark */
		private PbOptional<Boolean> trMark = PbOptional.empty();

		/** Route filters */
		private PbOptional<AnfeIpcxRoutingDomainRouteFilterList> filters = PbOptional.empty();

		/** Route establish template */
		private PbOptional<AnfeIpcxRouteEstablishTemplate> establishment = PbOptional.empty();

		/** Path replacement template */
		private PbOptional<AnfeIpcxRouteReplaceTemplate> pathReplacement = PbOptional.empty();

		/**
		 * Creates a new instance of this class.
		 */
		private Builder() {
			// NOP
		}

		/**
		 * Creates a new instance of this class with the same values as the specified
		 * {@code AnfeIpcxRouteTemplate}.
		 * 
		 * @param source
		 *                   the source {@code AnfeIpcxRouteTemplate}
		 */
		private Builder(AnfeIpcxRouteTemplate source) {
			// References are shared with the source instance. This is sound because neither side
			// mutates a PbOptional in place; setters only swap references.
			PbArguments.checkNotNull(source, "source");
			useUnconditionalRouting = source.useUnconditionalRouting;
			useRouteSupervision = source.useRouteSupervision;
			supervisionId = source.supervisionId;
			displayName = source.displayName;
			trMark = source.trMark;
			filters = source.filters;
			establishment = source.establishment;
			pathReplacement = source.pathReplacement;
		}

		/**
		 * Returns the use unconditional routing.
		 * 
		 * @return the use unconditional routing
		 */
		public PbOptional<Boolean> getUseUnconditionalRouting() {
			return useUnconditionalRouting;
		}

		/**
		 * Sets the use unconditional routing.
		 * 
		 * @param useUnconditionalRouting
		 *                                    the use unconditional routing
		 * 
		 * @return this builder
		 */
		public Builder setUseUnconditionalRouting(PbOptional<Boolean> useUnconditionalRouting) {
			// An empty optional is allowed and clears the field; only a null optional is rejected.
			PbArguments.checkNotNull(useUnconditionalRouting, "useUnconditionalRouting");
			this.useUnconditionalRouting = useUnconditionalRouting;
			return this;
		}

		/**
		 * Sets the use unconditional routing.
		 * 
		 * @param useUnconditionalRouting
		 *                                    the use unconditional routing
		 * 
		 * @return this builder
		 */
		public Builder setUseUnconditionalRouting(Boolean useUnconditionalRouting) {
			// This overload wraps the plain value. To clear the field, pass PbOptional.empty() to
			// the other overload.
			return setUseUnconditionalRouting(PbOptional.of(useUnconditionalRouting));
		}

		/**
		 * Returns the use route supervision.
		 * 
		 * @return the use route supervision
		 */
		public PbOptional<Boolean> getUseRouteSupervision() {
			return useRouteSupervision;
		}

		/**
		 * Sets the use route supervision.
		 * 
		 * @param useRouteSupervision
		 *                                the use route supervision
		 * 
		 * @return this builder
		 */
		public Builder setUseRouteSupervision(PbOptional<Boolean> useRouteSupervision) {
			PbArguments.checkNotNull(useRouteSupervision, "useRouteSupervision");
			this.useRouteSupervision = useRouteSupervision;
			return this;
		}

		/**
		 * Sets the use route supervision.
		 * 
		 * @param useRouteSupervision
		 *                                the use route supervision
		 * 
		 * @return this builder
		 */
		public Builder setUseRouteSupervision(Boolean useRouteSupervision) {
			return setUseRouteSupervision(PbOptional.of(useRouteSupervision));
		}

		/**
		 * Returns the supervision id.
		 * 
		 * @return the supervision id
		 */
		public PbOptional<CsObjectRecordName> getSupervisionId() {
			return supervisionId;
		}

		/**
		 * Sets the supervision id.
		 * 
		 * @param supervisionId
		 *                          the supervision id
		 * 
		 * @return this builder
		 */
		public Builder setSupervisionId(PbOptional<CsObjectRecordName> supervisionId) {
			PbArguments.checkNotNull(supervisionId, "supervisionId");
			this.supervisionId = supervisionId;
			return this;
		}

		/**
		 * Sets the supervision id.
		 * 
		 * @param supervisionId
		 *                          the supervision id
		 * 
		 * @return this builder
		 */
		public Builder setSupervisionId(CsObjectRecordName supervisionId) {
			return setSupervisionId(PbOptional.of(supervisionId));
		}

		/**
		 * Returns the display name.
		 * 
		 * @return the display name
		 */
		public PbOptional<String> getDisplayName() {
			return displayName;
		}

		/**
		 * Sets the display name.
		 * 
		 * @param displayName
		 *                        the display name
		 * 
		 * @return this builder
		 */
		public Builder setDisplayName(PbOptional<String> displayName) {
			PbArguments.checkNotNull(displayName, "displayName");
			this.displayName = displayName;
			return this;
		}

		/**
		 * Sets the display name.
		 * 
		 * @param displayName
		 *                        the display name
		 * 
		 * @return this builder
		 */
		public Builder setDisplayName(String displayName) {
			return setDisplayName(PbOptional.of(displayName));
		}

		/**
		 * Returns the TR mark.
		 * 
		 * @return the TR mark
		 */
		public PbOptional<Boolean> getTrMark() {
			return trMark;
		}

		/**
		 * Sets the TR mark.
		 * 
		 * @param trMark
		 *                   the TR mark
		 * 
		 * @return this builder
		 */
		public Builder setTrMark(PbOptional<Boolean> trMark) {
			PbArguments.checkNotNull(trMark, "trMark");
			this.trMark = trMark;
			return this;
		}

		/**
		 * Sets the TR mark.
		 * 
		 * @param trMark
		 *                   the TR mark
		 * 
		 * @return this builder
		 */
		public Builder setTrMark(Boolean trMark) {
			return setTrMark(PbOptional.of(trMark));
		}

		/**
		 * Returns the route filters.
		 * 
		 * @return the route filters
		 */
		public PbOptional<AnfeIpcxRoutingDomainRouteFilterList> getFilters() {
			return filters;
		}

		/**
		 * Sets the route filters.
		 * 
		 * @param filters
		 *                    the route filters
		 * 
		 * @return this builder
		 */
		public Builder setFilters(PbOptional<AnfeIpcxRoutingDomainRouteFilterList> filters) {
			PbArguments.checkNotNull(filters, "filters");
			this.filters = filters;
			return this;
		}

		/**
		 * Sets the route filters.
		 * 
		 * @param filters
		 *                    the route filters
		 * 
		 * @return this builder
		 */
		public Builder setFilters(AnfeIpcxRoutingDomainRouteFilterList filters) {
			return setFilters(PbOptional.of(filters));
		}

		/**
		 * Returns the route establish template.
		 * 
		 * @return the route establish template
		 */
		public PbOptional<AnfeIpcxRouteEstablishTemplate> getEstablishment() {
			return establishment;
		}

		/**
		 * Sets the route establish template.
		 * 
		 * @param establishment
		 *                          the route establish template
		 * 
		 * @return this builder
		 */
		public Builder setEstablishment(PbOptional<AnfeIpcxRouteEstablishTemplate> establishment) {
			PbArguments.checkNotNull(establishment, "establishment");
			this.establishment = establishment;
			return this;
		}

		/**
		 * Sets the route establish template.
		 * 
		 * @param establishment
		 *                          the route establish template
		 * 
		 * @return this builder
		 */
		public Builder setEstablishment(AnfeIpcxRouteEstablishTemplate establishment) {
			return setEstablishment(PbOptional.of(establishment));
		}

		/**
		 * Returns the path replacement template.
		 * 
		 * @return the path replacement template
		 */
		public PbOptional<AnfeIpcxRouteReplaceTemplate> getPathReplacement() {
			return pathReplacement;
		}

		/**
		 * Sets the path replacement template.
		 * 
		 * @param pathReplacement
		 *                            the path replacement template
		 * 
		 * @return this builder
		 */
		public Builder setPathReplacement(PbOptional<AnfeIpcxRouteReplaceTemplate> pathReplacement) {
			PbArguments.checkNotNull(pathReplacement, "pathReplacement");
			this.pathReplacement = pathReplacement;
			return this;
		}

		/**
		 * Sets the path replacement template.
		 * 
		 * @param pathReplacement
		 *                            the path replacement template
		 * 
		 * @return this builder
		 */
		public Builder setPathReplacement(AnfeIpcxRouteReplaceTemplate pathReplacement) {
			return setPathReplacement(PbOptional.of(pathReplacement));
		}

		/**
		 * Returns a new {@code AnfeIpcxRouteTemplate}.
		 *
		 * @return a new {@code AnfeIpcxRouteTemplate}
		 */
		public AnfeIpcxRouteTemplate build() {
			// Each call creates a new instance from the current values, so the builder can keep
			// being changed and built again.
			return new AnfeIpcxRouteTemplate(/* builder */ this);
		}

		/**
		 * Returns a store for {@code AnfeIpcxRouteTemplate} using the specified store
		 * options.
		 *
		 * @param storeOptions
		 *                         options for the store
		 *
		 * @return a store for {@code AnfeIpcxRouteTemplate}
		 */
		public PbStore store(PbStoreOptions storeOptions) {
			// This builds a new instance just to store it, so it reflects the builder's values at
			// the time of the call.
			return build().store(storeOptions);
		}

		/**
		 * Returns a hash value for this builder.
		 *
		 * @return a hash value for this builder.
		 */
		@Override
		public int hashCode() {
			// The builder is mutable, so this value changes after any setter call. A builder used
			// as a hash key must not be modified while it is in the collection. Each call also
			// builds a throwaway instance.
			return build().hashCode();
		}

		/**
		 * Checks if this builder is equal to the specified object.
		 *
		 * @param obj
		 *                the specified object
		 *
		 * @return {@code true} if this builder is equal to the specified object,
		 *         {@code false} otherwise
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
			// Builders are equal when the instances they would build are equal, not when they are
			// the same object. Each call builds two new instances.
			return this.build().equals(other.build());
		}

		/**
		 * Returns a string representation of this builder.
		 * 
		 * @return a string representation of this builder
		 */
		@Override
		public String toString() {
			return build().toString();
		}
	}

	/**
	 * Keys for properties in a store for the outer class.
	 */
	private static enum Values implements PbStoreField {

		// add constants

		USE_UNCONDITIONAL_ROUTING("useUnconditionalRouting"),

		/**
		 * These strings are the keys in the stored form. Renaming one makes stores written earlier
		 * restore with that field empty.
		 */
		USE_ROUTE_SUPERVISION("useRouteSupervision"),

		SUPERVISION_ID("supervisionId"),

		DISPLAY_NAME("displayName"),

		TR_MARK("trMark");

		// fields

		/** Address */
		private final PbStoreAddress address;

		// methods

		/**
		 * Creates a new instance of this enum constant.
		 * 
		 * @param address
		 *                    the address
		 */
		private Values(String address) {
			PbArguments.checkNotNull(address, "address");
			// The addresses are created once per constant at enum initialisation and reused for
			// every store and restore.
			this.address = PbStoreAddress.newInstance(address);
		}

		/**
		 * Returns the address.
		 * 
		 * @return the address
		 */
		@Override
		public PbStoreAddress getAddress() {
			return address;
		}

	}

	/**
	 * Keys for substores in a store for the outer class.
	 */
	private static enum Stores implements PbStoreField {

		// add constants

		FILTERS("filters"),

		/**
		 * Substore keys share the store's key space with the value keys above, so names here must
		 * not collide with those.
		 */
		ESTABLISHMENT("establishment"),

		PATH_REPLACEMENT("pathReplacement");

		// fields

		/** Address */
		private final PbStoreAddress address;

		// methods

		/**
		 * Creates a new instance of this enum constant.
		 * 
		 * @param address
		 *                    the address
		 */
		private Stores(String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		/**
		 * Returns the address.
		 * 
		 * @return the address
		 */
		@Override
		public PbStoreAddress getAddress() {
			return address;
		}

	}

}

package de.galberex.anfe.rest.objects.routing_domains.add_route_tools;

import de.galberex.anfe.config.telephony_router.route.TelephonyRouterRoute;
import de.galberex.anfe.config.telephony_router.route.TelephonyRouterRouteFilterList;
import de.galberex.base.Arguments;
import de.galberex.base.Optional;
import de.galberex.base.PbRestorationException;
import de.galberex.base.Store;
import de.galberex.base.StoreAddress;
import de.galberex.base.deprecated.StoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Immutable route template. It is built only through Builder and persisted as a Store via store
 * and restore.
 */
public final class RouteTemplate {

	private enum Values implements StoreField {
		UNCONDITIONAL_ROUTING("unconditionalRouting"),
		USE_ROUTE_SUPERVISION("useRouteSupervision"),
		SUPERVISION_NAME("supervisionName"),
		COMMENT("comment"),
		TR_MARK("trMark"),
		;

		private final StoreAddress address;

		private Values(final String address) {
			Arguments.checkNotNull(address, "address");
			this.address = StoreAddress.newInstance(address);
		}

		@Override
		public StoreAddress getAddress() {
			return address;
		}

	}

	private enum Stores implements StoreField {
		FILTERS("filters"),
		ESTABLISH_OPTIONS("establishOptions"),
		REPLACE_OPTIONS("replaceOptions"),
		;

		private final StoreAddress address;

		private Stores(final String address) {
			Arguments.checkNotNull(address, "address");
			this.address = StoreAddress.newInstance(address);
		}

		@Override
		public StoreAddress getAddress() {
			return address;
		}

	}

	/**
	 * Created from a fresh Builder: empty filters, all flags false, all optionals empty.
	 */
	private static final RouteTemplate DEFAULT_INSTANCE = new RouteTemplate(Builder.newInstance());

	public static RouteTemplate getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static RouteTemplate restore(final Store store) {
		return Builder.restore(store).build();
	}

	private final TelephonyRouterRouteFilterList filters;
	private final boolean unconditionalRouting;
	private final boolean useRouteSupervision;
	private final Optional<CsObjectRecordName> supervisionName;
	private final Optional<RouteEstablishTemplate> establishOptions;
	private final Optional<RouteReplaceTemplate> replaceOptions;
	private final Optional<String> comment;
	private final boolean trMark;

	/**
	 * Cached hash code; 0 means not yet computed. A real hash of 0 is simply recomputed on every
	 * call. The race is benign because all fields are final.
	 */
	private int hash;

	private RouteTemplate(final Builder builder) {
		Arguments.checkNotNull(builder, "builder");

		filters = builder.filters;
		unconditionalRouting = builder.unconditionalRouting;
		useRouteSupervision = builder.useRouteSupervision;
		supervisionName = builder.supervisionName;
		establishOptions = builder.establishOptions;
		replaceOptions = builder.replaceOptions;
		comment = builder.comment;
		trMark = builder.trMark;

	}

	public TelephonyRouterRouteFilterList getFilters() {
		return filters;
	}

	public boolean isUnconditionalRouting() {
		return unconditionalRouting;
	}

	public boolean isUseRouteSupervision() {
		return useRouteSupervision;
	}

	public Optional<CsObjectRecordName> getSupervisionName() {
		return supervisionName;
	}

	public Optional<RouteEstablishTemplate> getEstablishOptions() {
		return establishOptions;
	}

	public Optional<RouteReplaceTemplate> getReplaceOptions() {
		return replaceOptions;
	}

	public Optional<String> getComment() {
		return comment;
	}

	public boolean isTrMark() {
		return trMark;
	}

	/**
	 * The three booleans and the filters are always written. Optional parts are written only when
	 * present, and includeDefaults is passed on to the nested templates.
	 */
	public Store store(final boolean includeDefaults) {
		final Store.Builder storeBuilder = Store.Builder.newInstance();

		storeBuilder.setStore(Stores.FILTERS.getAddress(), filters.store());
		storeBuilder.setValueBool(Values.UNCONDITIONAL_ROUTING.getAddress(), unconditionalRouting);
		storeBuilder.setValueBool(Values.USE_ROUTE_SUPERVISION.getAddress(), useRouteSupervision);
		if (supervisionName.isPresent()) {
			storeBuilder.setValue(Values.SUPERVISION_NAME.getAddress(), supervisionName.get());
		}
		if (establishOptions.isPresent()) {
			storeBuilder.setStore(Stores.ESTABLISH_OPTIONS.getAddress(), establishOptions.get().store(includeDefaults));
		}
		if (replaceOptions.isPresent()) {
			storeBuilder.setStore(Stores.REPLACE_OPTIONS.getAddress(), replaceOptions.get().store(includeDefaults));
		}
		if (comment.isPresent()) {
			storeBuilder.setValue(Values.COMMENT.getAddress(), comment.get());
		}
		storeBuilder.setValueBool(Values.TR_MARK.getAddress(), trMark);

		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	/**
	 * Fails unless the route has filters or is unconditional. An unconditional route gets an empty
	 * filter list, whatever filters are stored.
	 */
	public TelephonyRouterRoute.Builder toTelephonyRouterRouteBuilder() throws PbRestorationException {
		if (!unconditionalRouting && filters.isEmpty()) {
			throw PbRestorationException.newMissingAddressInstance(Stores.FILTERS.getAddress());
		}

		final TelephonyRouterRoute.Builder routeBuilder = TelephonyRouterRoute.Builder.newInstance()
				.setFilters(unconditionalRouting ? TelephonyRouterRouteFilterList.getEmptyInstance() : filters)
				.setComment(comment)
				.setTrMark(trMark);
		// A supervision name is required only when supervision is on. When supervision is off, a
		// stored name is not passed to the route builder.
		if (useRouteSupervision) {
			if (!supervisionName.isPresent()) {
				throw PbRestorationException.newMissingAddressInstance(Values.SUPERVISION_NAME.getAddress());
			}
			routeBuilder.setSupervisionName(supervisionName);
		}

		return routeBuilder;
	}

	@Override
	public int hashCode() {
		int result = hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + filters.hashCode();
			// 1231 and 1237 are the constants java.lang.Boolean.hashCode uses for true and false.
			result = prime * result + (unconditionalRouting ? 1231 : 1237);
			result = prime * result + (useRouteSupervision ? 1231 : 1237);
			result = prime * result + supervisionName.hashCode();
			result = prime * result + establishOptions.hashCode();
			result = prime * result + replaceOptions.hashCode();
			result = prime * result + comment.hashCode();
			result = prime * result + (trMark ? 1231 : 1237);
			hash = result;
		}

		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof RouteTemplate)) {
			return false;
		}

		final RouteTemplate other = (RouteTemplate) obj;

		// Quick exit using already-cached hashes. Equal objects always have equal hashes, so
		// differing cached hashes prove inequality.
		if (hash != 0 && other.hash != 0 && hash != other.hash) {
			return false;
		}
		if (!filters.equals(other.filters)) {
			return false;
		}
		if (unconditionalRouting != other.unconditionalRouting) {
			return false;
		}
		if (useRouteSupervision != other.useRouteSupervision) {
			return false;
		}
		if (!supervisionName.equals(other.supervisionName)) {
			return false;
		}
		if (!establishOptions.equals(other.establishOptions)) {
			return false;
		}
		if (!replaceOptions.equals(other.replaceOptions)) {
			return false;
		}
		if (!comment.equals(other.comment)) {
			return false;
		}
		if (trMark != other.trMark) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return store(/*includeDefaults=*/ false).toString();
	}

	public static final class Builder {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(final RouteTemplate source) {
			return new Builder(source);
		}

		/**
		 * Missing entries keep the newInstance defaults, so an empty store restores the default
		 * instance.
		 */
		public static Builder restore(final Store store) {
			Arguments.checkNotNull(store, "store");

			final Builder builder = newInstance();

			final Optional<Store> filters = store.getStore(Stores.FILTERS.getAddress());
			if (filters.isPresent()) {
				builder.setFilters(TelephonyRouterRouteFilterList.restore(filters.get()));
			}

			final Optional<Boolean> unconditionalRouting = store.getValueBool(Values.UNCONDITIONAL_ROUTING.getAddress());
			if (unconditionalRouting.isPresent()) {
				builder.setUnconditionalRouting(unconditionalRouting.get());
			}

			final Optional<Boolean> useRouteSupervision = store.getValueBool(Values.USE_ROUTE_SUPERVISION.getAddress());
			if (useRouteSupervision.isPresent()) {
				builder.setUseRouteSupervision(useRouteSupervision.get());
			}

			final Optional<CsObjectRecordName> supervisionName = CsObjectRecordName.fromString(store.getValue(Values.SUPERVISION_NAME.getAddress()));
			if (supervisionName.isPresent()) {
				builder.setSupervisionName(supervisionName.get());
			}

			final Optional<Store> establishOptions = store.getStore(Stores.ESTABLISH_OPTIONS.getAddress());
			if (establishOptions.isPresent()) {
				builder.setEstablishOptions(RouteEstablishTemplate.restore(establishOptions.get()));
			}

			final Optional<Store> replaceOptions = store.getStore(Stores.REPLACE_OPTIONS.getAddress());
			if (replaceOptions.isPresent()) {
				builder.setReplaceOptions(RouteReplaceTemplate.restore(replaceOptions.get()));
			}

			final Optional<String> comment = store.getValue(Values.COMMENT.getAddress());
			if (comment.isPresent()) {
				builder.setComment(comment.get());
			}

			final Optional<Boolean> trMark = store.getValueBool(Values.TR_MARK.getAddress());
			if (trMark.isPresent()) {
				builder.setTrMark(trMark.get());
			}

			return builder;
		}

		private TelephonyRouterRouteFilterList filters;
		private boolean unconditionalRouting;
		private boolean useRouteSupervision;
		private Optional<CsObjectRecordName> supervisionName;
		private Optional<RouteEstablishTemplate> establishOptions;
		private Optional<RouteReplaceTemplate> replaceOptions;
		private Optional<String> comment;
		private boolean trMark;

		private Builder() {

			filters = TelephonyRouterRouteFilterList.getEmptyInstance();
			unconditionalRouting = false;
			useRouteSupervision = false;
			supervisionName = Optional.empty();
			establishOptions = Optional.empty();
			replaceOptions = Optional.empty();
			comment = Optional.empty();
			trMark = false;
		}

		private Builder(final RouteTemplate source) {
			Arguments.checkNotNull(source, "source");

			filters = source.filters;
			unconditionalRouting = source.unconditionalRouting;
			useRouteSupervision = source.useRouteSupervision;
			supervisionName = source.supervisionName;
			establishOptions = source.establishOptions;
			replaceOptions = source.replaceOptions;
			comment = source.comment;
			trMark = source.trMark;
		}

		public TelephonyRouterRouteFilterList getFilters() {
			return filters;
		}

		public Builder setFilters(final TelephonyRouterRouteFilterList filters) {
			Arguments.checkNotNull(filters, "filters");
			this.filters = filters;
			return this;
		}

		public boolean isUnconditionalRouting() {
			return unconditionalRouting;
		}

		public Builder setUnconditionalRouting(final boolean unconditionalRouting) {
			// The boolean is autoboxed, so this check can never fail.
			Arguments.checkNotNull(unconditionalRouting, "unconditionalRouting");
			this.unconditionalRouting = unconditionalRouting;
			return this;
		}

		public boolean isUseRouteSupervision() {
			return useRouteSupervision;
		}

		public Builder setUseRouteSupervision(final boolean useRouteSupervision) {
			Arguments.checkNotNull(useRouteSupervision, "useRouteSupervision");
			this.useRouteSupervision = useRouteSupervision;
			return this;
		}

		public Optional<CsObjectRecordName> getSupervisionName() {
			return supervisionName;
		}

		public Builder setSupervisionName(final Optional<CsObjectRecordName> supervisionName) {
			Arguments.checkNotNull(supervisionName, "supervisionName");
			this.supervisionName = supervisionName;
			return this;
		}

		public Builder setSupervisionName(final CsObjectRecordName supervisionName) {
			return setSupervisionName(Optional.of(supervisionName));
		}

		/**
		 * An unparsable string leaves the name empty instead of throwing, provided
		 * CsObjectRecordName.fromString returns empty for it.
		 */
		public Builder setSupervisionName(final String supervisionName) {
			return setSupervisionName(CsObjectRecordName.fromString(supervisionName));
		}

		public Optional<RouteEstablishTemplate> getEstablishOptions() {
			return establishOptions;
		}

		public Builder setEstablishOptions(final Optional<RouteEstablishTemplate> establishOptions) {
			Arguments.checkNotNull(establishOptions, "establishOptions");
			this.establishOptions = establishOptions;
			return this;
		}

		public Builder setEstablishOptions(final RouteEstablishTemplate establishOptions) {
			return setEstablishOptions(Optional.of(establishOptions));
		}

		public Optional<RouteReplaceTemplate> getReplaceOptions() {
			return replaceOptions;
		}

		public Builder setReplaceOptions(final Optional<RouteReplaceTemplate> replaceOptions) {
			Arguments.checkNotNull(replaceOptions, "replaceOptions");
			this.replaceOptions = replaceOptions;
			return this;
		}

		public Builder setReplaceOptions(final RouteReplaceTemplate replaceOptions) {
			return setReplaceOptions(Optional.of(replaceOptions));
		}

		public Optional<String> getComment() {
			return comment;
		}

		public Builder setComment(final Optional<String> comment) {
			Arguments.checkNotNull(comment, "comment");
			this.comment = comment;
			return this;
		}

		public Builder setComment(final String comment) {
			return setComment(Optional.of(comment));
		}

		public boolean isTrMark() {
			return trMark;
		}

		public Builder setTrMark(final boolean trMark) {
			Arguments.checkNotNull(trMark, "trMark");
			this.trMark = trMark;
			return this;
		}

		public RouteTemplate build() {
			return new RouteTemplate(this);
		}

		public Store store(final boolean includeDefaults) {
			return build().store(includeDefaults);
		}

		/**
		 * hashCode, equals and toString build a temporary RouteTemplate. The result reflects the
		 * builder's state at the moment of the call, so a builder used as a hash key changes its
		 * hash when it is modified.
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

}

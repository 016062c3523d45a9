/*
 * RouteTemplate holds the settings for one route: filters, the unconditional and supervision
 * flags, an optional supervision name, optional nested establish and replace templates, an
 * optional comment and trMark. Data enters through Builder, either set field by field or read from
 * a PbStore by Builder.restore, and build freezes it into a template whose store method writes the
 * same addresses back. No combination of fields is rejected when building; the checks for required
 * filters and a required supervision name run only in toTelephonyRouterRouteBuilder, which turns
 * the template into a TelephonyRouterRoute.Builder.
 */
package de.galberex.anfe.rest.objects.routing_domains.add_route_tools;

import de.galberex.anfe.config.telephony_router.route.TelephonyRouterRoute;
import de.galberex.anfe.config.routing_domain.route.RoutingDomainRouteFilterList;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Immutable route template. It is built only through Builder and persisted as a Store via store
 * and restore.
 */
public final class RouteTemplate {

	/**
	 * Addresses of the scalar entries in the store. The strings are the keys that store writes and
	 * restore reads, so renaming one makes stores already written under the old key restore with
	 * the default for that field.
	 */
	private enum Values implements PbStoreField {
		UNCONDITIONAL_ROUTING("unconditionalRouting"),
		USE_ROUTE_SUPERVISION("useRouteSupervision"),
		SUPERVISION_NAME("supervisionName"),
		COMMENT("comment"),
		TR_MARK("trMark"),
		;

		private final PbStoreAddress address;

		private Values(final String address) {
			PbArguments.checkNotNull(address, "address");
			// The address is built once per constant and reused by every store and restore call.
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}

	}

	/**
	 * Addresses of the entries that hold a nested store rather than a single value: the filter
	 * list and the two nested templates.
	 */
	private enum Stores implements PbStoreField {
		FILTERS("filters"),
		ESTABLISH_OPTIONS("establishOptions"),
		REPLACE_OPTIONS("replaceOptions"),
		;

		private final PbStoreAddress address;

		private Stores(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}

	}

	/**
	 * Created from a fresh Builder: empty filters, all flags false, all optionals empty.
	 */
	private static final RouteTemplate DEFAULT_INSTANCE = new RouteTemplate(Builder.newInstance());

	/**
	 * Returns the same object on every call; its fields are final, so callers share it instead of
	 * building new empty templates.
	 */
	public static RouteTemplate getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * Same as Builder.restore followed by build, so every entry missing from the store takes its
	 * Builder default.
	 */
	public static RouteTemplate restore(final PbStore store) {
		return Builder.restore(store).build();
	}

	/**
	 * Never null: the Builder starts from the empty list and setFilters rejects null.
	 */
	private final RoutingDomainRouteFilterList filters;
	private final boolean unconditionalRouting;
	private final boolean useRouteSupervision;
	/**
	 * The optional fields are never null either, because every Builder constructor fills them and
	 * each PbOptional setter checks for null; absence is expressed as an empty optional.
	 */
	private final PbOptional<CsObjectRecordName> supervisionName;
	private final PbOptional<RouteEstablishTemplate> establishOptions;
	private final PbOptional<RouteReplaceTemplate> replaceOptions;
	private final PbOptional<String> comment;
	private final boolean trMark;

	/**
	 * Cached hash code; 0 means not yet computed. A real hash of 0 is simply recomputed on every
	 * call. The race is benign because all fields are final.
	 */
	private int hash;

	/**
	 * Copies the builder's references. Later setter calls on the same builder replace the
	 * builder's fields and leave this template's fields as they were.
	 */
	private RouteTemplate(final Builder builder) {
		PbArguments.checkNotNull(builder, "builder");

		filters = builder.filters;
		unconditionalRouting = builder.unconditionalRouting;
		useRouteSupervision = builder.useRouteSupervision;
		supervisionName = builder.supervisionName;
		establishOptions = builder.establishOptions;
		replaceOptions = builder.replaceOptions;
		comment = builder.comment;
		trMark = builder.trMark;

	}

	public RoutingDomainRouteFilterList getFilters() {
		return filters;
	}

	public boolean isUnconditionalRouting() {
		return unconditionalRouting;
	}

	public boolean isUseRouteSupervision() {
		return useRouteSupervision;
	}

	public PbOptional<CsObjectRecordName> getSupervisionName() {
		return supervisionName;
	}

	public PbOptional<RouteEstablishTemplate> getEstablishOptions() {
		return establishOptions;
	}

	public PbOptional<RouteReplaceTemplate> getReplaceOptions() {
		return replaceOptions;
	}

	public PbOptional<String> getComment() {
		return comment;
	}

	public boolean isTrMark() {
		return trMark;
	}

	/**
	 * The three booleans and the filters are always written. Optional parts are written only when
	 * present, and includeDefaults is passed on to the nested templates.
	 */
	public PbStore store(final boolean includeDefaults) {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		// Filters are written even when the list is empty, so a restored template gets the stored
		// list rather than relying on the default.
		storeBuilder.setStore(Stores.FILTERS.getAddress(), filters.store());
		storeBuilder.setValueBool(Values.UNCONDITIONAL_ROUTING.getAddress(), unconditionalRouting);
		storeBuilder.setValueBool(Values.USE_ROUTE_SUPERVISION.getAddress(), useRouteSupervision);
		// An empty optional writes no entry; Builder.restore then finds nothing and keeps the
		// empty default, so absence survives a store and restore round trip.
		if (supervisionName.isPresent()) {
			storeBuilder.setValue(Values.SUPERVISION_NAME.getAddress(), supervisionName.get());
		}
		if (establishOptions.isPresent()) {
			// The nested templates decide for themselves what includeDefaults omits; this method
			// only passes the flag on.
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
		// Example: unconditionalRouting false with an empty filter list throws a missing-address
		// error naming the filters entry; with unconditionalRouting true the same template passes,
		// and any stored filters are replaced by the empty list below.
		if (!unconditionalRouting && filters.isEmpty()) {
			throw PbRestorationException.newMissingAddressInstance(Stores.FILTERS.getAddress());
		}

		// The comment is handed over as an optional, so a template without a comment produces a
		// route without one.
		final TelephonyRouterRoute.Builder routeBuilder = TelephonyRouterRoute.Builder.newInstance()
				.setFilters(unconditionalRouting ? RoutingDomainRouteFilterList.getEmptyInstance() : filters)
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
		// Starts from the cached value; only a zero cache triggers the full computation below.
		int result = hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			// Each field is folded in by multiplying the running result by 31 and adding the
			// field's hash, starting from 1, so the field order changes the result.
			result = prime * result + filters.hashCode();
			// 1231 and 1237 are the constants java.lang.Boolean.hashCode uses for true and false.
			result = prime * result + (unconditionalRouting ? 1231 : 1237);
			result = prime * result + (useRouteSupervision ? 1231 : 1237);
			result = prime * result + supervisionName.hashCode();
			result = prime * result + establishOptions.hashCode();
			result = prime * result + replaceOptions.hashCode();
			result = prime * result + comment.hashCode();
			result = prime * result + (trMark ? 1231 : 1237);
			// The cache is written only after every field has been folded in, so another thread
			// never reads a half-computed hash from it.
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
		// Every field that hashCode uses is compared here as well. A new field has to be added to
		// both, and also to store, Builder.restore, both Builder constructors and the template
		// constructor.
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
		// Uses the store form without defaults, so the text shows what would be persisted, not
		// every nested default.
		return store(/*includeDefaults=*/ false).toString();
	}

	public static final class Builder {

		/**
		 * Starts from the default values; build on it directly yields a template equal to
		 * getDefaultInstance.
		 */
		public static Builder newInstance() {
			return new Builder();
		}

		/**
		 * The builder starts with this template's references, so a change made through it affects
		 * only the new template that build returns.
		 */
		public static Builder copyOf(final RouteTemplate source) {
			return new Builder(source);
		}

		/**
		 * Missing entries keep the newInstance defaults, so an empty store restores the default
		 * instance.
		 */
		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");

			// Each entry found overwrites one default; entries of unknown names are never read.
			final Builder builder = newInstance();

			final PbOptional<PbStore> filters = store.getStore(Stores.FILTERS.getAddress());
			if (filters.isPresent()) {
				builder.setFilters(RoutingDomainRouteFilterList.restore(filters.get()));
			}

			final PbOptional<Boolean> unconditionalRouting = store.getValueBool(Values.UNCONDITIONAL_ROUTING.getAddress());
			if (unconditionalRouting.isPresent()) {
				builder.setUnconditionalRouting(unconditionalRouting.get());
			}

			final PbOptional<Boolean> useRouteSupervision = store.getValueBool(Values.USE_ROUTE_SUPERVISION.getAddress());
			if (useRouteSupervision.isPresent()) {
				builder.setUseRouteSupervision(useRouteSupervision.get());
			}

			// The stored text is parsed through CsObjectRecordName.fromString, and a name is set
			// only when that yields a present result.
			final PbOptional<CsObjectRecordName> supervisionName = CsObjectRecordName.fromString(store.getValue(Values.SUPERVISION_NAME.getAddress()));
			if (supervisionName.isPresent()) {
				builder.setSupervisionName(supervisionName.get());
			}

			final PbOptional<PbStore> establishOptions = store.getStore(Stores.ESTABLISH_OPTIONS.getAddress());
			if (establishOptions.isPresent()) {
				// Nested stores are restored by their own template classes, which apply their own
				// defaults for missing entries.
				builder.setEstablishOptions(RouteEstablishTemplate.restore(establishOptions.get()));
			}

			final PbOptional<PbStore> replaceOptions = store.getStore(Stores.REPLACE_OPTIONS.getAddress());
			if (replaceOptions.isPresent()) {
				builder.setReplaceOptions(RouteReplaceTemplate.restore(replaceOptions.get()));
			}

			final PbOptional<String> comment = store.getValue(Values.COMMENT.getAddress());
			if (comment.isPresent()) {
				builder.setComment(comment.get());
			}

			final PbOptional<Boolean> trMark = store.getValueBool(Values.TR_MARK.getAddress());
			if (trMark.isPresent()) {
				builder.setTrMark(trMark.get());
			}

			return builder;
		}

		private RoutingDomainRouteFilterList filters;
		private boolean unconditionalRouting;
		private boolean useRouteSupervision;
		private PbOptional<CsObjectRecordName> supervisionName;
		private PbOptional<RouteEstablishTemplate> establishOptions;
		private PbOptional<RouteReplaceTemplate> replaceOptions;
		private PbOptional<String> comment;
		private boolean trMark;

		/**
		 * These defaults are the values DEFAULT_INSTANCE is built from.
		 */
		private Builder() {

			filters = RoutingDomainRouteFilterList.getEmptyInstance();
			unconditionalRouting = false;
			useRouteSupervision = false;
			supervisionName = PbOptional.empty();
			establishOptions = PbOptional.empty();
			replaceOptions = PbOptional.empty();
			comment = PbOptional.empty();
			trMark = false;
		}

		/**
		 * Copies references only; the copy and the source template then share the same filter list
		 * and nested templates.
		 */
		private Builder(final RouteTemplate source) {
			PbArguments.checkNotNull(source, "source");

			filters = source.filters;
			unconditionalRouting = source.unconditionalRouting;
			useRouteSupervision = source.useRouteSupervision;
			supervisionName = source.supervisionName;
			establishOptions = source.establishOptions;
			replaceOptions = source.replaceOptions;
			comment = source.comment;
			trMark = source.trMark;
		}

		public RoutingDomainRouteFilterList getFilters() {
			return filters;
		}

		public Builder setFilters(final RoutingDomainRouteFilterList filters) {
			PbArguments.checkNotNull(filters, "filters");
			this.filters = filters;
			return this;
		}

		public boolean isUnconditionalRouting() {
			return unconditionalRouting;
		}

		public Builder setUnconditionalRouting(final boolean unconditionalRouting) {
			// The boolean is autoboxed, so this check can never fail.
			PbArguments.checkNotNull(unconditionalRouting, "unconditionalRouting");
			this.unconditionalRouting = unconditionalRouting;
			return this;
		}

		public boolean isUseRouteSupervision() {
			return useRouteSupervision;
		}

		public Builder setUseRouteSupervision(final boolean useRouteSupervision) {
			PbArguments.checkNotNull(useRouteSupervision, "useRouteSupervision");
			this.useRouteSupervision = useRouteSupervision;
			return this;
		}

		public PbOptional<CsObjectRecordName> getSupervisionName() {
			return supervisionName;
		}

		/**
		 * This overload is the only one that checks and assigns; the two others convert their
		 * argument and call it. Passing PbOptional.empty() clears a name set earlier.
		 */
		public Builder setSupervisionName(final PbOptional<CsObjectRecordName> supervisionName) {
			PbArguments.checkNotNull(supervisionName, "supervisionName");
			this.supervisionName = supervisionName;
			return this;
		}

		public Builder setSupervisionName(final CsObjectRecordName supervisionName) {
			return setSupervisionName(PbOptional.of(supervisionName));
		}

		/**
		 * An unparsable string leaves the name empty instead of throwing, provided
		 * CsObjectRecordName.fromString returns empty for it.
		 */
		public Builder setSupervisionName(final String supervisionName) {
			return setSupervisionName(CsObjectRecordName.fromString(supervisionName));
		}

		public PbOptional<RouteEstablishTemplate> getEstablishOptions() {
			return establishOptions;
		}

		/**
		 * Passing an empty optional removes the establish options, so store then writes no entry
		 * for them.
		 */
		public Builder setEstablishOptions(final PbOptional<RouteEstablishTemplate> establishOptions) {
			PbArguments.checkNotNull(establishOptions, "establishOptions");
			this.establishOptions = establishOptions;
			return this;
		}

		public Builder setEstablishOptions(final RouteEstablishTemplate establishOptions) {
			return setEstablishOptions(PbOptional.of(establishOptions));
		}

		public PbOptional<RouteReplaceTemplate> getReplaceOptions() {
			return replaceOptions;
		}

		/**
		 * As with the establish options, an empty optional here means no replace entry in the
		 * stored form.
		 */
		public Builder setReplaceOptions(final PbOptional<RouteReplaceTemplate> replaceOptions) {
			PbArguments.checkNotNull(replaceOptions, "replaceOptions");
			this.replaceOptions = replaceOptions;
			return this;
		}

		public Builder setReplaceOptions(final RouteReplaceTemplate replaceOptions) {
			return setReplaceOptions(PbOptional.of(replaceOptions));
		}

		public PbOptional<String> getComment() {
			return comment;
		}

		/**
		 * The String overload wraps its argument as present, so clearing a comment requires this
		 * overload with an empty optional.
		 */
		public Builder setComment(final PbOptional<String> comment) {
			PbArguments.checkNotNull(comment, "comment");
			this.comment = comment;
			return this;
		}

		public Builder setComment(final String comment) {
			return setComment(PbOptional.of(comment));
		}

		public boolean isTrMark() {
			return trMark;
		}

		public Builder setTrMark(final boolean trMark) {
			PbArguments.checkNotNull(trMark, "trMark");
			this.trMark = trMark;
			return this;
		}

		/**
		 * Does no validation; an unconditional route without filters or supervision without a name
		 * builds without error and only fails in toTelephonyRouterRouteBuilder.
		 */
		public RouteTemplate build() {
			return new RouteTemplate(this);
		}

		/**
		 * Builds a temporary template on each call, so the result reflects the builder's current
		 * fields.
		 */
		public PbStore store(final boolean includeDefaults) {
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

			// Two builders are equal when the templates they would build right now are equal,
			// which compares every field of both.
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}

	}

	/**
	 * The route builder for a route of a routing domain; see toTelephonyRouterRouteBuilder.
	 */
	public TelephonyRouterRoute.Builder toRouteBuilder() throws PbRestorationException {
		// Delegates unchanged, so it throws in exactly the same cases: missing filters on a
		// conditional route, or supervision turned on without a supervision name.
		return toTelephonyRouterRouteBuilder();
	}
}

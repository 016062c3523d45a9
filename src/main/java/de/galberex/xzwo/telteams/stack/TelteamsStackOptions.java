/*
 * Holds one set of routing options, covering a cloud route and an SBA route, and converts it to
 * and from a PbStore of address/value pairs. A Builder starts from fixed defaults or from an
 * existing instance, and build() hands its fields to the private constructor; restore reads a
 * store into a Builder, and store writes an instance back out. Store keys that the Values enum
 * does not name are kept as unknownOptions and merged back in by store. All fields are final apart
 * from the cached hash, and equals compares every field, including the unknown options.
 */
package de.galberex.xzwo.telteams.stack;

import com.google.common.primitives.Booleans;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.sipsn.SipsnIri;

public final class TelteamsStackOptions {

	/**
	 * Built from a fresh Builder, so it carries exactly the defaults set in the no-argument
	 * Builder constructor: AUTOMATIC cloud route, OFFICE365 environment, DISABLED SBA route, tweak
	 * off, every optional empty and no unknown options.
	 */
	private static final TelteamsStackOptions DEFAULT_INSTANCE = new TelteamsStackOptions(Builder.newInstance());

	/**
	 * Each constant maps one field to its store address. restore deletes every address listed here
	 * from its copy of the input, so a new field needs a constant here as well as handling in
	 * store and restore, or its value would also end up in unknownOptions.
	 */
	private enum Values implements PbStoreField {
		CLOUD_ROUTE("cloudRoute"),
		CLOUD_TELSIP_STACK_NAME("cloudTelsipStackName"),
		CLOUD_AUTOMATIC_ENVIRONMENT("cloudAutomaticEnvironment"),
		CLOUD_EXPLICIT_ROUTE_NAME("cloudExplicitRouteName"),
		SBA_ROUTE("sbaRoute"),
		SBA_TELSIP_STACK_NAME("sbaTelsipStackName"),
		SBA_AUTOMATIC_ROUTE_IRI("sbaAutomaticRouteIri"),
		SBA_EXPLICIT_ROUTE_NAME("sbaExplicitRouteName"),
		TWEAK_ROUTE_INCOMING("tweakRouteIncoming");

		private final PbStoreAddress address;

		/**
		 * Each address string is converted once, when the enum is initialised, and reused by every
		 * store and restore call.
		 */
		private Values(String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}

	public static TelteamsStackOptions getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * Goes through Builder.restore, so store addresses that are missing or cannot be parsed keep
	 * their Builder default instead of causing an error.
	 */
	public static TelteamsStackOptions restore(PbStore store) {
		return Builder.restore(store).build();
	}

	private final TelteamsStackCloudRoute cloudRoute;
	private final PbOptional<CsObjectRecordName> cloudTelsipStackName;
	private final TelteamsStackCloudEnvironment cloudAutomaticEnvironment;
	private final PbOptional<CsObjectRecordName> cloudExplicitRouteName;
	private final TelteamsStackSbaRoute sbaRoute;
	private final PbOptional<CsObjectRecordName> sbaTelsipStackName;
	private final PbOptional<SipsnIri> sbaAutomaticRouteIri;
	private final PbOptional<CsObjectRecordName> sbaExplicitRouteName;
	private final boolean tweakRouteIncoming;
	/**
	 * Holds the input store entries whose addresses are not in Values. equals and hashCode include
	 * them, so two instances with the same known options but different extra entries are not
	 * equal.
	 */
	private final PbStore unknownOptions;
	/**
	 * Lazily computed hash; 0 means it has not been computed yet. If the computed value is itself
	 * 0, it is recomputed on every call.
	 */
	private int hash;

	/**
	 * Takes the builder's references as they are; the builder's setters have already rejected
	 * nulls, so no field here is null.
	 */
	private TelteamsStackOptions(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");

		cloudRoute = builder.cloudRoute;
		cloudTelsipStackName = builder.cloudTelsipStackName;
		cloudAutomaticEnvironment = builder.cloudAutomaticEnvironment;
		cloudExplicitRouteName = builder.cloudExplicitRouteName;
		sbaRoute = builder.sbaRoute;
		sbaTelsipStackName = builder.sbaTelsipStackName;
		sbaAutomaticRouteIri = builder.sbaAutomaticRouteIri;
		sbaExplicitRouteName = builder.sbaExplicitRouteName;
		tweakRouteIncoming = builder.tweakRouteIncoming;
		unknownOptions = builder.unknownOptions;
	}

	public TelteamsStackCloudRoute getCloudRoute() {
		return cloudRoute;
	}

	public PbOptional<CsObjectRecordName> getCloudTelsipStackName() {
		return cloudTelsipStackName;
	}

	public TelteamsStackCloudEnvironment getCloudAutomaticEnvironment() {
		return cloudAutomaticEnvironment;
	}

	public PbOptional<CsObjectRecordName> getCloudExplicitRouteName() {
		return cloudExplicitRouteName;
	}

	public TelteamsStackSbaRoute getSbaRoute() {
		return sbaRoute;
	}

	public PbOptional<CsObjectRecordName> getSbaTelsipStackName() {
		return sbaTelsipStackName;
	}

	public PbOptional<SipsnIri> getSbaAutomaticRouteIri() {
		return sbaAutomaticRouteIri;
	}

	public PbOptional<CsObjectRecordName> getSbaExplicitRouteName() {
		return sbaExplicitRouteName;
	}

	public boolean isTweakRouteIncoming() {
		return tweakRouteIncoming;
	}

	public PbStore getUnknownOptions() {
		return unknownOptions;
	}

	/**
	 * Enum fields and the boolean are written on every call, while each optional field is written
	 * only when present, so an empty optional leaves its address absent rather than storing an
	 * empty value.
	 */
	public PbStore store(boolean includeDefaults) {
		PbStore.Builder store = PbStore.Builder.newInstance();
		store.setValue(Values.CLOUD_ROUTE.getAddress(), cloudRoute);
		if (cloudTelsipStackName.isPresent()) {
			store.setValue(Values.CLOUD_TELSIP_STACK_NAME.getAddress(), cloudTelsipStackName.get());
		}
		store.setValue(Values.CLOUD_AUTOMATIC_ENVIRONMENT.getAddress(), cloudAutomaticEnvironment);
		if (cloudExplicitRouteName.isPresent()) {
			store.setValue(Values.CLOUD_EXPLICIT_ROUTE_NAME.getAddress(), cloudExplicitRouteName.get());
		}
		store.setValue(Values.SBA_ROUTE.getAddress(), sbaRoute);
		if (sbaTelsipStackName.isPresent()) {
			store.setValue(Values.SBA_TELSIP_STACK_NAME.getAddress(), sbaTelsipStackName.get());
		}
		if (sbaAutomaticRouteIri.isPresent()) {
			store.setValue(Values.SBA_AUTOMATIC_ROUTE_IRI.getAddress(), sbaAutomaticRouteIri.get());
		}
		if (sbaExplicitRouteName.isPresent()) {
			store.setValue(Values.SBA_EXPLICIT_ROUTE_NAME.getAddress(), sbaExplicitRouteName.get());
		}
		store.setValueBool(Values.TWEAK_ROUTE_INCOMING.getAddress(), tweakRouteIncoming);

		// Unknown options are merged last, after every known address has been set.
		store.merge(unknownOptions, true);

		return store.build();
	}

	/**
	 * Starts a Builder from this instance's current values, so changing it and calling build()
	 * yields a modified copy while this instance stays unchanged.
	 */
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	/**
	 * Uses the usual 31-multiplier fold over the fields in declaration order, then stores the
	 * result in hash so later calls return it without recomputing.
	 */
	@Override
	public int hashCode() {
		int h = hash;
		if (h == 0) {
			final int prime = 31;
			h = 1;
			h = prime * h + cloudRoute.hashCode();
			h = prime * h + cloudTelsipStackName.hashCode();
			h = prime * h + cloudAutomaticEnvironment.hashCode();
			h = prime * h + cloudExplicitRouteName.hashCode();
			h = prime * h + sbaRoute.hashCode();
			h = prime * h + sbaTelsipStackName.hashCode();
			h = prime * h + sbaAutomaticRouteIri.hashCode();
			h = prime * h + sbaExplicitRouteName.hashCode();
			h = prime * h + Booleans.hashCode(tweakRouteIncoming);
			h = prime * h + unknownOptions.hashCode();
			hash = h;
		}

		return h;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof TelteamsStackOptions)) {
			return false;
		}
		TelteamsStackOptions other = (TelteamsStackOptions) obj;

		// Shortcut: when both hashes are already cached and differ, the objects cannot be equal. A
		// hash of 0 means not yet computed, so the full comparison still runs in that case.
		if (hash != 0 && other.hash != 0 && hash != other.hash) {
			return false;
		}

		if (!cloudRoute.equals(other.cloudRoute)) {
			return false;
		}
		if (!cloudTelsipStackName.equals(other.cloudTelsipStackName)) {
			return false;
		}
		if (!cloudAutomaticEnvironment.equals(other.cloudAutomaticEnvironment)) {
			return false;
		}
		if (!cloudExplicitRouteName.equals(other.cloudExplicitRouteName)) {
			return false;
		}
		if (!sbaRoute.equals(other.sbaRoute)) {
			return false;
		}
		if (!sbaTelsipStackName.equals(other.sbaTelsipStackName)) {
			return false;
		}
		if (!sbaAutomaticRouteIri.equals(other.sbaAutomaticRouteIri)) {
			return false;
		}
		if (!sbaExplicitRouteName.equals(other.sbaExplicitRouteName)) {
			return false;
		}
		if (tweakRouteIncoming != other.tweakRouteIncoming) {
			return false;
		}
		if (!unknownOptions.equals(other.unknownOptions)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		// Renders the store form. The output contains the enum and boolean values every time, and
		// optional values only when they are present.
		return store(false).toString();
	}

	/**
	 * Mutable and not synchronised. It collects values field by field; each setter rejects null
	 * and returns this, so calls can be chained before build().
	 */
	public static final class Builder {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(TelteamsStackOptions source) {
			return new Builder(source);
		}

		/**
		 * Builds the unknown options from a copy of the whole store with every known address
		 * deleted. Each known address is then parsed on its own: when parsing gives an empty
		 * optional, the default from the constructor is kept. For example, a store that holds only
		 * sbaRoute and one extra key gives defaults for every field except sbaRoute, with the
		 * extra key in unknownOptions.
		 */
		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");

			Builder builder = newInstance();
			// Works on a builder copy of the input, so deleting the known addresses does not touch
			// the caller's store.
			PbStore.Builder unknownOptions = store.newBuilder();
			for (PbStoreField field : Values.values()) {
				unknownOptions.delValue(field.getAddress());
			}

			PbOptional<TelteamsStackCloudRoute> cloudRoute = TelteamsStackCloudRoute.fromString(store.getValue(Values.CLOUD_ROUTE.getAddress()));
			if (cloudRoute.isPresent()) {
				builder.setCloudRoute(cloudRoute.get());
			}
			// The whole optional is passed on, so the value set here is always a present name; an
			// absent name leaves the default empty optional.
			PbOptional<CsObjectRecordName> cloudTelSipStackName = CsObjectRecordName.fromString(store.getValue(Values.CLOUD_TELSIP_STACK_NAME.getAddress()));
			if (cloudTelSipStackName.isPresent()) {
				builder.setCloudTelsipStackName(cloudTelSipStackName);
			}
			PbOptional<TelteamsStackCloudEnvironment> cloudAutomaticEnvironment = TelteamsStackCloudEnvironment
					.fromString(store.getValue(Values.CLOUD_AUTOMATIC_ENVIRONMENT.getAddress()));
			if (cloudAutomaticEnvironment.isPresent()) {
				builder.setCloudAutomaticEnvironment(cloudAutomaticEnvironment.get());
			}
			PbOptional<CsObjectRecordName> cloudExplicitRouteName = CsObjectRecordName.fromString(store.getValue(Values.CLOUD_EXPLICIT_ROUTE_NAME.getAddress()));
			if (cloudExplicitRouteName.isPresent()) {
				builder.setCloudExplicitRouteName(cloudExplicitRouteName);
			}

			PbOptional<TelteamsStackSbaRoute> sbaRoute = TelteamsStackSbaRoute.fromString(store.getValue(Values.SBA_ROUTE.getAddress()));
			if (sbaRoute.isPresent()) {
				builder.setSbaRoute(sbaRoute.get());
			}
			PbOptional<CsObjectRecordName> sbaTelsipStackName = CsObjectRecordName.fromString(store.getValue(Values.SBA_TELSIP_STACK_NAME.getAddress()));
			if (sbaTelsipStackName.isPresent()) {
				builder.setSbaTelsipStackName(sbaTelsipStackName);
			}
			PbOptional<SipsnIri> sbaAutomaticRouteIri = SipsnIri.fromString(store.getValue(Values.SBA_AUTOMATIC_ROUTE_IRI.getAddress()));
			if (sbaAutomaticRouteIri.isPresent()) {
				builder.setSbaAutomaticRouteIri(sbaAutomaticRouteIri);
			}
			PbOptional<CsObjectRecordName> sbaExplicitRouteName = CsObjectRecordName.fromString(store.getValue(Values.SBA_EXPLICIT_ROUTE_NAME.getAddress()));
			if (sbaExplicitRouteName.isPresent()) {
				builder.setSbaExplicitRouteName(sbaExplicitRouteName);
			}

			// Read as a boolean rather than a string; if getValueBool yields empty, the tweak
			// stays false.
			PbOptional<Boolean> tweakRouteIncoming = store.getValueBool(Values.TWEAK_ROUTE_INCOMING.getAddress());
			if (tweakRouteIncoming.isPresent()) {
				builder.setTweakRouteIncoming(tweakRouteIncoming.get());
			}

			// Set last, after the deletions in the loop above, so the known fields never show up
			// again as unknown options.
			builder.setUnknownOptions(unknownOptions.build());

			return builder;
		}

		private TelteamsStackCloudRoute cloudRoute;
		private PbOptional<CsObjectRecordName> cloudTelsipStackName;
		private TelteamsStackCloudEnvironment cloudAutomaticEnvironment;
		private PbOptional<CsObjectRecordName> cloudExplicitRouteName;
		private TelteamsStackSbaRoute sbaRoute;
		private PbOptional<CsObjectRecordName> sbaTelsipStackName;
		private PbOptional<SipsnIri> sbaAutomaticRouteIri;
		private PbOptional<CsObjectRecordName> sbaExplicitRouteName;
		private boolean tweakRouteIncoming;
		private PbStore unknownOptions;

		/**
		 * These defaults define the default instance and the starting point for restore. Changing
		 * one changes how stores that lack that address are read.
		 */
		private Builder() {
			cloudRoute = TelteamsStackCloudRoute.AUTOMATIC;
			cloudTelsipStackName = PbOptional.empty();
			cloudAutomaticEnvironment = TelteamsStackCloudEnvironment.OFFICE365;
			cloudExplicitRouteName = PbOptional.empty();
			sbaRoute = TelteamsStackSbaRoute.DISABLED;
			sbaTelsipStackName = PbOptional.empty();
			sbaAutomaticRouteIri = PbOptional.empty();
			sbaExplicitRouteName = PbOptional.empty();
			tweakRouteIncoming = false;
			unknownOptions = PbStore.getEmptyInstance();
		}

		/**
		 * Copies references from source; builder setters later replace these references and never
		 * change source's fields.
		 */
		private Builder(TelteamsStackOptions source) {
			PbArguments.checkNotNull(source, "source");

			cloudRoute = source.cloudRoute;
			cloudTelsipStackName = source.cloudTelsipStackName;
			cloudAutomaticEnvironment = source.cloudAutomaticEnvironment;
			cloudExplicitRouteName = source.cloudExplicitRouteName;
			sbaRoute = source.sbaRoute;
			sbaTelsipStackName = source.sbaTelsipStackName;
			sbaAutomaticRouteIri = source.sbaAutomaticRouteIri;
			sbaExplicitRouteName = source.sbaExplicitRouteName;
			tweakRouteIncoming = source.tweakRouteIncoming;
			unknownOptions = source.unknownOptions;
		}

		public TelteamsStackCloudRoute getCloudRoute() {
			return cloudRoute;
		}

		public Builder setCloudRoute(TelteamsStackCloudRoute cloudRoute) {
			PbArguments.checkNotNull(cloudRoute, "cloudRoute");
			this.cloudRoute = cloudRoute;
			return this;
		}

		public PbOptional<CsObjectRecordName> getCloudTelsipStackName() {
			return cloudTelsipStackName;
		}

		public Builder setCloudTelsipStackName(PbOptional<CsObjectRecordName> cloudTelsipStackName) {
			PbArguments.checkNotNull(cloudTelsipStackName, "cloudTelsipStackName");
			this.cloudTelsipStackName = cloudTelsipStackName;
			return this;
		}

		/**
		 * Convenience overload that wraps a name in a present optional; use the PbOptional
		 * overload with an empty optional to clear the value.
		 */
		public Builder setCloudTelsipStackName(CsObjectRecordName cloudTelsipStackName) {
			return setCloudTelsipStackName(PbOptional.of(cloudTelsipStackName));
		}

		public TelteamsStackCloudEnvironment getCloudAutomaticEnvironment() {
			return cloudAutomaticEnvironment;
		}

		public Builder setCloudAutomaticEnvironment(TelteamsStackCloudEnvironment cloudAutomaticEnvironment) {
			PbArguments.checkNotNull(cloudAutomaticEnvironment, "cloudAutomaticEnvironment");
			this.cloudAutomaticEnvironment = cloudAutomaticEnvironment;
			return this;
		}

		public PbOptional<CsObjectRecordName> getCloudExplicitRouteName() {
			return cloudExplicitRouteName;
		}

		public Builder setCloudExplicitRouteName(PbOptional<CsObjectRecordName> cloudExplicitRouteName) {
			PbArguments.checkNotNull(cloudExplicitRouteName, "cloudExplicitRouteName");
			this.cloudExplicitRouteName = cloudExplicitRouteName;
			return this;
		}

		public Builder setCloudExplicitRouteName(CsObjectRecordName cloudExplicitRouteName) {
			return setCloudExplicitRouteName(PbOptional.of(cloudExplicitRouteName));
		}

		public TelteamsStackSbaRoute getSbaRoute() {
			return sbaRoute;
		}

		public Builder setSbaRoute(TelteamsStackSbaRoute sbaRoute) {
			PbArguments.checkNotNull(sbaRoute, "sbaRoute");
			this.sbaRoute = sbaRoute;
			return this;
		}

		public PbOptional<CsObjectRecordName> getSbaTelsipStackName() {
			return sbaTelsipStackName;
		}

		public Builder setSbaTelsipStackName(PbOptional<CsObjectRecordName> sbaTelsipStackName) {
			PbArguments.checkNotNull(sbaTelsipStackName, "sbaTelsipStackName");
			this.sbaTelsipStackName = sbaTelsipStackName;
			return this;
		}

		public Builder setSbaTelsipStackName(CsObjectRecordName sbaTelsipStackName) {
			return setSbaTelsipStackName(PbOptional.of(sbaTelsipStackName));
		}

		public PbOptional<SipsnIri> getSbaAutomaticRouteIri() {
			return sbaAutomaticRouteIri;
		}

		public Builder setSbaAutomaticRouteIri(PbOptional<SipsnIri> sbaAutomaticRouteIri) {
			PbArguments.checkNotNull(sbaAutomaticRouteIri, "sbaAutomaticRouteIri");
			this.sbaAutomaticRouteIri = sbaAutomaticRouteIri;
			return this;
		}

		/**
		 * Parses the string with SipsnIri.fromString and stores whatever optional comes back, so a
		 * string that parses to empty clears the IRI instead of throwing.
		 */
		public Builder setSbaAutomaticRouteIri(String sbaAutomaticRouteIri) {
			return setSbaAutomaticRouteIri(SipsnIri.fromString(sbaAutomaticRouteIri));
		}

		public PbOptional<CsObjectRecordName> getSbaExplicitRouteName() {
			return sbaExplicitRouteName;
		}

		public Builder setSbaExplicitRouteName(PbOptional<CsObjectRecordName> sbaExplicitRouteName) {
			PbArguments.checkNotNull(sbaExplicitRouteName, "sbaExplicitRouteName");
			this.sbaExplicitRouteName = sbaExplicitRouteName;
			return this;
		}

		public Builder setSbaExplicitRouteName(CsObjectRecordName sbaExplicitRouteName) {
			return setSbaExplicitRouteName(PbOptional.of(sbaExplicitRouteName));
		}

		public boolean isTweakRouteIncoming() {
			return tweakRouteIncoming;
		}

		public Builder setTweakRouteIncoming(boolean tweakRouteIncoming) {
			PbArguments.checkNotNull(tweakRouteIncoming, "tweakRouteIncoming");
			this.tweakRouteIncoming = tweakRouteIncoming;
			return this;
		}

		public PbStore getUnknownOptions() {
			return unknownOptions;
		}

		public Builder setUnknownOptions(PbStore unknownOptions) {
			PbArguments.checkNotNull(unknownOptions, "unknownOptions");
			this.unknownOptions = unknownOptions;
			return this;
		}

		/**
		 * Each call creates a new instance that shares the builder's current field references, so
		 * later setter calls do not affect instances already built.
		 */
		public TelteamsStackOptions build() {
			return new TelteamsStackOptions(this);
		}

		/**
		 * Builds a throwaway instance just to serialise it, so the output matches what
		 * build().store would give.
		 */
		public PbStore store(boolean includeDefaults) {
			return build().store(includeDefaults);
		}

		/**
		 * Builds a fresh instance on each call, so the hash is never cached here and follows every
		 * setter call; a builder used as a hash key must not be changed afterwards.
		 */
		@Override
		public int hashCode() {
			return build().hashCode();
		}

		/**
		 * Two builders are equal when the instances they would currently build are equal; this
		 * costs two build() calls per comparison.
		 */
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

}

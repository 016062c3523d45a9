/*
 * Immutable proxy page settings: two sets of SIP interconnection types, an IRI auto-adjustment
 * mode, an optional IRI, an optional description and two flags. Instances are made through the
 * nested Builder, whose field initializers supply the defaults. store() writes each setting into a
 * PbStore under the addresses of the private Values enum, and restore reads them back through
 * Builder.restore, keeping the builder default for any address that is absent. hashCode is cached
 * lazily and equals compares every field, while the Builder's equals, hashCode and toString first
 * build a snapshot and delegate to it.
 */
package de.galberex.anfe.config.telephony.presets;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbIdEnumSets;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.sipsn.SipsnIri;

public final class ProxyPageOptions {

	/**
	 * Returns one shared instance built from an untouched Builder, so it carries exactly the
	 * builder's field defaults.
	 */
	public static ProxyPageOptions getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}
	
	/**
	 * Same as Builder.restore(store).build(); any setting missing from the store falls back to the
	 * builder default, and a null store is rejected by the argument check.
	 */
	public static ProxyPageOptions restore(PbStore store) {
		return Builder.restore(store).build();
	}
	
	
	/**
	 * Copies the builder's current values by reference. The builder starts with non-null defaults
	 * and its ImmutableSet, ProxyIriAutoAdjustment and PbOptional setters reject null, which
	 * hashCode and equals depend on because they call methods on every object field.
	 */
	private ProxyPageOptions(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		
		this.visibleForSipInterconnections = builder.visibleForSipInterconnections;
		this.applyForSipInterconnections = builder.applyForSipInterconnections;
		
		this.iriAutoAdjustment = builder.iriAutoAdjustment;
		this.iri = builder.iri;
		this.description = builder.description;
		this.optionsActivated = builder.optionsActivated;
		this.omitInitialRouteSet = builder.omitInitialRouteSet;
	}

	public ImmutableSet<SipInterconnectionType> getVisibleForSipInterconnections() {
		return visibleForSipInterconnections;
	}
	private final ImmutableSet<SipInterconnectionType>  visibleForSipInterconnections;
	
	public ImmutableSet<SipInterconnectionType> getApplyForSipInterconnections() {
		return applyForSipInterconnections;
	}
	private final ImmutableSet<SipInterconnectionType>  applyForSipInterconnections;
	
	public ProxyIriAutoAdjustment getIriAutoAdjustment() {
		return iriAutoAdjustment;
	}
	private final ProxyIriAutoAdjustment iriAutoAdjustment;

	public PbOptional<SipsnIri> getIri() {
		return iri;
	}
	private final PbOptional<SipsnIri> iri;
	
	public PbOptional<String> getDescription() {
		return description;
	}
	private final PbOptional<String> description;
	
	public boolean isOptionsActivated() {
		return optionsActivated;
	}
	private final boolean optionsActivated;
	
	public boolean isOmitInitialRouteSet() {
		return omitInitialRouteSet;
	}
	private final boolean omitInitialRouteSet;
	
	/**
	 * The enum sets are written as strings produced by PbIdEnumSets.toString, and both flags are
	 * written unconditionally. The IRI and description are written only when present, so restoring
	 * a store without them leaves both empty.
	 */
	public PbStore store() {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeBuilder.setValue(Values.VISIBLE_FOR_SIP_INTERCONNECTIONS.getAddress(), PbIdEnumSets.toString(visibleForSipInterconnections));
		storeBuilder.setValue(Values.APPLY_FOR_SIP_INTERCONNECTIONS.getAddress(), PbIdEnumSets.toString(applyForSipInterconnections));
		storeBuilder.setValue(Values.IRI_AUTO_ADJUSTEMENT.getAddress(), iriAutoAdjustment);
		if (iri.isPresent()) {
			storeBuilder.setValue(Values.IRI.getAddress(), iri.get());
		}
		if (description.isPresent()) {
			storeBuilder.setValue(Values.DESCRIPTION.getAddress(), description.get());
		}
		storeBuilder.setValueBool(Values.OPTIONS_ACTIVATED.getAddress(), optionsActivated);
		storeBuilder.setValueBool(Values.OMIT_INITIAL_ROUTE_SET.getAddress(), omitInitialRouteSet);
		
		return storeBuilder.build();
	}
	
	/**
	 * Carries over only the IRI; every other setting takes the builder default. For example,
	 * options with a description and optionsActivated false yield a result with no description,
	 * optionsActivated true, auto-adjustment NONE and both sets holding REGISTRATION and TRUNK.
	 */
	public de.galberex.anfe.config.telephony.presets.ProxyPageOptions toNodeWizardOptions() {
		return de.galberex.anfe.config.telephony.presets.ProxyPageOptions.Builder.newInstance()
				.setIri(iri)
				.build();
	}
	
	/**
	 * Starts a builder with this instance's values, so edits made through it produce a new
	 * instance and leave this one unchanged.
	 */
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}
	
	@Override
	public int hashCode() {
		// A value of 0 means not yet computed. If the combined hash happens to be exactly 0, it is
		// recomputed on each call, with the same result.
		int currentHash = hash;
		if (currentHash == 0) {
			final int prime = 31;
			currentHash = 1;
			
			currentHash = prime * currentHash + visibleForSipInterconnections.hashCode();
			currentHash = prime * currentHash + applyForSipInterconnections.hashCode();
			currentHash = prime * currentHash + iriAutoAdjustment.hashCode();
			currentHash = prime * currentHash + iri.hashCode();
			currentHash = prime * currentHash + description.hashCode();
			currentHash = prime * currentHash + Booleans.hashCode(optionsActivated);
			currentHash = prime * currentHash + Booleans.hashCode(omitInitialRouteSet);
			
			hash = currentHash;
		}
		return currentHash;
	}
	/**
	 * Cache for hashCode. It is not part of equality and is written only once the hash has been
	 * computed.
	 */
	private int hash;

	@Override
	public boolean equals(Object obj) {
		
		if (this == obj) {
			return true;
		}
		
		if (!(obj instanceof ProxyPageOptions)) {
			return false;
		}
		
		final ProxyPageOptions other = (ProxyPageOptions) obj;
		// Shortcut that is only valid when both hashes are already cached: differing hashes mean
		// the field values differ. If either hash is still 0, the method falls through to
		// comparing the fields.
		if  (hash != 0 && other.hash != 0 && hash != other.hash) {
			return false;
		}
		 
		if (!this.visibleForSipInterconnections.equals(other.visibleForSipInterconnections)) {
			return false;
		}
		if (!this.applyForSipInterconnections.equals(other.applyForSipInterconnections)) {
			return false;
		}
		 
		if (!this.iriAutoAdjustment.equals(other.iriAutoAdjustment)) {
			return false;
		}
		if (!this.iri.equals(other.iri)) {
			return false;
		}
		if (!this.description.equals(other.description)) {
			return false;
		}
		if (this.optionsActivated != other.optionsActivated) {
			return false;
		}
		if (this.omitInitialRouteSet != other.omitInitialRouteSet) {
			return false;
		}
		
		return true;
	}
	
	@Override
	public String toString() {
		// Reuses store(), so the text shows the same addresses and values as the persisted form.
		return store().toString();
	}
	
	
	/**
	 * Built from a fresh Builder rather than through build(); the result is the same.
	 */
	private static final ProxyPageOptions DEFAULT_INSTANCE = new ProxyPageOptions(Builder.newInstance());

	
	
	/**
	 * Mutable companion whose setters return this for chaining. A single Builder may be built
	 * several times, and each build() returns a new instance reflecting the values at that moment.
	 */
	public static final class Builder {
		
		public static Builder newInstance() {
			return new Builder();
		}
		
		public static Builder copyOf(ProxyPageOptions source) {
			return new Builder(source);
		}
		
		/**
		 * Starts from builder defaults and applies only the values found in the store. Both enum
		 * sets are parsed back with PbIdEnumSets.parseEnums, the counterpart of the toString used
		 * in store().
		 */
		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");

			final Builder builder = newInstance();
			
			final PbOptional<String> visibleForSipInterconnectionsStr = store.getValue(Values.VISIBLE_FOR_SIP_INTERCONNECTIONS.getAddress());
			if (visibleForSipInterconnectionsStr.isPresent()) {
				builder.setVisibleForSipInterconnections(PbIdEnumSets.parseEnums(visibleForSipInterconnectionsStr, SipInterconnectionType.values(), SipInterconnectionType.class));
			}
			
			final PbOptional<String> applyForSipInterconnectionsStr = store.getValue(Values.APPLY_FOR_SIP_INTERCONNECTIONS.getAddress());
			if (applyForSipInterconnectionsStr.isPresent()) {
				builder.setApplyForSipInterconnections(PbIdEnumSets.parseEnums(applyForSipInterconnectionsStr, SipInterconnectionType.values(), SipInterconnectionType.class));
			}
			
			// fromString receives the possibly empty stored string. If the result is empty, for
			// example because the address was never written, the NONE default stays.
			final PbOptional<ProxyIriAutoAdjustment> iriAutoAdjustment = ProxyIriAutoAdjustment.fromString(store.getValue(Values.IRI_AUTO_ADJUSTEMENT.getAddress()));
			if (iriAutoAdjustment.isPresent()) {
				builder.setIriAutoAdjustment(iriAutoAdjustment.get());
			}
			
			final PbOptional<SipsnIri> iri = SipsnIri.fromString(store.getValue(Values.IRI.getAddress()));
			if (iri.isPresent()) {
				// Passes the optional itself, which is already known to be present.
				builder.setIri(iri);
			}
			
			final PbOptional<String> description = store.getValue(Values.DESCRIPTION.getAddress());
			if (description.isPresent()) {
				builder.setDescription(description.get());
			}
			
			final PbOptional<Boolean> optionsActivated = store.getValueBool(Values.OPTIONS_ACTIVATED.getAddress());
			if (optionsActivated.isPresent()) {
				builder.setOptionsActivated(optionsActivated.get());
			}
			
			final PbOptional<Boolean> omitInitialRouteSet = store.getValueBool(Values.OMIT_INITIAL_ROUTE_SET.getAddress());
			if (omitInitialRouteSet.isPresent()) {
				builder.setOmitInitialRouteSet(omitInitialRouteSet.get());
			}
			
			return builder;
		}
		
		
		private Builder() {}
		
		/**
		 * Shares the source's references instead of copying them, because the instance fields are
		 * final and are only replaced through setters.
		 */
		private Builder(ProxyPageOptions source) {
			PbArguments.checkNotNull(source, "source");
			
			this.visibleForSipInterconnections = source.visibleForSipInterconnections;
			this.applyForSipInterconnections = source.applyForSipInterconnections;
			
			this.iriAutoAdjustment = source.iriAutoAdjustment;
			this.iri = source.iri;
			this.description = source.description;
			this.optionsActivated = source.optionsActivated;
			this.omitInitialRouteSet = source.omitInitialRouteSet;
		}
		
		public ImmutableSet<SipInterconnectionType> getVisibleForSipInterconnections() {
			return visibleForSipInterconnections;
		}
		
		public Builder setVisibleForSipInterconnections(ImmutableSet<SipInterconnectionType> visibleForSipInterconnections) {
			PbArguments.checkNotNull(visibleForSipInterconnections, "visibleForSipInterconnections");
			
			this.visibleForSipInterconnections = visibleForSipInterconnections;
			return this;
		}
		/**
		 * Defaults to REGISTRATION and TRUNK. Guava's immutableEnumSet iterates in enum
		 * declaration order, whatever order the elements were given in.
		 */
		private ImmutableSet<SipInterconnectionType>  visibleForSipInterconnections = 
				Sets.immutableEnumSet(SipInterconnectionType.REGISTRATION, SipInterconnectionType.TRUNK);
		
		/**
		 * Converts to an immutable enum set, so later changes to the caller's collection do not
		 * reach the builder. An empty iterable yields an empty set.
		 */
		public Builder setVisibleForSipInterconnections(Iterable<SipInterconnectionType> visibleForSipInterconnections) {
			PbArguments.checkNotNull(visibleForSipInterconnections, "visibleForSipInterconnections");
			return setVisibleForSipInterconnections(Sets.immutableEnumSet(visibleForSipInterconnections));
		}
		
		/**
		 * Needs at least one element, so it cannot produce an empty set; the Iterable overload is
		 * the way to get one.
		 */
		public Builder setVisibleForSipInterconnections(SipInterconnectionType visibleForSipInterconnections0, SipInterconnectionType... otherVisibleForSipInterconnections) {
			PbArguments.checkNotNull(visibleForSipInterconnections0, "visibleForSipInterconnections0");
			PbArguments.checkNotNull(otherVisibleForSipInterconnections, "otherVisibleForSipInterconnections");
			return setVisibleForSipInterconnections(Sets.immutableEnumSet(visibleForSipInterconnections0, otherVisibleForSipInterconnections));
		}
		
		
		public ImmutableSet<SipInterconnectionType> getApplyForSipInterconnections() {
			return applyForSipInterconnections;
		}
		
		public Builder setApplyForSipInterconnections(ImmutableSet<SipInterconnectionType> applyForSipInterconnections) {
			PbArguments.checkNotNull(applyForSipInterconnections, "applyForSipInterconnections");
			
			this.applyForSipInterconnections = applyForSipInterconnections;
			return this;
		}
		/**
		 * Same default as the visible set, REGISTRATION and TRUNK.
		 */
		private ImmutableSet<SipInterconnectionType>  applyForSipInterconnections = 
				Sets.immutableEnumSet(SipInterconnectionType.REGISTRATION, SipInterconnectionType.TRUNK);
		
		public Builder setApplyForSipInterconnections(Iterable<SipInterconnectionType> applyForSipInterconnections) {
			PbArguments.checkNotNull(applyForSipInterconnections, "applyForSipInterconnections");
			return setApplyForSipInterconnections(Sets.immutableEnumSet(applyForSipInterconnections));
		}
		
		public Builder setApplyForSipInterconnections(SipInterconnectionType applyForSipInterconnections0, SipInterconnectionType... otherApplyForSipInterconnections) {
			PbArguments.checkNotNull(applyForSipInterconnections0, "applyForSipInterconnections0");
			PbArguments.checkNotNull(otherApplyForSipInterconnections, "otherApplyForSipInterconnections");
			return setApplyForSipInterconnections(Sets.immutableEnumSet(applyForSipInterconnections0, otherApplyForSipInterconnections));
		}
		
		
		public ProxyIriAutoAdjustment getIriAutoAdjustment() {
			return iriAutoAdjustment;
		}
		
		public Builder setIriAutoAdjustment(ProxyIriAutoAdjustment iriAutoAdjustment) {
			PbArguments.checkNotNull(iriAutoAdjustment, "iriAutoAdjustment");
			
			this.iriAutoAdjustment = iriAutoAdjustment;
			return this;
		}
		/**
		 * NONE is kept when restore finds no parsable stored value.
		 */
		private ProxyIriAutoAdjustment iriAutoAdjustment = ProxyIriAutoAdjustment.NONE;
		
		public PbOptional<SipsnIri> getIri() {
			return iri;
		}
		
		public Builder setIri(PbOptional<SipsnIri> iri) {
			PbArguments.checkNotNull(iri, "iri");
			
			this.iri = iri;
			return this;
		}
		private PbOptional<SipsnIri> iri = PbOptional.empty();
		
		public Builder setIri(SipsnIri iri) {
			return setIri(PbOptional.of(iri));
		}
		
		/**
		 * Parses the text with SipsnIri.newInstance and stores the result as a present IRI.
		 */
		public Builder setIri(String iri){
			return setIri(SipsnIri.newInstance(iri));
		}
		
		
		
		public PbOptional<String> getDescription() {
			return description;
		}
		
		public Builder setDescription(PbOptional<String> description) {
			PbArguments.checkNotNull(description, "description");
			
			this.description = description;
			return this;
		}
		private PbOptional<String> description = PbOptional.empty();
		
		/**
		 * Wraps the text as a present optional; the PbOptional overload is the way to clear the
		 * description.
		 */
		public Builder setDescription(String description) {
			return setDescription(PbOptional.of(description));
		}
		
		
		public boolean isOptionsActivated() {
			return optionsActivated;
		}
		
		public Builder setOptionsActivated(boolean optionsActivated) {
			this.optionsActivated = optionsActivated;
			return this;
		}
		/**
		 * Defaults to true, so a store without this address restores as activated.
		 */
		private boolean optionsActivated = true;
		
		
		public boolean isOmitInitialRouteSet() {
			return omitInitialRouteSet;
		}
		
		public Builder setOmitInitialRouteSet(boolean omitInitialRouteSet) {
			this.omitInitialRouteSet = omitInitialRouteSet;
			return this;
		}
		private boolean omitInitialRouteSet = false;
		
		public ProxyPageOptions build() {
			return new ProxyPageOptions(this);
		}
		
		public PbStore store() {
			return build().store();
		}
		
		/**
		 * Builds a snapshot on every call, so the hash follows the current field values and
		 * changes whenever the builder is mutated.
		 */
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
			
			final Builder other = (Builder) obj;
			// Two builders are equal when the instances built from them are equal, even if they
			// are different objects.
			return this.build().equals(other.build());
			
		}
		
		@Override
		public String toString() {
			return build().toString();
		}
		
	}

	
	/**
	 * Maps each setting to its store address. These strings are the persisted keys, so changing
	 * one makes values stored under the old key unreadable through restore.
	 */
	private enum Values implements PbStoreField {
		VISIBLE_FOR_SIP_INTERCONNECTIONS("visibleForSipInterconnections"),
		APPLY_FOR_SIP_INTERCONNECTIONS("applyForSipInterconnections"),
		IRI_AUTO_ADJUSTEMENT("iriAutoAdjustement"),
		IRI("iri"),
		DESCRIPTION("description"),
		OPTIONS_ACTIVATED("optionsActivated"),
		OMIT_INITIAL_ROUTE_SET("omitInitialRouteSet");
		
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
}

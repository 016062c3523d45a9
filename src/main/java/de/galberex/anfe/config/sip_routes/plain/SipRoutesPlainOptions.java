/*
 * Holds the settings of one plain route as an immutable value and converts it to and from a
 * PbStore. A Builder collects the fields, build copies them into a new object, and newBuilder
 * copies an object's fields back into a builder, so a change goes through a builder and yields a
 * new instance. Builder.restore reads the addresses listed in the Values and Stores enums and
 * keeps the rest of the input as unknown options, which store merges back after writing the known
 * fields. Fields that may be missing are PbOptional; fields with a fallback are PbDefaultable, and
 * their fallbacks come from SiprtPlainOptions through the static getters. Equality and hashing
 * cover all 22 fields, the unknown options included.
 */
package de.galberex.anfe.config.sip_routes.plain;

import de.galberex.anfe.config.sip_dialogs.SipDialogsClientAuthenticationPolicy;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.in.dns.simplification.IdnaDomainName;
import de.galberex.pb.PbFlagSet;
import de.galberex.xzwo.sipbn.SipbnAddress;
import de.galberex.xzwo.sipdi.SipdiRouteSet;
import de.galberex.xzwo.siprt.plain.SiprtPlainErrorFlag;
import de.galberex.xzwo.siprt.plain.SiprtPlainFlag;
import de.galberex.xzwo.siprt.plain.SiprtPlainOptions;
import de.galberex.xzwo.sipsn.SipsnIri;
import de.galberex.xzwo.sipsn.SipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMap;

/**
 * Immutable set of options for a plain SIP route. Optional fields are either present or absent;
 * Defaultable fields are either explicit or fall back to the SiprtPlainOptions defaults exposed by
 * the static getters below.
 */
public final class SipRoutesPlainOptions {
	
	/* static constructs */
	
	private static final SipRoutesPlainOptions DEFAULT_INSTANCE = new SipRoutesPlainOptions(Builder.newInstance());
	
	/**
	 * Returns one shared instance built from an untouched builder: optional fields empty,
	 * defaultable fields unset and no unknown options. It equals any instance built from a fresh
	 * builder without setters, because equals compares field by field.
	 */
	public static SipRoutesPlainOptions getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}
	
	/**
	 * Parses the store leniently: unreadable entries generally fall back to empty or default
	 * instead of failing, except where a nested restore throws.
	 */
	public static SipRoutesPlainOptions restore(final PbStore store) {
		// Builder.restore does the parsing. This wrapper only builds the result, so exceptions
		// from the nested policy, route set or status map restores reach the caller unchanged.
		return Builder.restore(store).build();
	}
	
	/**
	 * Returns the input with every address this class knows removed, i.e. the entries restore
	 * would put into the unknown options, without the nested policy remainders that restore adds
	 * back.
	 */
	public static PbStore restoreUnknownOptions(final PbStore store) {
		// The argument check runs before the builder is made, so a null store fails with the
		// argument name.
		PbArguments.checkNotNull(store, "store");
		// The builder is seeded from the input's entries, so whatever is not deleted below stays
		// in the result.
		final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
		// Values entries are removed as values and Stores entries as stores; using the wrong
		// delete for a field would leave it behind as an unknown option.
		for (final PbStoreField field : Values.values()) {
			// For example, an input holding flags, an address store and an extra entry named x
			// returns a store holding only x.
			unknownOptionsBuilder.delValue(field.getAddress());
		}
		for (final PbStoreField field : Stores.values()) {
			unknownOptionsBuilder.delStore(field.getAddress());
		}
		// An input holding only known addresses yields an empty store.
		return unknownOptionsBuilder.build();
	}
	
	/**
	 * Each default getter hands back the SiprtPlainOptions default for the matching field. When
	 * defaults are included, store writes these same values for unset fields, so a stored default
	 * matches what SiprtPlainOptions reports.
	 */
	public static PbFlagSet<SiprtPlainFlag> getFlagsDefault() {
		return SiprtPlainOptions.getFlagsDefault();
	}
	
	/**
	 * Unsigned default; store writes it through intValue as a plain int.
	 */
	public static PbIntUnsigned getOptionsMaxForwardsDefault() {
		return SiprtPlainOptions.getOptionsMaxForwardsDefault();
	}
	
	/**
	 * Same pattern as the max-forwards default: an unsigned value written as an int when included.
	 */
	public static PbIntUnsigned getOptionsIntervalDefault() {
		return SiprtPlainOptions.getOptionsIntervalDefault();
	}
	
	/**
	 * Used by store for an unset load interval when defaults are included.
	 */
	public static PbIntUnsigned getOptionsLoadIntervalDefault() {
		return SiprtPlainOptions.getOptionsLoadIntervalDefault();
	}
	
	/**
	 * The three error-flag defaults share the SiprtPlainErrorFlag type but are separate values,
	 * one per error source.
	 */
	public static PbFlagSet<SiprtPlainErrorFlag> getOptionsErrorFlagsDefault() {
		return SiprtPlainOptions.getOptionsErrorFlagsDefault();
	}
	
	public static PbFlagSet<SiprtPlainErrorFlag> getTimeoutErrorFlagsDefault() {
		return SiprtPlainOptions.getTimeoutErrorFlagsDefault();
	}
	
	public static PbFlagSet<SiprtPlainErrorFlag> getTransportErrorFlagsDefault() {
		return SiprtPlainOptions.getTransportErrorFlagsDefault();
	}
	
	/**
	 * This is the only default that store writes as a nested store, through its own store method,
	 * rather than as a value.
	 */
	public static SipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMap getStatusCodeErrorFlagsDefault() {
		return SiprtPlainOptions.getStatusCodeErrorFlagsDefault();
	}
	
	/**
	 * The three retry defaults are PbIntPositive, unlike the unsigned options counts above, and
	 * are also written as ints.
	 */
	public static PbIntPositive getRetryTimeoutDefault() {
		return SiprtPlainOptions.getRetryTimeoutDefault();
	}
	
	public static PbIntPositive getRetryAfterMinDefault() {
		return SiprtPlainOptions.getRetryAfterMinDefault();
	}
	
	public static PbIntPositive getRetryAfterMaxDefault() {
		return SiprtPlainOptions.getRetryAfterMaxDefault();
	}
	
	/* fields */
	
	private final PbOptional<CsObjectRecordName> xzwoSiprtRoutesName;
	
	/**
	 * The wrapper records whether the flags were set explicitly. store uses that to decide whether
	 * to write them without include-defaults.
	 */
	private final PbDefaultable<PbFlagSet<SiprtPlainFlag>> flags;
	
	/**
	 * Written as a nested store through SipbnAddress.store, without the caller's store options.
	 */
	private final PbOptional<SipbnAddress> address;
	
	private final PbOptional<SipbnAddress> assertedAddress;
	
	/**
	 * Written with the caller's store options, unlike the addresses and route set, so
	 * include-defaults also reaches into the policy.
	 */
	private final PbOptional<SipDialogsClientAuthenticationPolicy> clientAuthenticationPolicy;
	
	private final PbOptional<SipDialogsClientAuthenticationPolicy> clientProxyAuthenticationPolicy;
	
	/**
	 * Stored as a nested store. restore does not catch a failing route set restore, so a bad entry
	 * makes the whole restore fail.
	 */
	private final PbOptional<SipdiRouteSet> initialRouteSet;
	
	private final PbOptional<CsObjectRecordName> sipStackName;
	
	private final PbOptional<SipsnIri> flowIri;
	
	private final PbOptional<SipsnIri> optionsIri;
	
	/**
	 * An explicitly set value is written even when it equals the default; an unset one is written
	 * only with include-defaults.
	 */
	private final PbDefaultable<PbIntUnsigned> optionsMaxForwards;
	
	private final PbDefaultable<PbIntUnsigned> optionsInterval;
	
	private final PbDefaultable<PbIntUnsigned> optionsLoadInterval;
	
	private final PbOptional<IdnaDomainName> lyncMasterDomainName;
	
	private final PbDefaultable<PbFlagSet<SiprtPlainErrorFlag>> optionsErrorFlags;
	
	private final PbDefaultable<PbFlagSet<SiprtPlainErrorFlag>> timeoutErrorFlags;
	
	private final PbDefaultable<PbFlagSet<SiprtPlainErrorFlag>> transportErrorFlags;
	
	/**
	 * A defaultable map written as a nested store, so it is listed in Stores rather than Values.
	 */
	private final PbDefaultable<SipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMap> statusCodeErrorFlags;
	
	/**
	 * The retry min and max are held and stored independently; this class checks no ordering
	 * between them.
	 */
	private final PbDefaultable<PbIntPositive> retryTimeout;
	
	private final PbDefaultable<PbIntPositive> retryAfterMin;
	
	private final PbDefaultable<PbIntPositive> retryAfterMax;
	
	/**
	 * Holds the entries of a restored store that no known address claims, plus the leftovers of
	 * the two authentication policies. store merges them in after the known fields.
	 */
	private final PbStore unknownOptions;
	
	/* constructors */
	
	private SipRoutesPlainOptions(final Builder builder) {
		// A null builder is rejected before any field is read.
		PbArguments.checkNotNull(builder, "builder");
		// The builder's references are copied. Builder setters reassign fields rather than mutate
		// them, so later builder changes do not reach this object.
		xzwoSiprtRoutesName = builder.xzwoSiprtRoutesName;
		flags = builder.flags;
		address = builder.address;
		assertedAddress = builder.assertedAddress;
		clientAuthenticationPolicy = builder.clientAuthenticationPolicy;
		clientProxyAuthenticationPolicy = builder.clientProxyAuthenticationPolicy;
		initialRouteSet = builder.initialRouteSet;
		sipStackName = builder.sipStackName;
		flowIri = builder.flowIri;
		optionsIri = builder.optionsIri;
		optionsMaxForwards = builder.optionsMaxForwards;
		optionsInterval = builder.optionsInterval;
		optionsLoadInterval = builder.optionsLoadInterval;
		lyncMasterDomainName = builder.lyncMasterDomainName;
		optionsErrorFlags = builder.optionsErrorFlags;
		timeoutErrorFlags = builder.timeoutErrorFlags;
		transportErrorFlags = builder.transportErrorFlags;
		statusCodeErrorFlags = builder.statusCodeErrorFlags;
		retryTimeout = builder.retryTimeout;
		retryAfterMin = builder.retryAfterMin;
		retryAfterMax = builder.retryAfterMax;
		unknownOptions = builder.unknownOptions;
	}
	
	/* getters */
	
	public PbOptional<CsObjectRecordName> getXzwoSiprtRoutesName() {
		return xzwoSiprtRoutesName;
	}
	
	public PbDefaultable<PbFlagSet<SiprtPlainFlag>> getFlags() {
		// Returns the wrapper, not the resolved flags. A caller wanting the effective set resolves
		// it against getFlagsDefault, as store does with orDefault.
		return flags;
	}
	
	public PbOptional<SipbnAddress> getAddress() {
		return address;
	}
	
	public PbOptional<SipbnAddress> getAssertedAddress() {
		return assertedAddress;
	}
	
	public PbOptional<SipDialogsClientAuthenticationPolicy> getClientAuthenticationPolicy() {
		return clientAuthenticationPolicy;
	}
	
	public PbOptional<SipDialogsClientAuthenticationPolicy> getClientProxyAuthenticationPolicy() {
		return clientProxyAuthenticationPolicy;
	}
	
	public PbOptional<SipdiRouteSet> getInitialRouteSet() {
		return initialRouteSet;
	}
	
	public PbOptional<CsObjectRecordName> getSipStackName() {
		return sipStackName;
	}
	
	public PbOptional<SipsnIri> getFlowIri() {
		return flowIri;
	}
	
	public PbOptional<SipsnIri> getOptionsIri() {
		return optionsIri;
	}
	
	public PbDefaultable<PbIntUnsigned> getOptionsMaxForwards() {
		return optionsMaxForwards;
	}
	
	public PbDefaultable<PbIntUnsigned> getOptionsInterval() {
		return optionsInterval;
	}
	
	public PbDefaultable<PbIntUnsigned> getOptionsLoadInterval() {
		return optionsLoadInterval;
	}
	
	public PbOptional<IdnaDomainName> getLyncMasterDomainName() {
		return lyncMasterDomainName;
	}
	
	public PbDefaultable<PbFlagSet<SiprtPlainErrorFlag>> getOptionsErrorFlags() {
		return optionsErrorFlags;
	}
	
	public PbDefaultable<PbFlagSet<SiprtPlainErrorFlag>> getTimeoutErrorFlags() {
		return timeoutErrorFlags;
	}
	
	public PbDefaultable<PbFlagSet<SiprtPlainErrorFlag>> getTransportErrorFlags() {
		return transportErrorFlags;
	}
	
	public PbDefaultable<SipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMap> getStatusCodeErrorFlags() {
		return statusCodeErrorFlags;
	}
	
	public PbDefaultable<PbIntPositive> getRetryTimeout() {
		return retryTimeout;
	}
	
	public PbDefaultable<PbIntPositive> getRetryAfterMin() {
		return retryAfterMin;
	}
	
	public PbDefaultable<PbIntPositive> getRetryAfterMax() {
		return retryAfterMax;
	}
	
	public PbStore getUnknownOptions() {
		// Holds entries as restore left them, including the policy leftovers under the policy
		// addresses, or whatever setUnknownOptions was given.
		return unknownOptions;
	}
	
	/* convert to store */
	
	public PbStore store(final PbStoreOptions storeOptions) {
		// Store options are required; they decide whether unset defaultable fields are written.
		PbArguments.checkNotNull(storeOptions, "storeOptions");
		// A fresh builder is used, so the result holds only what is written below plus the unknown
		// options.
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		// Optional fields have no default to fall back to, so an empty one is never written, even
		// when defaults are included.
		if (xzwoSiprtRoutesName.isPresent()) {
			storeBuilder.setValue(Values.XZWO_SIPRT_ROUTES_NAME.getAddress(), xzwoSiprtRoutesName.get());
		}
		// Defaultable fields are written only when set explicitly, unless the options ask for
		// defaults to be included; in that case the current class default is written in place of
		// the unset marker.
		if (!flags.isDefault() || storeOptions.isIncludeDefaults()) {
			// orDefault yields the explicit value when set and the SiprtPlainOptions default
			// otherwise, so an included default always matches what the plain options would use.
			storeBuilder.setValue(Values.FLAGS.getAddress(), flags.orDefault(getFlagsDefault()));
		}
		// Addresses and the initial route set are stored without the store options, so
		// include-defaults does not reach inside them.
		if (address.isPresent()) {
			storeBuilder.setStore(Stores.ADDRESS.getAddress(), address.get().store());
		}
		if (assertedAddress.isPresent()) {
			storeBuilder.setStore(Stores.ASSERTED_ADDRESS.getAddress(), assertedAddress.get().store());
		}
		if (clientAuthenticationPolicy.isPresent()) {
			// Passing storeOptions on means a to-string or include-defaults request also shapes
			// the nested policy store.
			storeBuilder.setStore(Stores.CLIENT_AUTHENTICATION_POLICY.getAddress(),
				clientAuthenticationPolicy.get().store(storeOptions));
		}
		if (clientProxyAuthenticationPolicy.isPresent()) {
			storeBuilder.setStore(Stores.CLIENT_PROXY_AUTHENTICATION_POLICY.getAddress(),
				clientProxyAuthenticationPolicy.get().store(storeOptions));
		}
		if (initialRouteSet.isPresent()) {
			// The route set is written through its own store method with no options.
			storeBuilder.setStore(Stores.INITIAL_ROUTE_SET.getAddress(), initialRouteSet.get().store());
		}
		if (sipStackName.isPresent()) {
			// Written as a value at the sipStackName address, which restore reads back through
			// CsObjectRecordName.fromString.
			storeBuilder.setValue(Values.SIP_STACK_NAME.getAddress(), sipStackName.get());
		}
		if (flowIri.isPresent()) {
			storeBuilder.setValue(Values.FLOW_IRI.getAddress(), flowIri.get());
		}
		if (optionsIri.isPresent()) {
			storeBuilder.setValue(Values.OPTIONS_IRI.getAddress(), optionsIri.get());
		}
		// Counts are stored as plain ints; restore turns them back through Count.fromInt.
		if (!optionsMaxForwards.isDefault() || storeOptions.isIncludeDefaults()) {
			// Example: after setOptionsMaxForwards(70) the int 70 is written whatever the options
			// say. If the field is unset, nothing is written unless defaults are included.
			storeBuilder.setValueInt(Values.OPTIONS_MAX_FORWARDS.getAddress(),
				optionsMaxForwards.orDefault(getOptionsMaxForwardsDefault()).intValue());
		}
		if (!optionsInterval.isDefault() || storeOptions.isIncludeDefaults()) {
			// Same rule as max forwards: written if explicit or if defaults are requested.
			storeBuilder.setValueInt(Values.OPTIONS_INTERVAL.getAddress(),
				optionsInterval.orDefault(getOptionsIntervalDefault()).intValue());
		}
		if (!optionsLoadInterval.isDefault() || storeOptions.isIncludeDefaults()) {
			storeBuilder.setValueInt(Values.OPTIONS_LOAD_INTERVAL.getAddress(),
				optionsLoadInterval.orDefault(getOptionsLoadIntervalDefault()).intValue());
		}
		if (lyncMasterDomainName.isPresent()) {
			storeBuilder.setValue(Values.LYNC_MASTER_DOMAIN_NAME.getAddress(), lyncMasterDomainName.get());
		}
		if (!optionsErrorFlags.isDefault() || storeOptions.isIncludeDefaults()) {
			// The error-flag sets are written as values at their own addresses, and restore parses
			// them back with PbFlagSet.parseDefaultable.
			storeBuilder.setValue(Values.OPTIONS_ERROR_FLAGS.getAddress(),
				optionsErrorFlags.orDefault(getOptionsErrorFlagsDefault()));
		}
		if (!timeoutErrorFlags.isDefault() || storeOptions.isIncludeDefaults()) {
			storeBuilder.setValue(Values.TIMEOUT_ERROR_FLAGS.getAddress(),
				timeoutErrorFlags.orDefault(getTimeoutErrorFlagsDefault()));
		}
		if (!transportErrorFlags.isDefault() || storeOptions.isIncludeDefaults()) {
			storeBuilder.setValue(Values.TRANSPORT_ERROR_FLAGS.getAddress(),
				transportErrorFlags.orDefault(getTransportErrorFlagsDefault()));
		}
		// The status code map is a nested store rather than a value, matching its entry in Stores,
		// so restore reads it with getStore.
		if (!statusCodeErrorFlags.isDefault() || storeOptions.isIncludeDefaults()) {
			// The map's own store method is called without the caller's store options.
			storeBuilder.setStore(Stores.STATUS_CODE_ERROR_FLAGS.getAddress(),
				statusCodeErrorFlags.orDefault(getStatusCodeErrorFlagsDefault()).store());
		}
		if (!retryTimeout.isDefault() || storeOptions.isIncludeDefaults()) {
			// Retry settings are written as plain ints through intValue, and restore reads them
			// back with PbIntPositive.fromInt.
			storeBuilder.setValueInt(Values.RETRY_TIMEOUT.getAddress(),
				retryTimeout.orDefault(getRetryTimeoutDefault()).intValue());
		}
		if (!retryAfterMin.isDefault() || storeOptions.isIncludeDefaults()) {
			storeBuilder.setValueInt(Values.RETRY_AFTER_MIN.getAddress(),
				retryAfterMin.orDefault(getRetryAfterMinDefault()).intValue());
		}
		if (!retryAfterMax.isDefault() || storeOptions.isIncludeDefaults()) {
			storeBuilder.setValueInt(Values.RETRY_AFTER_MAX.getAddress(),
				retryAfterMax.orDefault(getRetryAfterMaxDefault()).intValue());
		}
		// Unknown options are merged last, so anything they hold is written after the known
		// fields; the true argument is passed through to Store.Builder.merge as given.
		storeBuilder.merge(unknownOptions, true);
		// The result holds the known fields, followed by the unknown options, as a new store.
		return storeBuilder.build();
	}
	
	/* builders */
	
	public Builder newBuilder() {
		// Starts a builder from this object's field values; building it unchanged gives an object
		// equal to this one.
		return Builder.copyOf(this);
	}
	
	// quality control
	
	private int hash;
	
	/**
	 * Generate and get hash code.
	 */
	@Override
	public int hashCode() {
		// The hash is cached lazily in a non-final field; all fields are final, so the value
		// cannot change once computed. A result that happens to be 0 is recomputed on every call,
		// which costs time but stays correct.
		int result = hash;
		// Worked example of the fold: with only two field hashes h1 and h2 the result would be
		// 31*(31*1+h1)+h2 = 961+31*h1+h2. The code repeats this over 22 fields in the order equals
		// checks them, letting int arithmetic wrap on overflow.
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result+xzwoSiprtRoutesName.hashCode();
			result = prime * result+flags.hashCode();
			result = prime * result+address.hashCode();
			result = prime * result+assertedAddress.hashCode();
			result = prime * result+clientAuthenticationPolicy.hashCode();
			result = prime * result+clientProxyAuthenticationPolicy.hashCode();
			result = prime * result+initialRouteSet.hashCode();
			result = prime * result+sipStackName.hashCode();
			result = prime * result+flowIri.hashCode();
			result = prime * result+optionsIri.hashCode();
			result = prime * result+optionsMaxForwards.hashCode();
			result = prime * result+optionsInterval.hashCode();
			result = prime * result+optionsLoadInterval.hashCode();
			result = prime * result+lyncMasterDomainName.hashCode();
			result = prime * result+optionsErrorFlags.hashCode();
			result = prime * result+timeoutErrorFlags.hashCode();
			result = prime * result+transportErrorFlags.hashCode();
			result = prime * result+statusCodeErrorFlags.hashCode();
			result = prime * result+retryTimeout.hashCode();
			result = prime * result+retryAfterMin.hashCode();
			result = prime * result+retryAfterMax.hashCode();
			result = prime * result+unknownOptions.hashCode();
			// If two threads compute at once, both reach the same value from final fields, and an
			// int write is atomic, so the cache stays consistent.
			hash = result;
		}
		// The local result is returned rather than re-reading the field, so this call's computed
		// value is what the caller gets.
		return result;
	}
	
	@Override
	public boolean equals(final Object obj) {
		// Same reference is equal without comparing fields.
		if (this == obj) {
			return true;
		}
		// A null or foreign object fails here. The class is final, so no subclass can reach the
		// field comparison.
		if (!(obj instanceof SipRoutesPlainOptions)) {
			return false;
		}
		final SipRoutesPlainOptions other = (SipRoutesPlainOptions) obj;
		// A hash of 0 means not yet computed, so this shortcut applies only when both hashes are
		// cached; differing cached hashes prove inequality because equal objects hash alike.
		if (hash != 0 && other.hash != 0 && hash != other.hash) {
			return false;
		}
		// Fields are compared in the same order they are hashed, and the first difference returns
		// false.
		if (!xzwoSiprtRoutesName.equals(other.xzwoSiprtRoutesName)) {
			return false;
		}
		if (!flags.equals(other.flags)) {
			return false;
		}
		if (!address.equals(other.address)) {
			return false;
		}
		if (!assertedAddress.equals(other.assertedAddress)) {
			return false;
		}
		if (!clientAuthenticationPolicy.equals(other.clientAuthenticationPolicy)) {
			return false;
		}
		if (!clientProxyAuthenticationPolicy.equals(other.clientProxyAuthenticationPolicy)) {
			return false;
		}
		if (!initialRouteSet.equals(other.initialRouteSet)) {
			return false;
		}
		if (!sipStackName.equals(other.sipStackName)) {
			return false;
		}
		if (!flowIri.equals(other.flowIri)) {
			return false;
		}
		if (!optionsIri.equals(other.optionsIri)) {
			return false;
		}
		if (!optionsMaxForwards.equals(other.optionsMaxForwards)) {
			return false;
		}
		if (!optionsInterval.equals(other.optionsInterval)) {
			return false;
		}
		if (!optionsLoadInterval.equals(other.optionsLoadInterval)) {
			return false;
		}
		if (!lyncMasterDomainName.equals(other.lyncMasterDomainName)) {
			return false;
		}
		if (!optionsErrorFlags.equals(other.optionsErrorFlags)) {
			return false;
		}
		if (!timeoutErrorFlags.equals(other.timeoutErrorFlags)) {
			return false;
		}
		if (!transportErrorFlags.equals(other.transportErrorFlags)) {
			return false;
		}
		if (!statusCodeErrorFlags.equals(other.statusCodeErrorFlags)) {
			return false;
		}
		if (!retryTimeout.equals(other.retryTimeout)) {
			return false;
		}
		if (!retryAfterMin.equals(other.retryAfterMin)) {
			return false;
		}
		if (!retryAfterMax.equals(other.retryAfterMax)) {
			return false;
		}
		// Unknown options count too: two objects with equal known fields but different leftover
		// entries are not equal.
		if (!unknownOptions.equals(other.unknownOptions)) {
			return false;
		}
		// Every field matched, so the objects are equal.
		return true;
	}
	
	@Override
	public String toString() {
		// Uses the store form with the to-string options, so the text follows whatever those
		// options include.
		return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}
	
	/* inner classes */
	
	public static final class Builder {
		
		/* static constructs */
		
		public static Builder newInstance() {
			// A new builder starts with empty optionals, unset defaultables and empty unknown
			// options.
			return new Builder();
		}
		
		/**
		 * The source's current field values seed the builder; source must not be null.
		 */
		public static Builder copyOf(final SipRoutesPlainOptions source) {
			return new Builder(source);
		}
		
		/**
		 * Known fields are read one by one into the builder; every entry this class does not
		 * recognise is kept as unknown options and written back by store.
		 */
		public static Builder restore(final PbStore store) {
			// A null store fails with the argument name before any field is read.
			PbArguments.checkNotNull(store, "store");
			// Fields start in their initial state, so every block below can leave a field
			// untouched when its entry is missing or unusable.
			final Builder builder = newInstance();
			// The unknown-options store starts as a copy of the whole input and every known value
			// and store address is deleted from it, leaving only entries this class does not read,
			// so they survive a restore-and-store round trip.
			final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
			for (final PbStoreField field : Values.values()) {
				unknownOptionsBuilder.delValue(field.getAddress());
			}
			for (final PbStoreField field : Stores.values()) {
				unknownOptionsBuilder.delStore(field.getAddress());
			}
			{
				// fromString turns the looked-up value into an optional, and only a present result
				// is set, so an absent entry keeps the field empty.
				final PbOptional<CsObjectRecordName> v = CsObjectRecordName.fromString(store.getValue(SipRoutesPlainOptions.Values.XZWO_SIPRT_ROUTES_NAME.getAddress()));
				if (v.isPresent()) {
					builder.setXzwoSiprtRoutesName(v);
				}
			}
			{
				final PbDefaultable<PbFlagSet<SiprtPlainFlag>> v = PbFlagSet.parseDefaultable(store.getValue(SipRoutesPlainOptions.Values.FLAGS.getAddress()), SiprtPlainFlag.values(), SiprtPlainFlag.class);
				// A flag value that parses to the default leaves the builder's default untouched,
				// so a missing and an explicitly default entry restore the same way.
				if (!v.isDefault()) {
					builder.setFlags(v);
				}
			}
			{
				// Nested entries are read with getStore; an address entry that is not a store
				// gives an empty optional and is skipped.
				final PbOptional<PbStore> sv = store.getStore(SipRoutesPlainOptions.Stores.ADDRESS.getAddress());
				if (sv.isPresent()) {
					// A stored address that cannot be restored is dropped rather than failing the
					// whole restore; the address is then absent, and its store entry is also gone
					// from the unknown options, so it is lost on the next store.
					try {
						builder.setAddress(SipbnAddress.restore(sv.get()));
					} catch (PbRestorationException e) {
						// an unrestorable address is left unset
					}
				}
			}
			{
				final PbOptional<PbStore> sv = store.getStore(SipRoutesPlainOptions.Stores.ASSERTED_ADDRESS.getAddress());
				if (sv.isPresent()) {
					try {
						// Same rule as the address above: a failing restore leaves assertedAddress
						// empty.
						builder.setAssertedAddress(SipbnAddress.restore(sv.get()));
					} catch (PbRestorationException e) {
						// an unrestorable address is left unset
					}
				}
			}
			{
				final PbOptional<PbStore> sv = store.getStore(SipRoutesPlainOptions.Stores.CLIENT_AUTHENTICATION_POLICY.getAddress());
				if (sv.isPresent()) {
					// Unlike the addresses, a policy that fails to restore is not caught here, so
					// whatever the policy's restore throws propagates out of this method.
					final SipDialogsClientAuthenticationPolicy v = SipDialogsClientAuthenticationPolicy.restore(sv.get());
					builder.setClientAuthenticationPolicy(v);
					// Entries the nested policy does not understand are kept under the policy's
					// own address in this object's unknown options, because the address itself was
					// removed from the unknown set above.
					final PbStore unknown = SipDialogsClientAuthenticationPolicy.restoreUnknownOptions(sv.get());
					// An empty remainder is skipped so that a fully understood policy adds no
					// empty nested store to the unknown options.
					if (!unknown.isEmpty()) {
						// Example: a policy store holding one entry the policy does not read
						// leaves that entry in a nested store at the policy's address here, and
						// store's final merge writes it back.
						unknownOptionsBuilder.setStore(Stores.CLIENT_AUTHENTICATION_POLICY.getAddress(), unknown);
					}
				}
			}
			{
				final PbOptional<PbStore> sv = store.getStore(SipRoutesPlainOptions.Stores.CLIENT_PROXY_AUTHENTICATION_POLICY.getAddress());
				if (sv.isPresent()) {
					// The proxy policy follows the same path and keeps its own leftovers under its
					// own address.
					final SipDialogsClientAuthenticationPolicy v = SipDialogsClientAuthenticationPolicy.restore(sv.get());
					builder.setClientProxyAuthenticationPolicy(v);
					final PbStore unknown = SipDialogsClientAuthenticationPolicy.restoreUnknownOptions(sv.get());
					if (!unknown.isEmpty()) {
						unknownOptionsBuilder.setStore(Stores.CLIENT_PROXY_AUTHENTICATION_POLICY.getAddress(), unknown);
					}
				}
			}
			{
				final PbOptional<PbStore> sv = store.getStore(SipRoutesPlainOptions.Stores.INITIAL_ROUTE_SET.getAddress());
				if (sv.isPresent()) {
					// No catch here, so whatever SipdiRouteSet.restore throws leaves this method.
					builder.setInitialRouteSet(SipdiRouteSet.restore(sv.get()));
				}
			}
			{
				// Read like the routes name: only a present result from fromString is set.
				final PbOptional<CsObjectRecordName> v = CsObjectRecordName.fromString(store.getValue(SipRoutesPlainOptions.Values.SIP_STACK_NAME.getAddress()));
				if (v.isPresent()) {
					builder.setSipStackName(v);
				}
			}
			{
				// The IRI strings are parsed through SipsnIri.fromString; an empty result keeps
				// the field empty.
				final PbOptional<SipsnIri> v = SipsnIri.fromString(store.getValue(SipRoutesPlainOptions.Values.FLOW_IRI.getAddress()));
				if (v.isPresent()) {
					builder.setFlowIri(v);
				}
			}
			{
				final PbOptional<SipsnIri> v = SipsnIri.fromString(store.getValue(SipRoutesPlainOptions.Values.OPTIONS_IRI.getAddress()));
				if (v.isPresent()) {
					builder.setOptionsIri(v);
				}
			}
			{
				// Count.fromInt decides which stored integers are accepted; a value it rejects
				// leaves the field at its default instead of failing.
				final PbOptional<PbIntUnsigned> v = PbIntUnsigned.fromInt(store.getValueInt(SipRoutesPlainOptions.Values.OPTIONS_MAX_FORWARDS.getAddress()));
				// The bare value is set, so a restored count becomes explicit even when it equals
				// the default, and the next store writes it back without include-defaults.
				if (v.isPresent()) {
					builder.setOptionsMaxForwards(v.get());
				}
			}
			{
				final PbOptional<PbIntUnsigned> v = PbIntUnsigned.fromInt(store.getValueInt(SipRoutesPlainOptions.Values.OPTIONS_INTERVAL.getAddress()));
				if (v.isPresent()) {
					builder.setOptionsInterval(v.get());
				}
			}
			{
				final PbOptional<PbIntUnsigned> v = PbIntUnsigned.fromInt(store.getValueInt(SipRoutesPlainOptions.Values.OPTIONS_LOAD_INTERVAL.getAddress()));
				if (v.isPresent()) {
					// Same read-and-set rule as max forwards.
					builder.setOptionsLoadInterval(v.get());
				}
			}
			{
				// Domain names are parsed through IdnaDomainName.fromString; an empty result
				// leaves the field empty.
				final PbOptional<IdnaDomainName> v = IdnaDomainName.fromString(store.getValue(SipRoutesPlainOptions.Values.LYNC_MASTER_DOMAIN_NAME.getAddress()));
				if (v.isPresent()) {
					builder.setLyncMasterDomainName(v);
				}
			}
			{
				// The same skip-on-default rule as for flags applies to the three error-flag sets.
				final PbDefaultable<PbFlagSet<SiprtPlainErrorFlag>> v = PbFlagSet.parseDefaultable(store.getValue(SipRoutesPlainOptions.Values.OPTIONS_ERROR_FLAGS.getAddress()), SiprtPlainErrorFlag.values(), SiprtPlainErrorFlag.class);
				if (!v.isDefault()) {
					builder.setOptionsErrorFlags(v);
				}
			}
			{
				final PbDefaultable<PbFlagSet<SiprtPlainErrorFlag>> v = PbFlagSet.parseDefaultable(store.getValue(SipRoutesPlainOptions.Values.TIMEOUT_ERROR_FLAGS.getAddress()), SiprtPlainErrorFlag.values(), SiprtPlainErrorFlag.class);
				if (!v.isDefault()) {
					builder.setTimeoutErrorFlags(v);
				}
			}
			{
				final PbDefaultable<PbFlagSet<SiprtPlainErrorFlag>> v = PbFlagSet.parseDefaultable(store.getValue(SipRoutesPlainOptions.Values.TRANSPORT_ERROR_FLAGS.getAddress()), SiprtPlainErrorFlag.values(), SiprtPlainErrorFlag.class);
				if (!v.isDefault()) {
					builder.setTransportErrorFlags(v);
				}
			}
			{
				final PbOptional<PbStore> sv = store.getStore(SipRoutesPlainOptions.Stores.STATUS_CODE_ERROR_FLAGS.getAddress());
				if (sv.isPresent()) {
					// The restored map is set as an explicit value, so it is written back on the
					// next store even when it matches the default.
					builder.setStatusCodeErrorFlags(SipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMap.restore(sv.get()));
				}
			}
			{
				// Increment values follow the same rule: a stored integer that Increment.fromInt
				// rejects leaves the retry setting at its default.
				final PbOptional<PbIntPositive> v = PbIntPositive.fromInt(store.getValueInt(SipRoutesPlainOptions.Values.RETRY_TIMEOUT.getAddress()));
				// Like the counts, a restored retry value is explicit and survives the next store.
				if (v.isPresent()) {
					builder.setRetryTimeout(v.get());
				}
			}
			{
				final PbOptional<PbIntPositive> v = PbIntPositive.fromInt(store.getValueInt(SipRoutesPlainOptions.Values.RETRY_AFTER_MIN.getAddress()));
				if (v.isPresent()) {
					builder.setRetryAfterMin(v.get());
				}
			}
			{
				final PbOptional<PbIntPositive> v = PbIntPositive.fromInt(store.getValueInt(SipRoutesPlainOptions.Values.RETRY_AFTER_MAX.getAddress()));
				if (v.isPresent()) {
					builder.setRetryAfterMax(v.get());
				}
			}
			// Set last, after the policy leftovers were added to unknownOptionsBuilder, so the
			// result includes them.
			builder.setUnknownOptions(unknownOptionsBuilder.build());
			// The builder is returned unbuilt, so callers can adjust fields before calling build.
			return builder;
		}
		
		/* fields */
		
		private PbOptional<CsObjectRecordName> xzwoSiprtRoutesName = PbOptional.empty();
		
		/**
		 * Starts unset, so a fresh builder's flags are written as getFlagsDefault only when
		 * defaults are included.
		 */
		private PbDefaultable<PbFlagSet<SiprtPlainFlag>> flags = PbDefaultable.getDefault();
		
		private PbOptional<SipbnAddress> address = PbOptional.empty();
		
		private PbOptional<SipbnAddress> assertedAddress = PbOptional.empty();
		
		private PbOptional<SipDialogsClientAuthenticationPolicy> clientAuthenticationPolicy = PbOptional.empty();
		
		private PbOptional<SipDialogsClientAuthenticationPolicy> clientProxyAuthenticationPolicy = PbOptional.empty();
		
		private PbOptional<SipdiRouteSet> initialRouteSet = PbOptional.empty();
		
		private PbOptional<CsObjectRecordName> sipStackName = PbOptional.empty();
		
		private PbOptional<SipsnIri> flowIri = PbOptional.empty();
		
		private PbOptional<SipsnIri> optionsIri = PbOptional.empty();
		
		private PbDefaultable<PbIntUnsigned> optionsMaxForwards = PbDefaultable.getDefault();
		
		private PbDefaultable<PbIntUnsigned> optionsInterval = PbDefaultable.getDefault();
		
		private PbDefaultable<PbIntUnsigned> optionsLoadInterval = PbDefaultable.getDefault();
		
		private PbOptional<IdnaDomainName> lyncMasterDomainName = PbOptional.empty();
		
		private PbDefaultable<PbFlagSet<SiprtPlainErrorFlag>> optionsErrorFlags = PbDefaultable.getDefault();
		
		private PbDefaultable<PbFlagSet<SiprtPlainErrorFlag>> timeoutErrorFlags = PbDefaultable.getDefault();
		
		private PbDefaultable<PbFlagSet<SiprtPlainErrorFlag>> transportErrorFlags = PbDefaultable.getDefault();
		
		private PbDefaultable<SipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMap> statusCodeErrorFlags = PbDefaultable.getDefault();
		
		private PbDefaultable<PbIntPositive> retryTimeout = PbDefaultable.getDefault();
		
		private PbDefaultable<PbIntPositive> retryAfterMin = PbDefaultable.getDefault();
		
		private PbDefaultable<PbIntPositive> retryAfterMax = PbDefaultable.getDefault();
		
		/**
		 * Empty until restore or setUnknownOptions fills it.
		 */
		private PbStore unknownOptions = PbStore.getEmptyInstance();
		
		/* constructors */
		
		private Builder() {
			// default
		}
		
		private Builder(final SipRoutesPlainOptions source) {
			// A null source is rejected before any field is copied.
			PbArguments.checkNotNull(source, "source");
			// References are shared with the source; since both sides only reassign fields, the
			// source stays unchanged when the builder changes.
			xzwoSiprtRoutesName = source.xzwoSiprtRoutesName;
			flags = source.flags;
			address = source.address;
			assertedAddress = source.assertedAddress;
			clientAuthenticationPolicy = source.clientAuthenticationPolicy;
			clientProxyAuthenticationPolicy = source.clientProxyAuthenticationPolicy;
			initialRouteSet = source.initialRouteSet;
			sipStackName = source.sipStackName;
			flowIri = source.flowIri;
			optionsIri = source.optionsIri;
			optionsMaxForwards = source.optionsMaxForwards;
			optionsInterval = source.optionsInterval;
			optionsLoadInterval = source.optionsLoadInterval;
			lyncMasterDomainName = source.lyncMasterDomainName;
			optionsErrorFlags = source.optionsErrorFlags;
			timeoutErrorFlags = source.timeoutErrorFlags;
			transportErrorFlags = source.transportErrorFlags;
			statusCodeErrorFlags = source.statusCodeErrorFlags;
			retryTimeout = source.retryTimeout;
			retryAfterMin = source.retryAfterMin;
			retryAfterMax = source.retryAfterMax;
			unknownOptions = source.unknownOptions;
		}
		
		/* getters and setters */
		
		public PbOptional<CsObjectRecordName> getXzwoSiprtRoutesName() {
			return xzwoSiprtRoutesName;
		}
		
		/**
		 * An empty optional clears the name; only a null wrapper is rejected.
		 */
		public Builder setXzwoSiprtRoutesName(final PbOptional<CsObjectRecordName> xzwoSiprtRoutesName) {
			PbArguments.checkNotNull(xzwoSiprtRoutesName, "xzwoSiprtRoutesName");
			this.xzwoSiprtRoutesName = xzwoSiprtRoutesName;
			return this;
		}
		
		public Builder setXzwoSiprtRoutesName(final CsObjectRecordName xzwoSiprtRoutesName) {
			// Wraps the name with PbOptional.of; the argument check in the overload above applies
			// to the wrapper built here.
			return setXzwoSiprtRoutesName(PbOptional.of(xzwoSiprtRoutesName));
		}
		
		public Builder setXzwoSiprtRoutesName(final String xzwoSiprtRoutesName) {
			// The string goes through CsObjectRecordName.newInstance, which decides how an
			// unsuitable string is handled.
			return setXzwoSiprtRoutesName(CsObjectRecordName.newInstance(xzwoSiprtRoutesName));
		}
		
		public PbDefaultable<PbFlagSet<SiprtPlainFlag>> getFlags() {
			return flags;
		}
		
		/**
		 * Passing PbDefaultable.getDefault() resets the flags to unset, so store omits them again
		 * unless defaults are included.
		 */
		public Builder setFlags(final PbDefaultable<PbFlagSet<SiprtPlainFlag>> flags) {
			PbArguments.checkNotNull(flags, "flags");
			this.flags = flags;
			return this;
		}
		
		public Builder setFlags(final PbFlagSet<SiprtPlainFlag> flags) {
			// Every flag overload funnels into this one and then the wrapper setter, so each form
			// ends as an explicit value.
			return setFlags(PbDefaultable.of(flags));
		}
		
		public Builder setFlags(final Iterable<SiprtPlainFlag> flags) {
			// The iterable goes to PbFlagSet.of as given; no argument check is made here.
			return setFlags(PbFlagSet.of(flags));
		}
		
		public Builder setFlags(final SiprtPlainFlag flag0, final SiprtPlainFlag... otherFlags) {
			// At least one flag is required by the signature; an empty set must come through the
			// iterable or PbFlagSet overload.
			return setFlags(PbFlagSet.of(flag0, otherFlags));
		}
		
		public PbOptional<SipbnAddress> getAddress() {
			return address;
		}
		
		/**
		 * An empty optional removes the address, so store writes no address store.
		 */
		public Builder setAddress(final PbOptional<SipbnAddress> address) {
			PbArguments.checkNotNull(address, "address");
			this.address = address;
			return this;
		}
		
		public Builder setAddress(final SipbnAddress address) {
			return setAddress(PbOptional.of(address));
		}
		
		public PbOptional<SipbnAddress> getAssertedAddress() {
			return assertedAddress;
		}
		
		public Builder setAssertedAddress(final PbOptional<SipbnAddress> assertedAddress) {
			PbArguments.checkNotNull(assertedAddress, "assertedAddress");
			this.assertedAddress = assertedAddress;
			return this;
		}
		
		public Builder setAssertedAddress(final SipbnAddress assertedAddress) {
			return setAssertedAddress(PbOptional.of(assertedAddress));
		}
		
		public PbOptional<SipDialogsClientAuthenticationPolicy> getClientAuthenticationPolicy() {
			return clientAuthenticationPolicy;
		}
		
		public Builder setClientAuthenticationPolicy(final PbOptional<SipDialogsClientAuthenticationPolicy> clientAuthenticationPolicy) {
			PbArguments.checkNotNull(clientAuthenticationPolicy, "clientAuthenticationPolicy");
			this.clientAuthenticationPolicy = clientAuthenticationPolicy;
			return this;
		}
		
		/**
		 * The same wrap-then-check path as the other plain-value setters.
		 */
		public Builder setClientAuthenticationPolicy(final SipDialogsClientAuthenticationPolicy clientAuthenticationPolicy) {
			return setClientAuthenticationPolicy(PbOptional.of(clientAuthenticationPolicy));
		}
		
		public PbOptional<SipDialogsClientAuthenticationPolicy> getClientProxyAuthenticationPolicy() {
			return clientProxyAuthenticationPolicy;
		}
		
		public Builder setClientProxyAuthenticationPolicy(final PbOptional<SipDialogsClientAuthenticationPolicy> clientProxyAuthenticationPolicy) {
			PbArguments.checkNotNull(clientProxyAuthenticationPolicy, "clientProxyAuthenticationPolicy");
			this.clientProxyAuthenticationPolicy = clientProxyAuthenticationPolicy;
			return this;
		}
		
		public Builder setClientProxyAuthenticationPolicy(final SipDialogsClientAuthenticationPolicy clientProxyAuthenticationPolicy) {
			return setClientProxyAuthenticationPolicy(PbOptional.of(clientProxyAuthenticationPolicy));
		}
		
		public PbOptional<SipdiRouteSet> getInitialRouteSet() {
			return initialRouteSet;
		}
		
		public Builder setInitialRouteSet(final PbOptional<SipdiRouteSet> initialRouteSet) {
			PbArguments.checkNotNull(initialRouteSet, "initialRouteSet");
			this.initialRouteSet = initialRouteSet;
			return this;
		}
		
		public Builder setInitialRouteSet(final SipdiRouteSet initialRouteSet) {
			return setInitialRouteSet(PbOptional.of(initialRouteSet));
		}
		
		public PbOptional<CsObjectRecordName> getSipStackName() {
			return sipStackName;
		}
		
		public Builder setSipStackName(final PbOptional<CsObjectRecordName> sipStackName) {
			PbArguments.checkNotNull(sipStackName, "sipStackName");
			this.sipStackName = sipStackName;
			return this;
		}
		
		public Builder setSipStackName(final CsObjectRecordName sipStackName) {
			return setSipStackName(PbOptional.of(sipStackName));
		}
		
		/**
		 * The string goes through CsObjectRecordName.newInstance before wrapping.
		 */
		public Builder setSipStackName(final String sipStackName) {
			return setSipStackName(CsObjectRecordName.newInstance(sipStackName));
		}
		
		public PbOptional<SipsnIri> getFlowIri() {
			return flowIri;
		}
		
		public Builder setFlowIri(final PbOptional<SipsnIri> flowIri) {
			PbArguments.checkNotNull(flowIri, "flowIri");
			this.flowIri = flowIri;
			return this;
		}
		
		public Builder setFlowIri(final SipsnIri flowIri) {
			return setFlowIri(PbOptional.of(flowIri));
		}
		
		/**
		 * The string goes through SipsnIri.newInstance, which governs how an unsuitable IRI string
		 * is handled.
		 */
		public Builder setFlowIri(final String flowIri) {
			return setFlowIri(SipsnIri.newInstance(flowIri));
		}
		
		public PbOptional<SipsnIri> getOptionsIri() {
			return optionsIri;
		}
		
		public Builder setOptionsIri(final PbOptional<SipsnIri> optionsIri) {
			PbArguments.checkNotNull(optionsIri, "optionsIri");
			this.optionsIri = optionsIri;
			return this;
		}
		
		public Builder setOptionsIri(final SipsnIri optionsIri) {
			return setOptionsIri(PbOptional.of(optionsIri));
		}
		
		public Builder setOptionsIri(final String optionsIri) {
			return setOptionsIri(SipsnIri.newInstance(optionsIri));
		}
		
		public PbDefaultable<PbIntUnsigned> getOptionsMaxForwards() {
			return optionsMaxForwards;
		}
		
		/**
		 * PbDefaultable.getDefault() here makes the field unset again.
		 */
		public Builder setOptionsMaxForwards(final PbDefaultable<PbIntUnsigned> optionsMaxForwards) {
			PbArguments.checkNotNull(optionsMaxForwards, "optionsMaxForwards");
			this.optionsMaxForwards = optionsMaxForwards;
			return this;
		}
		
		public Builder setOptionsMaxForwards(final PbIntUnsigned optionsMaxForwards) {
			return setOptionsMaxForwards(PbDefaultable.of(optionsMaxForwards));
		}
		
		public Builder setOptionsMaxForwards(final int optionsMaxForwards) {
			// PbIntUnsigned.valueOf decides which ints are accepted; setOptionsMaxForwards(70),
			// for example, stores an explicit unsigned 70.
			return setOptionsMaxForwards(PbIntUnsigned.valueOf(optionsMaxForwards));
		}
		
		public PbDefaultable<PbIntUnsigned> getOptionsInterval() {
			return optionsInterval;
		}
		
		public Builder setOptionsInterval(final PbDefaultable<PbIntUnsigned> optionsInterval) {
			PbArguments.checkNotNull(optionsInterval, "optionsInterval");
			this.optionsInterval = optionsInterval;
			return this;
		}
		
		public Builder setOptionsInterval(final PbIntUnsigned optionsInterval) {
			return setOptionsInterval(PbDefaultable.of(optionsInterval));
		}
		
		public Builder setOptionsInterval(final int optionsInterval) {
			// Same int conversion as max forwards.
			return setOptionsInterval(PbIntUnsigned.valueOf(optionsInterval));
		}
		
		public PbDefaultable<PbIntUnsigned> getOptionsLoadInterval() {
			return optionsLoadInterval;
		}
		
		public Builder setOptionsLoadInterval(final PbDefaultable<PbIntUnsigned> optionsLoadInterval) {
			PbArguments.checkNotNull(optionsLoadInterval, "optionsLoadInterval");
			this.optionsLoadInterval = optionsLoadInterval;
			return this;
		}
		
		public Builder setOptionsLoadInterval(final PbIntUnsigned optionsLoadInterval) {
			return setOptionsLoadInterval(PbDefaultable.of(optionsLoadInterval));
		}
		
		public Builder setOptionsLoadInterval(final int optionsLoadInterval) {
			// Same int conversion as the other options counts.
			return setOptionsLoadInterval(PbIntUnsigned.valueOf(optionsLoadInterval));
		}
		
		public PbOptional<IdnaDomainName> getLyncMasterDomainName() {
			return lyncMasterDomainName;
		}
		
		public Builder setLyncMasterDomainName(final PbOptional<IdnaDomainName> lyncMasterDomainName) {
			PbArguments.checkNotNull(lyncMasterDomainName, "lyncMasterDomainName");
			this.lyncMasterDomainName = lyncMasterDomainName;
			return this;
		}
		
		public Builder setLyncMasterDomainName(final IdnaDomainName lyncMasterDomainName) {
			return setLyncMasterDomainName(PbOptional.of(lyncMasterDomainName));
		}
		
		public Builder setLyncMasterDomainName(final String lyncMasterDomainName) {
			// The string goes through IdnaDomainName.newInstance before wrapping.
			return setLyncMasterDomainName(IdnaDomainName.newInstance(lyncMasterDomainName));
		}
		
		public PbDefaultable<PbFlagSet<SiprtPlainErrorFlag>> getOptionsErrorFlags() {
			return optionsErrorFlags;
		}
		
		/**
		 * Passing PbDefaultable.getDefault() restores the unset state for this flag set.
		 */
		public Builder setOptionsErrorFlags(final PbDefaultable<PbFlagSet<SiprtPlainErrorFlag>> optionsErrorFlags) {
			PbArguments.checkNotNull(optionsErrorFlags, "optionsErrorFlags");
			this.optionsErrorFlags = optionsErrorFlags;
			return this;
		}
		
		public Builder setOptionsErrorFlags(final PbFlagSet<SiprtPlainErrorFlag> optionsErrorFlags) {
			return setOptionsErrorFlags(PbDefaultable.of(optionsErrorFlags));
		}
		
		/**
		 * Unlike the vararg form below, this overload checks nothing itself; PbFlagSet.of receives
		 * the iterable as given.
		 */
		public Builder setOptionsErrorFlags(final Iterable<SiprtPlainErrorFlag> flags) {
			return setOptionsErrorFlags(PbFlagSet.of(flags));
		}
		
		/**
		 * The explicit null checks give a named argument error before PbFlagSet.of is reached.
		 */
		public Builder setOptionsErrorFlags(final SiprtPlainErrorFlag flag0, final SiprtPlainErrorFlag... otherFlags) {
			PbArguments.checkNotNull(flag0, "flag0");
			PbArguments.checkNotNull(otherFlags, "otherFlags");
			return setOptionsErrorFlags(PbFlagSet.of(flag0, otherFlags));
		}
		
		public PbDefaultable<PbFlagSet<SiprtPlainErrorFlag>> getTimeoutErrorFlags() {
			return timeoutErrorFlags;
		}
		
		public Builder setTimeoutErrorFlags(final PbDefaultable<PbFlagSet<SiprtPlainErrorFlag>> timeoutErrorFlags) {
			PbArguments.checkNotNull(timeoutErrorFlags, "timeoutErrorFlags");
			this.timeoutErrorFlags = timeoutErrorFlags;
			return this;
		}
		
		public Builder setTimeoutErrorFlags(final PbFlagSet<SiprtPlainErrorFlag> timeoutErrorFlags) {
			// The wrapper overload, which every timeout flag form ends in, is the one that checks
			// for null.
			return setTimeoutErrorFlags(PbDefaultable.of(timeoutErrorFlags));
		}
		
		public Builder setTimeoutErrorFlags(final Iterable<SiprtPlainErrorFlag> flags) {
			return setTimeoutErrorFlags(PbFlagSet.of(flags));
		}
		
		public Builder setTimeoutErrorFlags(final SiprtPlainErrorFlag flag0, final SiprtPlainErrorFlag... otherFlags) {
			// The vararg form checks both arguments before building the set, as for the options
			// error flags.
			PbArguments.checkNotNull(flag0, "flag0");
			PbArguments.checkNotNull(otherFlags, "otherFlags");
			return setTimeoutErrorFlags(PbFlagSet.of(flag0, otherFlags));
		}
		
		public PbDefaultable<PbFlagSet<SiprtPlainErrorFlag>> getTransportErrorFlags() {
			return transportErrorFlags;
		}
		
		public Builder setTransportErrorFlags(final PbDefaultable<PbFlagSet<SiprtPlainErrorFlag>> transportErrorFlags) {
			PbArguments.checkNotNull(transportErrorFlags, "transportErrorFlags");
			this.transportErrorFlags = transportErrorFlags;
			return this;
		}
		
		/**
		 * The transport flags follow the same overload chain as the timeout flags.
		 */
		public Builder setTransportErrorFlags(final PbFlagSet<SiprtPlainErrorFlag> transportErrorFlags) {
			return setTransportErrorFlags(PbDefaultable.of(transportErrorFlags));
		}
		
		public Builder setTransportErrorFlags(final Iterable<SiprtPlainErrorFlag> flags) {
			return setTransportErrorFlags(PbFlagSet.of(flags));
		}
		
		public Builder setTransportErrorFlags(final SiprtPlainErrorFlag flag0, final SiprtPlainErrorFlag... otherFlags) {
			PbArguments.checkNotNull(flag0, "flag0");
			PbArguments.checkNotNull(otherFlags, "otherFlags");
			// Both arguments are checked before PbFlagSet.of is called.
			return setTransportErrorFlags(PbFlagSet.of(flag0, otherFlags));
		}
		
		public PbDefaultable<SipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMap> getStatusCodeErrorFlags() {
			return statusCodeErrorFlags;
		}
		
		/**
		 * The wrapper check also accepts PbDefaultable.getDefault() to reset the map to unset.
		 */
		public Builder setStatusCodeErrorFlags(final PbDefaultable<SipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMap> statusCodeErrorFlags) {
			PbArguments.checkNotNull(statusCodeErrorFlags, "statusCodeErrorFlags");
			this.statusCodeErrorFlags = statusCodeErrorFlags;
			return this;
		}
		
		public Builder setStatusCodeErrorFlags(final SipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMap statusCodeErrorFlags) {
			// A map given here is explicit and is written as a nested store by store.
			return setStatusCodeErrorFlags(PbDefaultable.of(statusCodeErrorFlags));
		}
		
		public PbDefaultable<PbIntPositive> getRetryTimeout() {
			return retryTimeout;
		}
		
		public Builder setRetryTimeout(final PbDefaultable<PbIntPositive> retryTimeout) {
			PbArguments.checkNotNull(retryTimeout, "retryTimeout");
			this.retryTimeout = retryTimeout;
			return this;
		}
		
		/**
		 * Retry values use PbIntPositive, so the wrapped form fixes the type to a positive
		 * integer.
		 */
		public Builder setRetryTimeout(final PbIntPositive retryTimeout) {
			return setRetryTimeout(PbDefaultable.of(retryTimeout));
		}
		
		/**
		 * PbIntPositive.valueOf decides how a non-positive int is handled.
		 */
		public Builder setRetryTimeout(final int retryTimeout) {
			return setRetryTimeout(PbIntPositive.valueOf(retryTimeout));
		}
		
		public PbDefaultable<PbIntPositive> getRetryAfterMin() {
			return retryAfterMin;
		}
		
		public Builder setRetryAfterMin(final PbDefaultable<PbIntPositive> retryAfterMin) {
			PbArguments.checkNotNull(retryAfterMin, "retryAfterMin");
			this.retryAfterMin = retryAfterMin;
			return this;
		}
		
		public Builder setRetryAfterMin(final PbIntPositive retryAfterMin) {
			return setRetryAfterMin(PbDefaultable.of(retryAfterMin));
		}
		
		/**
		 * Same conversion as the retry timeout; no ordering against retryAfterMax is checked.
		 */
		public Builder setRetryAfterMin(final int retryAfterMin) {
			return setRetryAfterMin(PbIntPositive.valueOf(retryAfterMin));
		}
		
		public PbDefaultable<PbIntPositive> getRetryAfterMax() {
			return retryAfterMax;
		}
		
		public Builder setRetryAfterMax(final PbDefaultable<PbIntPositive> retryAfterMax) {
			PbArguments.checkNotNull(retryAfterMax, "retryAfterMax");
			this.retryAfterMax = retryAfterMax;
			return this;
		}
		
		public Builder setRetryAfterMax(final PbIntPositive retryAfterMax) {
			return setRetryAfterMax(PbDefaultable.of(retryAfterMax));
		}
		
		/**
		 * Converted through PbIntPositive.valueOf like the other retry setters.
		 */
		public Builder setRetryAfterMax(final int retryAfterMax) {
			return setRetryAfterMax(PbIntPositive.valueOf(retryAfterMax));
		}
		
		public PbStore getUnknownOptions() {
			// Returns whatever store is currently held, seeded from restore, a source object or
			// setUnknownOptions.
			return unknownOptions;
		}
		
		/**
		 * Replaces the unknown options wholesale; store merges them after all known fields.
		 */
		public Builder setUnknownOptions(final PbStore unknownOptions) {
			// A null store is rejected; an empty one clears the unknown options.
			PbArguments.checkNotNull(unknownOptions, "unknownOptions");
			this.unknownOptions = unknownOptions;
			return this;
		}
		
		/* convert to SipRoutesPlainOptions object */
		
		public SipRoutesPlainOptions build() {
			// Each call makes a new object from the current fields. The builder stays usable, and
			// later setters do not affect objects already built.
			return new SipRoutesPlainOptions(this);
		}
		
		public PbStore store(final PbStoreOptions storeOptions) {
			// Builds a new object first, so the stored form is exactly what build would produce
			// now.
			return build().store(storeOptions);
		}
		
		// quality control
		
		@Override
		public int hashCode() {
			// A throwaway object is built on every call, so the hash follows the builder's current
			// contents and changes when a setter changes a field.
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
			// The instanceof check above has already excluded null and other types.
			final Builder other = (Builder) obj;
			// Two builders are equal when the options they would build are equal, not when they
			// are the same builder.
			return build().equals(other.build());
		}
		
		@Override
		public String toString() {
			// Text of the object this builder would build now.
			return build().toString();
		}
		
	}
	
	/**
	 * Each element names the store address of a scalar field; restore and restoreUnknownOptions
	 * both iterate this enum, so a new scalar field must be added here or it will also be kept as
	 * an unknown option.
	 */
	public enum Values implements PbStoreField {
		
		/* elements */
		
		XZWO_SIPRT_ROUTES_NAME("xzwoSiprtRoutesName"),
		FLAGS("flags"),
		SIP_STACK_NAME("sipStackName"),
		FLOW_IRI("flowIri"),
		OPTIONS_IRI("optionsIri"),
		OPTIONS_MAX_FORWARDS("optionsMaxForwards"),
		OPTIONS_INTERVAL("optionsInterval"),
		OPTIONS_LOAD_INTERVAL("optionsLoadInterval"),
		LYNC_MASTER_DOMAIN_NAME("lyncMasterDomainName"),
		OPTIONS_ERROR_FLAGS("optionsErrorFlags"),
		TIMEOUT_ERROR_FLAGS("timeoutErrorFlags"),
		TRANSPORT_ERROR_FLAGS("transportErrorFlags"),
		RETRY_TIMEOUT("retryTimeout"),
		RETRY_AFTER_MIN("retryAfterMin"),
		/**
		 * Fifteen value addresses; with the six in Stores and the unknown options they cover the
		 * 22 fields.
		 */
		RETRY_AFTER_MAX("retryAfterMax");
		
		/* constructors */
		
		private final PbStoreAddress address;
		
		/**
		 * The address string is wrapped once when the enum is initialised, so getAddress returns
		 * the same PbStoreAddress each time.
		 */
		private Values(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}
		
		/* getters */
		
		@Override
		public PbStoreAddress getAddress() {
			// Used by both store and restore, so a changed string changes where the field is
			// written and read.
			return address;
		}
		
	}
	
	/**
	 * Addresses of fields stored as nested stores; they are deleted and read with the store
	 * methods, not the value methods.
	 */
	public enum Stores implements PbStoreField {
		
		/* stores */
		
		ADDRESS("address"),
		ASSERTED_ADDRESS("assertedAddress"),
		CLIENT_AUTHENTICATION_POLICY("clientAuthenticationPolicy"),
		CLIENT_PROXY_AUTHENTICATION_POLICY("clientProxyAuthenticationPolicy"),
		INITIAL_ROUTE_SET("initialRouteSet"),
		/**
		 * Listing this in Values instead would make the delete loops use delValue on it and leave
		 * the nested map in the unknown options.
		 */
		STATUS_CODE_ERROR_FLAGS("statusCodeErrorFlags");
		
		/* constructors */
		
		private final PbStoreAddress address;
		
		/**
		 * Each nested-store address is wrapped once, like the value addresses.
		 */
		private Stores(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}
		
		/* getters */
		
		@Override
		public PbStoreAddress getAddress() {
			// Read with getStore in restore and written with setStore in store.
			return address;
		}
		
	}
	
}

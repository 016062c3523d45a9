package de.galberex.anfe.config.sip_routes.plain;

import de.galberex.anfe.config.sip_dialogs.SipDialogsClientAuthenticationPolicy;
import de.galberex.base.Arguments;
import de.galberex.base.Count;
import de.galberex.base.Defaultable;
import de.galberex.base.Increment;
import de.galberex.base.Optional;
import de.galberex.base.PbRestorationException;
import de.galberex.base.Store;
import de.galberex.base.StoreAddress;
import de.galberex.base.StoreOptions;
import de.galberex.base.deprecated.StoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.in.dns.simplification.IdnaDomainName;
import de.galberex.xzwo.pb.PbFlagSet;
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
	
	public static SipRoutesPlainOptions getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}
	
	/**
	 * Parses the store leniently: unreadable entries generally fall back to empty or default
	 * instead of failing, except where a nested restore throws.
	 */
	public static SipRoutesPlainOptions restore(final Store store) {
		return Builder.restore(store).build();
	}
	
	/**
	 * Returns the input with every address this class knows removed, i.e. the entries restore
	 * would put into the unknown options, without the nested policy remainders that restore adds
	 * back.
	 */
	public static Store restoreUnknownOptions(final Store store) {
		Arguments.checkNotNull(store, "store");
		final Store.Builder unknownOptionsBuilder = store.newBuilder();
		// Values entries are removed as values and Stores entries as stores; using the wrong
		// delete for a field would leave it behind as an unknown option.
		for (final StoreField field : Values.values()) {
			unknownOptionsBuilder.delValue(field.getAddress());
		}
		for (final StoreField field : Stores.values()) {
			unknownOptionsBuilder.delStore(field.getAddress());
		}
		return unknownOptionsBuilder.build();
	}
	
	public static PbFlagSet<SiprtPlainFlag> getFlagsDefault() {
		return SiprtPlainOptions.getFlagsDefault();
	}
	
	public static Count getOptionsMaxForwardsDefault() {
		return SiprtPlainOptions.getOptionsMaxForwardsDefault();
	}
	
	public static Count getOptionsIntervalDefault() {
		return SiprtPlainOptions.getOptionsIntervalDefault();
	}
	
	public static Count getOptionsLoadIntervalDefault() {
		return SiprtPlainOptions.getOptionsLoadIntervalDefault();
	}
	
	public static PbFlagSet<SiprtPlainErrorFlag> getOptionsErrorFlagsDefault() {
		return SiprtPlainOptions.getOptionsErrorFlagsDefault();
	}
	
	public static PbFlagSet<SiprtPlainErrorFlag> getTimeoutErrorFlagsDefault() {
		return SiprtPlainOptions.getTimeoutErrorFlagsDefault();
	}
	
	public static PbFlagSet<SiprtPlainErrorFlag> getTransportErrorFlagsDefault() {
		return SiprtPlainOptions.getTransportErrorFlagsDefault();
	}
	
	public static SipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMap getStatusCodeErrorFlagsDefault() {
		return SiprtPlainOptions.getStatusCodeErrorFlagsDefault();
	}
	
	public static Increment getRetryTimeoutDefault() {
		return SiprtPlainOptions.getRetryTimeoutDefault();
	}
	
	public static Increment getRetryAfterMinDefault() {
		return SiprtPlainOptions.getRetryAfterMinDefault();
	}
	
	public static Increment getRetryAfterMaxDefault() {
		return SiprtPlainOptions.getRetryAfterMaxDefault();
	}
	
	/* fields */
	
	private final Optional<CsObjectRecordName> xzwoSiprtRoutesName;
	
	private final Defaultable<PbFlagSet<SiprtPlainFlag>> flags;
	
	private final Optional<SipbnAddress> address;
	
	private final Optional<SipbnAddress> assertedAddress;
	
	private final Optional<SipDialogsClientAuthenticationPolicy> clientAuthenticationPolicy;
	
	private final Optional<SipDialogsClientAuthenticationPolicy> clientProxyAuthenticationPolicy;
	
	private final Optional<SipdiRouteSet> initialRouteSet;
	
	private final Optional<CsObjectRecordName> sipStackName;
	
	private final Optional<SipsnIri> flowIri;
	
	private final Optional<SipsnIri> optionsIri;
	
	private final Defaultable<Count> optionsMaxForwards;
	
	private final Defaultable<Count> optionsInterval;
	
	private final Defaultable<Count> optionsLoadInterval;
	
	private final Optional<IdnaDomainName> lyncMasterDomainName;
	
	private final Defaultable<PbFlagSet<SiprtPlainErrorFlag>> optionsErrorFlags;
	
	private final Defaultable<PbFlagSet<SiprtPlainErrorFlag>> timeoutErrorFlags;
	
	private final Defaultable<PbFlagSet<SiprtPlainErrorFlag>> transportErrorFlags;
	
	private final Defaultable<SipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMap> statusCodeErrorFlags;
	
	private final Defaultable<Increment> retryTimeout;
	
	private final Defaultable<Increment> retryAfterMin;
	
	private final Defaultable<Increment> retryAfterMax;
	
	private final Store unknownOptions;
	
	/* constructors */
	
	private SipRoutesPlainOptions(final Builder builder) {
		Arguments.checkNotNull(builder, "builder");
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
	
	public Optional<CsObjectRecordName> getXzwoSiprtRoutesName() {
		return xzwoSiprtRoutesName;
	}
	
	public Defaultable<PbFlagSet<SiprtPlainFlag>> getFlags() {
		return flags;
	}
	
	public Optional<SipbnAddress> getAddress() {
		return address;
	}
	
	public Optional<SipbnAddress> getAssertedAddress() {
		return assertedAddress;
	}
	
	public Optional<SipDialogsClientAuthenticationPolicy> getClientAuthenticationPolicy() {
		return clientAuthenticationPolicy;
	}
	
	public Optional<SipDialogsClientAuthenticationPolicy> getClientProxyAuthenticationPolicy() {
		return clientProxyAuthenticationPolicy;
	}
	
	public Optional<SipdiRouteSet> getInitialRouteSet() {
		return initialRouteSet;
	}
	
	public Optional<CsObjectRecordName> getSipStackName() {
		return sipStackName;
	}
	
	public Optional<SipsnIri> getFlowIri() {
		return flowIri;
	}
	
	public Optional<SipsnIri> getOptionsIri() {
		return optionsIri;
	}
	
	public Defaultable<Count> getOptionsMaxForwards() {
		return optionsMaxForwards;
	}
	
	public Defaultable<Count> getOptionsInterval() {
		return optionsInterval;
	}
	
	public Defaultable<Count> getOptionsLoadInterval() {
		return optionsLoadInterval;
	}
	
	public Optional<IdnaDomainName> getLyncMasterDomainName() {
		return lyncMasterDomainName;
	}
	
	public Defaultable<PbFlagSet<SiprtPlainErrorFlag>> getOptionsErrorFlags() {
		return optionsErrorFlags;
	}
	
	public Defaultable<PbFlagSet<SiprtPlainErrorFlag>> getTimeoutErrorFlags() {
		return timeoutErrorFlags;
	}
	
	public Defaultable<PbFlagSet<SiprtPlainErrorFlag>> getTransportErrorFlags() {
		return transportErrorFlags;
	}
	
	public Defaultable<SipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMap> getStatusCodeErrorFlags() {
		return statusCodeErrorFlags;
	}
	
	public Defaultable<Increment> getRetryTimeout() {
		return retryTimeout;
	}
	
	public Defaultable<Increment> getRetryAfterMin() {
		return retryAfterMin;
	}
	
	public Defaultable<Increment> getRetryAfterMax() {
		return retryAfterMax;
	}
	
	public Store getUnknownOptions() {
		return unknownOptions;
	}
	
	/* convert to store */
	
	public Store store(final StoreOptions storeOptions) {
		Arguments.checkNotNull(storeOptions, "storeOptions");
		final Store.Builder storeBuilder = Store.Builder.newInstance();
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
		if (address.isPresent()) {
			storeBuilder.setStore(Stores.ADDRESS.getAddress(), address.get().store());
		}
		if (assertedAddress.isPresent()) {
			storeBuilder.setStore(Stores.ASSERTED_ADDRESS.getAddress(), assertedAddress.get().store());
		}
		if (clientAuthenticationPolicy.isPresent()) {
			storeBuilder.setStore(Stores.CLIENT_AUTHENTICATION_POLICY.getAddress(),
				clientAuthenticationPolicy.get().store(storeOptions));
		}
		if (clientProxyAuthenticationPolicy.isPresent()) {
			storeBuilder.setStore(Stores.CLIENT_PROXY_AUTHENTICATION_POLICY.getAddress(),
				clientProxyAuthenticationPolicy.get().store(storeOptions));
		}
		if (initialRouteSet.isPresent()) {
			storeBuilder.setStore(Stores.INITIAL_ROUTE_SET.getAddress(), initialRouteSet.get().store());
		}
		if (sipStackName.isPresent()) {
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
			storeBuilder.setValueInt(Values.OPTIONS_MAX_FORWARDS.getAddress(),
				optionsMaxForwards.orDefault(getOptionsMaxForwardsDefault()).intValue());
		}
		if (!optionsInterval.isDefault() || storeOptions.isIncludeDefaults()) {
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
			storeBuilder.setStore(Stores.STATUS_CODE_ERROR_FLAGS.getAddress(),
				statusCodeErrorFlags.orDefault(getStatusCodeErrorFlagsDefault()).store());
		}
		if (!retryTimeout.isDefault() || storeOptions.isIncludeDefaults()) {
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
		return storeBuilder.build();
	}
	
	/* builders */
	
	public Builder newBuilder() {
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
			hash = result;
		}
		return result;
	}
	
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof SipRoutesPlainOptions)) {
			return false;
		}
		final SipRoutesPlainOptions other = (SipRoutesPlainOptions) obj;
		// A hash of 0 means not yet computed, so this shortcut applies only when both hashes are
		// cached; differing cached hashes prove inequality because equal objects hash alike.
		if (hash != 0 && other.hash != 0 && hash != other.hash) {
			return false;
		}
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
		if (!unknownOptions.equals(other.unknownOptions)) {
			return false;
		}
		return true;
	}
	
	@Override
	public String toString() {
		// Uses the store form with the to-string options, so the text follows whatever those
		// options include.
		return store(StoreOptions.TO_STRING_INSTANCE).toString();
	}
	
	/* inner classes */
	
	public static final class Builder {
		
		/* static constructs */
		
		public static Builder newInstance() {
			return new Builder();
		}
		
		public static Builder copyOf(final SipRoutesPlainOptions source) {
			return new Builder(source);
		}
		
		/**
		 * Known fields are read one by one into the builder; every entry this class does not
		 * recognise is kept as unknown options and written back by store.
		 */
		public static Builder restore(final Store store) {
			Arguments.checkNotNull(store, "store");
			final Builder builder = newInstance();
			// The unknown-options store starts as a copy of the whole input and every known value
			// and store address is deleted from it, leaving only entries this class does not read,
			// so they survive a restore-and-store round trip.
			final Store.Builder unknownOptionsBuilder = store.newBuilder();
			for (final StoreField field : Values.values()) {
				unknownOptionsBuilder.delValue(field.getAddress());
			}
			for (final StoreField field : Stores.values()) {
				unknownOptionsBuilder.delStore(field.getAddress());
			}
			{
				final Optional<CsObjectRecordName> v = CsObjectRecordName.fromString(store.getValue(SipRoutesPlainOptions.Values.XZWO_SIPRT_ROUTES_NAME.getAddress()));
				if (v.isPresent()) {
					builder.setXzwoSiprtRoutesName(v);
				}
			}
			{
				final Defaultable<PbFlagSet<SiprtPlainFlag>> v = PbFlagSet.parseDefaultable(store.getValue(SipRoutesPlainOptions.Values.FLAGS.getAddress()), SiprtPlainFlag.values(), SiprtPlainFlag.class);
				// A flag value that parses to the default leaves the builder's default untouched,
				// so a missing and an explicitly default entry restore the same way.
				if (!v.isDefault()) {
					builder.setFlags(v);
				}
			}
			{
				final Optional<Store> sv = store.getStore(SipRoutesPlainOptions.Stores.ADDRESS.getAddress());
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
				final Optional<Store> sv = store.getStore(SipRoutesPlainOptions.Stores.ASSERTED_ADDRESS.getAddress());
				if (sv.isPresent()) {
					try {
						builder.setAssertedAddress(SipbnAddress.restore(sv.get()));
					} catch (PbRestorationException e) {
						// an unrestorable address is left unset
					}
				}
			}
			{
				final Optional<Store> sv = store.getStore(SipRoutesPlainOptions.Stores.CLIENT_AUTHENTICATION_POLICY.getAddress());
				if (sv.isPresent()) {
					// Unlike the addresses, a policy that fails to restore is not caught here, so
					// whatever the policy's restore throws propagates out of this method.
					final SipDialogsClientAuthenticationPolicy v = SipDialogsClientAuthenticationPolicy.restore(sv.get());
					builder.setClientAuthenticationPolicy(v);
					// Entries the nested policy does not understand are kept under the policy's
					// own address in this object's unknown options, because the address itself was
					// removed from the unknown set above.
					final Store unknown = SipDialogsClientAuthenticationPolicy.restoreUnknownOptions(sv.get());
					// An empty remainder is skipped so that a fully understood policy adds no
					// empty nested store to the unknown options.
					if (!unknown.isEmpty()) {
						unknownOptionsBuilder.setStore(Stores.CLIENT_AUTHENTICATION_POLICY.getAddress(), unknown);
					}
				}
			}
			{
				final Optional<Store> sv = store.getStore(SipRoutesPlainOptions.Stores.CLIENT_PROXY_AUTHENTICATION_POLICY.getAddress());
				if (sv.isPresent()) {
					final SipDialogsClientAuthenticationPolicy v = SipDialogsClientAuthenticationPolicy.restore(sv.get());
					builder.setClientProxyAuthenticationPolicy(v);
					final Store unknown = SipDialogsClientAuthenticationPolicy.restoreUnknownOptions(sv.get());
					if (!unknown.isEmpty()) {
						unknownOptionsBuilder.setStore(Stores.CLIENT_PROXY_AUTHENTICATION_POLICY.getAddress(), unknown);
					}
				}
			}
			{
				final Optional<Store> sv = store.getStore(SipRoutesPlainOptions.Stores.INITIAL_ROUTE_SET.getAddress());
				if (sv.isPresent()) {
					builder.setInitialRouteSet(SipdiRouteSet.restore(sv.get()));
				}
			}
			{
				final Optional<CsObjectRecordName> v = CsObjectRecordName.fromString(store.getValue(SipRoutesPlainOptions.Values.SIP_STACK_NAME.getAddress()));
				if (v.isPresent()) {
					builder.setSipStackName(v);
				}
			}
			{
				final Optional<SipsnIri> v = SipsnIri.fromString(store.getValue(SipRoutesPlainOptions.Values.FLOW_IRI.getAddress()));
				if (v.isPresent()) {
					builder.setFlowIri(v);
				}
			}
			{
				final Optional<SipsnIri> v = SipsnIri.fromString(store.getValue(SipRoutesPlainOptions.Values.OPTIONS_IRI.getAddress()));
				if (v.isPresent()) {
					builder.setOptionsIri(v);
				}
			}
			{
				// Count.fromInt decides which stored integers are accepted; a value it rejects
				// leaves the field at its default instead of failing.
				final Optional<Count> v = Count.fromInt(store.getValueInt(SipRoutesPlainOptions.Values.OPTIONS_MAX_FORWARDS.getAddress()));
				if (v.isPresent()) {
					builder.setOptionsMaxForwards(v.get());
				}
			}
			{
				final Optional<Count> v = Count.fromInt(store.getValueInt(SipRoutesPlainOptions.Values.OPTIONS_INTERVAL.getAddress()));
				if (v.isPresent()) {
					builder.setOptionsInterval(v.get());
				}
			}
			{
				final Optional<Count> v = Count.fromInt(store.getValueInt(SipRoutesPlainOptions.Values.OPTIONS_LOAD_INTERVAL.getAddress()));
				if (v.isPresent()) {
					builder.setOptionsLoadInterval(v.get());
				}
			}
			{
				final Optional<IdnaDomainName> v = IdnaDomainName.fromString(store.getValue(SipRoutesPlainOptions.Values.LYNC_MASTER_DOMAIN_NAME.getAddress()));
				if (v.isPresent()) {
					builder.setLyncMasterDomainName(v);
				}
			}
			{
				final Defaultable<PbFlagSet<SiprtPlainErrorFlag>> v = PbFlagSet.parseDefaultable(store.getValue(SipRoutesPlainOptions.Values.OPTIONS_ERROR_FLAGS.getAddress()), SiprtPlainErrorFlag.values(), SiprtPlainErrorFlag.class);
				if (!v.isDefault()) {
					builder.setOptionsErrorFlags(v);
				}
			}
			{
				final Defaultable<PbFlagSet<SiprtPlainErrorFlag>> v = PbFlagSet.parseDefaultable(store.getValue(SipRoutesPlainOptions.Values.TIMEOUT_ERROR_FLAGS.getAddress()), SiprtPlainErrorFlag.values(), SiprtPlainErrorFlag.class);
				if (!v.isDefault()) {
					builder.setTimeoutErrorFlags(v);
				}
			}
			{
				final Defaultable<PbFlagSet<SiprtPlainErrorFlag>> v = PbFlagSet.parseDefaultable(store.getValue(SipRoutesPlainOptions.Values.TRANSPORT_ERROR_FLAGS.getAddress()), SiprtPlainErrorFlag.values(), SiprtPlainErrorFlag.class);
				if (!v.isDefault()) {
					builder.setTransportErrorFlags(v);
				}
			}
			{
				final Optional<Store> sv = store.getStore(SipRoutesPlainOptions.Stores.STATUS_CODE_ERROR_FLAGS.getAddress());
				if (sv.isPresent()) {
					builder.setStatusCodeErrorFlags(SipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMap.restore(sv.get()));
				}
			}
			{
				// Increment values follow the same rule: a stored integer that Increment.fromInt
				// rejects leaves the retry setting at its default.
				final Optional<Increment> v = Increment.fromInt(store.getValueInt(SipRoutesPlainOptions.Values.RETRY_TIMEOUT.getAddress()));
				if (v.isPresent()) {
					builder.setRetryTimeout(v.get());
				}
			}
			{
				final Optional<Increment> v = Increment.fromInt(store.getValueInt(SipRoutesPlainOptions.Values.RETRY_AFTER_MIN.getAddress()));
				if (v.isPresent()) {
					builder.setRetryAfterMin(v.get());
				}
			}
			{
				final Optional<Increment> v = Increment.fromInt(store.getValueInt(SipRoutesPlainOptions.Values.RETRY_AFTER_MAX.getAddress()));
				if (v.isPresent()) {
					builder.setRetryAfterMax(v.get());
				}
			}
			builder.setUnknownOptions(unknownOptionsBuilder.build());
			return builder;
		}
		
		/* fields */
		
		private Optional<CsObjectRecordName> xzwoSiprtRoutesName = Optional.empty();
		
		private Defaultable<PbFlagSet<SiprtPlainFlag>> flags = Defaultable.getDefault();
		
		private Optional<SipbnAddress> address = Optional.empty();
		
		private Optional<SipbnAddress> assertedAddress = Optional.empty();
		
		private Optional<SipDialogsClientAuthenticationPolicy> clientAuthenticationPolicy = Optional.empty();
		
		private Optional<SipDialogsClientAuthenticationPolicy> clientProxyAuthenticationPolicy = Optional.empty();
		
		private Optional<SipdiRouteSet> initialRouteSet = Optional.empty();
		
		private Optional<CsObjectRecordName> sipStackName = Optional.empty();
		
		private Optional<SipsnIri> flowIri = Optional.empty();
		
		private Optional<SipsnIri> optionsIri = Optional.empty();
		
		private Defaultable<Count> optionsMaxForwards = Defaultable.getDefault();
		
		private Defaultable<Count> optionsInterval = Defaultable.getDefault();
		
		private Defaultable<Count> optionsLoadInterval = Defaultable.getDefault();
		
		private Optional<IdnaDomainName> lyncMasterDomainName = Optional.empty();
		
		private Defaultable<PbFlagSet<SiprtPlainErrorFlag>> optionsErrorFlags = Defaultable.getDefault();
		
		private Defaultable<PbFlagSet<SiprtPlainErrorFlag>> timeoutErrorFlags = Defaultable.getDefault();
		
		private Defaultable<PbFlagSet<SiprtPlainErrorFlag>> transportErrorFlags = Defaultable.getDefault();
		
		private Defaultable<SipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMap> statusCodeErrorFlags = Defaultable.getDefault();
		
		private Defaultable<Increment> retryTimeout = Defaultable.getDefault();
		
		private Defaultable<Increment> retryAfterMin = Defaultable.getDefault();
		
		private Defaultable<Increment> retryAfterMax = Defaultable.getDefault();
		
		private Store unknownOptions = Store.getEmptyInstance();
		
		/* constructors */
		
		private Builder() {
			// default
		}
		
		private Builder(final SipRoutesPlainOptions source) {
			Arguments.checkNotNull(source, "source");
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
		
		public Optional<CsObjectRecordName> getXzwoSiprtRoutesName() {
			return xzwoSiprtRoutesName;
		}
		
		public Builder setXzwoSiprtRoutesName(final Optional<CsObjectRecordName> xzwoSiprtRoutesName) {
			Arguments.checkNotNull(xzwoSiprtRoutesName, "xzwoSiprtRoutesName");
			this.xzwoSiprtRoutesName = xzwoSiprtRoutesName;
			return this;
		}
		
		public Builder setXzwoSiprtRoutesName(final CsObjectRecordName xzwoSiprtRoutesName) {
			return setXzwoSiprtRoutesName(Optional.of(xzwoSiprtRoutesName));
		}
		
		public Builder setXzwoSiprtRoutesName(final String xzwoSiprtRoutesName) {
			return setXzwoSiprtRoutesName(CsObjectRecordName.newInstance(xzwoSiprtRoutesName));
		}
		
		public Defaultable<PbFlagSet<SiprtPlainFlag>> getFlags() {
			return flags;
		}
		
		public Builder setFlags(final Defaultable<PbFlagSet<SiprtPlainFlag>> flags) {
			Arguments.checkNotNull(flags, "flags");
			this.flags = flags;
			return this;
		}
		
		public Builder setFlags(final PbFlagSet<SiprtPlainFlag> flags) {
			return setFlags(Defaultable.of(flags));
		}
		
		public Builder setFlags(final Iterable<SiprtPlainFlag> flags) {
			return setFlags(PbFlagSet.of(flags));
		}
		
		public Builder setFlags(final SiprtPlainFlag flag0, final SiprtPlainFlag... otherFlags) {
			return setFlags(PbFlagSet.of(flag0, otherFlags));
		}
		
		public Optional<SipbnAddress> getAddress() {
			return address;
		}
		
		public Builder setAddress(final Optional<SipbnAddress> address) {
			Arguments.checkNotNull(address, "address");
			this.address = address;
			return this;
		}
		
		public Builder setAddress(final SipbnAddress address) {
			return setAddress(Optional.of(address));
		}
		
		public Optional<SipbnAddress> getAssertedAddress() {
			return assertedAddress;
		}
		
		public Builder setAssertedAddress(final Optional<SipbnAddress> assertedAddress) {
			Arguments.checkNotNull(assertedAddress, "assertedAddress");
			this.assertedAddress = assertedAddress;
			return this;
		}
		
		public Builder setAssertedAddress(final SipbnAddress assertedAddress) {
			return setAssertedAddress(Optional.of(assertedAddress));
		}
		
		public Optional<SipDialogsClientAuthenticationPolicy> getClientAuthenticationPolicy() {
			return clientAuthenticationPolicy;
		}
		
		public Builder setClientAuthenticationPolicy(final Optional<SipDialogsClientAuthenticationPolicy> clientAuthenticationPolicy) {
			Arguments.checkNotNull(clientAuthenticationPolicy, "clientAuthenticationPolicy");
			this.clientAuthenticationPolicy = clientAuthenticationPolicy;
			return this;
		}
		
		public Builder setClientAuthenticationPolicy(final SipDialogsClientAuthenticationPolicy clientAuthenticationPolicy) {
			return setClientAuthenticationPolicy(Optional.of(clientAuthenticationPolicy));
		}
		
		public Optional<SipDialogsClientAuthenticationPolicy> getClientProxyAuthenticationPolicy() {
			return clientProxyAuthenticationPolicy;
		}
		
		public Builder setClientProxyAuthenticationPolicy(final Optional<SipDialogsClientAuthenticationPolicy> clientProxyAuthenticationPolicy) {
			Arguments.checkNotNull(clientProxyAuthenticationPolicy, "clientProxyAuthenticationPolicy");
			this.clientProxyAuthenticationPolicy = clientProxyAuthenticationPolicy;
			return this;
		}
		
		public Builder setClientProxyAuthenticationPolicy(final SipDialogsClientAuthenticationPolicy clientProxyAuthenticationPolicy) {
			return setClientProxyAuthenticationPolicy(Optional.of(clientProxyAuthenticationPolicy));
		}
		
		public Optional<SipdiRouteSet> getInitialRouteSet() {
			return initialRouteSet;
		}
		
		public Builder setInitialRouteSet(final Optional<SipdiRouteSet> initialRouteSet) {
			Arguments.checkNotNull(initialRouteSet, "initialRouteSet");
			this.initialRouteSet = initialRouteSet;
			return this;
		}
		
		public Builder setInitialRouteSet(final SipdiRouteSet initialRouteSet) {
			return setInitialRouteSet(Optional.of(initialRouteSet));
		}
		
		public Optional<CsObjectRecordName> getSipStackName() {
			return sipStackName;
		}
		
		public Builder setSipStackName(final Optional<CsObjectRecordName> sipStackName) {
			Arguments.checkNotNull(sipStackName, "sipStackName");
			this.sipStackName = sipStackName;
			return this;
		}
		
		public Builder setSipStackName(final CsObjectRecordName sipStackName) {
			return setSipStackName(Optional.of(sipStackName));
		}
		
		public Builder setSipStackName(final String sipStackName) {
			return setSipStackName(CsObjectRecordName.newInstance(sipStackName));
		}
		
		public Optional<SipsnIri> getFlowIri() {
			return flowIri;
		}
		
		public Builder setFlowIri(final Optional<SipsnIri> flowIri) {
			Arguments.checkNotNull(flowIri, "flowIri");
			this.flowIri = flowIri;
			return this;
		}
		
		public Builder setFlowIri(final SipsnIri flowIri) {
			return setFlowIri(Optional.of(flowIri));
		}
		
		public Builder setFlowIri(final String flowIri) {
			return setFlowIri(SipsnIri.newInstance(flowIri));
		}
		
		public Optional<SipsnIri> getOptionsIri() {
			return optionsIri;
		}
		
		public Builder setOptionsIri(final Optional<SipsnIri> optionsIri) {
			Arguments.checkNotNull(optionsIri, "optionsIri");
			this.optionsIri = optionsIri;
			return this;
		}
		
		public Builder setOptionsIri(final SipsnIri optionsIri) {
			return setOptionsIri(Optional.of(optionsIri));
		}
		
		public Builder setOptionsIri(final String optionsIri) {
			return setOptionsIri(SipsnIri.newInstance(optionsIri));
		}
		
		public Defaultable<Count> getOptionsMaxForwards() {
			return optionsMaxForwards;
		}
		
		public Builder setOptionsMaxForwards(final Defaultable<Count> optionsMaxForwards) {
			Arguments.checkNotNull(optionsMaxForwards, "optionsMaxForwards");
			this.optionsMaxForwards = optionsMaxForwards;
			return this;
		}
		
		public Builder setOptionsMaxForwards(final Count optionsMaxForwards) {
			return setOptionsMaxForwards(Defaultable.of(optionsMaxForwards));
		}
		
		public Builder setOptionsMaxForwards(final int optionsMaxForwards) {
			return setOptionsMaxForwards(Count.valueOf(optionsMaxForwards));
		}
		
		public Defaultable<Count> getOptionsInterval() {
			return optionsInterval;
		}
		
		public Builder setOptionsInterval(final Defaultable<Count> optionsInterval) {
			Arguments.checkNotNull(optionsInterval, "optionsInterval");
			this.optionsInterval = optionsInterval;
			return this;
		}
		
		public Builder setOptionsInterval(final Count optionsInterval) {
			return setOptionsInterval(Defaultable.of(optionsInterval));
		}
		
		public Builder setOptionsInterval(final int optionsInterval) {
			return setOptionsInterval(Count.valueOf(optionsInterval));
		}
		
		public Defaultable<Count> getOptionsLoadInterval() {
			return optionsLoadInterval;
		}
		
		public Builder setOptionsLoadInterval(final Defaultable<Count> optionsLoadInterval) {
			Arguments.checkNotNull(optionsLoadInterval, "optionsLoadInterval");
			this.optionsLoadInterval = optionsLoadInterval;
			return this;
		}
		
		public Builder setOptionsLoadInterval(final Count optionsLoadInterval) {
			return setOptionsLoadInterval(Defaultable.of(optionsLoadInterval));
		}
		
		public Builder setOptionsLoadInterval(final int optionsLoadInterval) {
			return setOptionsLoadInterval(Count.valueOf(optionsLoadInterval));
		}
		
		public Optional<IdnaDomainName> getLyncMasterDomainName() {
			return lyncMasterDomainName;
		}
		
		public Builder setLyncMasterDomainName(final Optional<IdnaDomainName> lyncMasterDomainName) {
			Arguments.checkNotNull(lyncMasterDomainName, "lyncMasterDomainName");
			this.lyncMasterDomainName = lyncMasterDomainName;
			return this;
		}
		
		public Builder setLyncMasterDomainName(final IdnaDomainName lyncMasterDomainName) {
			return setLyncMasterDomainName(Optional.of(lyncMasterDomainName));
		}
		
		public Builder setLyncMasterDomainName(final String lyncMasterDomainName) {
			return setLyncMasterDomainName(IdnaDomainName.newInstance(lyncMasterDomainName));
		}
		
		public Defaultable<PbFlagSet<SiprtPlainErrorFlag>> getOptionsErrorFlags() {
			return optionsErrorFlags;
		}
		
		public Builder setOptionsErrorFlags(final Defaultable<PbFlagSet<SiprtPlainErrorFlag>> optionsErrorFlags) {
			Arguments.checkNotNull(optionsErrorFlags, "optionsErrorFlags");
			this.optionsErrorFlags = optionsErrorFlags;
			return this;
		}
		
		public Builder setOptionsErrorFlags(final PbFlagSet<SiprtPlainErrorFlag> optionsErrorFlags) {
			return setOptionsErrorFlags(Defaultable.of(optionsErrorFlags));
		}
		
		public Builder setOptionsErrorFlags(final Iterable<SiprtPlainErrorFlag> flags) {
			return setOptionsErrorFlags(PbFlagSet.of(flags));
		}
		
		/**
		 * The explicit null checks give a named argument error before PbFlagSet.of is reached.
		 */
		public Builder setOptionsErrorFlags(final SiprtPlainErrorFlag flag0, final SiprtPlainErrorFlag... otherFlags) {
			Arguments.checkNotNull(flag0, "flag0");
			Arguments.checkNotNull(otherFlags, "otherFlags");
			return setOptionsErrorFlags(PbFlagSet.of(flag0, otherFlags));
		}
		
		public Defaultable<PbFlagSet<SiprtPlainErrorFlag>> getTimeoutErrorFlags() {
			return timeoutErrorFlags;
		}
		
		public Builder setTimeoutErrorFlags(final Defaultable<PbFlagSet<SiprtPlainErrorFlag>> timeoutErrorFlags) {
			Arguments.checkNotNull(timeoutErrorFlags, "timeoutErrorFlags");
			this.timeoutErrorFlags = timeoutErrorFlags;
			return this;
		}
		
		public Builder setTimeoutErrorFlags(final PbFlagSet<SiprtPlainErrorFlag> timeoutErrorFlags) {
			return setTimeoutErrorFlags(Defaultable.of(timeoutErrorFlags));
		}
		
		public Builder setTimeoutErrorFlags(final Iterable<SiprtPlainErrorFlag> flags) {
			return setTimeoutErrorFlags(PbFlagSet.of(flags));
		}
		
		public Builder setTimeoutErrorFlags(final SiprtPlainErrorFlag flag0, final SiprtPlainErrorFlag... otherFlags) {
			Arguments.checkNotNull(flag0, "flag0");
			Arguments.checkNotNull(otherFlags, "otherFlags");
			return setTimeoutErrorFlags(PbFlagSet.of(flag0, otherFlags));
		}
		
		public Defaultable<PbFlagSet<SiprtPlainErrorFlag>> getTransportErrorFlags() {
			return transportErrorFlags;
		}
		
		public Builder setTransportErrorFlags(final Defaultable<PbFlagSet<SiprtPlainErrorFlag>> transportErrorFlags) {
			Arguments.checkNotNull(transportErrorFlags, "transportErrorFlags");
			this.transportErrorFlags = transportErrorFlags;
			return this;
		}
		
		public Builder setTransportErrorFlags(final PbFlagSet<SiprtPlainErrorFlag> transportErrorFlags) {
			return setTransportErrorFlags(Defaultable.of(transportErrorFlags));
		}
		
		public Builder setTransportErrorFlags(final Iterable<SiprtPlainErrorFlag> flags) {
			return setTransportErrorFlags(PbFlagSet.of(flags));
		}
		
		public Builder setTransportErrorFlags(final SiprtPlainErrorFlag flag0, final SiprtPlainErrorFlag... otherFlags) {
			Arguments.checkNotNull(flag0, "flag0");
			Arguments.checkNotNull(otherFlags, "otherFlags");
			return setTransportErrorFlags(PbFlagSet.of(flag0, otherFlags));
		}
		
		public Defaultable<SipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMap> getStatusCodeErrorFlags() {
			return statusCodeErrorFlags;
		}
		
		public Builder setStatusCodeErrorFlags(final Defaultable<SipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMap> statusCodeErrorFlags) {
			Arguments.checkNotNull(statusCodeErrorFlags, "statusCodeErrorFlags");
			this.statusCodeErrorFlags = statusCodeErrorFlags;
			return this;
		}
		
		public Builder setStatusCodeErrorFlags(final SipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMap statusCodeErrorFlags) {
			return setStatusCodeErrorFlags(Defaultable.of(statusCodeErrorFlags));
		}
		
		public Defaultable<Increment> getRetryTimeout() {
			return retryTimeout;
		}
		
		public Builder setRetryTimeout(final Defaultable<Increment> retryTimeout) {
			Arguments.checkNotNull(retryTimeout, "retryTimeout");
			this.retryTimeout = retryTimeout;
			return this;
		}
		
		public Builder setRetryTimeout(final Increment retryTimeout) {
			return setRetryTimeout(Defaultable.of(retryTimeout));
		}
		
		public Builder setRetryTimeout(final int retryTimeout) {
			return setRetryTimeout(Increment.valueOf(retryTimeout));
		}
		
		public Defaultable<Increment> getRetryAfterMin() {
			return retryAfterMin;
		}
		
		public Builder setRetryAfterMin(final Defaultable<Increment> retryAfterMin) {
			Arguments.checkNotNull(retryAfterMin, "retryAfterMin");
			this.retryAfterMin = retryAfterMin;
			return this;
		}
		
		public Builder setRetryAfterMin(final Increment retryAfterMin) {
			return setRetryAfterMin(Defaultable.of(retryAfterMin));
		}
		
		public Builder setRetryAfterMin(final int retryAfterMin) {
			return setRetryAfterMin(Increment.valueOf(retryAfterMin));
		}
		
		public Defaultable<Increment> getRetryAfterMax() {
			return retryAfterMax;
		}
		
		public Builder setRetryAfterMax(final Defaultable<Increment> retryAfterMax) {
			Arguments.checkNotNull(retryAfterMax, "retryAfterMax");
			this.retryAfterMax = retryAfterMax;
			return this;
		}
		
		public Builder setRetryAfterMax(final Increment retryAfterMax) {
			return setRetryAfterMax(Defaultable.of(retryAfterMax));
		}
		
		public Builder setRetryAfterMax(final int retryAfterMax) {
			return setRetryAfterMax(Increment.valueOf(retryAfterMax));
		}
		
		public Store getUnknownOptions() {
			return unknownOptions;
		}
		
		/**
		 * Replaces the unknown options wholesale; store merges them after all known fields.
		 */
		public Builder setUnknownOptions(final Store unknownOptions) {
			Arguments.checkNotNull(unknownOptions, "unknownOptions");
			this.unknownOptions = unknownOptions;
			return this;
		}
		
		/* convert to SipRoutesPlainOptions object */
		
		public SipRoutesPlainOptions build() {
			return new SipRoutesPlainOptions(this);
		}
		
		public Store store(final StoreOptions storeOptions) {
			return build().store(storeOptions);
		}
		
		// quality control
		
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
			// Two builders are equal when the options they would build are equal, not when they
			// are the same builder.
			return build().equals(other.build());
		}
		
		@Override
		public String toString() {
			return build().toString();
		}
		
	}
	
	/**
	 * Each element names the store address of a scalar field; restore and restoreUnknownOptions
	 * both iterate this enum, so a new scalar field must be added here or it will also be kept as
	 * an unknown option.
	 */
	public enum Values implements StoreField {
		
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
		RETRY_AFTER_MAX("retryAfterMax");
		
		/* constructors */
		
		private final StoreAddress address;
		
		private Values(final String address) {
			Arguments.checkNotNull(address, "address");
			this.address = StoreAddress.newInstance(address);
		}
		
		/* getters */
		
		@Override
		public StoreAddress getAddress() {
			return address;
		}
		
	}
	
	/**
	 * Addresses of fields stored as nested stores; they are deleted and read with the store
	 * methods, not the value methods.
	 */
	public enum Stores implements StoreField {
		
		/* stores */
		
		ADDRESS("address"),
		ASSERTED_ADDRESS("assertedAddress"),
		CLIENT_AUTHENTICATION_POLICY("clientAuthenticationPolicy"),
		CLIENT_PROXY_AUTHENTICATION_POLICY("clientProxyAuthenticationPolicy"),
		INITIAL_ROUTE_SET("initialRouteSet"),
		STATUS_CODE_ERROR_FLAGS("statusCodeErrorFlags");
		
		/* constructors */
		
		private final StoreAddress address;
		
		private Stores(final String address) {
			Arguments.checkNotNull(address, "address");
			this.address = StoreAddress.newInstance(address);
		}
		
		/* getters */
		
		@Override
		public StoreAddress getAddress() {
			return address;
		}
		
	}
	
}

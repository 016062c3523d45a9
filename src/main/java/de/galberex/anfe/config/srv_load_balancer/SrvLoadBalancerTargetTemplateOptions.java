/*
 * Holds an immutable set of ten options, each wrapped in PbDefaultable so that a field is either
 * left at its default or set explicitly, and converts them to and from a PbStore. A Builder
 * collects the fields, build() snapshots them into an instance, and newBuilder() copies an
 * instance back into a Builder for further changes. store() writes a field only when it is set or
 * when the store options ask for defaults, filling defaults from the static getters, which all
 * delegate to SiprtPlainOptions. Builder.restore reads the same keys back and leaves a field at
 * default when its key is absent or yields no value. toPlainTransportConnectionOptions hands all
 * ten wrappers unchanged to a SipRoutesPlainOptions builder.
 */
package de.galberex.anfe.config.srv_load_balancer;

import de.galberex.anfe.config.sip_routes.plain.SipRoutesPlainOptions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbFlagSet;
import de.galberex.xzwo.siprt.plain.SiprtPlainErrorFlag;
import de.galberex.xzwo.siprt.plain.SiprtPlainFlag;
import de.galberex.xzwo.siprt.plain.SiprtPlainOptions;
import de.galberex.xzwo.sipsn.SipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMap;

/**
 * Equality and hashing cover all ten fields and compare the PbDefaultable wrappers themselves, not
 * the values obtained after defaults are applied.
 */
public final class SrvLoadBalancerTargetTemplateOptions
{
	/**
	 * Returns the shared instance built from an untouched Builder, so every field holds
	 * PbDefaultable.getDefault().
	 */
	public static SrvLoadBalancerTargetTemplateOptions getDefaultInstance()
	{
		return DEFAULT_INSTANCE;
	}

	/**
	 * Parses the store through Builder.restore and builds at once; keys this class does not know
	 * are ignored here and can be recovered with restoreUnknownOptions.
	 */
	public static SrvLoadBalancerTargetTemplateOptions restore(final PbStore store)
	{
		return SrvLoadBalancerTargetTemplateOptions.Builder.restore(store).build();
	}

	/**
	 * Returns a copy of the store with every key this class reads removed, leaving only extra
	 * settings. For example, a store with keys retryTimeout, flags and extra comes back holding
	 * only extra.
	 */
	public static PbStore restoreUnknownOptions(final PbStore store)
	{
		PbArguments.checkNotNull(store, "store");
		// store.newBuilder() starts from all of the store's entries; the deletions below act on
		// that builder, and the result is a separate store built from it.
		final PbStore.Builder unknownOptionsBuilder = store.newBuilder();

		// The nine scalar fields are deleted as values and the status code map as a nested store,
		// matching how store() writes them.
		for (final PbStoreField field : Values.values()) {
			unknownOptionsBuilder.delValue(field.getAddress());
		}

		for (final PbStoreField field : Stores.values()) {
			unknownOptionsBuilder.delStore(field.getAddress());
		}

		return unknownOptionsBuilder.build();
	}

	/**
	 * Delegating every default to SiprtPlainOptions means the values written by store() when
	 * defaults are included are the same as that class's defaults.
	 */
	public static PbFlagSet<SiprtPlainFlag> getFlagsDefault()
	{
		return SiprtPlainOptions.getFlagsDefault();
	}

	public static PbIntUnsigned getOptionsIntervalDefault()
	{
		return SiprtPlainOptions.getOptionsIntervalDefault();
	}

	public static PbIntUnsigned getOptionsLoadIntervalDefault()
	{
		return SiprtPlainOptions.getOptionsLoadIntervalDefault();
	}

	public static PbFlagSet<SiprtPlainErrorFlag> getOptionsErrorFlagsDefault()
	{
		return SiprtPlainOptions.getOptionsErrorFlagsDefault();
	}

	public static PbFlagSet<SiprtPlainErrorFlag> getTimeoutErrorFlagsDefault()
	{
		return SiprtPlainOptions.getTimeoutErrorFlagsDefault();
	}

	public static PbFlagSet<SiprtPlainErrorFlag> getTransportErrorFlagsDefault()
	{
		return SiprtPlainOptions.getTransportErrorFlagsDefault();
	}

	public static SipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMap getStatusCodeErrorFlagsDefault()
	{
		return SiprtPlainOptions.getStatusCodeErrorFlagsDefault();
	}

	public static PbIntPositive getRetryTimeoutDefault()
	{
		return SiprtPlainOptions.getRetryTimeoutDefault();
	}

	public static PbIntPositive getRetryAfterMinDefault()
	{
		return SiprtPlainOptions.getRetryAfterMinDefault();
	}

	public static PbIntPositive getRetryAfterMaxDefault()
	{
		return SiprtPlainOptions.getRetryAfterMaxDefault();
	}

	/**
	 * Created from a fresh Builder, so every field is default; although declared after the static
	 * getters, it is initialized when the class loads, before any caller can reach
	 * getDefaultInstance.
	 */
	private static final SrvLoadBalancerTargetTemplateOptions DEFAULT_INSTANCE = new SrvLoadBalancerTargetTemplateOptions(Builder.newInstance());

	/**
	 * Each field is either the default marker or an explicit value and is never null, because the
	 * Builder constructor starts from defaults and every wrapper setter rejects null.
	 */
	private final PbDefaultable<PbFlagSet<SiprtPlainFlag>> flags;

	private final PbDefaultable<PbIntUnsigned> optionsInterval;

	private final PbDefaultable<PbIntUnsigned> optionsLoadInterval;

	private final PbDefaultable<PbFlagSet<SiprtPlainErrorFlag>> optionsErrorFlags;

	private final PbDefaultable<PbFlagSet<SiprtPlainErrorFlag>> timeoutErrorFlags;

	private final PbDefaultable<PbFlagSet<SiprtPlainErrorFlag>> transportErrorFlags;

	private final PbDefaultable<SipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMap> statusCodeErrorFlags;

	private final PbDefaultable<PbIntPositive> retryTimeout;

	private final PbDefaultable<PbIntPositive> retryAfterMin;

	private final PbDefaultable<PbIntPositive> retryAfterMax;

	/**
	 * Cached result of hashCode; it stays 0 until hashCode runs, and equals reads it only as a
	 * shortcut.
	 */
	private int hash;

	/**
	 * Keys of the nine fields stored as plain values; each constant builds its address once from a
	 * string spelled like the field name.
	 */
	private enum Values implements PbStoreField
	{
		FLAGS("flags"), OPTIONS_INTERVAL("optionsInterval"), OPTIONS_LOAD_INTERVAL("optionsLoadInterval"), OPTIONS_ERROR_FLAGS("optionsErrorFlags"),
		TIMEOUT_ERROR_FLAGS("timeoutErrorFlags"), TRANSPORT_ERROR_FLAGS("transportErrorFlags"), RETRY_TIMEOUT("retryTimeout"),
		RETRY_AFTER_MIN("retryAfterMin"), RETRY_AFTER_MAX("retryAfterMax");

		@Override
		public PbStoreAddress getAddress()
		{
			return this.address;
		}

		private Values(final String address)
		{
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		private final PbStoreAddress address;
	}

	/**
	 * The status code map is the only field stored as a nested PbStore, so it has its own enum and
	 * is written and removed with the store calls rather than the value calls.
	 */
	private enum Stores implements PbStoreField
	{
		STATUS_CODE_ERROR_FLAGS("statusCodeErrorFlags");

		@Override
		public PbStoreAddress getAddress()
		{
			return this.address;
		}

		private Stores(final String address)
		{
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		private final PbStoreAddress address;
	}

	/**
	 * Copies the Builder's current references, so later setter calls on the Builder do not affect
	 * an instance already built.
	 */
	private SrvLoadBalancerTargetTemplateOptions(final SrvLoadBalancerTargetTemplateOptions.Builder builder)
	{
		PbArguments.checkNotNull(builder, "builder");
		this.flags = builder.flags;
		this.optionsInterval = builder.optionsInterval;
		this.optionsLoadInterval = builder.optionsLoadInterval;
		this.optionsErrorFlags = builder.optionsErrorFlags;
		this.timeoutErrorFlags = builder.timeoutErrorFlags;
		this.transportErrorFlags = builder.transportErrorFlags;
		this.statusCodeErrorFlags = builder.statusCodeErrorFlags;
		this.retryTimeout = builder.retryTimeout;
		this.retryAfterMin = builder.retryAfterMin;
		this.retryAfterMax = builder.retryAfterMax;
	}

	/**
	 * Returns the wrapper as set; callers resolve the default themselves, for example with
	 * orDefault(getFlagsDefault()) as store() does.
	 */
	public PbDefaultable<PbFlagSet<SiprtPlainFlag>> getFlags()
	{
		return this.flags;
	}

	public PbDefaultable<PbIntUnsigned> getOptionsInterval()
	{
		return this.optionsInterval;
	}

	public PbDefaultable<PbIntUnsigned> getOptionsLoadInterval()
	{
		return this.optionsLoadInterval;
	}

	public PbDefaultable<PbFlagSet<SiprtPlainErrorFlag>> getOptionsErrorFlags()
	{
		return this.optionsErrorFlags;
	}

	public PbDefaultable<PbFlagSet<SiprtPlainErrorFlag>> getTimeoutErrorFlags()
	{
		return this.timeoutErrorFlags;
	}

	public PbDefaultable<PbFlagSet<SiprtPlainErrorFlag>> getTransportErrorFlags()
	{
		return this.transportErrorFlags;
	}

	public PbDefaultable<SipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMap> getStatusCodeErrorFlags()
	{
		return this.statusCodeErrorFlags;
	}

	public PbDefaultable<PbIntPositive> getRetryTimeout()
	{
		return this.retryTimeout;
	}

	public PbDefaultable<PbIntPositive> getRetryAfterMin()
	{
		return this.retryAfterMin;
	}

	public PbDefaultable<PbIntPositive> getRetryAfterMax()
	{
		return this.retryAfterMax;
	}

	/**
	 * Builds a new PbStore field by field. A field is written when it is explicit, or when
	 * includeDefaults is true, in which case orDefault supplies the static default. For example,
	 * with only retryTimeout set to 5 and includeDefaults false, the result holds just
	 * retryTimeout = 5; with includeDefaults true it holds all ten keys.
	 */
	public PbStore store(final PbStoreOptions storeOptions)
	{
		PbArguments.checkNotNull(storeOptions, "storeOptions");
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		if (!this.flags.isDefault() || storeOptions.isIncludeDefaults()) {
			storeBuilder.setValue(Values.FLAGS.getAddress(), this.flags.orDefault(getFlagsDefault()));
		}

		if (!this.optionsInterval.isDefault() || storeOptions.isIncludeDefaults()) {
			// Unsigned and positive fields are written as plain ints via intValue(), which
			// Builder.restore reads back with getValueInt.
			storeBuilder.setValueInt(Values.OPTIONS_INTERVAL.getAddress(), this.optionsInterval.orDefault(getOptionsIntervalDefault()).intValue());
		}

		if (!this.optionsLoadInterval.isDefault() || storeOptions.isIncludeDefaults()) {
			storeBuilder.setValueInt(Values.OPTIONS_LOAD_INTERVAL.getAddress(), this.optionsLoadInterval.orDefault(getOptionsLoadIntervalDefault()).intValue());
		}

		if (!this.optionsErrorFlags.isDefault() || storeOptions.isIncludeDefaults()) {
			storeBuilder.setValue(Values.OPTIONS_ERROR_FLAGS.getAddress(), this.optionsErrorFlags.orDefault(getOptionsErrorFlagsDefault()));
		}

		if (!this.timeoutErrorFlags.isDefault() || storeOptions.isIncludeDefaults()) {
			storeBuilder.setValue(Values.TIMEOUT_ERROR_FLAGS.getAddress(), this.timeoutErrorFlags.orDefault(getTimeoutErrorFlagsDefault()));
		}

		if (!this.transportErrorFlags.isDefault() || storeOptions.isIncludeDefaults()) {
			storeBuilder.setValue(Values.TRANSPORT_ERROR_FLAGS.getAddress(), this.transportErrorFlags.orDefault(getTransportErrorFlagsDefault()));
		}

		if (!this.statusCodeErrorFlags.isDefault() || storeOptions.isIncludeDefaults()) {
			// The map is written as its own nested store, produced by its store() method, under
			// the statusCodeErrorFlags address.
			storeBuilder.setStore(Stores.STATUS_CODE_ERROR_FLAGS.getAddress(),
					this.statusCodeErrorFlags.orDefault(getStatusCodeErrorFlagsDefault()).store());
		}

		if (!this.retryTimeout.isDefault() || storeOptions.isIncludeDefaults()) {
			storeBuilder.setValueInt(Values.RETRY_TIMEOUT.getAddress(), this.retryTimeout.orDefault(getRetryTimeoutDefault()).intValue());
		}

		if (!this.retryAfterMin.isDefault() || storeOptions.isIncludeDefaults()) {
			storeBuilder.setValueInt(Values.RETRY_AFTER_MIN.getAddress(), this.retryAfterMin.orDefault(getRetryAfterMinDefault()).intValue());
		}

		if (!this.retryAfterMax.isDefault() || storeOptions.isIncludeDefaults()) {
			storeBuilder.setValueInt(Values.RETRY_AFTER_MAX.getAddress(), this.retryAfterMax.orDefault(getRetryAfterMaxDefault()).intValue());
		}

		return storeBuilder.build();
	}

	/**
	 * Passes each PbDefaultable through unchanged, so a field left default here is also default in
	 * the result instead of being resolved to a concrete value.
	 */
	public SipRoutesPlainOptions toPlainTransportConnectionOptions()
	{
		return SipRoutesPlainOptions.Builder.newInstance().setFlags(this.flags).setOptionsInterval(this.optionsInterval).setOptionsLoadInterval(this.optionsLoadInterval)
				.setOptionsErrorFlags(this.optionsErrorFlags).setTimeoutErrorFlags(this.timeoutErrorFlags).setTransportErrorFlags(this.transportErrorFlags)
				.setStatusCodeErrorFlags(this.statusCodeErrorFlags).setRetryTimeout(this.retryTimeout).setRetryAfterMin(this.retryAfterMin).setRetryAfterMax(this.retryAfterMax)
				.build();
	}

	/**
	 * Starts a Builder holding this instance's current fields; changing that Builder leaves this
	 * instance unchanged.
	 */
	public Builder newBuilder()
	{
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode()
	{
		// computed lazily and cached; 0 means not yet computed
		int result = this.hash;

		// A combined hash that happens to be 0 is recomputed on every call, since 0 also marks the
		// empty cache.
		if (result == 0) {
			// Uses the usual 31-based combination over all ten fields; the last three are mixed in
			// a different order from their declaration, which changes the number but not which
			// fields count.
			final int prime = 31;
			result = 1;
			result = prime * result + this.flags.hashCode();
			result = prime * result + this.optionsInterval.hashCode();
			result = prime * result + this.optionsLoadInterval.hashCode();
			result = prime * result + this.optionsErrorFlags.hashCode();
			result = prime * result + this.timeoutErrorFlags.hashCode();
			result = prime * result + this.transportErrorFlags.hashCode();
			result = prime * result + this.statusCodeErrorFlags.hashCode();
			result = prime * result + this.retryAfterMin.hashCode();
			result = prime * result + this.retryAfterMax.hashCode();
			result = prime * result + this.retryTimeout.hashCode();
			// The cache is a plain int write; concurrent callers may each compute the hash, but
			// they reach the same value from the same final fields.
			this.hash = result;
		}

		return result;
	}

	@Override
	public boolean equals(final Object obj)
	{
		if (this == obj) {
			return true;
		}

		if (obj instanceof SrvLoadBalancerTargetTemplateOptions == false) {
			return false;
		}

		final SrvLoadBalancerTargetTemplateOptions other = (SrvLoadBalancerTargetTemplateOptions) obj;

		// Differing cached hashes prove inequality, since both sides combine the same fields; the
		// shortcut is skipped when either side has not computed its hash yet.
		if (this.hash != 0 && other.hash != 0) {
			if (this.hash != other.hash) {
				return false;
			}
		}

		// Field-by-field comparison follows; the first mismatch returns false, and reaching the
		// end means all ten wrappers are equal.
		if (!this.flags.equals(other.flags)) {
			return false;
		}

		if (!this.optionsInterval.equals(other.optionsInterval)) {
			return false;
		}

		if (!this.optionsLoadInterval.equals(other.optionsLoadInterval)) {
			return false;
		}

		if (!this.optionsErrorFlags.equals(other.optionsErrorFlags)) {
			return false;
		}

		if (!this.timeoutErrorFlags.equals(other.timeoutErrorFlags)) {
			return false;
		}

		if (!this.transportErrorFlags.equals(other.transportErrorFlags)) {
			return false;
		}

		if (!this.statusCodeErrorFlags.equals(other.statusCodeErrorFlags)) {
			return false;
		}

		if (!this.retryAfterMin.equals(other.retryAfterMin)) {
			return false;
		}

		if (!this.retryAfterMax.equals(other.retryAfterMax)) {
			return false;
		}

		if (!this.retryTimeout.equals(other.retryTimeout)) {
			return false;
		}

		return true;
	}

	@Override
	public String toString()
	{
		// Renders through store() with the TO_STRING_INSTANCE options, so the text shows the keys
		// a store would hold under those options.
		return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}

	/**
	 * Mutable and not tied to any instance: setters replace a field's wrapper and return this for
	 * chaining, and build() can be called repeatedly, each time producing a separate immutable
	 * snapshot.
	 */
	public static final class Builder
	{
		public static Builder newInstance()
		{
			return new Builder();
		}

		/**
		 * The copy shares the source's wrapper references; setters replace references rather than
		 * change them, so the source is unaffected.
		 */
		public static Builder copyOf(final SrvLoadBalancerTargetTemplateOptions source)
		{
			return new Builder(source);
		}

		/**
		 * Reads each known key from the store and sets a field only when a value was found, so
		 * missing keys keep the Builder's defaults. For example, a store holding only retryTimeout
		 * = 3 yields a Builder with retryTimeout set to 3 and the other nine fields default.
		 */
		public static Builder restore(final PbStore store)
		{
			PbArguments.checkNotNull(store, "store");
			final Builder builder = Builder.newInstance();
			final PbStore.Builder unknownOptionsBuilder = store.newBuilder();

			for (final PbStoreField field : Values.values()) {
				unknownOptionsBuilder.delValue(field.getAddress());
			}

			for (final PbStoreField field : Stores.values()) {
				unknownOptionsBuilder.delStore(field.getAddress());
			}

			// parseDefaultable reads the stored value as a set of SiprtPlainFlag constants; only a
			// non-default result replaces the Builder's default.
			final PbDefaultable<PbFlagSet<SiprtPlainFlag>> flags = PbFlagSet.parseDefaultable(store.getValue(Values.FLAGS.getAddress()), SiprtPlainFlag.values(),
					SiprtPlainFlag.class);

			if (!flags.isDefault()) {
				builder.setFlags(flags);
			}

			// fromInt decides whether the stored int is usable as an unsigned value; an empty
			// result leaves the field at default rather than failing the restore.
			final PbOptional<PbIntUnsigned> optionsInterval = PbIntUnsigned.fromInt(store.getValueInt(Values.OPTIONS_INTERVAL.getAddress()));

			if (optionsInterval.isPresent()) {
				builder.setOptionsInterval(optionsInterval.get());
			}

			final PbOptional<PbIntUnsigned> optionsLoadInterval = PbIntUnsigned.fromInt(store.getValueInt(Values.OPTIONS_LOAD_INTERVAL.getAddress()));

			if (optionsLoadInterval.isPresent()) {
				builder.setOptionsLoadInterval(optionsLoadInterval.get());
			}

			final PbDefaultable<PbFlagSet<SiprtPlainErrorFlag>> optionsErrorFlags = PbFlagSet.parseDefaultable(store.getValue(Values.OPTIONS_ERROR_FLAGS.getAddress()),
					SiprtPlainErrorFlag.values(), SiprtPlainErrorFlag.class);

			if (!optionsErrorFlags.isDefault()) {
				builder.setOptionsErrorFlags(optionsErrorFlags);
			}

			final PbDefaultable<PbFlagSet<SiprtPlainErrorFlag>> timeoutErrorFlags = PbFlagSet.parseDefaultable(store.getValue(Values.TIMEOUT_ERROR_FLAGS.getAddress()),
					SiprtPlainErrorFlag.values(), SiprtPlainErrorFlag.class);

			if (!timeoutErrorFlags.isDefault()) {
				builder.setTimeoutErrorFlags(timeoutErrorFlags);
			}

			final PbDefaultable<PbFlagSet<SiprtPlainErrorFlag>> transportErrorFlags = PbFlagSet.parseDefaultable(store.getValue(Values.TRANSPORT_ERROR_FLAGS.getAddress()),
					SiprtPlainErrorFlag.values(), SiprtPlainErrorFlag.class);

			if (!transportErrorFlags.isDefault()) {
				builder.setTransportErrorFlags(transportErrorFlags);
			}

			// The map is read from a nested store and rebuilt by its own restore method; without
			// that sub-store the field stays default.
			final PbOptional<PbStore> statusCodeErrorFlagsStore = store.getStore(Stores.STATUS_CODE_ERROR_FLAGS.getAddress());

			if (statusCodeErrorFlagsStore.isPresent()) {
				builder.setStatusCodeErrorFlags(SipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMap.restore(statusCodeErrorFlagsStore.get()));
			}

			// Positive fields go through PbIntPositive.fromInt, so a stored value it does not
			// accept is dropped the same way as a missing key.
			final PbOptional<PbIntPositive> retryTimeout = PbIntPositive.fromInt(store.getValueInt(Values.RETRY_TIMEOUT.getAddress()));

			if (retryTimeout.isPresent()) {
				builder.setRetryTimeout(retryTimeout.get());
			}

			final PbOptional<PbIntPositive> retryAfterMin = PbIntPositive.fromInt(store.getValueInt(Values.RETRY_AFTER_MIN.getAddress()));

			if (retryAfterMin.isPresent()) {
				builder.setRetryAfterMin(retryAfterMin.get());
			}

			final PbOptional<PbIntPositive> retryAfterMax = PbIntPositive.fromInt(store.getValueInt(Values.RETRY_AFTER_MAX.getAddress()));

			if (retryAfterMax.isPresent()) {
				builder.setRetryAfterMax(retryAfterMax.get());
			}

			return builder;
		}

		public PbDefaultable<PbFlagSet<SiprtPlainFlag>> getFlags()
		{
			return this.flags;
		}

		/**
		 * Every other setFlags overload ends in this one, which is where null is rejected; passing
		 * PbDefaultable.getDefault() returns the field to its default.
		 */
		public Builder setFlags(final PbDefaultable<PbFlagSet<SiprtPlainFlag>> flags)
		{
			PbArguments.checkNotNull(flags, "flags");
			this.flags = flags;
			return this;
		}

		public Builder setFlags(final PbFlagSet<SiprtPlainFlag> flags)
		{
			return setFlags(PbDefaultable.of(flags));
		}

		public Builder setFlags(final Iterable<SiprtPlainFlag> flags)
		{
			return setFlags(PbFlagSet.of(flags));
		}

		/**
		 * Both arguments are checked before the set is built; for example setFlags(a, b) builds a
		 * set of a and b, while setFlags(a) alone builds a set holding only a.
		 */
		public Builder setFlags(final SiprtPlainFlag flag0, final SiprtPlainFlag... otherFlags)
		{
			PbArguments.checkNotNull(flag0, "flag0");
			PbArguments.checkNotNull(otherFlags, "otherFlags");
			return setFlags(PbFlagSet.of(flag0, otherFlags));
		}

		public PbDefaultable<PbIntUnsigned> getOptionsInterval()
		{
			return this.optionsInterval;
		}

		public Builder setOptionsInterval(final PbDefaultable<PbIntUnsigned> optionsInterval)
		{
			PbArguments.checkNotNull(optionsInterval, "optionsInterval");
			this.optionsInterval = optionsInterval;
			return this;
		}

		public Builder setOptionsInterval(final PbIntUnsigned optionsInterval)
		{
			return setOptionsInterval(PbDefaultable.of(optionsInterval));
		}

		/**
		 * Converts through PbIntUnsigned.valueOf, so any range check on the raw int happens there,
		 * before the value reaches the wrapper setter.
		 */
		public Builder setOptionsInterval(final int optionsInterval)
		{
			return setOptionsInterval(PbIntUnsigned.valueOf(optionsInterval));
		}

		public PbDefaultable<PbIntUnsigned> getOptionsLoadInterval()
		{
			return this.optionsLoadInterval;
		}

		public Builder setOptionsLoadInterval(final PbDefaultable<PbIntUnsigned> optionsLoadInterval)
		{
			PbArguments.checkNotNull(optionsLoadInterval, "optionsLoadInterval");
			this.optionsLoadInterval = optionsLoadInterval;
			return this;
		}

		public Builder setOptionsLoadInterval(final PbIntUnsigned optionsLoadInterval)
		{
			return setOptionsLoadInterval(PbDefaultable.of(optionsLoadInterval));
		}

		public Builder setOptionsLoadInterval(final int optionsLoadInterval)
		{
			return setOptionsLoadInterval(PbIntUnsigned.valueOf(optionsLoadInterval));
		}

		public PbDefaultable<PbFlagSet<SiprtPlainErrorFlag>> getOptionsErrorFlags()
		{
			return this.optionsErrorFlags;
		}

		public Builder setOptionsErrorFlags(final PbDefaultable<PbFlagSet<SiprtPlainErrorFlag>> optionsErrorFlags)
		{
			PbArguments.checkNotNull(optionsErrorFlags, "optionsErrorFlags");
			this.optionsErrorFlags = optionsErrorFlags;
			return this;
		}

		public Builder setOptionsErrorFlags(final PbFlagSet<SiprtPlainErrorFlag> optionsErrorFlags)
		{
			return setOptionsErrorFlags(PbDefaultable.of(optionsErrorFlags));
		}

		public Builder setOptionsErrorFlags(final Iterable<SiprtPlainErrorFlag> flags)
		{
			return setOptionsErrorFlags(PbFlagSet.of(flags));
		}

		public Builder setOptionsErrorFlags(final SiprtPlainErrorFlag flag0, final SiprtPlainErrorFlag... otherFlags)
		{
			PbArguments.checkNotNull(flag0, "flag0");
			PbArguments.checkNotNull(otherFlags, "otherFlags");
			return setOptionsErrorFlags(PbFlagSet.of(flag0, otherFlags));
		}

		public PbDefaultable<PbFlagSet<SiprtPlainErrorFlag>> getTimeoutErrorFlags()
		{
			return this.timeoutErrorFlags;
		}

		public Builder setTimeoutErrorFlags(final PbDefaultable<PbFlagSet<SiprtPlainErrorFlag>> timeoutErrorFlags)
		{
			PbArguments.checkNotNull(timeoutErrorFlags, "timeoutErrorFlags");
			this.timeoutErrorFlags = timeoutErrorFlags;
			return this;
		}

		public Builder setTimeoutErrorFlags(final PbFlagSet<SiprtPlainErrorFlag> timeoutErrorFlags)
		{
			return setTimeoutErrorFlags(PbDefaultable.of(timeoutErrorFlags));
		}

		public Builder setTimeoutErrorFlags(final Iterable<SiprtPlainErrorFlag> flags)
		{
			return setTimeoutErrorFlags(PbFlagSet.of(flags));
		}

		public Builder setTimeoutErrorFlags(final SiprtPlainErrorFlag flag0, final SiprtPlainErrorFlag... otherFlags)
		{
			PbArguments.checkNotNull(flag0, "flag0");
			PbArguments.checkNotNull(otherFlags, "otherFlags");
			return setTimeoutErrorFlags(PbFlagSet.of(flag0, otherFlags));
		}

		public PbDefaultable<PbFlagSet<SiprtPlainErrorFlag>> getTransportErrorFlags()
		{
			return this.transportErrorFlags;
		}

		public Builder setTransportErrorFlags(final PbDefaultable<PbFlagSet<SiprtPlainErrorFlag>> transportErrorFlags)
		{
			PbArguments.checkNotNull(transportErrorFlags, "transportErrorFlags");
			this.transportErrorFlags = transportErrorFlags;
			return this;
		}

		public Builder setTransportErrorFlags(final PbFlagSet<SiprtPlainErrorFlag> transportErrorFlags)
		{
			return setTransportErrorFlags(PbDefaultable.of(transportErrorFlags));
		}

		public Builder setTransportErrorFlags(final Iterable<SiprtPlainErrorFlag> flags)
		{
			return setTransportErrorFlags(PbFlagSet.of(flags));
		}

		public Builder setTransportErrorFlags(final SiprtPlainErrorFlag flag0, final SiprtPlainErrorFlag... otherFlags)
		{
			PbArguments.checkNotNull(flag0, "flag0");
			PbArguments.checkNotNull(otherFlags, "otherFlags");
			return setTransportErrorFlags(PbFlagSet.of(flag0, otherFlags));
		}

		public PbDefaultable<SipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMap> getStatusCodeErrorFlags()
		{
			return this.statusCodeErrorFlags;
		}

		/**
		 * The map has only the wrapper setter and the plain-value setter; there is no shortcut
		 * that builds it from flags or ints.
		 */
		public Builder setStatusCodeErrorFlags(final PbDefaultable<SipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMap> statusCodeErrorFlags)
		{
			PbArguments.checkNotNull(statusCodeErrorFlags, "statusCodeErrorFlags");
			this.statusCodeErrorFlags = statusCodeErrorFlags;
			return this;
		}

		public Builder setStatusCodeErrorFlags(final SipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMap statusCodeErrorFlags)
		{
			return setStatusCodeErrorFlags(PbDefaultable.of(statusCodeErrorFlags));
		}

		public PbDefaultable<PbIntPositive> getRetryTimeout()
		{
			return this.retryTimeout;
		}

		public Builder setRetryTimeout(final PbDefaultable<PbIntPositive> retryTimeout)
		{
			PbArguments.checkNotNull(retryTimeout, "retryTimeout");
			this.retryTimeout = retryTimeout;
			return this;
		}

		public Builder setRetryTimeout(final PbIntPositive retryTimeout)
		{
			return setRetryTimeout(PbDefaultable.of(retryTimeout));
		}

		/**
		 * PbIntPositive.valueOf receives the raw int, so range handling for retryTimeout,
		 * retryAfterMin and retryAfterMax lies in that call.
		 */
		public Builder setRetryTimeout(final int retryTimeout)
		{
			return setRetryTimeout(PbIntPositive.valueOf(retryTimeout));
		}

		public PbDefaultable<PbIntPositive> getRetryAfterMin()
		{
			return this.retryAfterMin;
		}

		public Builder setRetryAfterMin(final PbDefaultable<PbIntPositive> retryAfterMin)
		{
			PbArguments.checkNotNull(retryAfterMin, "retryAfterMin");
			this.retryAfterMin = retryAfterMin;
			return this;
		}

		public Builder setRetryAfterMin(final PbIntPositive retryAfterMin)
		{
			return setRetryAfterMin(PbDefaultable.of(retryAfterMin));
		}

		public Builder setRetryAfterMin(final int retryAfterMin)
		{
			return setRetryAfterMin(PbIntPositive.valueOf(retryAfterMin));
		}

		public PbDefaultable<PbIntPositive> getRetryAfterMax()
		{
			return this.retryAfterMax;
		}

		public Builder setRetryAfterMax(final PbDefaultable<PbIntPositive> retryAfterMax)
		{
			PbArguments.checkNotNull(retryAfterMax, "retryAfterMax");
			this.retryAfterMax = retryAfterMax;
			return this;
		}

		public Builder setRetryAfterMax(final PbIntPositive retryAfterMax)
		{
			return setRetryAfterMax(PbDefaultable.of(retryAfterMax));
		}

		public Builder setRetryAfterMax(final int retryAfterMax)
		{
			return setRetryAfterMax(PbIntPositive.valueOf(retryAfterMax));
		}

		/**
		 * Snapshots the current field references into a new immutable instance; the Builder stays
		 * usable afterward.
		 */
		public SrvLoadBalancerTargetTemplateOptions build()
		{
			return new SrvLoadBalancerTargetTemplateOptions(this);
		}

		/**
		 * Builds a temporary instance on each call, so the output matches what build().store would
		 * give at this moment.
		 */
		public PbStore store(final PbStoreOptions storeOptions)
		{
			return build().store(storeOptions);
		}

		/**
		 * Hashing, equality and toString each build a temporary instance, so two Builders compare
		 * equal exactly when their built instances do, and a Builder never equals an options
		 * instance.
		 */
		@Override
		public int hashCode()
		{
			return build().hashCode();
		}

		@Override
		public boolean equals(final Object obj)
		{
			if (this == obj) {
				return true;
			}

			if (obj instanceof SrvLoadBalancerTargetTemplateOptions.Builder == false) {
				return false;
			}

			final SrvLoadBalancerTargetTemplateOptions.Builder other = (SrvLoadBalancerTargetTemplateOptions.Builder) obj;
			return build().equals(other.build());
		}

		@Override
		public String toString()
		{
			return build().toString();
		}

		/**
		 * A fresh Builder starts every field at PbDefaultable.getDefault(), the same wrappers
		 * DEFAULT_INSTANCE was built from.
		 */
		private Builder()
		{
			this.flags = PbDefaultable.getDefault();
			this.optionsInterval = PbDefaultable.getDefault();
			this.optionsLoadInterval = PbDefaultable.getDefault();
			this.optionsErrorFlags = PbDefaultable.getDefault();
			this.timeoutErrorFlags = PbDefaultable.getDefault();
			this.transportErrorFlags = PbDefaultable.getDefault();
			this.statusCodeErrorFlags = PbDefaultable.getDefault();
			this.retryTimeout = PbDefaultable.getDefault();
			this.retryAfterMin = PbDefaultable.getDefault();
			this.retryAfterMax = PbDefaultable.getDefault();
		}

		/**
		 * Copies references only; the source's fields are final, so sharing them is enough to
		 * start from its current state.
		 */
		private Builder(final SrvLoadBalancerTargetTemplateOptions source)
		{
			PbArguments.checkNotNull(source, "source");
			this.flags = source.flags;
			this.optionsInterval = source.optionsInterval;
			this.optionsLoadInterval = source.optionsLoadInterval;
			this.optionsErrorFlags = source.optionsErrorFlags;
			this.timeoutErrorFlags = source.timeoutErrorFlags;
			this.transportErrorFlags = source.transportErrorFlags;
			this.statusCodeErrorFlags = source.statusCodeErrorFlags;
			this.retryTimeout = source.retryTimeout;
			this.retryAfterMin = source.retryAfterMin;
			this.retryAfterMax = source.retryAfterMax;
		}

		/**
		 * Unlike the instance fields, these are reassigned by the setters; each still holds a
		 * non-null wrapper at all times.
		 */
		private PbDefaultable<PbFlagSet<SiprtPlainFlag>> flags;

		private PbDefaultable<PbIntUnsigned> optionsInterval;

		private PbDefaultable<PbIntUnsigned> optionsLoadInterval;

		private PbDefaultable<PbFlagSet<SiprtPlainErrorFlag>> optionsErrorFlags;

		private PbDefaultable<PbFlagSet<SiprtPlainErrorFlag>> timeoutErrorFlags;

		private PbDefaultable<PbFlagSet<SiprtPlainErrorFlag>> transportErrorFlags;

		private PbDefaultable<SipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMap> statusCodeErrorFlags;

		private PbDefaultable<PbIntPositive> retryTimeout;

		private PbDefaultable<PbIntPositive> retryAfterMin;

		private PbDefaultable<PbIntPositive> retryAfterMax;
	}
}

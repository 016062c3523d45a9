/*
 * Holds the options for telephony media sources and moves them between three forms: a persisted
 * PbStore, a TelmsOptions value, and this object. The nested Builder gathers values from its
 * setters, from restore (reading a store) or from fromXzwo (reading TelmsOptions), and build()
 * freezes them into final fields. store() and toXzwoBuilder() turn an instance back into those two
 * forms. Store keys that restore does not recognise are kept as unknownOptions and merged back in
 * by store(), so they survive a read-write cycle. The hash code is computed lazily and cached in
 * the one non-final field.
 */
package de.galberex.anfe.config.telephony_media_sources;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbFlagSet;
import de.galberex.xzwo.telms.TelmsFlag;
import de.galberex.xzwo.telms.TelmsOptions;

public final class TelephonyMediaSourcesOptions {
	// Static Fields
	// =============

	private static final TelephonyMediaSourcesOptions DEFAULT_INSTANCE = new TelephonyMediaSourcesOptions(Builder.newInstance());

	// Static Methods
	// ==============

	public static TelephonyMediaSourcesOptions getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static TelephonyMediaSourcesOptions restore(final PbStore store) {
		return Builder.restore(store).build();
	}

	public static TelephonyMediaSourcesOptions fromXzwo(final TelmsOptions options, final CsObjectRecordName xzwoTelmsStackName) {
		return Builder.fromXzwo(options, xzwoTelmsStackName).build();
	}

	/**
	 * The defaults come from TelmsOptions, so store() with defaults included writes the same
	 * values TelmsOptions would use.
	 */
	public static PbFlagSet<TelmsFlag> getFlagsDefault() {
		return TelmsOptions.getFlagsDefault();
	}

	public static PbOptional<PbIntUnsigned> getDisconnectTimeoutDefault() {
		return TelmsOptions.getDisconnectTimeoutDefault();
	}

	// Fields
	// ======

	// Main Options
	private final PbOptional<CsObjectRecordName> xzwoTelmsStackName;
	private final PbOptional<CsObjectRecordName> xzwoTelStackBelowTelmsStackName;
	private final PbDefaultable<PbFlagSet<TelmsFlag>> flags;
	private final PbOptional<CsObjectRecordName> mediaTranscodingOptionsName;

	// Signals
	private final TelephonyMediaSourcesSignalTypeToTelephonyMediaSourcesSignalMap signals;

	// Timeouts
	private final PbDefaultable<PbOptional<PbIntUnsigned>> disconnectTimeout;

	// Unknown Options
	private final PbStore unknownOptions;

	// Hash
	private int hash;

	// Constructors
	// ============

	private TelephonyMediaSourcesOptions(final Builder builder) {
		super();
		// The fields take the builder's references as they are; builder setters replace references
		// rather than changing them, so later setter calls leave an already built instance
		// unchanged.
		PbArguments.checkNotNull(builder, "builder");

		// Main Options
		this.xzwoTelmsStackName = builder.xzwoTelmsStackName;
		this.xzwoTelStackBelowTelmsStackName = builder.xzwoTelStackBelowTelmsStackName;
		this.flags = builder.flags;
		this.mediaTranscodingOptionsName = builder.mediaTranscodingOptionsName;

		// Signals
		this.signals = builder.signals;

		// Timeouts
		this.disconnectTimeout = builder.disconnectTimeout;

		// Unknown Options
		this.unknownOptions = builder.unknownOptions;
	}

	// Methods
	// =======

	public PbOptional<CsObjectRecordName> getXzwoTelmsStackName() {
		return this.xzwoTelmsStackName;
	}

	public PbOptional<CsObjectRecordName> getXzwoTelStackBelowTelmsStackName() {
		return this.xzwoTelStackBelowTelmsStackName;
	}

	public PbDefaultable<PbFlagSet<TelmsFlag>> getFlags() {
		return this.flags;
	}

	public PbOptional<CsObjectRecordName> getMediaTranscodingOptionsName() {
		return this.mediaTranscodingOptionsName;
	}

	public TelephonyMediaSourcesSignalTypeToTelephonyMediaSourcesSignalMap getSignals() {
		return this.signals;
	}

	public PbDefaultable<PbOptional<PbIntUnsigned>> getDisconnectTimeout() {
		return this.disconnectTimeout;
	}

	public PbStore getUnknownOptions() {
		return this.unknownOptions;
	}

	/**
	 * Omits unset values: optional names are written only when present, and flags and disconnect
	 * timeout only when set explicitly or when storeOptions asks for defaults. Signals are always
	 * written as a nested store. Unknown options are merged last.
	 */
	public PbStore store(final PbStoreOptions storeOptions) {
		PbArguments.checkNotNull(storeOptions, "storeOptions");
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		// Main Options
		if (this.xzwoTelmsStackName.isPresent()) {
			storeBuilder.setValue(Values.XZWO_TELMS_STACK_NAME.getAddress(), this.xzwoTelmsStackName.get());
		}
		if (this.xzwoTelStackBelowTelmsStackName.isPresent()) {
			storeBuilder.setValue(Values.XZWO_TEL_STACK_BELOW_TELMS_STACK_NAME.getAddress(), this.xzwoTelStackBelowTelmsStackName.get());
		}
		// When flags is still default but defaults are requested, orDefault supplies
		// getFlagsDefault(), so the written value is the effective one.
		if (!this.flags.isDefault() || storeOptions.isIncludeDefaults()) {
			storeBuilder.setValue(Values.FLAGS.getAddress(), this.flags.orDefault(getFlagsDefault()));
		}
		if (this.mediaTranscodingOptionsName.isPresent()) {
			storeBuilder.setValue(
				Values.MEDIA_TRANSCODING_OPTIONS_NAME.getAddress(),
				this.mediaTranscodingOptionsName.get()
			);
		}
		// Signals
		storeBuilder.setStore(Stores.SIGNALS.getAddress(), this.signals.store());
		// Timeouts: Disconnect Timeout
		if (!this.disconnectTimeout.isDefault() || storeOptions.isIncludeDefaults()) {
			// The value is PbDefaultable over PbOptional: default means never set, while an
			// explicit empty optional means "no timeout", and that explicit empty value is written
			// even without includeDefaults.
			final PbOptional<PbIntUnsigned> disconnectTimeout = this.disconnectTimeout.orDefault(getDisconnectTimeoutDefault());
			if (disconnectTimeout.isPresent()) {
				storeBuilder.setValueInt(Values.DISCONNECT_TIMEOUT.getAddress(), disconnectTimeout.get().intValue());
			} else {
				// An empty timeout has no integer form, so -1 is written as a marker; restore
				// turns -1 back into an explicit empty optional.
				storeBuilder.setValueInt(Values.DISCONNECT_TIMEOUT.getAddress(), -1);
			}
		}
		// Unknown Options
		storeBuilder.merge(this.unknownOptions, true);
		return storeBuilder.build();
	}

	/**
	 * The TELMS stack name is not passed on, since fromXzwo() takes it as a separate argument; the
	 * stack below is passed as the options' tel stack name, which fromXzwo() reads back.
	 */
	public TelmsOptions.Builder toXzwoBuilder() {
		final TelmsOptions.Builder builder = TelmsOptions.Builder.newInstance()
			.setTelStackName(this.xzwoTelStackBelowTelmsStackName)
			.setFlags(this.flags)
			.setMediaPumpDomainName(this.mediaTranscodingOptionsName)
			.setSignals(this.signals.toXzwo())
			.setDisconnectTimeout(this.disconnectTimeout)
			.setUnknownOptions(this.unknownOptions);
		return builder;
	}

	public TelmsOptions toXzwo() {
		return toXzwoBuilder().build();
	}

	/**
	 * Seeds a Builder with this instance's values, so a changed copy can be made without touching
	 * this instance.
	 */
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		// A hash of 0 means "not yet computed", so an instance whose real hash is 0 recomputes it
		// on every call. Concurrent callers can both compute it, but they store the same value.
		int result = this.hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + this.xzwoTelmsStackName.hashCode();
			result = prime * result + this.xzwoTelStackBelowTelmsStackName.hashCode();
			result = prime * result + this.flags.hashCode();
			result = prime * result + this.mediaTranscodingOptionsName.hashCode();
			result = prime * result + this.signals.hashCode();
			result = prime * result + this.disconnectTimeout.hashCode();
			result = prime * result + this.unknownOptions.hashCode();
			this.hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof TelephonyMediaSourcesOptions)) {
			return false;
		}
		final TelephonyMediaSourcesOptions other = (TelephonyMediaSourcesOptions)obj;
		// Cached hashes are compared only when both sides have one; differing hashes prove
		// inequality, and equal hashes still fall through to the field comparisons.
		if (this.hash != 0 && other.hash != 0) {
			if (this.hash != other.hash) {
				return false;
			}
		}
		if (!this.xzwoTelmsStackName.equals(other.xzwoTelmsStackName)) {
			return false;
		}
		if (!this.xzwoTelStackBelowTelmsStackName.equals(other.xzwoTelStackBelowTelmsStackName)) {
			return false;
		}
		if (!this.flags.equals(other.flags)) {
			return false;
		}
		if (!this.mediaTranscodingOptionsName.equals(other.mediaTranscodingOptionsName)) {
			return false;
		}
		if (!this.signals.equals(other.signals)) {
			return false;
		}
		if (!this.disconnectTimeout.equals(other.disconnectTimeout)) {
			return false;
		}
		if (!this.unknownOptions.equals(other.unknownOptions)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		// Renders the store form using PbStoreOptions.TO_STRING_INSTANCE, so the text shows the
		// same keys that store() writes.
		return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}

	// Nested Types
	// ============

	public enum Values implements PbStoreField {

		/**
		 * Keys of scalar values. Besides addressing stored values, restore deletes every constant
		 * here from the unknown options, so a new option needs a constant here or its key would
		 * also be copied into unknownOptions.
		 */
		XZWO_TELMS_STACK_NAME("xzwoTelmsStackName"),

		XZWO_TEL_STACK_BELOW_TELMS_STACK_NAME("xzwoTelStackBelowTelmsStackName"),

		FLAGS("flags"),

		MEDIA_TRANSCODING_OPTIONS_NAME("mediaTranscodingOptionsName"),

		DISCONNECT_TIMEOUT("disconnectTimeout");

		// Fields
		// ======

		private final PbStoreAddress address;

		// Constructors
		// ============

		private Values(final String address) {
			// Each key string becomes a PbStoreAddress once, when the enum is initialised.
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		// Methods
		// =======

		@Override
		public PbStoreAddress getAddress() {
			return this.address;
		}

	}

	/**
	 * Keys of nested stores; restore removes these with delStore, not delValue.
	 */
	public enum Stores implements PbStoreField {

		SIGNALS("signals");

		// Fields
		// ======

		private final PbStoreAddress address;

		// Constructors
		// ============

		private Stores(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		// Methods
		// =======

		@Override
		public PbStoreAddress getAddress() {
			return this.address;
		}

	}

	/**
	 * Mutable collector for the options. Fields start empty or default, each setter checks for
	 * null, and each setter returns this so calls can be chained. The typed setter overloads all
	 * route into the one that takes the wrapped type.
	 */
	public static final class Builder {

		// Static Methods
		// ==============

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(final TelephonyMediaSourcesOptions source) {
			return new Builder(source);
		}

		/**
		 * Reads the known keys from the store and sets a field only when the store gives a usable
		 * value; anything else keeps the builder's empty or default value.
		 */
		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");
			final Builder builder = newInstance();
			// The unknown options start as a copy of the whole store; the loops below delete each
			// known key, so only unrecognised entries remain.
			final PbStore.Builder unknownOptionsBuilder = store.newBuilder();

			// Restore: Remove known fields from the unknown options
			for (final PbStoreField field: Values.values()) {
				unknownOptionsBuilder.delValue(field.getAddress());
			}
			for (final PbStoreField field: Stores.values()) {
				unknownOptionsBuilder.delStore(field.getAddress());
			}

			// Restore: Main Options
			final PbOptional<CsObjectRecordName> xzwoTelmsStackName = CsObjectRecordName.fromString(
				store.getValue(Values.XZWO_TELMS_STACK_NAME.getAddress())
			);
			// A missing key, or a string fromString does not turn into a name, leaves the field
			// empty; such a value is also not kept in unknownOptions, because its key was already
			// deleted.
			if (xzwoTelmsStackName.isPresent()) {
				builder.setXzwoTelmsStackName(xzwoTelmsStackName);
			}
			final PbOptional<CsObjectRecordName> xzwoTelStackBelowTelmsStackName = CsObjectRecordName.fromString(
				store.getValue(Values.XZWO_TEL_STACK_BELOW_TELMS_STACK_NAME.getAddress())
			);
			if (xzwoTelStackBelowTelmsStackName.isPresent()) {
				builder.setXzwoTelStackBelowTelmsStackName(xzwoTelStackBelowTelmsStackName);
			}
			final PbDefaultable<PbFlagSet<TelmsFlag>> flags = PbFlagSet.parseDefaultable(
				store.getValue(Values.FLAGS.getAddress()),
				TelmsFlag.values(),
				TelmsFlag.class
			);
			// A default result, e.g. from a missing key, is not set, which leaves the builder's
			// field default as well.
			if (!flags.isDefault()) {
				builder.setFlags(flags);
			}
			final PbOptional<CsObjectRecordName> mediaTranscodingOptionsName = CsObjectRecordName.fromString(
				store.getValue(Values.MEDIA_TRANSCODING_OPTIONS_NAME.getAddress())
			);
			if (mediaTranscodingOptionsName.isPresent()) {
				builder.setMediaTranscodingOptionsName(mediaTranscodingOptionsName);
			}

			// Restore: Signals
			final PbOptional<PbStore> signalsStore = store.getStore(
				Stores.SIGNALS.getAddress()
			);
			// Without a signals store the builder keeps the empty signal map.
			if (signalsStore.isPresent()) {
				builder.setSignals(
					TelephonyMediaSourcesSignalTypeToTelephonyMediaSourcesSignalMap.restore(
						signalsStore.get()
					)
				);
			}

			// Restore: Timeouts: Disconnect Timeout (-1 means no timeout)
			final PbOptional<Integer> disconnectTimeoutInt = store.getValueInt(
				Values.DISCONNECT_TIMEOUT.getAddress()
			);
			// With -1 stored, the timeout becomes an explicit empty optional; with an accepted
			// value such as 30 it becomes 30. A value isOk rejects is dropped, leaving the timeout
			// default, and it is not kept in unknownOptions either.
			if (disconnectTimeoutInt.isPresent()) {
				if (disconnectTimeoutInt.get().intValue() == -1) {
					builder.setDisconnectTimeout(PbOptional.<PbIntUnsigned>empty());
				} else if (PbIntUnsigned.isOk(disconnectTimeoutInt.get())) {
					builder.setDisconnectTimeout(disconnectTimeoutInt.get().intValue());
				}
			}

			// Restore: Unknown Options
			builder.setUnknownOptions(unknownOptionsBuilder.build());

			return builder;
		}

		/**
		 * The TELMS stack name is not inside TelmsOptions and is supplied by the caller, while the
		 * options' tel stack name becomes the "stack below" name; toXzwoBuilder maps these the
		 * other way.
		 */
		public static Builder fromXzwo(final TelmsOptions options, final CsObjectRecordName xzwoTelmsStackName) {
			PbArguments.checkNotNull(options, "options");
			final Builder builder = Builder.newInstance()
				.setXzwoTelmsStackName(xzwoTelmsStackName)
				.setXzwoTelStackBelowTelmsStackName(options.getTelStackName())
				.setFlags(options.getFlags())
				.setMediaTranscodingOptionsName(options.getMediaPumpDomainName())
				.setSignals(
					TelephonyMediaSourcesSignalTypeToTelephonyMediaSourcesSignalMap.fromXzwo(
						options.getSignals()
					)
				)
				.setDisconnectTimeout(options.getDisconnectTimeout())
				.setUnknownOptions(options.getUnknownOptions());
			return builder;
		}

		// Fields
		// ======

		// Main Options
		private PbOptional<CsObjectRecordName> xzwoTelmsStackName = PbOptional.empty();
		private PbOptional<CsObjectRecordName> xzwoTelStackBelowTelmsStackName = PbOptional.empty();
		/**
		 * Default rather than an empty set, so store() omits flags unless they are set or defaults
		 * are requested.
		 */
		private PbDefaultable<PbFlagSet<TelmsFlag>> flags = PbDefaultable.getDefault();
		private PbOptional<CsObjectRecordName> mediaTranscodingOptionsName = PbOptional.empty();

		// Signals
		private TelephonyMediaSourcesSignalTypeToTelephonyMediaSourcesSignalMap signals
			= TelephonyMediaSourcesSignalTypeToTelephonyMediaSourcesSignalMap.getEmptyInstance();

		// Timeouts
		private PbDefaultable<PbOptional<PbIntUnsigned>> disconnectTimeout = PbDefaultable.getDefault();

		// Unknown Options
		private PbStore unknownOptions = PbStore.getEmptyInstance();

		// Constructors
		// ============

		private Builder() {
			super();
		}

		/**
		 * Copies the source's references, so each setter call on the builder replaces a field and
		 * leaves the source unchanged.
		 */
		private Builder(final TelephonyMediaSourcesOptions source) {
			super();
			PbArguments.checkNotNull(source, "source");
			// Main Options
			this.xzwoTelmsStackName = source.xzwoTelmsStackName;
			this.xzwoTelStackBelowTelmsStackName = source.xzwoTelStackBelowTelmsStackName;
			this.flags = source.flags;
			this.mediaTranscodingOptionsName = source.mediaTranscodingOptionsName;
			// Signals
			this.signals = source.signals;
			// Timeouts
			this.disconnectTimeout = source.disconnectTimeout;
			// Unknown Options
			this.unknownOptions = source.unknownOptions;
		}

		// Methods
		// =======

		public PbOptional<CsObjectRecordName> getXzwoTelmsStackName() {
			return this.xzwoTelmsStackName;
		}

		public Builder setXzwoTelmsStackName(final PbOptional<CsObjectRecordName> xzwoTelmsStackName) {
			PbArguments.checkNotNull(xzwoTelmsStackName, "xzwoTelmsStackName");
			this.xzwoTelmsStackName = xzwoTelmsStackName;
			return this;
		}

		/**
		 * Wraps the name with PbOptional.of, so this overload always marks the name as present.
		 */
		public Builder setXzwoTelmsStackName(final CsObjectRecordName xzwoTelmsStackName) {
			return setXzwoTelmsStackName(
				PbOptional.of(xzwoTelmsStackName)
			);
		}

		/**
		 * Goes String, then CsObjectRecordName.newInstance, then PbOptional.of, then the checked
		 * setter; any check on the string is up to newInstance.
		 */
		public Builder setXzwoTelmsStackName(final String xzwoTelmsStackName) {
			return setXzwoTelmsStackName(
				CsObjectRecordName.newInstance(xzwoTelmsStackName)
			);
		}

		public PbOptional<CsObjectRecordName> getXzwoTelStackBelowTelmsStackName() {
			return this.xzwoTelStackBelowTelmsStackName;
		}

		/**
		 * Passing an empty optional clears a name that was set earlier.
		 */
		public Builder setXzwoTelStackBelowTelmsStackName(final PbOptional<CsObjectRecordName> xzwoTelStackBelowTelmsStackName) {
			PbArguments.checkNotNull(xzwoTelStackBelowTelmsStackName, "xzwoTelStackBelowTelmsStackName");
			this.xzwoTelStackBelowTelmsStackName = xzwoTelStackBelowTelmsStackName;
			return this;
		}

		public Builder setXzwoTelStackBelowTelmsStackName(final CsObjectRecordName xzwoTelStackBelowTelmsStackName) {
			return setXzwoTelStackBelowTelmsStackName(
				PbOptional.of(xzwoTelStackBelowTelmsStackName)
			);
		}

		public Builder setXzwoTelStackBelowTelmsStackName(final String xzwoTelStackBelowTelmsStackName) {
			return setXzwoTelStackBelowTelmsStackName(
				CsObjectRecordName.newInstance(xzwoTelStackBelowTelmsStackName)
			);
		}

		public PbDefaultable<PbFlagSet<TelmsFlag>> getFlags() {
			return this.flags;
		}

		public Builder setFlags(final PbDefaultable<PbFlagSet<TelmsFlag>> flags) {
			PbArguments.checkNotNull(flags, "flags");
			this.flags = flags;
			return this;
		}

		/**
		 * Wraps the set with PbDefaultable.of, so even a set equal to the default counts as
		 * explicit and store() writes it.
		 */
		public Builder setFlags(final PbFlagSet<TelmsFlag> flags) {
			return setFlags(
				PbDefaultable.of(flags)
			);
		}

		/**
		 * The separate first parameter makes the caller name at least one flag.
		 */
		public Builder setFlags(final TelmsFlag firstFlag, final TelmsFlag ... flags) {
			return setFlags(
				PbFlagSet.of(firstFlag, flags)
			);
		}

		public PbOptional<CsObjectRecordName> getMediaTranscodingOptionsName() {
			return this.mediaTranscodingOptionsName;
		}

		public Builder setMediaTranscodingOptionsName(final PbOptional<CsObjectRecordName> mediaTranscodingOptionsName) {
			PbArguments.checkNotNull(mediaTranscodingOptionsName, "mediaTranscodingOptionsName");
			this.mediaTranscodingOptionsName = mediaTranscodingOptionsName;
			return this;
		}

		public Builder setMediaTranscodingOptionsName(final CsObjectRecordName mediaTranscodingOptionsName) {
			return setMediaTranscodingOptionsName(
				PbOptional.of(mediaTranscodingOptionsName)
			);
		}

		public Builder setMediaTranscodingOptionsName(final String mediaTranscodingOptionsName) {
			return setMediaTranscodingOptionsName(
				CsObjectRecordName.newInstance(mediaTranscodingOptionsName)
			);
		}

		public TelephonyMediaSourcesSignalTypeToTelephonyMediaSourcesSignalMap getSignals() {
			return this.signals;
		}

		public Builder setSignals(final TelephonyMediaSourcesSignalTypeToTelephonyMediaSourcesSignalMap signals) {
			PbArguments.checkNotNull(signals, "signals");
			this.signals = signals;
			return this;
		}

		public PbDefaultable<PbOptional<PbIntUnsigned>> getDisconnectTimeout() {
			return this.disconnectTimeout;
		}

		public Builder setDisconnectTimeout(final PbDefaultable<PbOptional<PbIntUnsigned>> disconnectTimeout) {
			PbArguments.checkNotNull(disconnectTimeout, "disconnectTimeout");
			this.disconnectTimeout = disconnectTimeout;
			return this;
		}

		/**
		 * An empty optional here means "no timeout" and is kept apart from default, e.g. store()
		 * then writes -1 even when defaults are excluded.
		 */
		public Builder setDisconnectTimeout(final PbOptional<PbIntUnsigned> disconnectTimeout) {
			return setDisconnectTimeout(
				PbDefaultable.of(disconnectTimeout)
			);
		}

		public Builder setDisconnectTimeout(final PbIntUnsigned disconnectTimeout) {
			return setDisconnectTimeout(
				PbOptional.of(disconnectTimeout)
			);
		}

		/**
		 * Conversion to the unsigned type is left to PbIntUnsigned.valueOf.
		 */
		public Builder setDisconnectTimeout(final int disconnectTimeout) {
			return setDisconnectTimeout(
				PbIntUnsigned.valueOf(disconnectTimeout)
			);
		}

		public PbStore getUnknownOptions() {
			return this.unknownOptions;
		}

		public Builder setUnknownOptions(final PbStore unknownOptions) {
			PbArguments.checkNotNull(unknownOptions, "unknownOptions");
			this.unknownOptions = unknownOptions;
			return this;
		}

		/**
		 * Each call makes a new instance from the builder's values at that moment, so the builder
		 * can be changed and built again.
		 */
		public TelephonyMediaSourcesOptions build() {
			return new TelephonyMediaSourcesOptions(this);
		}

		/**
		 * store, toXzwoBuilder and toXzwo build a fresh instance on each call and delegate to it,
		 * so their output always matches the builder's present values.
		 */
		public PbStore store(final PbStoreOptions storeOptions) {
			return build().store(storeOptions);
		}

		public TelmsOptions.Builder toXzwoBuilder() {
			return build().toXzwoBuilder();
		}

		public TelmsOptions toXzwo() {
			return build().toXzwo();
		}

		/**
		 * Hash and equality come from a freshly built value, so two builders holding the same
		 * values are equal. The hash changes after any setter call, so a builder kept as a map key
		 * or set element must not be changed.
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
			final Builder other = (Builder)obj;
			return build().equals(
				other.build()
			);
		}

		@Override
		public String toString() {
			// Shows the store form of the present values, the same text as toString of a built
			// instance.
			return build().toString();
		}

	}

}

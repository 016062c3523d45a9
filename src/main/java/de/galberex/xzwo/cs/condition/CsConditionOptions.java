/*
 * Holds the options of a condition: a main ruleset, an optional hysteresis ruleset, two unsigned
 * hold times that may stay at their default of 100, and every stored entry this class does not
 * recognise. Builder.restore reads the known addresses from a PbStore and keeps everything else as
 * unknownOptions. store writes the known fields back and then merges the unknown ones, so
 * unrecognised data survives a restore and store round trip. Instances are immutable and built
 * only through Builder. The hash code is computed lazily and cached, and equals uses the cached
 * values as an early exit.
 */
package de.galberex.xzwo.cs.condition;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class CsConditionOptions {

	// Inner Types

	private static enum Values implements PbStoreField {

		ON_HOLD_TIME("onHoldTime"), OFF_HOLD_TIME("offHoldTime");

		private final PbStoreAddress address;

		Values(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}

	}

	/**
	 * Addresses of nested stores, removed in restore the same way as the plain values.
	 */
	private static enum Stores implements PbStoreField {

		RULESET("ruleset"), HYSTERESIS_RULESET("hysteresisRuleset");

		private final PbStoreAddress address;

		Stores(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}

	}

	// Fields

	private static final PbIntUnsigned ON_HOLD_TIME_DEFAULT = PbIntUnsigned.valueOf(100);
	/**
	 * Both defaults are 100; store writes them only when withDefaults is set, and each getter
	 * exposes its value.
	 */
	private static final PbIntUnsigned OFF_HOLD_TIME_DEFAULT = PbIntUnsigned.valueOf(100);

	/**
	 * Built from a fresh builder: default ruleset, no hysteresis ruleset, both hold times in the
	 * default state and an empty unknown store.
	 */
	private static final CsConditionOptions DEFAULT_INSTANCE = new CsConditionOptions(Builder.newInstance());

	private final CsConditionRuleset ruleset;
	private final PbOptional<CsConditionRuleset> hysteresisRuleset;
	/**
	 * A default state is kept apart from an explicit value, so an explicit 100 still counts as set
	 * and is written by store.
	 */
	private final PbDefaultable<PbIntUnsigned> onHoldTime;
	private final PbDefaultable<PbIntUnsigned> offHoldTime;
	/**
	 * Entries of the restored store that matched no known address, kept so they can be written
	 * back.
	 */
	private final PbStore unknownOptions;
	/**
	 * Zero means not yet computed; the field is filled on the first hashCode call.
	 */
	private int hash;

	// Factories

	public static CsConditionOptions getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static CsConditionOptions restore(final PbStore store) {
		return Builder.restore(store).build();
	}

	// Constants

	public static PbIntUnsigned getOnHoldTimeDefault() {
		return ON_HOLD_TIME_DEFAULT;
	}

	public static PbIntUnsigned getOffHoldTimeDefault() {
		return OFF_HOLD_TIME_DEFAULT;
	}

	// Constructors

	private CsConditionOptions(final CsConditionOptions.Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		ruleset = builder.ruleset;
		hysteresisRuleset = builder.hysteresisRuleset;
		onHoldTime = builder.onHoldTime;
		offHoldTime = builder.offHoldTime;
		unknownOptions = builder.unknownOptions;
	}

	// Accessors

	public CsConditionRuleset getRuleset() {
		return ruleset;
	}

	public PbOptional<CsConditionRuleset> getHysteresisRuleset() {
		return hysteresisRuleset;
	}

	public PbDefaultable<PbIntUnsigned> getOnHoldTime() {
		return onHoldTime;
	}

	public PbDefaultable<PbIntUnsigned> getOffHoldTime() {
		return offHoldTime;
	}

	public PbStore getUnknownOptions() {
		return unknownOptions;
	}

	// Methods

	public PbStore store(final boolean withDefaults) {
		final PbStore.Builder b = PbStore.Builder.newInstance();
		// The ruleset is always written, since it is never absent.
		b.setStore(Stores.RULESET.getAddress(), ruleset.store());
		if (hysteresisRuleset.isPresent()) {
			b.setStore(Stores.HYSTERESIS_RULESET.getAddress(), hysteresisRuleset.get().store());
		}
		// Example: with onHoldTime in the default state, store(false) writes no onHoldTime entry,
		// while store(true) writes 100 through orDefault.
		if (!onHoldTime.isDefault() || withDefaults) {
			b.setValue(Values.ON_HOLD_TIME.getAddress(), onHoldTime.orDefault(getOnHoldTimeDefault()));
		}
		if (!offHoldTime.isDefault() || withDefaults) {
			b.setValue(Values.OFF_HOLD_TIME.getAddress(), offHoldTime.orDefault(getOffHoldTimeDefault()));
		}
		// Unknown entries are merged after all known fields are written.
		b.merge(unknownOptions, true);
		return b.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		int result = hash;
		// If the computed hash happens to be 0, nothing is cached in effect and the hash is
		// recomputed on every call.
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + ruleset.hashCode();
			result = prime * result + hysteresisRuleset.hashCode();
			result = prime * result + onHoldTime.hashCode();
			result = prime * result + offHoldTime.hashCode();
			result = prime * result + unknownOptions.hashCode();
			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof CsConditionOptions)) {
			return false;
		}
		final CsConditionOptions other = (CsConditionOptions) obj;
		// Equal objects always have equal hashes, so two cached hashes that differ prove
		// inequality without comparing fields.
		if (hash != 0 && other.hash != 0 && hash != other.hash) {
			return false;
		}
		if (!ruleset.equals(other.ruleset)) {
			return false;
		}
		if (!hysteresisRuleset.equals(other.hysteresisRuleset)) {
			return false;
		}
		if (!onHoldTime.equals(other.onHoldTime)) {
			return false;
		}
		if (!offHoldTime.equals(other.offHoldTime)) {
			return false;
		}
		if (!unknownOptions.equals(other.unknownOptions)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		// Uses store(false), so hold times left at their default do not appear in the text.
		return store(false).toString();
	}

	// Builder

	public static final class Builder {

		// Factories

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(final CsConditionOptions source) {
			return new Builder(source);
		}

		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");
			final Builder builder = newInstance();
			// Starts from a full copy of the input and strips every known address, leaving only
			// unrecognised entries.
			final PbStore.Builder unknownOptions = store.newBuilder();
			for (final PbStoreField field : Values.values()) {
				unknownOptions.delValue(field.getAddress());
			}
			for (final PbStoreField field : Stores.values()) {
				unknownOptions.delStore(field.getAddress());
			}

			// Each known field is read from the original store; when it is missing, the builder
			// keeps its default.
			final PbOptional<PbStore> ruleset = store.getStore(Stores.RULESET.getAddress());
			if (ruleset.isPresent()) {
				builder.setRuleset(CsConditionRuleset.restore(ruleset.get()));
			}
			final PbOptional<PbStore> hysteresisRuleset = store.getStore(Stores.HYSTERESIS_RULESET.getAddress());
			if (hysteresisRuleset.isPresent()) {
				builder.setHysteresisRuleset(CsConditionRuleset.restore(hysteresisRuleset.get()));
			}
			// When the conversion yields nothing, for example because the entry is missing, the
			// hold time stays in the default state.
			final PbOptional<PbIntUnsigned> onHoldTime = PbIntUnsigned.fromInt(store.getValueInt(Values.ON_HOLD_TIME
					.getAddress()));
			if (onHoldTime.isPresent()) {
				builder.setOnHoldTime(onHoldTime.get());
			}
			final PbOptional<PbIntUnsigned> offHoldTime = PbIntUnsigned.fromInt(store.getValueInt(Values.OFF_HOLD_TIME
					.getAddress()));
			if (offHoldTime.isPresent()) {
				builder.setOffHoldTime(offHoldTime.get());
			}
			builder.setUnknownOptions(unknownOptions.build());
			return builder;
		}

		// Fields

		private CsConditionRuleset ruleset;
		private PbOptional<CsConditionRuleset> hysteresisRuleset;
		private PbDefaultable<PbIntUnsigned> onHoldTime;
		private PbDefaultable<PbIntUnsigned> offHoldTime;
		private PbStore unknownOptions;

		// Constructors

		private Builder() {
			// Same defaults as the shared DEFAULT_INSTANCE.
			ruleset = CsConditionRuleset.getDefaultInstance();
			hysteresisRuleset = PbOptional.empty();
			onHoldTime = PbDefaultable.getDefault();
			offHoldTime = PbDefaultable.getDefault();
			unknownOptions = PbStore.getEmptyInstance();
		}

		private Builder(final CsConditionOptions source) {
			PbArguments.checkNotNull(source, "source");
			// Copies the references as they are; the options' parts are immutable, so sharing them
			// is sound.
			ruleset = source.ruleset;
			hysteresisRuleset = source.hysteresisRuleset;
			onHoldTime = source.onHoldTime;
			offHoldTime = source.offHoldTime;
			unknownOptions = source.unknownOptions;
		}

		// Accessors

		public CsConditionRuleset getRuleset() {
			return ruleset;
		}

		public Builder setRuleset(final CsConditionRuleset ruleset) {
			PbArguments.checkNotNull(ruleset, "ruleset");
			this.ruleset = ruleset;
			return this;
		}

		public PbOptional<CsConditionRuleset> getHysteresisRuleset() {
			return hysteresisRuleset;
		}

		public Builder setHysteresisRuleset(final PbOptional<CsConditionRuleset> hysteresisRuleset) {
			PbArguments.checkNotNull(hysteresisRuleset, "hysteresisRuleset");
			this.hysteresisRuleset = hysteresisRuleset;
			return this;
		}

		public Builder setHysteresisRuleset(final CsConditionRuleset hysteresisRuleset) {
			// Always marks the hysteresis ruleset as present; to clear it, use the PbOptional
			// overload with an empty value.
			return setHysteresisRuleset(PbOptional.of(hysteresisRuleset));
		}

		public PbDefaultable<PbIntUnsigned> getOnHoldTime() {
			return onHoldTime;
		}

		public Builder setOnHoldTime(final PbDefaultable<PbIntUnsigned> onHoldTime) {
			PbArguments.checkNotNull(onHoldTime, "onHoldTime");
			this.onHoldTime = onHoldTime;
			return this;
		}

		public Builder setOnHoldTime(final PbIntUnsigned onHoldTime) {
			// Wrapping in PbDefaultable.of marks the value as explicit, so even 100 is then
			// written by store(false).
			return setOnHoldTime(PbDefaultable.of(onHoldTime));
		}

		public Builder setOnHoldTime(final int onHoldTime) {
			// The int is converted through PbIntUnsigned.valueOf.
			return setOnHoldTime(PbIntUnsigned.valueOf(onHoldTime));
		}

		public PbDefaultable<PbIntUnsigned> getOffHoldTime() {
			return offHoldTime;
		}

		public Builder setOffHoldTime(final PbDefaultable<PbIntUnsigned> offHoldTime) {
			PbArguments.checkNotNull(offHoldTime, "offHoldTime");
			this.offHoldTime = offHoldTime;
			return this;
		}

		public Builder setOffHoldTime(final PbIntUnsigned offHoldTime) {
			return setOffHoldTime(PbDefaultable.of(offHoldTime));
		}

		public Builder setOffHoldTime(final int offHoldTime) {
			return setOffHoldTime(PbIntUnsigned.valueOf(offHoldTime));
		}

		public PbStore getUnknownOptions() {
			return unknownOptions;
		}

		public Builder setUnknownOptions(final PbStore unknownOptions) {
			PbArguments.checkNotNull(unknownOptions, "unknownOptions");
			this.unknownOptions = unknownOptions;
			return this;
		}

		// Methods

		public CsConditionOptions build() {
			return new CsConditionOptions(this);
		}

		public PbStore store(final boolean withDefaults) {
			// Each call builds a fresh options object, so the builder's store, hash, equality and
			// text all follow the values it currently holds.
			return build().store(withDefaults);
		}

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
			// Two builders are equal when the options they would build are equal, regardless of
			// builder identity.
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}

	}

}

/*
 * Holds the heartbeat settings, a flag set and three positive intervals, as an immutable value
 * built through the nested mutable Builder and converted to and from a PbStore keyed by the Values
 * addresses. Each field is a PbDefaultable, so an instance records whether a value was set
 * explicitly. The static default getters supply the fallback only when a store is written.
 * Builder.restore reads a store into a builder, store writes one back, and restoreUnknownOptions
 * returns whatever a store holds beyond those addresses.
 */
package de.galberex.xzwo.im.heartbeat;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;

/**
 * An immutable instance of xzwo.im.heartbeat.ImHeartbeatOptions.
 */
public final class ImHeartbeatOptions {

	private static final PbFlagSet<ImHeartbeatFlag> FLAGS_DEFAULT = PbFlagSet.getEmptyInstance();
	private static final PbIntPositive REPEAT_INTERVAL_DEFAULT = PbIntPositive.valueOf(500);
	private static final PbIntPositive MIN_STUN_INTERVAL_DEFAULT = PbIntPositive.valueOf(50);
	private static final PbIntPositive MAX_STUN_INTERVAL_DEFAULT = PbIntPositive.valueOf(10000);
	/**
	 * Declared after the interval constants and built from an untouched builder, so every field of
	 * the default instance is PbDefaultable.getDefault() rather than the concrete values 500, 50
	 * and 10000.
	 */
	private static final ImHeartbeatOptions DEFAULT_INSTANCE = new ImHeartbeatOptions(Builder.newInstance());

	/**
	 * Returns a singleton instance with default values.
	 */
	public static ImHeartbeatOptions getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * Returns an instance containing all values from the specified store.
	 */
	public static ImHeartbeatOptions restore(final PbStore store) {
		return Builder.restore(store).build();
	}

	/**
	 * Returns a store containing all values from the specified store, which are
	 * not part of the normal restored instance.
	 */
	public static PbStore restoreUnknownOptions(final PbStore store) {
		checkNotNull(store, "store");
		// Starts from a builder over the given store and deletes each known value address. Stores
		// declares no constants, so the second loop removes nothing, and the result is the input
		// minus flags, repeatInterval, minStunInterval and maxStunInterval.
		final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
		for (final PbStoreField field : Values.values()) {
			unknownOptionsBuilder.delValue(field.getAddress());
		}
		for (final PbStoreField field : Stores.values()) {
			unknownOptionsBuilder.delStore(field.getAddress());
		}
		return unknownOptionsBuilder.build();
	}

	/**
	 * Specifies the default value of the field "flags" to be empty.
	 */
	public static PbFlagSet<ImHeartbeatFlag> getFlagsDefault() {
		return FLAGS_DEFAULT;
	}

	/**
	 * Specifies the default value of the field "repeatInterval" to be 500.
	 */
	public static PbIntPositive getRepeatIntervalDefault() {
		return REPEAT_INTERVAL_DEFAULT;
	}

	/**
	 * Specifies the default value of the field "minStunInterval" to be 50.
	 */
	public static PbIntPositive getMinStunIntervalDefault() {
		return MIN_STUN_INTERVAL_DEFAULT;
	}

	/**
	 * Specifies the default value of the field "maxStunInterval" to be 10000.
	 */
	public static PbIntPositive getMaxStunIntervalDefault() {
		return MAX_STUN_INTERVAL_DEFAULT;
	}

	private ImHeartbeatOptions(final Builder builder) {
		checkNotNull(builder, "builder");
		this.flags = builder.flags;
		this.repeatInterval = builder.repeatInterval;
		this.minStunInterval = builder.minStunInterval;
		this.maxStunInterval = builder.maxStunInterval;
	}

	private final PbDefaultable<PbFlagSet<ImHeartbeatFlag>> flags;
	private final PbDefaultable<PbIntPositive> repeatInterval;
	private final PbDefaultable<PbIntPositive> minStunInterval;
	private final PbDefaultable<PbIntPositive> maxStunInterval;

	/**
	 * Getters return the PbDefaultable itself; callers combine isDefault and orDefault with the
	 * static defaults to get an effective value.
	 */
	public PbDefaultable<PbFlagSet<ImHeartbeatFlag>> getFlags() {
		return flags;
	}

	public PbDefaultable<PbIntPositive> getRepeatInterval() {
		return repeatInterval;
	}

	public PbDefaultable<PbIntPositive> getMinStunInterval() {
		return minStunInterval;
	}

	public PbDefaultable<PbIntPositive> getMaxStunInterval() {
		return maxStunInterval;
	}

	/**
	 * Returns a store containing all values of this instance, restricted by the
	 * specified store options.
	 */
	public PbStore store(final PbStoreOptions storeOptions) {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		// A field is written only if it was set explicitly or the options ask for defaults, and
		// orDefault then fills in the constant. With includeDefaults an untouched repeatInterval
		// is stored as 500; without it the key is omitted entirely. A field explicitly set to 500
		// is still written, because isDefault reflects how it was set, not its value.
		if (!flags.isDefault() || storeOptions.isIncludeDefaults()) {
			storeBuilder.setValue(Values.FLAGS.getAddress(), flags.orDefault(getFlagsDefault()));
		}
		if (!repeatInterval.isDefault() || storeOptions.isIncludeDefaults()) {
			storeBuilder.setValueInt(Values.REPEAT_INTERVAL.getAddress(),
					repeatInterval.orDefault(getRepeatIntervalDefault()).intValue());
		}
		if (!minStunInterval.isDefault() || storeOptions.isIncludeDefaults()) {
			storeBuilder.setValueInt(Values.MIN_STUN_INTERVAL.getAddress(),
					minStunInterval.orDefault(getMinStunIntervalDefault()).intValue());
		}
		if (!maxStunInterval.isDefault() || storeOptions.isIncludeDefaults()) {
			storeBuilder.setValueInt(Values.MAX_STUN_INTERVAL.getAddress(),
					maxStunInterval.orDefault(getMaxStunIntervalDefault()).intValue());
		}
		return storeBuilder.build();
	}

	/**
	 * Returns a builder initialized with all field values of this instance.
	 */
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		// The hash is cached in a non-final field, with 0 meaning not yet computed. The fields are
		// final, so recomputing after a race, or when the result really is 0, yields the same
		// number.
		int hash = this.hash;
		if (hash == 0) {
			final int prime = 31;
			hash = 1;
			hash = prime * hash + flags.hashCode();
			hash = prime * hash + repeatInterval.hashCode();
			hash = prime * hash + minStunInterval.hashCode();
			hash = prime * hash + maxStunInterval.hashCode();
			this.hash = hash;
		}
		return hash;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof ImHeartbeatOptions)) {
			return false;
		}
		final ImHeartbeatOptions other = (ImHeartbeatOptions) obj;
		// Unequal cached hashes prove inequality, but this shortcut applies only once both sides
		// have computed their hash; otherwise each field is compared in turn.
		if (hash != 0 && other.hash != 0 && hash != other.hash) {
			return false;
		}
		if (!flags.equals(other.flags)) {
			return false;
		}
		if (!repeatInterval.equals(other.repeatInterval)) {
			return false;
		}
		if (!minStunInterval.equals(other.minStunInterval)) {
			return false;
		}
		if (!maxStunInterval.equals(other.maxStunInterval)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		// Renders the store produced with the to-string options, so the text shows the same key
		// names used for persistence.
		return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}

	/**
	 * Cache for hashCode; equals reads it only for the shortcut check.
	 */
	private int hash;

	/**
	 * A mutable builder for instances of xzwo.im.heartbeat.ImHeartbeatOptions.
	 */
	public static final class Builder {
		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(final ImHeartbeatOptions source) {
			return new Builder(source);
		}

		public static Builder restore(final PbStore store) {
			checkNotNull(store, "store");
			final Builder builder = newInstance();
			// Each key is copied only when parsing yields a non-default flag set or fromInt yields
			// a value; otherwise the builder field keeps PbDefaultable.getDefault(). A store
			// missing a key therefore restores to an instance that again omits that key when
			// stored without defaults.
			final PbDefaultable<PbFlagSet<ImHeartbeatFlag>> flags = PbFlagSet
					.parseDefaultable(store.getValue(Values.FLAGS.getAddress()), ImHeartbeatFlag.values(), ImHeartbeatFlag.class);
			if (!flags.isDefault()) {
				builder.setFlags(flags);
			}
			final PbOptional<PbIntPositive> repeatInterval = PbIntPositive.fromInt(store.getValueInt(Values.REPEAT_INTERVAL.getAddress()));
			if (repeatInterval.isPresent()) {
				builder.setRepeatInterval(repeatInterval.get());
			}
			final PbOptional<PbIntPositive> minStunInterval = PbIntPositive.fromInt(store.getValueInt(Values.MIN_STUN_INTERVAL.getAddress()));
			if (minStunInterval.isPresent()) {
				builder.setMinStunInterval(minStunInterval.get());
			}
			final PbOptional<PbIntPositive> maxStunInterval = PbIntPositive.fromInt(store.getValueInt(Values.MAX_STUN_INTERVAL.getAddress()));
			if (maxStunInterval.isPresent()) {
				builder.setMaxStunInterval(maxStunInterval.get());
			}
			return builder;
		}

		/**
		 * A new builder starts with every field marked default, and build keeps that marking,
		 * which store and the default instance rely on.
		 */
		private PbDefaultable<PbFlagSet<ImHeartbeatFlag>> flags = PbDefaultable.getDefault();

		private PbDefaultable<PbIntPositive> repeatInterval = PbDefaultable.getDefault();

		private PbDefaultable<PbIntPositive> minStunInterval = PbDefaultable.getDefault();

		private PbDefaultable<PbIntPositive> maxStunInterval = PbDefaultable.getDefault();

		private Builder() {
			super();
		}

		/**
		 * Copies the PbDefaultable references of the source together with their default marking,
		 * so a copied builder built unchanged equals its source.
		 */
		private Builder(final ImHeartbeatOptions source) {
			checkNotNull(source, "source");
			this.flags = source.flags;
			this.repeatInterval = source.repeatInterval;
			this.minStunInterval = source.minStunInterval;
			this.maxStunInterval = source.maxStunInterval;
		}

		public PbDefaultable<PbFlagSet<ImHeartbeatFlag>> getFlags() {
			return flags;
		}

		public Builder setFlags(final PbDefaultable<PbFlagSet<ImHeartbeatFlag>> flags) {
			checkNotNull(flags, "flags");
			this.flags = flags;
			return this;
		}

		public Builder setFlags(final PbFlagSet<ImHeartbeatFlag> flags) {
			// The convenience overloads all wrap their argument with PbDefaultable.of, so any
			// value set through them counts as explicit, even one equal to the default.
			return setFlags(PbDefaultable.of(flags));
		}

		public Builder setFlags(final Iterable<ImHeartbeatFlag> flags) {
			return setFlags(PbFlagSet.of(flags));
		}

		public Builder setFlags(final ImHeartbeatFlag flags0, final ImHeartbeatFlag... flagsN) {
			return setFlags(PbFlagSet.of(flags0, flagsN));
		}

		public PbDefaultable<PbIntPositive> getRepeatInterval() {
			return repeatInterval;
		}

		public Builder setRepeatInterval(final PbDefaultable<PbIntPositive> repeatInterval) {
			checkNotNull(repeatInterval, "repeatInterval");
			this.repeatInterval = repeatInterval;
			return this;
		}

		public Builder setRepeatInterval(final PbIntPositive repeatInterval) {
			return setRepeatInterval(PbDefaultable.of(repeatInterval));
		}

		public Builder setRepeatInterval(final int repeatInterval) {
			// The int overload converts through PbIntPositive.valueOf before wrapping, whereas
			// restore uses fromInt and skips values it returns empty for.
			return setRepeatInterval(PbIntPositive.valueOf(repeatInterval));
		}

		public PbDefaultable<PbIntPositive> getMinStunInterval() {
			return minStunInterval;
		}

		public Builder setMinStunInterval(final PbDefaultable<PbIntPositive> minStunInterval) {
			checkNotNull(minStunInterval, "minStunInterval");
			this.minStunInterval = minStunInterval;
			return this;
		}

		public Builder setMinStunInterval(final PbIntPositive minStunInterval) {
			return setMinStunInterval(PbDefaultable.of(minStunInterval));
		}

		public Builder setMinStunInterval(final int minStunInterval) {
			return setMinStunInterval(PbIntPositive.valueOf(minStunInterval));
		}

		public PbDefaultable<PbIntPositive> getMaxStunInterval() {
			return maxStunInterval;
		}

		public Builder setMaxStunInterval(final PbDefaultable<PbIntPositive> maxStunInterval) {
			checkNotNull(maxStunInterval, "maxStunInterval");
			this.maxStunInterval = maxStunInterval;
			return this;
		}

		public Builder setMaxStunInterval(final PbIntPositive maxStunInterval) {
			return setMaxStunInterval(PbDefaultable.of(maxStunInterval));
		}

		public Builder setMaxStunInterval(final int maxStunInterval) {
			return setMaxStunInterval(PbIntPositive.valueOf(maxStunInterval));
		}

		/**
		 * Each build creates a new instance holding the builder's current references, so later
		 * setter calls do not affect instances already built.
		 */
		public ImHeartbeatOptions build() {
			return new ImHeartbeatOptions(this);
		}

		/**
		 * Returns a representation of the built instance.
		 */
		public PbStore store(final PbStoreOptions storeOptions) {
			return build().store(storeOptions);
		}

		@Override
		public int hashCode() {
			// hashCode, equals and toString all build a fresh instance per call. They reflect the
			// builder's current state but allocate each time, so a builder mutated after being put
			// in a hash-based collection will no longer be found there.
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

	/**
	 * The address strings are the keys used in stores, so renaming one changes what store writes
	 * and what restore and restoreUnknownOptions recognize.
	 */
	private static enum Values implements PbStoreField {
		FLAGS("flags"),

		REPEAT_INTERVAL("repeatInterval"),

		MIN_STUN_INTERVAL("minStunInterval"),

		MAX_STUN_INTERVAL("maxStunInterval");

		private final PbStoreAddress address;

		private Values(final String address) {
			checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}

	/**
	 * Declares no constants, so its constructor never runs and the nested-store loop in
	 * restoreUnknownOptions has nothing to delete.
	 */
	private static enum Stores implements PbStoreField {
		;

		private final PbStoreAddress address;

		private Stores(final String address) {
			checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}
}

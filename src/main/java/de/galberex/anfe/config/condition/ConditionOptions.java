package de.galberex.anfe.config.condition;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.condition.CsConditionOptions;
import de.galberex.xzwo.cs.condition.CsConditionRuleset;

/**
 * The {@code ConditionOptions} contain everything necessary to use the project specific condition implementation. This
 * class is designed to work with {@code Store}s to preserve unknown options so they can be processed in a new version,
 * where the value might be used.
 */
public final class ConditionOptions {

    /**
     * Built through the builder so it holds the same defaults as a fresh Builder: the default
     * ruleset, no hysteresis ruleset, both hold times in the default state and no unknown options.
     */
    private static final ConditionOptions DEFAULT_INSTANCE = new ConditionOptions(Builder.newInstance());

    /**
     * Returns a {@code ConditionOptions} with default settings. The default settings also use the default {@code
     * CsConditionOptions}.
     *
     * @return a {@code ConditionOptions} with default settings
     */
    public static ConditionOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Restores a {@code ConditionOptions} from a {@code Store}.
     *
     * @param store the {@code Store}
     * @return the {@code ConditionOptions}
     * @throws NullArgumentException if {@code store} is {@code null}
     * @throws NullArgumentException if a stored value is {@code null}
     * @see #store(boolean)
     */
    public static ConditionOptions restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Returns the default on hold time.
     *
     * @return the default on hold time
     */
    public static PbIntUnsigned getOnHoldTimeDefault() {
        return CsConditionOptions.getOnHoldTimeDefault();
    }

    /**
     * Returns the default off hold time.
     *
     * @return the default off hold time
     */
    public static PbIntUnsigned getOffHoldTimeDefault() {
        return CsConditionOptions.getOffHoldTimeDefault();
    }

    /**
     * Both ruleset and unknownOptions are never null, because the builder setters reject null and
     * the builder constructors start them at non-null defaults.
     */
    private final CsConditionRuleset ruleset;
    private final PbOptional<CsConditionRuleset> hysteresisRuleset;
    /**
     * The default state is kept apart from a concrete count so that store(false) can leave it out
     * and the default from CsConditionOptions is used when it is read.
     */
    private final PbDefaultable<PbIntUnsigned> onHoldTime;
    private final PbDefaultable<PbIntUnsigned> offHoldTime;
    private final PbStore unknownOptions;
    /**
     * Cached result of hashCode; zero means not yet computed. All other fields are final, so the
     * cached value never goes stale.
     */
    private int hash;

    private ConditionOptions(final Builder builder) {
        checkNotNull(builder, "builder");

        this.ruleset = builder.ruleset;
        this.hysteresisRuleset = builder.hysteresisRuleset;
        this.onHoldTime = builder.onHoldTime;
        this.offHoldTime = builder.offHoldTime;
        this.unknownOptions = builder.unknownOptions;
    }

    /**
     * Returns the {@code CsConditionRuleset}.
     *
     * @return the {@code CsConditionRuleset}
     */
    public CsConditionRuleset getRuleset() {
        return ruleset;
    }

    /**
     * Returns the hysteresis {@code CsConditionRuleset}.
     *
     * @return the hysteresis {@code CsConditionRuleset}
     */
    public PbOptional<CsConditionRuleset> getHysteresisRuleset() {
        return hysteresisRuleset;
    }

    /**
     * Returns the on hold {@code Count}. The on hold {@code Count} defines the time the {@code CsConditionRuleset}
     * needs to continuously return on for the condition to turn on.
     *
     * @return the on hold {@code Count}
     */
    public PbDefaultable<PbIntUnsigned> getOnHoldTime() {
        return onHoldTime;
    }

    /**
     * Returns the off hold {@code Count}. The off hold {@code Count} defines the time the {@code CsConditionRuleset}
     * needs to continuously return off for the condition to turn off.
     *
     * @return the off hold {@code Count}
     */
    public PbDefaultable<PbIntUnsigned> getOffHoldTime() {
        return offHoldTime;
    }

    /**
     * Returns the unknown options.
     *
     * @return the unknown options
     */
    public PbStore getUnknownOptions() {
        return unknownOptions;
    }

    /**
     * Stores this {@code ConditionOptions} in a {@code Store}. This method can be used to create a backup or transfer
     * this {@code ConditionOptions}.
     *
     * @param includeDefaults {@code true} if default values should be included, {@code false} otherwise
     * @return the {@code Store} with the contents of this {@code ConditionOptions}
     */
    public PbStore store(final boolean includeDefaults) {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // The ruleset is always written, even when it is the default instance, while the
        // hysteresis ruleset is written only when present.
        storeBuilder.setStore(Stores.RULESET.getAddress(), ruleset.store());
        if (hysteresisRuleset.isPresent()) {
            storeBuilder.setStore(Stores.HYSTERESIS_RULESET.getAddress(), hysteresisRuleset.get().store());
        }
        // A value explicitly set to the default count is still stored, because only a Defaultable
        // in the default state is skipped; with includeDefaults true the default count from
        // CsConditionOptions is written in its place.
        if (!onHoldTime.isDefault() || includeDefaults) {
            storeBuilder.setValue(Values.ON_HOLD_TIME.getAddress(), onHoldTime.orDefault(getOnHoldTimeDefault()));
        }
        if (!offHoldTime.isDefault() || includeDefaults) {
            storeBuilder.setValue(Values.OFF_HOLD_TIME.getAddress(), offHoldTime.orDefault(getOffHoldTimeDefault()));
        }
        // Unknown options are merged last. The second argument is passed as true, so their entries
        // are combined with the known fields written above; if they hold a known address, which
        // restore never leaves, the merge rule of Store decides which value wins.
        storeBuilder.merge(unknownOptions, true);
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        int result = hash;
        // Lazily caches the hash; zero doubles as the "not computed" marker, so an instance whose
        // real hash is zero recomputes on every call. The race on the plain field is harmless
        // because every thread computes the same value from final fields.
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
        if (!(obj instanceof ConditionOptions)) {
            return false;
        }
        final ConditionOptions other = (ConditionOptions) obj;
        // A zero hash means not yet computed, so the shortcut applies only when both sides have
        // cached a hash; differing cached hashes prove inequality, equal ones still need the field
        // comparison below.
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
        // Uses the compact form without default values, so two instances that differ only in
        // default versus explicit default values print the same text yet are not equal.
        return store(false).toString();
    }

    /**
     * A {@code Builder} for {@code ConditionOptions}.
     */
    public static final class Builder {
        /**
         * Returns a new {@code Builder}.
         *
         * @return a new {@code Builder}
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Returns a {@code Builder} initialized with the attributes of a {@code ConditionOptions}.
         *
         * @param source the {@code ConditionOptions}
         * @return a {@code Builder} initialized with the attributes of a {@code ConditionOptions}
         * @throws NullArgumentException if {@code source} is {@code null}
         */
        public static Builder copyOf(final ConditionOptions source) {
            return new Builder(source);
        }

        /**
         * Restores a {@code Builder} from a {@code Store}.
         *
         * @param store the {@code Store}
         * @return the {@code Builder}
         * @throws NullArgumentException if {@code store} is {@code null}
         * @throws NullArgumentException if a stored value is {@code null}
         * @see #store(boolean)
         */
        public static Builder restore(final PbStore store) {
            checkNotNull(store, "store");

            final Builder builder = newInstance();
            // Unknown options start as a full copy of the input, and every known value and
            // sub-store address is removed; whatever remains, such as entries written by a newer
            // version, is carried along and written back by store.
            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
            // Iterating the enums keeps this removal in step with the addresses read below; a
            // field added to Values or Stores without being read here would be dropped from
            // unknown options and lost.
            for (final PbStoreField field : Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }
            for (final PbStoreField field : Stores.values()) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }

            // A missing ruleset sub-store keeps the default ruleset from the builder constructor;
            // a missing hysteresis sub-store keeps it empty.
            final PbOptional<PbStore> rulesetStore = store.getStore(Stores.RULESET.getAddress());
            if (rulesetStore.isPresent()) {
                builder.setRuleset(CsConditionRuleset.restore(rulesetStore.get()));
            }
            final PbOptional<PbStore> hysteresisRulesetStore = store.getStore(Stores.HYSTERESIS_RULESET.getAddress());
            if (hysteresisRulesetStore.isPresent()) {
                builder.setHysteresisRuleset(CsConditionRuleset.restore(hysteresisRulesetStore.get()));
            }

            // An absent or unconvertible entry leaves the builder default in place, so a missing
            // key restores as "default" rather than as a concrete count, and a later store(false)
            // omits it again.
            final PbOptional<PbIntUnsigned> onHoldTime = PbIntUnsigned.fromInt(store.getValueInt(Values.ON_HOLD_TIME.getAddress()));
            if (onHoldTime.isPresent()) {
                builder.setOnHoldTime(onHoldTime.get());
            }
            final PbOptional<PbIntUnsigned> offHoldTime = PbIntUnsigned.fromInt(store.getValueInt(Values.OFF_HOLD_TIME.getAddress()));
            if (offHoldTime.isPresent()) {
                builder.setOffHoldTime(offHoldTime.get());
            }

            builder.setUnknownOptions(unknownOptionsBuilder.build());
            return builder;
        }

        private CsConditionRuleset ruleset;
        private PbOptional<CsConditionRuleset> hysteresisRuleset;
        private PbDefaultable<PbIntUnsigned> onHoldTime;
        private PbDefaultable<PbIntUnsigned> offHoldTime;
        private PbStore unknownOptions;

        /**
         * These defaults must match those that restore leaves in place for absent entries, so an
         * empty store restores to the default instance.
         */
        private Builder() {
            this.ruleset = CsConditionRuleset.getDefaultInstance();
            this.hysteresisRuleset = PbOptional.empty();
            this.onHoldTime = PbDefaultable.getDefault();
            this.offHoldTime = PbDefaultable.getDefault();
            this.unknownOptions = PbStore.getEmptyInstance();
        }

        /**
         * Copies references only; the source fields are immutable or final, so the builder and the
         * source share values until a setter replaces one.
         */
        private Builder(final ConditionOptions source) {
            checkNotNull(source, "source");

            this.ruleset = source.ruleset;
            this.hysteresisRuleset = source.hysteresisRuleset;
            this.onHoldTime = source.onHoldTime;
            this.offHoldTime = source.offHoldTime;
            this.unknownOptions = source.unknownOptions;
        }

        /**
         * Returns the {@code CsConditionRuleset}.
         *
         * @return the {@code CsConditionRuleset}
         */
        public CsConditionRuleset getRuleset() {
            return ruleset;
        }

        /**
         * Sets the {@code CsConditionRuleset} ({@code ruleset}).
         *
         * @param ruleset the {@code CsConditionRuleset}
         * @return this {@code Builder}
         * @throws NullArgumentException if {@code ruleset} is {@code null}
         */
        public Builder setRuleset(final CsConditionRuleset ruleset) {
            checkNotNull(ruleset, "ruleset");
            this.ruleset = ruleset;
            return this;
        }

        /**
         * Returns the hysteresis {@code CsConditionRuleset}.
         *
         * @return the hysteresis {@code CsConditionRuleset}
         */
        public PbOptional<CsConditionRuleset> getHysteresisRuleset() {
            return hysteresisRuleset;
        }

        /**
         * Sets the hysteresis {@code CsConditionRuleset} ({@code hysteresisRuleset}).
         *
         * @param hysteresisRuleset the hysteresis {@code CsConditionRuleset}
         * @return this {@code Builder}
         * @throws NullArgumentException if {@code hysteresisRuleset} is {@code null}
         */
        public Builder setHysteresisRuleset(final PbOptional<CsConditionRuleset> hysteresisRuleset) {
            checkNotNull(hysteresisRuleset, "hysteresisRuleset");
            this.hysteresisRuleset = hysteresisRuleset;
            return this;
        }

        /**
         * Sets the hysteresis {@code CsConditionRuleset} ({@code hysteresisRuleset}).
         *
         * @param hysteresisRuleset the hysteresis {@code CsConditionRuleset}
         * @return this {@code Builder}
         * @throws NullArgumentException if {@code hysteresisRuleset} is {@code null}
         */
        public Builder setHysteresisRuleset(final CsConditionRuleset hysteresisRuleset) {
            // Optional.of is expected to reject null, which is reported through the null check of
            // the Optional overload as documented.
            return setHysteresisRuleset(PbOptional.of(hysteresisRuleset));
        }

        /**
         * Returns the on hold {@code Count}. The on hold {@code Count} defines the time the {@code CsConditionRuleset}
         * needs to continuously return on for the condition to turn on.
         *
         * @return the on hold {@code Count}
         */
        public PbDefaultable<PbIntUnsigned> getOnHoldTime() {
            return onHoldTime;
        }

        /**
         * Sets the on hold {@code Count} ({@code onHoldTime}). The on hold {@code Count} defines the time the
         * {@code CsConditionRuleset} needs to continuously return on for the condition to turn on.
         *
         * @param onHoldTime the on hold {@code Count}
         * @return this {@code Builder}
         * @throws NullArgumentException if {@code onHoldTime} is {@code null}
         */
        public Builder setOnHoldTime(final PbDefaultable<PbIntUnsigned> onHoldTime) {
            checkNotNull(onHoldTime, "onHoldTime");
            this.onHoldTime = onHoldTime;
            return this;
        }

        /**
         * Sets the on hold {@code Count} ({@code onHoldTime}). The on hold {@code Count} defines the time the
         * {@code CsConditionRuleset} needs to continuously return on for the condition to turn on.
         *
         * @param onHoldTime the on hold {@code Count}
         * @return this {@code Builder}
         * @throws NullArgumentException if {@code onHoldTime} is {@code null}
         */
        public Builder setOnHoldTime(final PbIntUnsigned onHoldTime) {
            return setOnHoldTime(PbDefaultable.of(onHoldTime));
        }

        /**
         * Sets the on hold {@code Count} ({@code onHoldTime}). The on hold {@code Count} defines the time the
         * {@code CsConditionRuleset} needs to continuously return on for the condition to turn on.
         *
         * @param onHoldTime the on hold time
         * @return this {@code Builder}
         */
        public Builder setOnHoldTime(final int onHoldTime) {
            // The int is converted through Count.valueOf, so which values are accepted is decided
            // by Count.
            return setOnHoldTime(PbIntUnsigned.valueOf(onHoldTime));
        }

        /**
         * Returns the off hold {@code Count}. The off hold {@code Count} defines the time the {@code
         * CsConditionRuleset} needs to continuously return off for the condition to turn off.
         *
         * @return the off hold {@code Count}
         */
        public PbDefaultable<PbIntUnsigned> getOffHoldTime() {
            return offHoldTime;
        }

        /**
         * Sets the off hold {@code Count} ({@code offHoldTime}). The off hold {@code Count} defines the time the
         * {@code CsConditionRuleset} needs to continuously return off for the condition to turn off.
         *
         * @param offHoldTime the off hold {@code Count}
         * @return this {@code Builder}
         * @throws NullArgumentException  if {@code offHoldTime} is {@code null}
         */
        public Builder setOffHoldTime(final PbDefaultable<PbIntUnsigned> offHoldTime) {
            checkNotNull(offHoldTime, "offHoldTime");
            this.offHoldTime = offHoldTime;
            return this;
        }

        /**
         * Sets the off hold {@code Count} ({@code offHoldTime}). The off hold {@code Count} defines the time the
         * {@code CsConditionRuleset} needs to continuously return off for the condition to turn off.
         *
         * @param offHoldTime the off hold {@code Count}
         * @return this {@code Builder}
         * @throws NullArgumentException  if {@code offHoldTime} is {@code null}
         */
        public Builder setOffHoldTime(final PbIntUnsigned offHoldTime) {
            return setOffHoldTime(PbDefaultable.of(offHoldTime));
        }

        /**
         * Sets the off hold {@code Count} ({@code offHoldTime}). The off hold {@code Count} defines the time the
         * {@code CsConditionRuleset} needs to continuously return off for the condition to turn off.
         *
         * @param offHoldTime the off hold time
         * @return this {@code Builder}
         */
        public Builder setOffHoldTime(final int offHoldTime) {
            return setOffHoldTime(PbIntUnsigned.valueOf(offHoldTime));
        }

        /**
         * Returns the unknown options.
         *
         * @return the unknown options
         */
        public PbStore getUnknownOptions() {
            return unknownOptions;
        }

        /**
         * Sets the unknown options ({@code unknownOptions}).
         *
         * @param unknownOptions unknown options
         * @return this {@code Builder}
         * @throws NullArgumentException if {@code unknownOptions} is {@code null}
         */
        public Builder setUnknownOptions(final PbStore unknownOptions) {
            checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }

        /**
         * Returns a {@code ConditionOptions} containing the attributes of this {@code Builder}.
         *
         * @return a new {@code ConditionOptions} containing the attributes of this {@code Builder}
         */
        public ConditionOptions build() {
            return new ConditionOptions(this);
        }

        /**
         * Stores this {@code Builder} in a {@code Store}. This method can be used to create a backup or transfer this
         * {@code Builder}.
         *
         * @param includeDefaults {@code true} if default values should be included, {@code false} otherwise
         * @return the {@code Store} with the contents of this {@code Builder}
         */
        public PbStore store(final boolean includeDefaults) {
            return build().store(includeDefaults);
        }

        /**
         * Builder equality and hashing are defined by the options they would build at this moment,
         * so a builder used as a map key must not be changed afterwards.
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

    /**
     * Addresses of the plain values in the stored form; renaming one changes the stored format and
     * turns old entries into unknown options.
     */
    private enum Values implements PbStoreField {
        ON_HOLD_TIME("onHoldTime"),
        OFF_HOLD_TIME("offHoldTime");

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
     * Addresses of the nested sub-stores; restore removes these from the unknown options and reads
     * them back as rulesets.
     */
    private enum Stores implements PbStoreField {
        RULESET("ruleset"),
        HYSTERESIS_RULESET("hysteresisRuleset");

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

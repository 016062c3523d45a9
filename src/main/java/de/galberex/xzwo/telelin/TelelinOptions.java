/*
 * Holds the telelin settings as an immutable value: two optional record names (telStackName and
 * domainName), plus a mode and a direction that fall back to MS_TEAMS and INGRESS while left at
 * default. Instances are made only through the nested Builder, which starts empty, copies an
 * existing instance, or is filled from a PbStore. The store method writes the known fields under
 * the addresses in the Values enum and then merges in any unrecognised entries. Builder.restore
 * deletes those same addresses from a copy of the store and keeps the remainder as unknown
 * options, so a store and restore round trip keeps entries this class does not interpret.
 */
package de.galberex.xzwo.telelin;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public class TelelinOptions {

    /**
     * Built from an empty builder, so both names are empty and mode and direction are at default.
     * It is initialized before the two constants below, which works only because the constructor
     * reads neither of them.
     */
    private static final TelelinOptions DEFAULT_INSTANCE = new TelelinOptions(Builder.newInstance());

    private static final TelelinMode DEFAULT_MODE = TelelinMode.MS_TEAMS;

    private static final TelelinDirection DEFAULT_DIRECTION = TelelinDirection.INGRESS;

    // Returns the one and only default instance of this type.
    public static TelelinOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Value that mode stands for while it is at default; store writes it in that case only when
     * includeDefaults is true.
     */
    public static TelelinMode getModeDefault() {
        return DEFAULT_MODE;
    }

    /**
     * Value that direction stands for while it is at default, used by store the same way as the
     * mode default.
     */
    public static TelelinDirection getDirectionDefault() {
        return DEFAULT_DIRECTION;
    }

    // Restores this type from the specified store. The store must be created with the <code>store</code> method.
    public static TelelinOptions restore(PbStore store) {
        // Entries under addresses this class does not know are kept as unknown options rather than
        // rejected; see Builder.restore.
        return Builder.restore(store).build();
    }

    private final PbOptional<CsObjectRecordName> telStackName;

    private final PbOptional<CsObjectRecordName> domainName;

    private final PbDefaultable<TelelinMode> mode;

    private final PbDefaultable<TelelinDirection> direction;

    /**
     * Store entries whose addresses are not among the Values addresses when they come from
     * restore; store merges them back in so round trips do not lose them.
     */
    private final PbStore unknownOptions;

    /**
     * Cached result of hashCode, where 0 means not yet computed, so a hash that really is 0 is
     * recomputed on every call.
     */
    private int hash;

    /**
     * Takes the builder's current field references; builder setters replace fields rather than
     * change them, so later builder edits do not affect this instance.
     */
    private TelelinOptions(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        this.telStackName = builder.telStackName;

        this.domainName = builder.domainName;

        this.mode = builder.mode;

        this.direction = builder.direction;

        this.unknownOptions = builder.unknownOptions;
    }

    public PbOptional<CsObjectRecordName> getTelStackName() {
        return telStackName;
    }

    public PbOptional<CsObjectRecordName> getDomainName() {
        return domainName;
    }

    public PbDefaultable<TelelinMode> getMode() {
        return mode;
    }

    public PbDefaultable<TelelinDirection> getDirection() {
        return direction;
    }

    public PbStore getUnknownOptions() {
        return unknownOptions;
    }

    // Stores this object to the returned store and returns the returned store.
    public PbStore store(boolean includeDefaults) {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // Names are written only when present; an empty optional leaves its address out of the
        // store entirely.
        if (telStackName.isPresent()) {
            storeBuilder.setValue(Values.TEL_STACK_NAME.getAddress(), telStackName.get());
        }

        if (domainName.isPresent()) {
            storeBuilder.setValue(Values.DOMAIN_NAME.getAddress(), domainName.get());
        }

        // An explicitly set mode is written always, a defaulted one only when includeDefaults is
        // true, and then orDefault supplies MS_TEAMS. For example, with mode at default,
        // store(false) has no mode entry while store(true) holds MS_TEAMS.
        if (!mode.isDefault() || includeDefaults) {
            storeBuilder.setValue(Values.MODE.getAddress(), mode.orDefault(getModeDefault()));
        }

        if (!direction.isDefault() || includeDefaults) {
            storeBuilder.setValue(Values.DIRECTION.getAddress(), direction.orDefault(getDirectionDefault()));
        }

        // Unknown options are merged in after the known fields; when they came from restore they
        // hold none of the known addresses, so they do not collide with the entries set above.
        storeBuilder.merge(unknownOptions, true);

        return storeBuilder.build();
    }

    // Returns a new builder which is initialized with the options and settings of this instance.
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Computed lazily and cached in hash, combining the five fields with the usual
        // multiply-by-31 scheme in a fixed order.
        int result = hash;

        if (result == 0) {
            final int prime = 31;
            result = 1;

            result = prime * result + telStackName.hashCode();

            result = prime * result + domainName.hashCode();

            result = prime * result + mode.hashCode();

            result = prime * result + direction.hashCode();

            result = prime * result + unknownOptions.hashCode();

            hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof TelelinOptions)) {
            return false;
        }

        TelelinOptions other = (TelelinOptions)obj;

        // Shortcut: when both hashes are already cached and differ, the objects cannot be equal,
        // so the field comparisons are skipped. A cached 0 means unknown and never triggers this.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }

        if (!telStackName.equals(other.telStackName)) {
            return false;
        }

        if (!domainName.equals(other.domainName)) {
            return false;
        }

        if (!mode.equals(other.mode)) {
            return false;
        }

        if (!direction.equals(other.direction)) {
            return false;
        }

        if (!unknownOptions.equals(other.unknownOptions)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        // Uses store(false), so only present names, non-default mode and direction, and unknown
        // options show up in the text.
        return store(false).toString();
    }

    /**
     * Mutable counterpart of TelelinOptions; setters taking wrapper values reject null, every
     * setter returns the builder for chaining, and build hands the current field references to a
     * new instance.
     */
    public static final class Builder {

        // Returns a new instance of this builder.
        public static Builder newInstance() {
            return new Builder();
        }

        // Returns a builder which is initialized with the options and settings of the specified source object.
        public static Builder copyOf(TelelinOptions source) {
            return new Builder(source);
        }

        // Restores a builder from the specified store. If the store does not contain any store fields, the returned
        // builder is identical to that of an empty constructed builder.
        // The store must be created with the <code>store</code> method of a built instance of this type.
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");

            Builder builder = newInstance();

            // Starts from a full copy of the store and deletes every known address, so what
            // remains becomes the unknown options.
            PbStore.Builder unknownOptionsBuilder = store.newBuilder();
            for (Values field : Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }

            // Each known field is set only when fromString yields a value; otherwise the builder
            // keeps the empty or default value it got from newInstance.
            PbOptional<CsObjectRecordName> telStackName = CsObjectRecordName.fromString(store.getValue(Values.TEL_STACK_NAME.getAddress()));
            if (telStackName.isPresent()) {
                builder.setTelStackName(telStackName);
            }

            PbOptional<CsObjectRecordName> domainName = CsObjectRecordName.fromString(store.getValue(Values.DOMAIN_NAME.getAddress()));
            if (domainName.isPresent()) {
                builder.setDomainName(domainName);
            }

            PbOptional<TelelinMode> mode = TelelinMode.fromString(store.getValue(Values.MODE.getAddress()));
            if (mode.isPresent()) {
                builder.setMode(mode.get());
            }

            PbOptional<TelelinDirection> direction = TelelinDirection.fromString(store.getValue(Values.DIRECTION.getAddress()));
            if (direction.isPresent()) {
                builder.setDirection(direction.get());
            }

            builder.setUnknownOptions(unknownOptionsBuilder.build());

            return builder;
        }

        private PbOptional<CsObjectRecordName> telStackName;

        private PbOptional<CsObjectRecordName> domainName;

        private PbDefaultable<TelelinMode> mode;

        private PbDefaultable<TelelinDirection> direction;

        private PbStore unknownOptions;

        /**
         * Empty state: no names, mode and direction at default, no unknown options, so build gives
         * an instance equal to the default instance.
         */
        private Builder() {
            telStackName = PbOptional.empty();
            domainName = PbOptional.empty();
            mode = PbDefaultable.getDefault();
            direction = PbDefaultable.getDefault();
            unknownOptions = PbStore.getEmptyInstance();
        }

        /**
         * Shares the source's field references; since setters replace fields, later edits to this
         * builder leave the source unchanged.
         */
        private Builder(TelelinOptions source) {
            PbArguments.checkNotNull(source, "source");

            telStackName = source.telStackName;

            domainName = source.domainName;

            mode = source.mode;

            direction = source.direction;

            unknownOptions = source.unknownOptions;
        }

        public PbOptional<CsObjectRecordName> getTelStackName() {
            return telStackName;
        }

        public Builder setTelStackName(PbOptional<CsObjectRecordName> telStackName) {
            PbArguments.checkNotNull(telStackName, "telStackName");

            this.telStackName = telStackName;
            return this;
        }

        /**
         * Convenience overload that wraps the name with PbOptional.of and delegates to the checked
         * setter.
         */
        public Builder setTelStackName(CsObjectRecordName telStackName) {
            return setTelStackName(PbOptional.of(telStackName));
        }

        public PbOptional<CsObjectRecordName> getDomainName() {
            return domainName;
        }

        public Builder setDomainName(PbOptional<CsObjectRecordName> domainName) {
            PbArguments.checkNotNull(domainName, "domainName");

            this.domainName = domainName;
            return this;
        }

        public Builder setDomainName(CsObjectRecordName domainName) {
            return setDomainName(PbOptional.of(domainName));
        }

        public PbDefaultable<TelelinMode> getMode() {
            return mode;
        }

        public Builder setMode(PbDefaultable<TelelinMode> mode) {
            PbArguments.checkNotNull(mode, "mode");

            this.mode = mode;
            return this;
        }

        /**
         * Wraps the value with PbDefaultable.of, in contrast to the PbDefaultable.getDefault that
         * an empty builder starts with.
         */
        public Builder setMode(TelelinMode mode) {
            return setMode(PbDefaultable.of(mode));
        }

        public PbDefaultable<TelelinDirection> getDirection() {
            return direction;
        }

        public Builder setDirection(PbDefaultable<TelelinDirection> direction) {
            PbArguments.checkNotNull(direction, "direction");

            this.direction = direction;
            return this;
        }

        public Builder setDirection(TelelinDirection direction) {
            return setDirection(PbDefaultable.of(direction));
        }

        public PbStore getUnknownOptions() {
            return unknownOptions;
        }

        public Builder setUnknownOptions(PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");

            this.unknownOptions = unknownOptions;
            return this;
        }

        public TelelinOptions build() {
            return new TelelinOptions(this);
        }

        /**
         * Builds a throwaway instance and stores it, so the output always matches build().store
         * for the same flag.
         */
        public PbStore store(boolean includeDefaults) {
            return build().store(includeDefaults);
        }

        @SuppressWarnings("checkstyle:EqualsHashCode")
        @Override
        public int hashCode() {
            // Derived from a freshly built instance on each call, matching equals below; the
            // result follows the builder's current state and changes after setters are called.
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

            Builder other = (Builder)obj;

            // Two builders are equal exactly when the instances they would build are equal.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * Store addresses of the four known fields. Builder.restore loops over all constants to strip
     * them from the unknown options, so a new constant is excluded there automatically but still
     * needs its own handling in store and restore.
     */
    private enum Values implements PbStoreField {
        TEL_STACK_NAME("telStackName"),
        DOMAIN_NAME("domainName"),
        MODE("mode"),
        DIRECTION("direction");

        private final PbStoreAddress address;

        Values(String address) {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }
}

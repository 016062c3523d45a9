/*
 * Holds the client's T.38 fax settings as an immutable value with a builder: rate management,
 * version, modem type, an optional maximum bitrate and three on/off flags. Builder.restore starts
 * from fixed defaults and overrides a setting only when the config yields a value for its address.
 * store writes every setting back under the same seven addresses and leaves maxBitrate out when it
 * is unset. restoreUnknownOptions returns whatever remains of a config after those seven value
 * addresses are removed, for a caller that keeps leftover entries. The hash is cached lazily, and
 * changes go through newBuilder and build.
 */
package de.galberex.xzwo.media.fax;

import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.t38.T38ModemType;
import de.galberex.xzwo.t38.T38RateManagement;
import de.galberex.xzwo.t38.T38Version;

/**
 * Client configuration of the fax termination.
 */
public final class MediaFaxSetup {

    /**
     * Returns the shared instance with the builder defaults: TRANSFERRED_TCF, version _0, modem
     * type G3, no maximum bitrate and all three flags false.
     */
    public static MediaFaxSetup getDefaultInstance() {

        return DEFAULT_INSTANCE;
    }

    /**
     * Same as Builder.restore(config).build(); settings that are missing or yield an empty
     * optional keep their defaults.
     */
    public static MediaFaxSetup restore(final PbStore config) {

        return Builder.restore(config).build();
    }

    /**
     * Copies config and deletes only the seven plain values this class reads, using delValue, so
     * every other entry remains. Example: a config holding modemType and foo returns a store that
     * holds only foo.
     */
    public static PbStore restoreUnknownOptions(final PbStore config) {

        PbArguments.checkNotNull(config, "store");
        final PbStore.Builder unknownOptions = config.newBuilder();
        for (final PbStoreField value : Values.values()) {
            unknownOptions.delValue(value.getAddress());
        }

        return unknownOptions.build();
    }

    /**
     * Created once from a fresh builder, so it carries exactly the builder's defaults.
     */
    private static final MediaFaxSetup DEFAULT_INSTANCE = new MediaFaxSetup(Builder.newInstance());

    private final T38RateManagement rateManagement;

    private final T38Version version;

    private final T38ModemType modemType;

    /**
     * Empty means no maximum is configured; store then writes no maxBitrate entry at all.
     */
    private final PbOptional<PbIntPositive> maxBitrate;

    private final boolean fillBitRemoval;

    private final boolean transcodingMmr;

    private final boolean transcodingJbig;

    /**
     * Cached result of hashCode; 0 means not computed yet, so a real hash of 0 is recomputed on
     * every call.
     */
    private int hash;

    private MediaFaxSetup(final Builder builder) {

        super();
        PbArguments.checkNotNull(builder, "builder");
        rateManagement = builder.rateManagement;
        version = builder.version;
        modemType = builder.modemType;
        maxBitrate = builder.maxBitrate;
        fillBitRemoval = builder.fillBitRemoval;
        transcodingMmr = builder.transcodingMmr;
        transcodingJbig = builder.transcodingJbig;
    }

    public T38RateManagement getRateManagement() {

        return rateManagement;
    }

    public T38Version getVersion() {

        return version;
    }

    public T38ModemType getModemType() {

        return modemType;
    }

    /**
     * Maximum transfer data rate.
     */
    public PbOptional<PbIntPositive> getMaxBitrate() {

        return maxBitrate;
    }

    public boolean isFillBitRemoval() {

        return fillBitRemoval;
    }

    public boolean isTranscodingMmr() {

        return transcodingMmr;
    }

    public boolean isTranscodingJbig() {

        return transcodingJbig;
    }

    /**
     * The three enum settings and the three flags are written unconditionally, so the stored form
     * lists them even when they equal the defaults; maxBitrate is written as its int value only
     * when present.
     */
    public PbStore store() {

        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValue(Values.RATE_MANAGEMENT.getAddress(), rateManagement);
        storeBuilder.setValue(Values.VERSION.getAddress(), version);
        storeBuilder.setValue(Values.MODEM_TYPE.getAddress(), modemType);
        if (maxBitrate.isPresent()) {
            storeBuilder.setValueInt(Values.MAX_BITRATE.getAddress(), maxBitrate.get().intValue());
        }
        storeBuilder.setValueBool(Values.FILL_BIT_REMOVAL.getAddress(), fillBitRemoval);
        storeBuilder.setValueBool(Values.TRANSCODING_MMR.getAddress(), transcodingMmr);
        storeBuilder.setValueBool(Values.TRANSCODING_JBIG.getAddress(), transcodingJbig);

        return storeBuilder.build();
    }

    /**
     * Building the returned builder without changes gives an object equal to this one.
     */
    public MediaFaxSetup.Builder newBuilder() {

        return MediaFaxSetup.Builder.copyOf(this);
    }

    @Override
    public int hashCode() {

        int hashValue = hash;

        if (hashValue == 0) {
            // Combines all seven fields in declaration order with the usual multiplier of 31;
            // equals compares the same seven fields, so equal objects give equal hashes.
            final int prime = 31;
            hashValue = 1;
            hashValue = prime * hashValue + rateManagement.hashCode();
            hashValue = prime * hashValue + version.hashCode();
            hashValue = prime * hashValue + modemType.hashCode();
            hashValue = prime * hashValue + maxBitrate.hashCode();
            hashValue = prime * hashValue + Booleans.hashCode(fillBitRemoval);
            hashValue = prime * hashValue + Booleans.hashCode(transcodingMmr);
            hashValue = prime * hashValue + Booleans.hashCode(transcodingJbig);
            hash = hashValue;
        }

        return hashValue;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MediaFaxSetup)) {
            return false;
        }
        final MediaFaxSetup other = (MediaFaxSetup) obj;
        // Two cached hashes that differ prove inequality without comparing fields; if either is
        // still 0, the field comparisons decide.
        if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
            return false;
        }
        if (!rateManagement.equals(other.rateManagement)) {
            return false;
        }
        if (!version.equals(other.version)) {
            return false;
        }
        if (!modemType.equals(other.modemType)) {
            return false;
        }
        if (!maxBitrate.equals(other.maxBitrate)) {
            return false;
        }
        if (fillBitRemoval != other.fillBitRemoval) {
            return false;
        }
        if (transcodingMmr != other.transcodingMmr) {
            return false;
        }
        if (transcodingJbig != other.transcodingJbig) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {

        // The text is the stored form returned by store.
        return store().toString();
    }

    /**
     * Mutable counterpart used to create and change instances; setters return this for chaining,
     * and the object setters reject null.
     */
    public static final class Builder {

        public static Builder newInstance() {

            return new Builder();
        }

        public static Builder copyOf(final MediaFaxSetup source) {

            return new Builder(source);
        }

        /**
         * Each setting is read at its address and converted; when the conversion yields an empty
         * optional, the builder keeps its default. Example: a config holding only modemType and
         * foo gives a builder with all defaults except modemType, while foo is ignored here and
         * reported only by restoreUnknownOptions.
         */
        public static Builder restore(final PbStore config) {

            PbArguments.checkNotNull(config, "store");
            final Builder builder = newInstance();

            // Is "rateManagement = 'xxx'" given?
            final PbOptional<T38RateManagement> rateManagement = T38RateManagement.fromString(config
                    .getValue(Values.RATE_MANAGEMENT.getAddress()));
            if (rateManagement.isPresent()) {
                builder.setRateManagement(rateManagement.get());
            }

            // Is "version = 'xxx'" given?
            final PbOptional<T38Version> version = T38Version.fromString(config.getValue(Values.VERSION.getAddress()));
            if (version.isPresent()) {
                builder.setVersion(version.get());
            }

            // Is "modemType = 'xxx'" given?
            final PbOptional<T38ModemType> modemType = T38ModemType.fromString(config.getValue(Values.MODEM_TYPE
                    .getAddress()));
            if (modemType.isPresent()) {
                builder.setModemType(modemType.get());
            }

            // Is "maxBitrate = 'xxx'" given?
            final PbOptional<PbIntPositive> maxBitrate = PbIntPositive.fromInt(config.getValueInt(Values.MAX_BITRATE
                    .getAddress()));
            // Only a present result replaces the builder's empty default, so a missing or rejected
            // maxBitrate leaves the builder with no maximum.
            if (maxBitrate.isPresent()) {
                builder.setMaxBitrate(maxBitrate);
            }

            // Is "fillBitRemoval = 'xxx'" given?
            final PbOptional<Boolean> fillBitRemoval = config.getValueBool(Values.FILL_BIT_REMOVAL.getAddress());
            if (fillBitRemoval.isPresent()) {
                builder.setFillBitRemoval(fillBitRemoval.get());
            }

            // Is "transcodingMmr = 'xxx'" given?
            final PbOptional<Boolean> transcodingMmr = config.getValueBool(Values.TRANSCODING_MMR.getAddress());
            if (transcodingMmr.isPresent()) {
                builder.setTranscodingMmr(transcodingMmr.get());
            }

            // Is "transcodingJbig = 'xxx'" given?
            final PbOptional<Boolean> transcodingJbig = config.getValueBool(Values.TRANSCODING_JBIG.getAddress());
            if (transcodingJbig.isPresent()) {
                builder.setTranscodingJbig(transcodingJbig.get());
            }

            return builder;
        }

        private T38RateManagement rateManagement;

        private T38Version version;

        private T38ModemType modemType;

        private PbOptional<PbIntPositive> maxBitrate;

        private boolean fillBitRemoval;

        private boolean transcodingMmr;

        private boolean transcodingJbig;

        /**
         * Defaults used by getDefaultInstance and by restore for every setting the config does not
         * supply.
         */
        private Builder() {

            super();
            rateManagement = T38RateManagement.TRANSFERRED_TCF;
            version = T38Version._0;
            modemType = T38ModemType.G3;
            maxBitrate = PbOptional.empty();
            fillBitRemoval = false;
            transcodingMmr = false;
            transcodingJbig = false;
        }

        /**
         * Starts from the source's current field values; later setter calls change only this
         * builder, never the source.
         */
        private Builder(final MediaFaxSetup source) {

            super();
            PbArguments.checkNotNull(source, "source");
            rateManagement = source.rateManagement;
            version = source.version;
            modemType = source.modemType;
            maxBitrate = source.maxBitrate;
            fillBitRemoval = source.fillBitRemoval;
            transcodingMmr = source.transcodingMmr;
            transcodingJbig = source.transcodingJbig;
        }

        public T38RateManagement getRateManagement() {

            return rateManagement;
        }

        public Builder setRateManagement(final T38RateManagement rateManagement) {

            PbArguments.checkNotNull(rateManagement, "rateManagement");
            this.rateManagement = rateManagement;

            return this;
        }

        public T38Version getVersion() {

            return version;
        }

        public Builder setVersion(final T38Version version) {

            PbArguments.checkNotNull(version, "version");
            this.version = version;

            return this;
        }

        public T38ModemType getModemType() {

            return modemType;
        }

        public Builder setModemType(final T38ModemType modemType) {

            PbArguments.checkNotNull(modemType, "modemType");
            this.modemType = modemType;

            return this;
        }

        /**
         * T38 maximum transfer data rate.
         */
        public PbOptional<PbIntPositive> getMaxBitrate() {

            return maxBitrate;
        }

        /**
         * T38 maximum transfer data rate.
         */
        public Builder setMaxBitrate(final PbOptional<PbIntPositive> maxBitrate) {

            PbArguments.checkNotNull(maxBitrate, "maxBitrate");
            this.maxBitrate = maxBitrate;

            return this;
        }

        /**
         * T38 maximum transfer data rate.
         */
        public Builder setMaxBitrate(final PbIntPositive maxBitrate) {

            return setMaxBitrate(PbOptional.of(maxBitrate));
        }

        /**
         * T38 maximum transfer data rate.
         */
        public Builder setMaxBitrate(final int maxBitrate) {

            // Converts through PbIntPositive.valueOf, which decides how zero and negative values
            // are handled.
            return setMaxBitrate(PbIntPositive.valueOf(maxBitrate));
        }

        public boolean isFillBitRemoval() {

            return fillBitRemoval;
        }

        public Builder setFillBitRemoval(final boolean fillBitRemoval) {

            PbArguments.checkNotNull(fillBitRemoval, "fillBitRemoval");
            this.fillBitRemoval = fillBitRemoval;

            return this;
        }

        public boolean isTranscodingMmr() {

            return transcodingMmr;
        }

        public Builder setTranscodingMmr(final boolean transcodingMmr) {

            PbArguments.checkNotNull(transcodingMmr, "transcodingMmr");
            this.transcodingMmr = transcodingMmr;

            return this;
        }

        public boolean isTranscodingJbig() {

            return transcodingJbig;
        }

        public Builder setTranscodingJbig(final boolean transcodingJbig) {

            PbArguments.checkNotNull(transcodingJbig, "transcodingJbig");
            this.transcodingJbig = transcodingJbig;

            return this;
        }

        /**
         * Each call creates a new immutable object, so later setter calls do not affect objects
         * already built.
         */
        public MediaFaxSetup build() {

            return new MediaFaxSetup(this);
        }

        public PbStore store() {

            return build().store();
        }

        /**
         * Builds a temporary object on each call, so a builder hashes exactly like the object it
         * would build.
         */
        @Override
        public int hashCode() {

            return build().hashCode();
        }

        /**
         * Builders are equal when the objects they would build are equal, regardless of identity.
         */
        @Override
        public boolean equals(final Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof MediaFaxSetup.Builder)) {
                return false;
            }
            final MediaFaxSetup.Builder otherBuilder = (MediaFaxSetup.Builder) other;

            return build().equals(otherBuilder.build());
        }

        @Override
        public String toString() {

            return build().toString();
        }
    }

    /**
     * Addresses of the seven plain values. restoreUnknownOptions deletes every constant listed
     * here, so a setting that is added without a constant would be reported as unknown.
     */
    private static enum Values implements PbStoreField {

        RATE_MANAGEMENT("rateManagement"),

        VERSION("version"),

        MODEM_TYPE("modemType"),

        MAX_BITRATE("maxBitrate"),

        FILL_BIT_REMOVAL("fillBitRemoval"),

        TRANSCODING_MMR("transcodingMmr"),

        TRANSCODING_JBIG("transcodingJbig");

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
}

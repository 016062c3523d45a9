/*
 * Carries two int timezone values named in seconds, one for anynode and one for the monitor, as an
 * immutable value and converts them to and from a PbStore. Builder holds the mutable values,
 * build() copies them into a new instance, and newBuilder() starts a builder from an existing
 * instance. store() always writes both fields under the addresses in Values, while
 * Builder.restore() reads each key on its own and keeps the builder default of 0 for any key that
 * is missing.
 */
package de.galberex.anynodemon.ipc;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class AnynodeMonitorQueryTimezoneResponseData {

    /**
     * Built from a fresh builder, so both values are 0.
     */
    private static final AnynodeMonitorQueryTimezoneResponseData DEFAULT_INSTANCE =
            new AnynodeMonitorQueryTimezoneResponseData(Builder.newInstance());


    public static AnynodeMonitorQueryTimezoneResponseData getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static AnynodeMonitorQueryTimezoneResponseData restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * The two store keys; store() and Builder.restore() share them, so changing a string here
     * changes both what is written and what is read.
     */
    private enum Values implements PbStoreField {

        ANYNODE_TIMEZONE_SECONDS("anynodeTimezoneSeconds"),

        MONITOR_TIMEZONE_SECONDS("monitorTimezoneSeconds");

        private final PbStoreAddress address;

        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }


    private final int anynodeTimezoneSeconds;
    private final int monitorTimezoneSeconds;
    /**
     * Cached hash code; 0 means not yet computed.
     */
    private int hash;

    private AnynodeMonitorQueryTimezoneResponseData(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        this.anynodeTimezoneSeconds = builder.anynodeTimezoneSeconds;
        this.monitorTimezoneSeconds = builder.monitorTimezoneSeconds;
    }

    public int getAnynodeTimezoneSeconds() {
        return this.anynodeTimezoneSeconds;
    }

    public int getMonitorTimezoneSeconds() {
        return this.monitorTimezoneSeconds;
    }

    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // Both fields are written even when 0, so a stored default carries explicit zeros rather
        // than missing keys.
        storeBuilder.setValueInt(Values.ANYNODE_TIMEZONE_SECONDS.getAddress(), this.anynodeTimezoneSeconds);
        storeBuilder.setValueInt(Values.MONITOR_TIMEZONE_SECONDS.getAddress(), this.monitorTimezoneSeconds);

        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Example: anynode 3600 and monitor 7200 give 31 * 1 + 3600 = 3631, then 31 * 3631 + 7200
        // = 119761. Large values wrap as int arithmetic does, and a result of exactly 0 is
        // recomputed on each call because 0 marks the cache as empty.
        int result = this.hash;

        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result
                    + this.anynodeTimezoneSeconds;
            result = prime * result
                    + this.monitorTimezoneSeconds;
            this.hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof AnynodeMonitorQueryTimezoneResponseData)) {
            return false;
        }

        final AnynodeMonitorQueryTimezoneResponseData other = (AnynodeMonitorQueryTimezoneResponseData) obj;
        // If both hashes are cached and differ the objects are unequal without comparing fields;
        // otherwise the two ints decide.
        if (this.hash != 0
                && other.hash != 0
                && this.hash != other.hash) {
            return false;
        }
        if (this.anynodeTimezoneSeconds != other.anynodeTimezoneSeconds) {
            return false;
        }
        if (this.monitorTimezoneSeconds != other.monitorTimezoneSeconds) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        // Shows the stored form, so both keys always appear.
        return this.store().toString();
    }


    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final AnynodeMonitorQueryTimezoneResponseData source) {
            return new Builder(source);
        }

        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();

            // Each key is read separately; a missing key leaves that value at 0, so a store with
            // only one key still restores, and one with neither restores to the default values.
            final PbOptional<Integer> anynodeTimezoneSeconds = store.getValueInt(Values.ANYNODE_TIMEZONE_SECONDS.getAddress());
            if (anynodeTimezoneSeconds.isPresent()) {
                builder.setAnynodeTimezoneSeconds(anynodeTimezoneSeconds.get());
            }

            final PbOptional<Integer> monitorTimezoneSeconds = store.getValueInt(Values.MONITOR_TIMEZONE_SECONDS.getAddress());
            if (monitorTimezoneSeconds.isPresent()) {
                builder.setMonitorTimezoneSeconds(monitorTimezoneSeconds.get().intValue());
            }

            return builder;
        }

        private int anynodeTimezoneSeconds;
        private int monitorTimezoneSeconds;

        /**
         * Zero defaults match the default instance and are what restore() keeps for any missing
         * key.
         */
        private Builder() {
            this.anynodeTimezoneSeconds = 0;
            this.monitorTimezoneSeconds = 0;
        }

        private Builder(final AnynodeMonitorQueryTimezoneResponseData source) {
            PbArguments.checkNotNull(source, "source");

            this.anynodeTimezoneSeconds = source.anynodeTimezoneSeconds;
            this.monitorTimezoneSeconds = source.monitorTimezoneSeconds;
        }

        public int getAnynodeTimezoneSeconds() {
            return this.anynodeTimezoneSeconds;
        }

        /**
         * No range check is made: any int, negative ones included, is accepted.
         */
        public Builder setAnynodeTimezoneSeconds(final int anynodeTimezoneSeconds) {
            this.anynodeTimezoneSeconds = anynodeTimezoneSeconds;
            return this;
        }

        public int getMonitorTimezoneSeconds() {
            return this.monitorTimezoneSeconds;
        }

        public Builder setMonitorTimezoneSeconds(final int monitorTimezoneSeconds) {
            this.monitorTimezoneSeconds = monitorTimezoneSeconds;
            return this;
        }

        public AnynodeMonitorQueryTimezoneResponseData build() {
            return new AnynodeMonitorQueryTimezoneResponseData(this);
        }

        public PbStore store() {
            return this.build().store();
        }

        @Override
        public int hashCode() {
            // Builds a new instance on each call, so a builder's hash tracks its current values
            // and is never cached.
            return this.build().hashCode();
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
            // Two builders are equal when the values they would build are equal, even though they
            // are separate mutable objects.
            return this.build().equals(other.build());
        }

        @Override
        public String toString() {
            return this.build().toString();
        }
    }
}

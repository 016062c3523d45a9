/*
 * Holds two optional unsigned counters, success and failed, as an immutable value that converts to
 * and from a PbStore. Instances come from the nested Builder, which can start empty, from given
 * optionals, from a copy of an instance, or from restore, which reads each counter from its
 * address in a store. store writes the counters back to those same addresses, so both directions
 * depend on the Values enum. The hash is computed lazily and cached, and equals uses cached hashes
 * to reject unequal objects early.
 */
package de.galberex.anfe_ipcx.dashboard.node;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;

public class AnfeIpcxDashboardOptionsPacketsStats implements PbToStoreConvertible {
    /**
     * Built from an empty builder, so both counters are absent and its store has no entries; one
     * shared instance is returned by getDefaultInstance.
     */
    private static final AnfeIpcxDashboardOptionsPacketsStats DEFAULT_INSTANCE = new AnfeIpcxDashboardOptionsPacketsStats(Builder.newInstance());

    private final PbOptional<PbIntUnsigned> success;
    private final PbOptional<PbIntUnsigned> failed;

    /**
     * Lazily cached result of hashCode; zero means not yet computed, so an object whose real hash
     * is zero recomputes it on every call.
     */
    private int hash;

    public static AnfeIpcxDashboardOptionsPacketsStats getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static AnfeIpcxDashboardOptionsPacketsStats restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    public static AnfeIpcxDashboardOptionsPacketsStats newInstance(final PbOptional<PbIntUnsigned> success, final PbOptional<PbIntUnsigned> failed) {
        return Builder.newInstance(success, failed).build();
    }

    /**
     * Keeps the optional references the builder holds at this moment; later setter calls on the
     * builder replace the builder's fields but cannot change these final ones.
     */
    public AnfeIpcxDashboardOptionsPacketsStats(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        this.success = builder.success;
        this.failed = builder.failed;
    }

    public PbOptional<PbIntUnsigned> getSuccess() {
        return success;
    }

    public PbOptional<PbIntUnsigned> getFailed() {
        return failed;
    }

    @Override
    public PbStore store(final PbStoreOptions options) {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // Only present counters are written, so an absent counter leaves its address unset in the
        // store.
        if (success.isPresent()) {
            storeBuilder.setValueInt(Values.SUCCESS.getAddress(), success.get().intValue());
        }

        if (failed.isPresent()) {
            storeBuilder.setValueInt(Values.FAILED.getAddress(), failed.get().intValue());
        }

        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Worked example: if success hashes to 5 and failed to 7, result is 31*(31*1+5)+7 = 1123,
        // which is then cached in hash.
        int result = hash;

        if (result == 0) {
            final int prime = 31;
            result = 1;

            result = prime * result + success.hashCode();
            result = prime * result + failed.hashCode();

            hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof AnfeIpcxDashboardOptionsPacketsStats)) {
            return false;
        }

        final AnfeIpcxDashboardOptionsPacketsStats other = (AnfeIpcxDashboardOptionsPacketsStats) obj;

        // Cached hashes are compared only when both objects already computed theirs; different
        // hashes prove inequality, equal ones still need the field checks below.
        if (hash != 0 && other.hash != 0) {
            if (hash != other.hash) return false;
        }

        if (!success.equals(other.success)) return false;
        if (!failed.equals(other.failed)) return false;

        return true;
    }

    @Override
    public String toString() {
        // Renders through store, so the text shows only the present counters, keyed by their store
        // addresses.
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    public static final class Builder {
        public static Builder newInstance(final PbOptional<PbIntUnsigned> success, final PbOptional<PbIntUnsigned> failed) {
            return new Builder()
                    .setSuccess(success)
                    .setFailed(failed);
        }

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final AnfeIpcxDashboardOptionsPacketsStats source) {
            return new Builder(source);
        }

        /**
         * Reads each counter's int from its address and converts it with PbIntUnsigned.fromInt; a
         * counter is set only when that conversion yields a value, otherwise it stays empty as in
         * a new builder.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = Builder.newInstance();

            final PbOptional<PbIntUnsigned> success = PbIntUnsigned.fromInt(store.getValueInt(Values.SUCCESS.getAddress()));

            if (success.isPresent()) {
                builder.setSuccess(success.get());
            }

            final PbOptional<PbIntUnsigned> failed = PbIntUnsigned.fromInt(store.getValueInt(Values.FAILED.getAddress()));

            if (failed.isPresent()) {
                builder.setFailed(failed.get());
            }

            return builder;
        }

        private PbOptional<PbIntUnsigned> success;
        private PbOptional<PbIntUnsigned> failed;

        private Builder() {
            this.success = PbOptional.empty();
            this.failed = PbOptional.empty();
        }

        /**
         * Shares the source's optional references, so the copy starts equal to the source and its
         * setters replace them without touching the source.
         */
        private Builder(final AnfeIpcxDashboardOptionsPacketsStats source) {
            PbArguments.checkNotNull(source, "source");

            this.success = source.success;
            this.failed = source.failed;
        }

        public PbOptional<PbIntUnsigned> getSuccess() {
            return success;
        }

        public Builder setSuccess(final PbOptional<PbIntUnsigned> success) {
            PbArguments.checkNotNull(success, "success");

            this.success = success;

            return this;
        }

        public Builder setSuccess(final PbIntUnsigned success) {
            return setSuccess(PbOptional.of(success));
        }

        public PbOptional<PbIntUnsigned> getFailed() {
            return failed;
        }

        public Builder setFailed(final PbOptional<PbIntUnsigned> failed) {
            PbArguments.checkNotNull(failed, "failed");

            this.failed = failed;

            return this;
        }

        public Builder setFailed(final PbIntUnsigned failed) {
            return setFailed(PbOptional.of(failed));
        }

        public AnfeIpcxDashboardOptionsPacketsStats build() {
            return new AnfeIpcxDashboardOptionsPacketsStats(this);
        }

        public PbStore store(final PbStoreOptions options) {
            return build().store(options);
        }

        /**
         * Builds a fresh instance on each call, so this hash is never cached and always follows
         * the builder's current fields.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            } else if (!(obj instanceof Builder)) {
                return false;
            }

            final Builder other = (Builder) obj;

            // Two builders are equal exactly when the instances they would build are equal.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * Store addresses for the two counters; store writes and restore reads these same constants,
     * so changing an address string changes where values are stored and looked up.
     */
    private enum Values implements PbStoreField {
        SUCCESS("success"),
        FAILED("failed");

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

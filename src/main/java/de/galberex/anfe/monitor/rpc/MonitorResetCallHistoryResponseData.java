/*
 * Immutable value with a single succeeded flag, built through its Builder and converted to and
 * from a PbStore under the key "succeeded". store always writes the flag, while restore keeps the
 * default false when the key is missing. The Builder's equals, hashCode and toString all work on a
 * freshly built instance, so two builders compare by their current value. Instances cache their
 * hash code lazily, and equals uses a cached mismatch as a shortcut.
 */
package de.galberex.anfe.monitor.rpc;

import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class MonitorResetCallHistoryResponseData {

    /**
     * Maps each field to its store address, and the address text is the key used in stored form.
     */
    private static enum Values implements PbStoreField {

        SUCCEEDED("succeeded");

        private final PbStoreAddress address;

        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final MonitorResetCallHistoryResponseData source) {
            return new Builder(source);
        }

        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = Builder.newInstance();
            // If the key is absent the builder keeps false, so an empty store restores to the
            // default instance's value.
            final PbOptional<Boolean> succeeded = store.getValueBool(Values.SUCCEEDED.getAddress());
            if (succeeded.isPresent()) {
                builder.setSucceeded(succeeded.get());
            }
            return builder;
        }

        /**
         * False by default, so DEFAULT_INSTANCE and any builder that is never set report no
         * success.
         */
        private boolean succeeded = false;

        private Builder() {
            // Nothing to do.
        }

        private Builder(final MonitorResetCallHistoryResponseData source) {
            PbArguments.checkNotNull(source, "source");

            succeeded = source.succeeded;
        }

        public boolean isSucceeded() {
            return succeeded;
        }

        public Builder setSucceeded(final boolean succeeded) {
            this.succeeded = succeeded;
            return this;
        }

        public MonitorResetCallHistoryResponseData build() {
            return new MonitorResetCallHistoryResponseData(this);
        }

        /**
         * Builds a new snapshot on every call, so later setter calls do not change a store that
         * was already returned.
         */
        public final PbStore store() {
            return build().store();
        }

        @Override
        public final int hashCode() {
            // The hash follows the builder's current state, so calling setSucceeded changes it,
            // which matters if a builder is kept in a hash-based collection.
            return build().hashCode();
        }

        @Override
        public final boolean equals(final Object obj) {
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
        public final String toString() {
            return build().toString();
        }
    }

    private static final MonitorResetCallHistoryResponseData DEFAULT_INSTANCE = new MonitorResetCallHistoryResponseData(Builder
        .newInstance());

    public static MonitorResetCallHistoryResponseData getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static MonitorResetCallHistoryResponseData restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    private final boolean succeeded;

    /**
     * Lazily cached hash, where 0 means not computed yet, so a computed result of 0 would simply
     * be computed again each time.
     */
    private int hash;

    private MonitorResetCallHistoryResponseData(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        succeeded = builder.succeeded;
    }

    public boolean isSucceeded() {
        return succeeded;
    }

    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValueBool(Values.SUCCEEDED.getAddress(), succeeded);
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + Booleans.hashCode(succeeded);
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MonitorResetCallHistoryResponseData)) {
            return false;
        }
        final MonitorResetCallHistoryResponseData other = (MonitorResetCallHistoryResponseData) obj;
        // Different cached hashes prove that the values differ. The shortcut is skipped when
        // either hash is still 0, because that only means not computed yet.
        if (hash != 0 &&
            other.hash != 0 &&
            hash != other.hash) {
            return false;
        }
        if (succeeded != other.succeeded) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Prints the stored form, so the text shows the same key and value that store writes.
        return store().toString();
    }
}

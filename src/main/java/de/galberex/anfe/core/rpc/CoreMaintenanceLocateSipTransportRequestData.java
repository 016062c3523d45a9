/*
 * Immutable request payload for locating SIP transport addresses, holding one
 * MaintenanceLocateSipTransportOptions value and converting it to and from a PbStore under the key
 * defined in Stores. Builder starts from the options' default instance, and restore replaces it
 * only when the store carries the options key, so an empty store yields the defaults. Unlike the
 * LDAP response type, restoring declares PbRestorationException, which the request handler maps to
 * a bad-request reply. The hash is computed lazily and cached, and equals uses it only as an early
 * mismatch test.
 */
package de.galberex.anfe.core.rpc;

import de.galberex.anfe.config.maintenance.locate_siptp.MaintenanceLocateSipTransportOptions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

@SuppressWarnings("unused")
public final class CoreMaintenanceLocateSipTransportRequestData {

    /**
     * Built from a fresh Builder, so it holds the default options.
     */
    private static final CoreMaintenanceLocateSipTransportRequestData DEFAULT_INSTANCE = new CoreMaintenanceLocateSipTransportRequestData(Builder.newInstance());

    public static CoreMaintenanceLocateSipTransportRequestData getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Can throw PbRestorationException, so callers must decide how a malformed payload is
     * answered.
     */
    public static CoreMaintenanceLocateSipTransportRequestData restore(final PbStore store)
    throws PbRestorationException {
        return Builder.restore(store).build();
    }

    /**
     * Never null: the builder starts from the default options and setOptions rejects null.
     */
    private final MaintenanceLocateSipTransportOptions options;

    // @formatter:off
    @SuppressWarnings("synthetic-access")
    private CoreMaintenanceLocateSipTransportRequestData(final Builder builder) {   PbArguments.checkNotNull(builder, "builder");
        // Copies the builder's reference; the final field keeps later builder edits out of this
        // instance.
        options = builder.options;
    }                   // @formatter:on

    public MaintenanceLocateSipTransportOptions getOptions() {
        return options;
    }

    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // Options are always written, even when they equal the defaults; the false argument is
        // passed to the options' own store method unchanged.
        storeBuilder.setStore(Stores.OPTIONS.getAddress(), options.store(false));
        return storeBuilder.build();
    }

    /**
     * Gives a separate builder seeded with these options, leaving this instance untouched.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    // @formatter:off
    private int hash;
    /**
     * A cached 0 means not yet computed. Example: options hashing to 7 give 31 * 1 + 7 = 38, which
     * is cached; a result of exactly 0 is recomputed on each call.
     */
    @SuppressWarnings("boxing")
    @Override public int hashCode() {
        int result = hash;
        if (result == 0) {              final int prime = 31;           result = 1;
            result = prime * result + options.hashCode();
            hash = result;
        }
        return result;
    }
                                @Override public boolean equals(final Object obj) {
        if (this == obj)                        { return true; }
        if (!(obj instanceof CoreMaintenanceLocateSipTransportRequestData)) { return false; }
        final CoreMaintenanceLocateSipTransportRequestData other = (CoreMaintenanceLocateSipTransportRequestData)obj;
        // Both cached hashes must be set before they are compared; differing values prove
        // inequality, equal ones fall through to comparing the options.
        if (hash != 0)  { if (other.hash != 0)          { if (hash != other.hash) { return false; } } }
                            if (!options.equals(other.options))         { return false; }
        return true;
    }
                                @Override public String toString() {
        // Text form is the stored form, matching what store produces.
        return store().toString();
    }                   // @formatter:on

    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final CoreMaintenanceLocateSipTransportRequestData source) {
            return new Builder(source);
        }

        /**
         * Absent options key keeps the defaults; a present but malformed entry surfaces as
         * PbRestorationException from this method.
         */
        public static Builder restore(final PbStore store)
        throws PbRestorationException {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();
            final PbOptional<PbStore> optionsStore = store.getStore(Stores.OPTIONS.getAddress());
            if (optionsStore.isPresent()) {
                // @formatter:off
                @SuppressWarnings("boxing")
                final PbStore value = optionsStore.get();
                builder.setOptions(MaintenanceLocateSipTransportOptions.restore(value));
            }                                       // @formatter:on
            return builder;
        }

        /**
         * Starts at the default instance, so build never sees null.
         */
        private MaintenanceLocateSipTransportOptions options;

        // @formatter:off
        private Builder() {
            // The defaults come from the options type itself, so a request without options sends
            // those defaults to the backend.
            options = MaintenanceLocateSipTransportOptions.getDefaultInstance();
        }
                                                                                @SuppressWarnings("synthetic-access")
        private Builder(final CoreMaintenanceLocateSipTransportRequestData source) {    PbArguments.checkNotNull(source, "source");
            // Takes the source's options reference directly, without going through a store.
            options = source.options;
        }                                                                               // @formatter:on

        public MaintenanceLocateSipTransportOptions getOptions() {
            return options;
        }

        public Builder setOptions(final MaintenanceLocateSipTransportOptions options) {
            // Rejecting null keeps the non-null rule that store, hashCode and equals depend on.
            PbArguments.checkNotNull(options, "options");

            this.options = options;
            return this;
        }

        // @formatter:off
        public CoreMaintenanceLocateSipTransportRequestData build() {
            // Each call creates a new instance from the current options; instances built earlier
            // keep their value.
            return new CoreMaintenanceLocateSipTransportRequestData(this);
        }
        public final PbStore store() {
            return build().store();
        }
        /**
         * Rebuilds on every call, so the hash follows later setter calls and is never cached on
         * the builder.
         */
        @Override public final int hashCode() {
            return build().hashCode();
        }
                                                @Override public final boolean equals(final Object obj) {
            if (this == obj)                            { return true; }
            if (!(obj instanceof Builder))          { return false; }
            final Builder other = (Builder)obj;
            return build().equals(other.build());
        }
                                                @Override public final String toString() {
            return build().toString();
        }                                               // @formatter:on

    }

    /**
     * Store keys for each field; renaming the key string breaks restoring stores written with the
     * old name.
     */
    private static enum Stores implements PbStoreField {
        // @formatter:off
        OPTIONS("options");                             private final PbStoreAddress address;

                            private Stores(final String address) {          PbArguments.checkNotNull(address, "address");
                                // Created once per constant at enum initialization and shared by
                                // store and restore.
                                this.address = PbStoreAddress.newInstance(address);
                            }
        @Override
        public PbStoreAddress getAddress() {
            return address;
        }                   // @formatter:on

    }

}

package de.galberex.anfe.backend.anynode.rpc;

import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Data for responding to an "{@code Anynode is connected}" RPC call.
 */
@SuppressWarnings("deprecation")
public final class AnynodeIsConnectedResponseData {

    /*
     * Values
     */

    /**
     * The fields under which the values are stored.
     */
    private enum Values implements PbStoreField {

        /**
         * Fields used to store the values.
         */
        CONNECTED("connected");

        /**
         * The address.
         */
        private final PbStoreAddress address;

        /**
         * Creates a new instance.
         *
         * @param address The address.
         */
        private Values(final String address) {
            // A null address fails while the enum constants are being set up, so it shows up as
            // soon as the class is loaded.
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        /**
         * @return The address.
         */
        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /*
     * Default instance
     */

    /**
     * The instance this factory will return if asked for a default instance of {@link AnynodeIsConnectedResponseData}.
     */
    private static final AnynodeIsConnectedResponseData DEFAULT_INSTANCE = new AnynodeIsConnectedResponseData(Builder.newInstance());

    /*
     * Factories
     */

    /**
     * Retrieves a default instance, in which all values are not set.
     *
     * @return A default instance.
     */
    public static AnynodeIsConnectedResponseData getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Restores a new instance.
     *
     * @param store The store.
     * @return The new instance.
     */
    public static AnynodeIsConnectedResponseData restore(final PbStore store) {
        // A store without the connected field restores as not connected, because the builder
        // defaults to false.
        return Builder.restore(store).build();
    }

    /*
     * Parameters
     */

    /**
     * Whether the backend is connected.
     */
    private final boolean connected;

    /*
     * Instance
     */

    /**
     * The cached hash code.
     * <p>
     * 0 is used to indicate that the hash code was not computed yet.
     */
    private int hash;

    /*
     * Instance
     */

    /**
     * Creates a new instance based on the builder.
     *
     * @param builder The builder to create directly with no other copying or storing.
     */
    private AnynodeIsConnectedResponseData(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        // The instance is immutable, so the hash code cached below never goes stale.
        connected = builder.connected;
    }

    /**
     * Returns whether the backend is connected.
     *
     * @return Whether the backend is connected.
     */
    public boolean isConnected() {
        return connected;
    }

    /**
     * Stores the values.
     *
     * @return The created store.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValueBool(Values.CONNECTED.getAddress(), connected);
        return storeBuilder.build();
    }

    /**
     * Creates a new builder based on the current values.
     *
     * @return A new builder.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /*
     * Object
     */

    @Override
    public int hashCode() {
        // A computed hash of 0 is never cached, so that case is recomputed on each call. For
        // example, connected = false gives 31 * 1 + Booleans.hashCode(false); this is nonzero
        // whenever that hash is not -31.
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + Booleans.hashCode(connected);
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AnynodeIsConnectedResponseData)) {
            return false;
        }
        final AnynodeIsConnectedResponseData other = (AnynodeIsConnectedResponseData) obj;
        // Two cached, differing hashes prove inequality without comparing fields. Uncached hashes
        // are skipped because 0 means "not computed".
        if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
            return false;
        }
        if (connected != other.connected) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // The text form is the stored form, so it contains the connected field under its store
        // address.
        return store().toString();
    }

    /**
     * Allows chained setting of parameters and instanciation of {@link AnynodeIsConnectedResponseData}.
     */
    public static final class Builder {

        /**
         * Creates a new instance.
         *
         * @return A new instance.
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Creates a new instance based on data held by the given {@link AnynodeIsConnectedResponseData}.
         *
         * @param source The {@link AnynodeIsConnectedResponseData} whose data to use for the new instance.
         * @return The new instance.
         */
        public static Builder copyOf(final AnynodeIsConnectedResponseData source) {
            return new Builder(source);
        }

        /**
         * Restores a new instance.
         *
         * @param store The store.
         * @return The new instance.
         */
        public static Builder restore(final PbStore store) {
            // Unlike setConnected, restore leaves the default false in place when the field is
            // absent, so an empty store equals the default instance.
            PbArguments.checkNotNull(store, "store");
            final Builder builder = newInstance();
            final PbOptional<Boolean> connected = store.getValueBool(Values.CONNECTED.getAddress());
            if (connected.isPresent()) {
                builder.setConnected(connected.get());
            }
            return builder;
        }

        /**
         * Default false matches the value the default instance reports.
         */
        private boolean connected = false;

        /**
         * Creates a new instance.
         */
        private Builder() {
            // Nothing to do.
        }

        /**
         * Creates a new instance based on data held by the given {@link AnynodeIsConnectedResponseData}.
         *
         * @param source The {@link AnynodeIsConnectedResponseData} whose data to use for the new instance.
         */
        private Builder(final AnynodeIsConnectedResponseData source) {
            PbArguments.checkNotNull(source, "source");
            connected = source.connected;
        }

        /**
         * Returns whether the backend is connected.
         *
         * @return Whether the backend is connected.
         */
        public boolean isConnected() {
            return connected;
        }

        /**
         * Sets whether the backend is connected.
         *
         * @param connected Whether the backend is connected.
         * @return The current object, i.e. {@code this}.
         */
        public Builder setConnected(final boolean connected) {
            this.connected = connected;
            return this;
        }

        /*
         * Buildable
         */

        /**
         * Creates a new {@link AnynodeIsConnectedResponseData} based on the builder's current configuration.
         *
         * @return The new class instance.
         */
        public AnynodeIsConnectedResponseData build() {
            return new AnynodeIsConnectedResponseData(this);
        }

        /*
         * Object
         */

        /**
         * Stores the values.
         *
         * @return The created store.
         */
        public final PbStore store() {
            return build().store();
        }

        @Override
        public final int hashCode() {
            // Builders hash and compare by the instance they would build, so two builders holding
            // the same value are equal even though builders are mutable.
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
            // Each comparison builds two new instances, so neither side's hash is cached and the
            // full field comparison always runs.
            return build().equals(other.build());
        }

        @Override
        public final String toString() {
            return build().toString();
        }
    }
}

package de.galberex.anfe.monitor.status;

import de.galberex.anynodemon.status.DatabaseState;
import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Database state that contains the status of a single database.
 */
public class MonitorDatabaseState {
    /**
     * The {@code MonitorDatabaseState} default instance.
     */
    private static final MonitorDatabaseState DEFAULT_INSTANCE = new MonitorDatabaseState(Builder.newInstance());

    /**
     * The server.
     */
    private final PbOptional<String> server;

    /**
     * The location.
     */
    private final PbOptional<String> location;

    /**
     * The reason.
     */
    private final PbOptional<String> reason;

    /**
     * The open flag.
     */
    private final boolean open;

    /**
     * The error flag.
     */
    private final boolean error;

    /**
     * The end flag.
     */
    private final boolean end;

    /**
     * The hash code.
     */
    private int hash;

    /**
     * Returns the default instance.
     *
     * @return the default instance
     */
    public static MonitorDatabaseState getDefaultInstance() {
        // The shared instance has all three optional fields empty and all three flags false, the
        // same as a fresh builder's defaults.
        return DEFAULT_INSTANCE;
    }

    /**
     * Creates a {@code MonitorDatabaseState} instance from a {@code DatabaseState} instance.
     *
     * @param databaseState the {@code DatabaseState} instance
     * @return the newly created {@code MonitorDatabaseState} instance
     * @throws IllegalArgumentException if {@code databaseState} is {@code null}
     */
    public static MonitorDatabaseState fromDatabaseState(final DatabaseState databaseState) {
        // Copies all six values directly; none is left at a builder default.
        return Builder.fromDatabaseState(databaseState).build();
    }

    /**
     * Creates a {@code MonitorDatabaseState} instance from a {@code Store} instance.
     *
     * @param store a store that contains {@code MonitorDatabaseState} data
     * @return the newly created {@code MonitorDatabaseState} instance
     * @throws IllegalArgumentException if {@code store} is {@code null}
     * @see #store()
     */
    public static MonitorDatabaseState restore(PbStore store) {
        // Keys missing from the store keep the builder defaults, so an empty store yields a value
        // equal to the default instance.
        return MonitorDatabaseState.Builder.restore(store).build();
    }

    /**
     * Creates a {@code MonitorDatabaseState} instance.
     *
     * @param builder the {@code MonitorDatabaseState} builder
     * @throws IllegalArgumentException if {@code builder} is {@code null}
     */
    private MonitorDatabaseState(final Builder builder) {
        // Every field is taken from the builder as it stands, so later changes to the builder do
        // not reach this instance.
        PbArguments.checkNotNull(builder, "builder");
        server = builder.server;
        location = builder.location;
        reason = builder.reason;
        open = builder.open;
        error = builder.error;
        end = builder.end;
    }

    /**
     * Returns the server.
     *
     * @return the server
     */
    public PbOptional<String> getServer() {
        return server;
    }

    /**
     * Returns the location.
     *
     * @return the location
     */
    public PbOptional<String> getLocation() {
        return location;
    }

    /**
     * Returns the reason.
     *
     * @return the reason
     */
    public PbOptional<String> getReason() {
        return reason;
    }

    /**
     * Returns the open flag.
     *
     * @return the open flag
     */
    public boolean isOpen() {
        return open;
    }

    /**
     * Returns the error flag.
     *
     * @return the error flag
     */
    public boolean isError() {
        return error;
    }

    /**
     * Returns the end flag.
     *
     * @return the end flag
     */
    public boolean isEnd() {
        return end;
    }

    /**
     * Returns a store that contains the {@code MonitorDatabaseState} data.
     *
     * @return a store that contains the {@code MonitorDatabaseState} data
     */
    public PbStore store() {
        // Absent optional values are left out of the store entirely, while the three flags are
        // always written, even when false.
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        if (server.isPresent()) {
            storeBuilder.setValue(Values.SERVER.getAddress(), server.get());
        }
        if (location.isPresent()) {
            storeBuilder.setValue(Values.LOCATION.getAddress(), location.get());
        }
        if (reason.isPresent()) {
            storeBuilder.setValue(Values.REASON.getAddress(), reason.get());
        }
        // The flags have no absent state, so a restored store always carries them; only the
        // optional strings can be missing.
        storeBuilder.setValueBool(Values.OPEN.getAddress(), open);
        storeBuilder.setValueBool(Values.ERROR.getAddress(), error);
        storeBuilder.setValueBool(Values.END.getAddress(), end);
        return storeBuilder.build();
    }

    /**
     * Returns a new {@code Builder} initialized with the data from this {@code MonitorDatabaseState} instance.
     *
     * @return a new {@code Builder} initialized with the data from this {@code MonitorDatabaseState} instance
     */
    public MonitorDatabaseState.Builder newBuilder() {
        // The builder starts from this instance's current values; changes to it never alter this
        // instance, since all fields here are final.
        return MonitorDatabaseState.Builder.copyOf(this);
    }

    /**
     * Returns the hash code of this instance.
     *
     * @return the hash code of this instance
     */
    @Override
    public int hashCode() {
        // The hash is computed lazily and cached in a plain field; a result that is really 0 is
        // recomputed on every call, which is harmless because the fields never change.
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + server.hashCode();
            result = prime * result + location.hashCode();
            result = prime * result + reason.hashCode();
            result = prime * result + Booleans.hashCode(open);
            result = prime * result + Booleans.hashCode(error);
            result = prime * result + Booleans.hashCode(end);
            // Unsynchronized caching is acceptable because every thread computes the same value
            // from immutable fields.
            hash = result;
        }
        return result;
    }

    /**
     * Returns whether this instance equals to another instance.
     *
     * @param obj another instance
     * @return {@code true}, if this instance equals to another instance, otherwise {@code false}
     */
    @Override
    public boolean equals(final Object obj) {
        // Fields are compared in the same order as in hashCode, with the cheap identity check
        // first.
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MonitorDatabaseState)) {
            return false;
        }
        final MonitorDatabaseState other = (MonitorDatabaseState) obj;
        // A mismatch between cached hashes proves inequality cheaply; this relies on both caches
        // being filled from the same formula in hashCode.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }
        if (!server.equals(other.server)) {
            return false;
        }
        if (!location.equals(other.location)) {
            return false;
        }
        if (!reason.equals(other.reason)) {
            return false;
        }
        if (open != other.open) {
            return false;
        }
        if (error != other.error) {
            return false;
        }
        if (end != other.end) {
            return false;
        }
        return true;
    }

    /**
     * Returns a string containing all {@code MonitorDatabaseState} data.
     *
     * @return a string containing all {@code MonitorDatabaseState} data
     */
    @Override
    public String toString() {
        // The text form is the store form, so the optional values that are absent do not appear.
        return store().toString();
    }

    /**
     * Builder for creating {@code MonitorDatabaseState} instances.
     */
    public static final class Builder {
        /**
         * Creates a new, empty {@code Builder} instance.
         *
         * @return the newly created {@code Builder} instance
         */
        public static MonitorDatabaseState.Builder newInstance() {
            return new MonitorDatabaseState.Builder();
        }

        /**
         * Creates a {@code Builder} instance from a {@code MonitorDatabaseState} instance.
         *
         * @param source the source instance
         * @return the newly created {@code Builder} instance
         * @throws IllegalArgumentException if {@code source} is {@code null}
         */
        public static MonitorDatabaseState.Builder copyOf(final MonitorDatabaseState source) {
            return new MonitorDatabaseState.Builder(source);
        }

        /**
         * Creates a {@code Builder} instance from a {@code DatabaseState} instance.
         *
         * @param databaseState the source instance
         * @return the newly created {@code Builder} instance
         * @throws IllegalArgumentException if {@code databaseState} is {@code null}
         */
        public static MonitorDatabaseState.Builder fromDatabaseState(final DatabaseState databaseState) {
            // The source's values are taken as returned; the Optional overloads reject a null from
            // any getter.
            PbArguments.checkNotNull(databaseState, "databaseState");
            final MonitorDatabaseState.Builder builder = MonitorDatabaseState.Builder.newInstance();
            builder.setServer(databaseState.getServer()).setLocation(databaseState.getLocation())
                   .setReason(databaseState.getReason()).setOpen(databaseState.isOpen())
                   .setError(databaseState.isError()).setEnd(databaseState.isEnd());
            return builder;
        }

        /**
         * Restores a {@code Builder} instance from a {@code Store} instance.
         *
         * @param store a store that contains {@code MonitorDatabaseState} data
         * @return the newly created {@code Builder} instance
         * @throws IllegalArgumentException if {@code store} is {@code null}
         * @see #store()
         */
        public static MonitorDatabaseState.Builder restore(final PbStore store) {
            // Each key is read on its own, so a store that holds only some keys restores the rest
            // to builder defaults.
            PbArguments.checkNotNull(store, "store");
            final MonitorDatabaseState.Builder builder = MonitorDatabaseState.Builder.newInstance();

            // The Optional overload and the String overload of the setters store the same thing,
            // so restoring location through the String form and the others through the Optional
            // form gives equal results.
            final PbOptional<String> server = store.getValue(Values.SERVER.getAddress());
            if (server.isPresent()) {
                builder.setServer(server);
            }

            final PbOptional<String> location = store.getValue(Values.LOCATION.getAddress());
            if (location.isPresent()) {
                builder.setLocation(location.get());
            }

            final PbOptional<String> reason = store.getValue(Values.REASON.getAddress());
            if (reason.isPresent()) {
                builder.setReason(reason);
            }

            // Stores written by store() always contain the flags; the presence check only matters
            // for stores created elsewhere.
            final PbOptional<Boolean> open = store.getValueBool(Values.OPEN.getAddress());
            if (open.isPresent()) {
                builder.setOpen(open.get());
            }

            final PbOptional<Boolean> error = store.getValueBool(Values.ERROR.getAddress());
            if (error.isPresent()) {
                builder.setError(error.get());
            }

            final PbOptional<Boolean> end = store.getValueBool(Values.END.getAddress());
            if (end.isPresent()) {
                builder.setEnd(end.get());
            }

            return builder;
        }

        /**
         * The server.
         */
        private PbOptional<String> server;

        /**
         * The location.
         */
        private PbOptional<String> location;

        /**
         * The reason.
         */
        private PbOptional<String> reason;

        /**
         * The open flag.
         */
        private boolean open;

        /**
         * The error flag.
         */
        private boolean error;

        /**
         * The end flag.
         */
        private boolean end;

        /**
         * Creates a new instance.
         */
        private Builder() {
            // The Optional fields must never be null, because hashCode, equals and store() call
            // methods on them without a check; only the flags can rely on Java's default of false.
            server = PbOptional.empty();
            location = PbOptional.empty();
            reason = PbOptional.empty();
        }

        /**
         * Creates an instance. All properties will be initialized with the data from the given instance.
         *
         * @param source a {@code MonitorDatabaseState} instance from which all properties will be initialized
         * @throws IllegalArgumentException if {@code source} is {@code null}
         */
        private Builder(final MonitorDatabaseState source) {
            // Optional values are shared with the source rather than copied; because they are
            // immutable, this does not matter.
            PbArguments.checkNotNull(source, "source");
            server = source.server;
            location = source.location;
            reason = source.reason;
            open = source.open;
            error = source.error;
            end = source.end;
        }

        /**
         * Returns the server.
         *
         * @return the server
         */
        public PbOptional<String> getServer() {
            return server;
        }

        /**
         * Sets the server.
         *
         * @param server the server
         * @return this {@code Builder} instance
         * @throws IllegalArgumentException if {@code server} is {@code null}
         */
        public MonitorDatabaseState.Builder setServer(final PbOptional<String> server) {
            PbArguments.checkNotNull(server, "server");
            this.server = server;
            return this;
        }

        /**
         * Sets the server.
         *
         * @param server the server
         * @return this {@code Builder} instance
         * @throws IllegalArgumentException if {@code server} is {@code null}
         */
        public MonitorDatabaseState.Builder setServer(final String server) {
            // Wrapping the string in Optional.of makes the value present; use the Optional
            // overload with an empty value to clear it.
            return setServer(PbOptional.of(server));
        }

        /**
         * Returns the location.
         *
         * @return the location
         */
        public PbOptional<String> getLocation() {
            return location;
        }

        /**
         * Sets the location.
         *
         * @param location the location
         * @return this {@code Builder} instance
         * @throws IllegalArgumentException if {@code location} is {@code null}
         */
        public MonitorDatabaseState.Builder setLocation(final PbOptional<String> location) {
            PbArguments.checkNotNull(location, "location");
            this.location = location;
            return this;
        }

        /**
         * Sets the location.
         *
         * @param location the location
         * @return this {@code Builder} instance
         * @throws IllegalArgumentException if {@code location} is {@code null}
         */
        public MonitorDatabaseState.Builder setLocation(final String location) {
            return setLocation(PbOptional.of(location));
        }

        /**
         * Returns the reason.
         *
         * @return the reason
         */
        public PbOptional<String> getReason() {
            return reason;
        }

        /**
         * Sets the reason.
         *
         * @param reason the reason
         * @return this {@code Builder} instance
         * @throws IllegalArgumentException if {@code reason} is {@code null}
         */
        public MonitorDatabaseState.Builder setReason(final PbOptional<String> reason) {
            PbArguments.checkNotNull(reason, "reason");
            this.reason = reason;
            return this;
        }

        /**
         * Sets the reason.
         *
         * @param reason the reason
         * @return this {@code Builder} instance
         * @throws IllegalArgumentException if {@code reason} is {@code null}
         */
        public MonitorDatabaseState.Builder setReason(final String reason) {
            return setReason(PbOptional.of(reason));
        }

        /**
         * Returns the open flag.
         *
         * @return the open flag
         */
        public boolean isOpen() {
            return open;
        }

        /**
         * Sets the open flag.
         *
         * @param open the open flag
         * @return this {@code Builder} instance
         */
        public MonitorDatabaseState.Builder setOpen(final boolean open) {
            // A primitive boolean is autoboxed here, so this check can never fail.
            PbArguments.checkNotNull(open, "open");
            this.open = open;
            return this;
        }

        /**
         * Returns the error flag.
         *
         * @return the error flag
         */
        public boolean isError() {
            return error;
        }

        /**
         * Sets the error flag.
         *
         * @param error the error flag
         * @return this {@code Builder} instance
         */
        public MonitorDatabaseState.Builder setError(final boolean error) {
            PbArguments.checkNotNull(error, "error");
            this.error = error;
            return this;
        }

        /**
         * Returns the end flag.
         *
         * @return the end flag
         */
        public boolean isEnd() {
            return end;
        }

        /**
         * Sets the end flag.
         *
         * @param end the end flag
         * @return this {@code Builder} instance
         */
        public MonitorDatabaseState.Builder setEnd(final boolean end) {
            PbArguments.checkNotNull(end, "end");
            this.end = end;
            return this;
        }

        /**
         * Creates the {@code MonitorDatabaseState} instance defined by the data in this {@code Builder} instance.
         *
         * @return the newly created {@code MonitorDatabaseState} instance
         */
        public MonitorDatabaseState build() {
            // Each call makes a new instance, so the builder can be changed and built again.
            return new MonitorDatabaseState(this);
        }

        /**
         * Returns a store that contains the {@code MonitorDatabaseState} data.
         *
         * @return a store that contains the {@code MonitorDatabaseState} data
         */
        public PbStore store() {
            return build().store();
        }

        /**
         * Returns the hash code of this instance.
         *
         * @return the hash code of this instance
         */
        @Override
        public int hashCode() {
            // hashCode and equals are based on a value built from the current contents, so a
            // builder used as a map key becomes unreachable once it is changed.
            return build().hashCode();
        }

        /**
         * Returns whether this instance equals to another instance.
         *
         * @param obj another instance
         * @return {@code true}, if this instance equals to another instance, otherwise {@code false}
         */
        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof MonitorDatabaseState.Builder)) {
                return false;
            }
            final MonitorDatabaseState.Builder other = (MonitorDatabaseState.Builder) obj;
            // Two builders are equal when the states they would build are equal, regardless of
            // their history.
            return build().equals(other.build());
        }

        /**
         * Returns a string containing all {@code MonitorDatabaseState} data.
         *
         * @return a string containing all {@code MonitorDatabaseState} data
         */
        @Override
        public String toString() {
            return build().toString();
        }

    }

    /**
     * Addresses of all {@code MonitorDatabaseState} properties that are not connected to a store.
     *
     * @see #store()
     */
    private enum Values implements PbStoreField {

        /**
         * The address of the server.
         */
        SERVER("server"),

        /**
         * The address of the location.
         */
        LOCATION("location"),

        /**
         * The address of the reason.
         */
        REASON("reason"),

        /**
         * The address of the open flag.
         */
        OPEN("open"),

        /**
         * The address of the error flag.
         */
        ERROR("error"),

        /**
         * The address of the end flag.
         */
        END("end");

        /**
         * The store address.
         */
        private final PbStoreAddress address;

        /**
         * Creates an instance.
         *
         * @param address the address
         * @throws IllegalArgumentException if {@code address} is {@code null}
         */
        private Values(final String address) {
            // The string passed here becomes the persisted key; renaming it changes the store
            // format and stops older stores from being restored.
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        /**
         * Returns the store address.
         *
         * @return the store address
         */
        @Override
        public PbStoreAddress getAddress() {
            return address;
        }

    }

    /**
     * Addresses of all {@code MonitorDatabaseState} properties that are connected to a store.
     *
     * @see #store()
     */
    private enum Stores implements PbStoreField {

        /**
         * Having no constants means the constructor and getAddress are never run.
         */
        ; // no stores activated

        /**
         * The store address.
         */
        private final PbStoreAddress address;

        /**
         * Creates an instance.
         *
         * @param address the address
         * @throws IllegalArgumentException if {@code address} is {@code null}
         */
        Stores(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        /**
         * Returns the store address.
         *
         * @return the store address
         */
        @Override
        public PbStoreAddress getAddress() {
            return address;
        }

    }

}

/*
 * Holds a database connection snapshot as an immutable value that converts to and from a PbStore.
 * Values are set on the mutable Builder, fixed by build(), and written by store() under the
 * addresses held in the Values enum. Builder.restore reads the same addresses back, so store and
 * restore must agree on every name. newBuilder seeds a Builder from an instance to make changed
 * copies. Equality, hashing and toString all work on the six field values, and toString renders
 * the stored form.
 */
package de.galberex.anynodemon.status;

import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Immutable snapshot of a database connection: optional server, location and reason texts plus
 * open, error and end flags.
 */
public class DatabaseState {
    /**
     * Each constant's text becomes the address under which store() writes and restore() reads that
     * field; changing a text means a Store written with the old text restores without that field.
     */
    private enum Values implements PbStoreField {
        SERVER("server"),
        LOCATION("location"),
        REASON("reason"),
        OPEN("open"),
        ERROR("error"),
        END("end");

        private final PbStoreAddress address;

        /**
         * The address is built once per constant when the enum is initialised, so getAddress hands
         * out the same instance on every call.
         */
        private Values(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    private enum Stores implements PbStoreField {
        /**
         * This enum has no constants, so it holds no store addresses.
         */
        ;

        private final PbStoreAddress address;

        private Stores(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * Shared instance with all texts empty and all flags false.
     */
    private static final DatabaseState DEFAULT_INSTANCE = new DatabaseState(Builder.newInstance());

    /**
     * Returns the same object on every call; callers that need changes go through newBuilder
     * rather than altering it.
     */
    public static DatabaseState getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Equivalent to Builder.restore(store).build(); a null store is rejected by the check in
     * Builder.restore.
     */
    public static DatabaseState restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    private final PbOptional<String> server;
    private final PbOptional<String> location;
    private final PbOptional<String> reason;
    private final boolean open;
    private final boolean error;
    private final boolean end;
    /**
     * Lazily cached hash code written by hashCode; 0 means not yet computed, so a real hash of 0
     * is recomputed on each call.
     */
    private int hash;

    /**
     * The constructor is private, so every instance comes from Builder.build, including the
     * default instance, and each field is assigned once.
     */
    private DatabaseState(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        server = builder.server;
        location = builder.location;
        reason = builder.reason;
        open = builder.open;
        error = builder.error;
        end = builder.end;
    }

    public PbOptional<String> getServer() {
        return server;
    }

    public PbOptional<String> getLocation() {
        return location;
    }

    public PbOptional<String> getReason() {
        return reason;
    }

    public boolean isOpen() {
        return open;
    }

    public boolean isError() {
        return error;
    }

    public boolean isEnd() {
        return end;
    }

    /**
     * Absent texts are left out of the Store, but all three flags are always written, even when
     * false.
     */
    public PbStore store() {
        // Example: server "db1", no location or reason, open true gives a Store with server, open
        // true, error false and end false; restoring it yields an equal state.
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
        storeBuilder.setValueBool(Values.OPEN.getAddress(), open);
        storeBuilder.setValueBool(Values.ERROR.getAddress(), error);
        storeBuilder.setValueBool(Values.END.getAddress(), end);
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Fields are combined in the same order equals compares them, each step multiplying the
        // running value by 31; concurrent callers can only write the same value into hash.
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
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DatabaseState)) {
            return false;
        }
        final DatabaseState other = (DatabaseState) obj;
        // Cached hashes are compared only when both sides have one, since 0 means not computed.
        if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
            return false;
        }
        // The fields checked here are the ones hashCode mixes, which keeps equal objects at equal
        // hashes.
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

    @Override
    public String toString() {
        // Builds a new Store on each call, so the text shows only present texts plus all three
        // flags.
        return store().toString();
    }

    /**
     * Mutable counterpart used both to create instances and, through copyOf, to derive changed
     * copies; each setter returns this so calls can be chained.
     */
    public static final class Builder {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(DatabaseState source) {
            return new Builder(source);
        }

        /**
         * Reads each entry independently. A missing text stays empty and a missing flag stays
         * false, so a partial Store still restores.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = newInstance();

            final PbOptional<String> server = store.getValue(Values.SERVER.getAddress());
            if (server.isPresent()) {
                builder.setServer(server);
            }

            final PbOptional<String> location = store.getValue(Values.LOCATION.getAddress());
            if (location.isPresent()) {
                // Unlike the other texts this goes through the String overload, which wraps the
                // value with Optional.of.
                builder.setLocation(location.get());
            }

            final PbOptional<String> reason = store.getValue(Values.REASON.getAddress());
            if (reason.isPresent()) {
                builder.setReason(reason);
            }

            // Example: a Store holding only open true restores open true with error and end false,
            // equal to an instance built with setOpen(true) alone.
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
         * Text fields start empty rather than null, so DatabaseState can call hashCode and equals
         * on them without checks.
         */
        private PbOptional<String> server = PbOptional.empty();
        private PbOptional<String> location = PbOptional.empty();
        private PbOptional<String> reason = PbOptional.empty();
        /**
         * The flags rely on Java's default of false, which is also what restore keeps when an
         * entry is missing.
         */
        private boolean open;
        private boolean error;
        private boolean end;

        private Builder() {
            super();
        }

        private Builder(DatabaseState source) {
            PbArguments.checkNotNull(source, "source");
            server = source.server;
            location = source.location;
            reason = source.reason;
            open = source.open;
            error = source.error;
            end = source.end;
        }

        public PbOptional<String> getServer() {
            return server;
        }

        /**
         * Passing an empty optional clears the server, and store() then leaves it out.
         */
        public Builder setServer(PbOptional<String> server) {
            PbArguments.checkNotNull(server, "server");
            this.server = server;
            return this;
        }

        /**
         * Shorthand that wraps a plain text as a present value before the optional setter runs its
         * null check.
         */
        public Builder setServer(String server) {
            return setServer(PbOptional.of(server));
        }

        public PbOptional<String> getLocation() {
            return location;
        }

        public Builder setLocation(PbOptional<String> location) {
            PbArguments.checkNotNull(location, "location");
            this.location = location;
            return this;
        }

        public Builder setLocation(String location) {
            return setLocation(PbOptional.of(location));
        }

        public PbOptional<String> getReason() {
            return reason;
        }

        public Builder setReason(PbOptional<String> reason) {
            PbArguments.checkNotNull(reason, "reason");
            this.reason = reason;
            return this;
        }

        public Builder setReason(String reason) {
            return setReason(PbOptional.of(reason));
        }

        public boolean isOpen() {
            return open;
        }

        public Builder setOpen(boolean open) {
            // The boolean is boxed here to fit the argument, and the resulting Boolean is never
            // null.
            PbArguments.checkNotNull(open, "open");
            this.open = open;
            return this;
        }

        public boolean isError() {
            return error;
        }

        public Builder setError(boolean error) {
            PbArguments.checkNotNull(error, "error");
            this.error = error;
            return this;
        }

        public boolean isEnd() {
            return end;
        }

        public Builder setEnd(boolean end) {
            PbArguments.checkNotNull(end, "end");
            this.end = end;
            return this;
        }

        /**
         * Each call creates a new instance from the builder's current fields. Later changes to the
         * builder leave earlier results unchanged.
         */
        public DatabaseState build() {
            return new DatabaseState(this);
        }

        public PbStore store() {
            return build().store();
        }

        /**
         * Builders are mutable, so this hash changes whenever a field is set. A builder used as a
         * map key or set element will not be found again after it is modified.
         */
        @Override
        public int hashCode() {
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
            final Builder other = (Builder) obj;
            // Two distinct builders with equal fields are equal; each call builds two new
            // instances, so the cost grows with how often it is used.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }
}

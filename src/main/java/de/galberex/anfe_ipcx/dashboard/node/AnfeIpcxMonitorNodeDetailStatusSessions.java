/*
 * Holds two optional unsigned call counters, one for incoming and one for outgoing calls, as an
 * immutable value that is created through the nested Builder and converted to and from a PbStore.
 * Builder.restore reads each key named in Values and sets a field only when a value is found, and
 * build() passes the builder to the constructor, which copies its fields. store() does the reverse
 * and writes only the fields that are present, so an empty field produces no key at all. Equality,
 * hashing and toString all depend only on field values, and the Builder delegates each of them to
 * a freshly built instance.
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

public class AnfeIpcxMonitorNodeDetailStatusSessions implements PbToStoreConvertible {

    /**
     * Built from an empty builder, so both counters are empty and storing it yields a store with
     * no keys.
     */
    private static final AnfeIpcxMonitorNodeDetailStatusSessions DEFAULT_INSTANCE = new AnfeIpcxMonitorNodeDetailStatusSessions(Builder.newInstance());

    /**
     * Returns the default instance of this class.
     *
     * @return default instance
     */
    public static AnfeIpcxMonitorNodeDetailStatusSessions getDefaultInstance() {
        return AnfeIpcxMonitorNodeDetailStatusSessions.DEFAULT_INSTANCE;
    }

    /**
     * Restores an instance from store array.
     *
     * @param store store array
     * @return restored instance
     */
    public static AnfeIpcxMonitorNodeDetailStatusSessions restore(final PbStore store) {
        return AnfeIpcxMonitorNodeDetailStatusSessions.Builder.restore(store).build();
    }

    /**
     * Empty when the counter was never set or was not found while restoring; store() then leaves
     * its key out.
     */
    private final PbOptional<PbIntUnsigned> incomingCalls;

    private final PbOptional<PbIntUnsigned> outgoingCalls;

    /**
     * Lazily cached hash code, where 0 means not yet computed; it is written only by hashCode.
     */
    private int hash;

    /**
     * Constructs an instance of this class based on given builder.
     *
     * @param builder builder
     */
    public AnfeIpcxMonitorNodeDetailStatusSessions(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        // The instance keeps the references held at build time, and later builder setters only
        // reassign builder fields, so they do not change an already built instance.
        this.incomingCalls = builder.incomingCalls;
        this.outgoingCalls = builder.outgoingCalls;
    }

    public PbOptional<PbIntUnsigned> getIncomingCalls() {
        return this.incomingCalls;
    }

    public PbOptional<PbIntUnsigned> getOutgoingCalls() {
        return this.outgoingCalls;
    }

    @Override
    public PbStore store(final PbStoreOptions options) {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // Each field is written only when present, so restore of this store leaves absent fields
        // empty again.
        if (this.incomingCalls.isPresent()) {
            storeBuilder.setValueInt(Values.INCOMING_CALLS.getAddress(), this.incomingCalls.get().intValue());
        }
        if (this.outgoingCalls.isPresent()) {
            storeBuilder.setValueInt(Values.OUTGOING_CALLS.getAddress(), this.outgoingCalls.get().intValue());
        }
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // When the computed hash happens to be 0, it is recomputed on every call; the result is
        // the same, so only the cost is affected.
        int result = this.hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + this.incomingCalls.hashCode();
            result = prime * result + this.outgoingCalls.hashCode();
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AnfeIpcxMonitorNodeDetailStatusSessions)) {
            return false;
        }
        final AnfeIpcxMonitorNodeDetailStatusSessions other = (AnfeIpcxMonitorNodeDetailStatusSessions) obj;
        // Cached hashes are used as a shortcut only when both sides have computed one; different
        // hashes prove the values differ, while equal hashes still fall through to the field
        // checks.
        if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
            return false;
        }
        if (!this.incomingCalls.equals(other.incomingCalls)) {
            return false;
        }
        if (!this.outgoingCalls.equals(other.outgoingCalls)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    /**
     * Builder for class {@link AnfeIpcxMonitorNodeDetailStatusSessions}.
     */
    public static final class Builder {

        /**
         * Creates and returns a new instance of this builder.
         *
         * @return new instance
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Creates and returns an instance of this builder based on the given instance.
         *
         * @param source instance
         * @return builder
         */
        public static Builder copyOf(final AnfeIpcxMonitorNodeDetailStatusSessions source) {
            return new Builder(source);
        }

        /**
         * Restores an instance from given store.
         *
         * @param store store array
         * @return instance restored from store array
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();
            // The int read at the incomingCalls key passes through PbIntUnsigned.fromInt, and the
            // setter runs only if that yields a present value, so a missing or unusable entry
            // leaves the empty value set by newInstance.
            PbOptional<PbIntUnsigned> incomingCalls = PbIntUnsigned.fromInt(store.getValueInt(Values.INCOMING_CALLS.getAddress()));
            if (incomingCalls.isPresent()) {
                builder.setIncomingCalls(incomingCalls.get());
            }
            PbOptional<PbIntUnsigned> outgoingCalls = PbIntUnsigned.fromInt(store.getValueInt(Values.OUTGOING_CALLS.getAddress()));
            if (outgoingCalls.isPresent()) {
                builder.setOutgoingCalls(outgoingCalls.get());
            }
            return builder;
        }

        private PbOptional<PbIntUnsigned> incomingCalls;

        private PbOptional<PbIntUnsigned> outgoingCalls;

        private Builder() {
            // Starting with empty fields is what both newInstance and the default instance rely
            // on.
            this.incomingCalls = PbOptional.empty();
            this.outgoingCalls = PbOptional.empty();
        }

        private Builder(final AnfeIpcxMonitorNodeDetailStatusSessions source) {
            PbArguments.checkNotNull(source, "source");

            // Shares the source's optionals, so a builder made by newBuilder() starts out equal to
            // that instance.
            this.incomingCalls = source.incomingCalls;
            this.outgoingCalls = source.outgoingCalls;
        }

        public PbOptional<PbIntUnsigned> getIncomingCalls() {
            return this.incomingCalls;
        }

        /**
         * Passing PbOptional.empty() clears the counter, whereas a null optional is rejected by
         * checkNotNull.
         */
        public Builder setIncomingCalls(final PbOptional<PbIntUnsigned> incomingCalls) {
            PbArguments.checkNotNull(incomingCalls, "incomingCalls");

            this.incomingCalls = incomingCalls;
            return this;
        }

        public Builder setIncomingCalls(final PbIntUnsigned incomingCalls) {
            return setIncomingCalls(PbOptional.of(incomingCalls));
        }

        public PbOptional<PbIntUnsigned> getOutgoingCalls() {
            return this.outgoingCalls;
        }

        public Builder setOutgoingCalls(final PbOptional<PbIntUnsigned> outgoingCalls) {
            PbArguments.checkNotNull(outgoingCalls, "outgoingCalls");

            this.outgoingCalls = outgoingCalls;
            return this;
        }

        public Builder setOutgoingCalls(final PbIntUnsigned outgoingCalls) {
            return setOutgoingCalls(PbOptional.of(outgoingCalls));
        }

        /**
         * Builds instance of {@link AnfeIpcxMonitorNodeDetailStatusSessions}.
         *
         * @return new instance
         */
        public AnfeIpcxMonitorNodeDetailStatusSessions build() {
            return new AnfeIpcxMonitorNodeDetailStatusSessions(this);
        }

        /**
         * Returns store of this builder.
         *
         * @param options to store options instance
         * @return store
         */
        public PbStore store(final PbStoreOptions options) {
            return build().store(options);
        }

        @Override
        public int hashCode() {
            // A new instance is built on every call so the hash matches that of an equal built
            // value; it is not cached because the builder fields can still change.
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
            // Two builders are equal when the instances they would build are equal, and not
            // because they are the same builder.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * Enumeration of attributes of this class.
     */
    private enum Values implements PbStoreField {

        /**
         * These strings are the keys that store() writes and restore() reads; if one is changed,
         * stores written with the old key no longer restore that field.
         */
        INCOMING_CALLS("incomingCalls"), OUTGOING_CALLS("outgoingCalls");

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
}

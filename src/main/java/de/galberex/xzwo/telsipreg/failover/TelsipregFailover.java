package de.galberex.xzwo.telsipreg.failover;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.base.JsonObject;
import de.galberex.xzwo.sipsn.SipsnStatusCodeFrom400To999Set;

/**
 * Telsipreg failover options.
 */
public final class TelsipregFailover {
    private static enum Values implements PbStoreField {
        GROUP_IDENTIFIER("groupIdentifier"), STATUS_CODES("statusCodes");

        private final PbStoreAddress address;

        private Values(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * Built once from an all-default builder; getDefaultInstance always returns this same object.
     */
    private static final TelsipregFailover DEFAULT_INSTANCE = new TelsipregFailover(
            Builder.newInstance());

    /**
     * Returns the single instance with all default values.
     * 
     * @return default instance
     */
    public static TelsipregFailover getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Restores an instance from a store.
     * 
     * @param store the store
     * @return the restored instance
     * @see #store()
     */
    public static TelsipregFailover restore(PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Creates an instance from a JSON object.
     * 
     * @param jsonObject JSON object
     * @return instance
     */
    public static TelsipregFailover fromJson(JsonObject jsonObject) {
        return Builder.fromJson(jsonObject).build();
    }

    private final PbOptional<String> groupIdentifier;
    private final SipsnStatusCodeFrom400To999Set statusCodes;

    /**
     * Not final and set without synchronisation; a race only makes two threads compute the same
     * value.
     */
    private int hash;

    private TelsipregFailover(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        groupIdentifier = builder.groupIdentifier;
        statusCodes = builder.statusCodes;
    }

    public PbOptional<String> getGroupIdentifier() {
        return groupIdentifier;
    }

    public SipsnStatusCodeFrom400To999Set getStatusCodes() {
        return statusCodes;
    }

    /**
     * Stores this instance in a {@link PbStore}.
     * 
     * @return store
     * @see #restore(PbStore)
     */
    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // An absent group identifier writes no entry; restore then keeps the builder's empty
        // default.
        if (groupIdentifier.isPresent()) {
            storeBuilder.setValue(Values.GROUP_IDENTIFIER.getAddress(),
                    groupIdentifier.get());
        }
        // An empty status-code set is left out of the store, and restore turns an absent value
        // back into the empty set, so a round trip keeps equality.
        if (!statusCodes.isEmpty()) {
            storeBuilder.setValue(Values.STATUS_CODES.getAddress(), statusCodes);
        }
        return storeBuilder.build();
    }

    /**
     * Stores this instance in a JSON object.
     *
     * @return JSON object
     */
    public JsonObject toJson() {
        JsonObject.Builder builder = JsonObject.Builder.newInstance();
        if (groupIdentifier.isPresent()) {
            builder.putString(Values.GROUP_IDENTIFIER.getAddress().toString(),
                    groupIdentifier.get());
        }
        if (!statusCodes.isEmpty()) {
            // Status codes go into JSON as their string form and come back through the same
            // fromString used for the store, so both formats share one text syntax.
            builder.putString(Values.STATUS_CODES.getAddress().toString(),
                    statusCodes.toString());
        }
        return builder.build();
    }

    /**
     * Creates a new builder that is pre-filled with the values of this
     * instance.
     * 
     * @return the new builder
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // The hash is computed lazily and cached; a real hash of 0 is simply recomputed on each
        // call, which gives the same value because the fields are final.
        if (hash == 0) {
            final int prime = 31;
            int result = 1;
            result = prime * result + groupIdentifier.hashCode();
            result = prime * result + statusCodes.hashCode();
            hash = result;
        }
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof TelsipregFailover))
            return false;
        TelsipregFailover other = (TelsipregFailover) obj;
        // Cached hashes are compared only when both are computed; if they differ the objects
        // cannot be equal, so the field comparison is skipped.
        if (hash != 0 && other.hash != 0 && hash != other.hash)
            return false;
        if (!groupIdentifier.equals(other.groupIdentifier))
            return false;
        if (!statusCodes.equals(other.statusCodes))
            return false;
        return true;
    }

    @Override
    public String toString() {
        // The text form is the store form, so two equal instances print alike.
        return store().toString();
    }

    /**
     * A builder for {@link TelsipregFailover}.
     */
    public static final class Builder {
        /**
         * Creates a new builder with all default values set.
         * 
         * @return the new builder
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Creates a new builder that is pre-filled with the values of an
         * existing instance.
         * 
         * @param source the values of this instance are copied to the new
         *               builder
         * @return the new builder
         */
        public static Builder copyOf(TelsipregFailover source) {
            return new Builder(source);
        }

        /**
         * Restores a builder from a store.
         * 
         * @param store the store
         * @return the restored builder
         * @see #store()
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            Builder builder = newInstance();
            PbOptional<String> groupIdentifier = store
                    .getValue(Values.GROUP_IDENTIFIER.getAddress());
            if (groupIdentifier.isPresent()) {
                builder.setGroupIdentifier(groupIdentifier);
            }
            // The stored value is passed to fromString even when absent; only a present result
            // replaces the empty default set.
            PbOptional<SipsnStatusCodeFrom400To999Set> statusCodes = SipsnStatusCodeFrom400To999Set
                    .fromString(store.getValue(Values.STATUS_CODES.getAddress()));
            if (statusCodes.isPresent()) {
                builder.setStatusCodes(statusCodes.get());
            }
            return builder;
        }

        /**
         * Creates a builder from a JSON object.
         * 
         * @param jsonObject JSON object
         * @return instance
         */
        public static Builder fromJson(JsonObject jsonObject) {
            PbArguments.checkNotNull(jsonObject, "jsonObject");
            Builder builder = newInstance();
            PbOptional<String> groupIdentifier = jsonObject
                    .getString(Values.GROUP_IDENTIFIER.getAddress().toString());
            if (groupIdentifier.isPresent()) {
                builder.setGroupIdentifier(groupIdentifier);
            }
            PbOptional<SipsnStatusCodeFrom400To999Set> statusCodes = SipsnStatusCodeFrom400To999Set
                    .fromString(
                            jsonObject.getString(Values.STATUS_CODES.getAddress().toString()));
            if (statusCodes.isPresent()) {
                builder.setStatusCodes(statusCodes.get());
            }
            return builder;
        }

        private PbOptional<String> groupIdentifier;
        private SipsnStatusCodeFrom400To999Set statusCodes;

        /**
         * Defaults are an empty group identifier and the empty status-code set, never null, so
         * store, equals and hashCode need no null checks.
         */
        private Builder() {
            groupIdentifier = PbOptional.empty();
            statusCodes = SipsnStatusCodeFrom400To999Set.getEmptyInstance();
        }

        private Builder(TelsipregFailover source) {
            PbArguments.checkNotNull(source, "source");
            // The source's values are taken over directly; an optional and a set shared this way
            // are only replaced by the setters, never changed in place.
            groupIdentifier = source.groupIdentifier;
            statusCodes = source.statusCodes;
        }

        public PbOptional<String> getGroupIdentifier() {
            return groupIdentifier;
        }

        public Builder setGroupIdentifier(PbOptional<String> groupIdentifier) {
            PbArguments.checkNotNull(groupIdentifier, "groupIdentifier");
            this.groupIdentifier = groupIdentifier;
            return this;
        }

        public Builder setGroupIdentifier(String groupIdentifier) {
            // A plain string is wrapped as present; use the optional overload to clear the
            // identifier.
            return setGroupIdentifier(PbOptional.of(groupIdentifier));
        }

        public SipsnStatusCodeFrom400To999Set getStatusCodes() {
            return statusCodes;
        }

        public Builder setStatusCodes(SipsnStatusCodeFrom400To999Set statusCodes) {
            PbArguments.checkNotNull(statusCodes, "statusCodes");
            this.statusCodes = statusCodes;
            return this;
        }

        public Builder setStatusCodes(String statusCodes) {
            // The text is parsed by SipsnStatusCodeFrom400To999Set.newInstance, so any syntax or
            // range error is raised by that method.
            return setStatusCodes(SipsnStatusCodeFrom400To999Set.newInstance(statusCodes));
        }

        /**
         * Builds a new instance from this builder.
         * 
         * @return new instance
         */
        public TelsipregFailover build() {
            return new TelsipregFailover(this);
        }

        /**
         * Stores the values of this builder in a store.
         * 
         * @return store
         * @see #restore(PbStore)
         */
        public PbStore store() {
            return build().store();
        }

        @Override
        public int hashCode() {
            // Builders hash and compare by the instance they would build, so two builders with
            // equal values are equal even while being changed; a builder in a hashed set must not
            // change afterwards.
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
            Builder other = (Builder) obj;
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }
}

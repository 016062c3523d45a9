/*
 * Holds the optional changes for modifying a routing domain, a display name and a set of source
 * nodes, as an immutable value made through the nested Builder. Builder gathers the fields and
 * build copies them into a new instance; newBuilder goes the other way so a value can be edited.
 * store writes only the fields that are present, under the addresses held by the Values and Stores
 * enums, and restore reads the same addresses back. A store round trip therefore keeps which
 * fields were set. Equality, hashing and toString all work on the two optional fields.
 */
package de.galberex.anfe_ipcx.routing_domain;

import de.galberex.xzwo.cs.object.CsObjectRecordNameSet;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;

public class AnfeIpcxModifyRoutingDomainOptions implements PbToStoreConvertible {

    /**
     * Built from an empty builder, so both fields are empty and store returns a store with nothing
     * set.
     */
    private static final AnfeIpcxModifyRoutingDomainOptions DEFAULT_INSTANCE = new AnfeIpcxModifyRoutingDomainOptions(Builder.newInstance());

    public static AnfeIpcxModifyRoutingDomainOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static AnfeIpcxModifyRoutingDomainOptions restore(PbStore store) {
        return Builder.restore(store).build();
    }

    private final PbOptional<String> displayName;
    private final PbOptional<CsObjectRecordNameSet> sourceNodes;

    /**
     * Caches hashCode, with 0 meaning not yet computed; the cache stays valid because both fields
     * are final. If the computed hash is itself 0, it is worked out again on each call.
     */
    private int hash;

    /**
     * Takes the builder's current optionals; later setter calls replace the builder's own fields
     * and do not reach this instance.
     */
    public AnfeIpcxModifyRoutingDomainOptions(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.displayName = builder.getDisplayName();
        this.sourceNodes = builder.getSourceNodes();
    }

    public PbOptional<String> getDisplayName() {
        return displayName;
    }

    public PbOptional<CsObjectRecordNameSet> getSourceNodes() {
        return sourceNodes;
    }

    @Override
    public PbStore store(PbStoreOptions options) {
        PbStore.Builder out = PbStore.Builder.newInstance();

        // Empty fields are left out rather than stored as empty, which is how restore tells a set
        // field from an unset one.
        if (displayName.isPresent()) {
            out.setValue(Values.DISPLAY_NAME.getAddress(), displayName.get());
        }
        if (sourceNodes.isPresent()) {
            // Source nodes go in as a nested store made by the set's own store method, which
            // matches CsObjectRecordNameSet.restore in Builder.restore.
            out.setStore(Stores.SOURCE_NODES.getAddress(), sourceNodes.get().store());
        }
        return out.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Example: when both field hash codes are 0, result is 31 * (31 * 1 + 0) + 0 = 961.
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + displayName.hashCode();
            result = prime * result + sourceNodes.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AnfeIpcxModifyRoutingDomainOptions)) {
            return false;
        }

        AnfeIpcxModifyRoutingDomainOptions other = (AnfeIpcxModifyRoutingDomainOptions) obj;

        // Two cached hashes that are both nonzero and different prove the values are unequal
        // without comparing fields. A 0 on either side means that hash was not computed yet, so
        // this check is skipped.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
            return false;
        }

        if (!displayName.equals(other.displayName)) {
            return false;
        }
        if (!sourceNodes.equals(other.sourceNodes)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        // Renders the store form, so the output shows only the fields that are present.
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    // ********************************** Class Builder **********************************
    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(AnfeIpcxModifyRoutingDomainOptions source) {
            return new Builder(source);
        }

        public static Builder restore(PbStore store) {
            // A null store is rejected, and any address missing from the store leaves its field
            // empty.
            PbArguments.checkNotNull(store, "store");
            Builder out = newInstance();

            PbOptional<String> displayNameOptional = store.getValue(Values.DISPLAY_NAME.getAddress());
            if (displayNameOptional.isPresent()) {
                out.setDisplayName(displayNameOptional.get());
            }
            PbOptional<PbStore> sourceNodesOptional = store.getStore(Stores.SOURCE_NODES.getAddress());
            if (sourceNodesOptional.isPresent()) {
                out.setSourceNodes(CsObjectRecordNameSet.restore(sourceNodesOptional.get()));
            }

            return out;
        }

        private PbOptional<String> displayName;
        private PbOptional<CsObjectRecordNameSet> sourceNodes;

        /**
         * Fields start empty, so an unset field holds an empty optional and never null.
         */
        private Builder() {
            this.displayName = PbOptional.empty();
            this.sourceNodes = PbOptional.empty();
        }

        private Builder(AnfeIpcxModifyRoutingDomainOptions source) {
            PbArguments.checkNotNull(source, "source");
            this.displayName = source.getDisplayName();
            this.sourceNodes = source.getSourceNodes();
        }

        public PbOptional<String> getDisplayName() {
            return displayName;
        }

        public Builder setDisplayName(PbOptional<String> displayName) {
            // Rejects a null optional; pass PbOptional.empty() to clear the field.
            PbArguments.checkNotNull(displayName, "displayName");
            this.displayName = displayName;
            return this;
        }

        public Builder setDisplayName(String displayName) {
            return setDisplayName(PbOptional.of(displayName));
        }

        public PbOptional<CsObjectRecordNameSet> getSourceNodes() {
            return sourceNodes;
        }

        public Builder setSourceNodes(PbOptional<CsObjectRecordNameSet> sourceNodes) {
            PbArguments.checkNotNull(sourceNodes, "sourceNodes");
            this.sourceNodes = sourceNodes;
            return this;
        }

        public Builder setSourceNodes(CsObjectRecordNameSet sourceNodes) {
            return setSourceNodes(PbOptional.of(sourceNodes));
        }

        public AnfeIpcxModifyRoutingDomainOptions build() {
            return new AnfeIpcxModifyRoutingDomainOptions(this);
        }

        public PbStore store(PbStoreOptions options) {
            // The builder's store, hashCode, equals and toString each build a fresh instance and
            // pass the call to it, so they reflect the builder's fields at the moment of the call.
            return build().store(options);
        }

        @Override
        public int hashCode() {
            // Not cached, because the builder's fields can change between calls.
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
            return this.build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    // ********************************** Store fields **********************************
    private static enum Values implements PbStoreField {

        /**
         * This string is the store key; changing it would make stores written with the old key
         * restore with this field empty.
         */
        DISPLAY_NAME("displayName");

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

    private static enum Stores implements PbStoreField {

        /**
         * Holds keys for nested stores read with getStore, kept apart from Values, whose keys are
         * for plain values read with getValue.
         */
        SOURCE_NODES("sourceNodes");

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
}

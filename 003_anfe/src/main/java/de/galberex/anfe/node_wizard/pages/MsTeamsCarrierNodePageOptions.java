/*
 * Holds the saved settings of a node-wizard page: a required node selection and an optional node
 * name, as an immutable value that only the nested Builder creates. store() writes both fields
 * into a Store under keys from the private Values enum. restore() parses them back into a fresh
 * Builder, keeping a default wherever a value cannot be parsed. Because the fields are final,
 * hashCode caches its result in hash, and equals checks that cache before comparing fields. The
 * Builder's equals, hashCode and toString delegate to a freshly built snapshot.
 */
package de.galberex.anfe.node_wizard.pages;

import de.galberex.anfe.config.telephony.presets.MsTeamsCarrierNodeSelection;
import de.galberex.base.Arguments;
import de.galberex.base.Optional;
import de.galberex.base.Store;
import de.galberex.base.StoreAddress;
import de.galberex.base.deprecated.StoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public final class MsTeamsCarrierNodePageOptions {

    /**
     * Built from a fresh Builder, so it has selection CREATE_NEW and no node name.
     */
    private static final MsTeamsCarrierNodePageOptions DEFAULT_INSTANCE =
            new MsTeamsCarrierNodePageOptions(Builder.newInstance());

    private final MsTeamsCarrierNodeSelection selection;
    private final Optional<CsObjectRecordName> nodeName;

    /**
     * Cached hash code; 0 means not yet computed, so a real hash of 0 is recomputed each time.
     */
    private int hash;

    public static MsTeamsCarrierNodePageOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static MsTeamsCarrierNodePageOptions restore(Store store) {
        return Builder.restore(store).build();
    }

    private MsTeamsCarrierNodePageOptions(Builder builder) {
        Arguments.checkNotNull(builder, "builder");

        this.selection = builder.selection;
        this.nodeName = builder.nodeName;
    }

    public MsTeamsCarrierNodeSelection getSelection() {
        return selection;
    }

    public Optional<CsObjectRecordName> getNodeName() {
        return nodeName;
    }

    /**
     * The selection is always written, but the node name only when present, so a restored store
     * keeps an empty name empty.
     */
    public Store store() {
        final Store.Builder storeBuilder = Store.Builder.newInstance();
        storeBuilder.setValue(Values.SELECTION.getAddress(), selection);
        if (nodeName.isPresent()) {
            storeBuilder.setValue(Values.NODE_NAME.getAddress(), nodeName.get());
        }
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
            // Folds the fields in a fixed order: 31 * (31 * 1 + selection hash) + nodeName hash;
            // with hashes 2 and 3 that is 31 * 33 + 3 = 1026.
            result = 1;
            result = prime * result + selection.hashCode();
            result = prime * result + nodeName.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if ((obj instanceof MsTeamsCarrierNodePageOptions)) {
            final MsTeamsCarrierNodePageOptions other = (MsTeamsCarrierNodePageOptions)obj;
            // Skips the field checks only when both cached hashes exist and differ; equal or
            // uncomputed hashes still fall through to the comparisons.
            if (hash != 0
                    && other.hash != 0
                    && hash != other.hash) {
                return false;
            }
            if (!selection.equals(other.selection)) {
                return false;
            }
            if (!nodeName.equals(other.nodeName)) {
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        return store().toString();
    }

    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final MsTeamsCarrierNodePageOptions source) {
            return new Builder(source);
        }

        /**
         * Each field is parsed in its own block; a missing or unparsable selection leaves
         * CREATE_NEW, and a missing or unparsable name leaves it empty.
         */
        public static Builder restore(final Store store) {
            Arguments.checkNotNull(store, "store");
            final Builder builder = newInstance();
            {
                final Optional<MsTeamsCarrierNodeSelection> selection =
                        MsTeamsCarrierNodeSelection
                                .fromString(store.getValue(Values.SELECTION.getAddress()));
                if (selection.isPresent()) {
                    builder.setSelection(selection.get());
                }
            }
            {
                final Optional<CsObjectRecordName> nodeName =
                        CsObjectRecordName.fromString(store.getValue(Values.NODE_NAME.getAddress()));
                if (nodeName.isPresent()) {
                    builder.setNodeName(nodeName);
                }
            }
            return builder;
        }

        /**
         * Default used by newInstance and therefore by the default instance and by restore when
         * nothing is parsed.
         */
        private MsTeamsCarrierNodeSelection selection = MsTeamsCarrierNodeSelection.CREATE_NEW;
        private Optional<CsObjectRecordName> nodeName = Optional.empty();

        private Builder() {
            super();
        }

        private Builder(final MsTeamsCarrierNodePageOptions source) {
            super();

            Arguments.checkNotNull(source, "source");

            this.selection = source.selection;
            this.nodeName = source.nodeName;
        }

        public MsTeamsCarrierNodeSelection getSelection() {
            return selection;
        }

        /**
         * Rejects null so that store() and hashCode can use the selection without checks.
         */
        public Builder setSelection(MsTeamsCarrierNodeSelection selection) {
            Arguments.checkNotNull(selection, "selection");
            this.selection = selection;
            return this;
        }

        public Optional<CsObjectRecordName> getNodeName() {
            return nodeName;
        }

        /**
         * Accepts an empty optional to clear the name; only a null reference is rejected.
         */
        public Builder setNodeName(Optional<CsObjectRecordName> nodeName) {
            Arguments.checkNotNull(nodeName, "nodeName");
            this.nodeName = nodeName;
            return this;
        }

        public Builder setNodeName(CsObjectRecordName nodeName) {
            return setNodeName(Optional.of(nodeName));
        }

        /**
         * Converts the string to a record name, then wraps it as present through the overloads
         * below.
         */
        public Builder setNodeName(String nodeName) {
            return setNodeName(CsObjectRecordName.newInstance(nodeName));
        }

        public MsTeamsCarrierNodePageOptions build() {
            return new MsTeamsCarrierNodePageOptions(this);
        }

        public Store store() {
            return build().store();
        }

        /**
         * Builds a new instance per call, so the hash reflects the builder's current fields rather
         * than a cached value.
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
            final Builder other = (Builder)obj;
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }

    }

    /**
     * Keys for store() and restore(); both sides read the address from here, so they always agree.
     */
    private static enum Values implements StoreField {
        SELECTION("selection"),
        NODE_NAME("nodeName");

        private final StoreAddress address;

        private Values(String address) {
            Arguments.checkNotNull(address, "address");
            this.address = StoreAddress.newInstance(address);
        }

        @Override
        public StoreAddress getAddress() {
            return address;
        }

    }

}

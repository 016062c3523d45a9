/*
 * Pairs a parsed system id with an optional free-text description and converts it to and from a
 * PbStore under the field addresses systemId and description. Instances are immutable and are made
 * only through the nested Builder. restore reads a store into a Builder and builds it, and
 * newBuilder copies an instance back into a Builder for editing. Equality, hashing and ordering
 * use both fields, with the hash cached on first use. The Builder keeps no equality logic of its
 * own: its equals, hashCode and toString each build a fresh instance and defer to it.
 */
package de.galberex.xzwo.lic.system;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbObjects;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class LicSystemIdInfo 
        implements
            Comparable<LicSystemIdInfo> {


    /**
     * Each constant carries the store address of one field. The string given is the key in stored
     * data, so changing it stops restore from finding fields in stores written with the old key.
     */
    public static enum Values implements PbStoreField {
        //@formatter:off
        SYSTEM_ID ("systemId"),
        DESCRIPTION ("description");
        //@formatter:on

        Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }

        private final PbStoreAddress address;

    }


    
    // ---------------------------------------------------------------------------
    // ---------------------------------------------------------------------------



    public static LicSystemIdInfo restore(final PbStore store)
            throws PbRestorationException {
        return LicSystemIdInfo.Builder.restore(store).build();
    }

    // ---------------------------------------------------------------------------
    // ---------------------------------------------------------------------------



    private final LicSystemId systemId;
    /**
     * Never null. The Builder starts it as PbOptional.empty() and its setter rejects null.
     */
    private final PbOptional<String> description;

    private LicSystemIdInfo(final LicSystemIdInfo.Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.systemId = builder.systemId;
        this.description = builder.description;
    }

    public LicSystemId getSystemId() {
        return systemId;
    }

    public PbOptional<String> getDescription() {
        return description;
    }

    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // The id goes in as an object. restore reads it back as a String and reparses it with
        // LicSystemId.valueOf, so a round trip needs the stored text to be a form that parser
        // accepts.
        storeBuilder.setValue(Values.SYSTEM_ID.getAddress(), systemId);
        // An absent description writes no field at all, and restore reads that back as empty.
        if (description.isPresent()) {
            storeBuilder.setValue(Values.DESCRIPTION.getAddress(), description.get());
        }
        return storeBuilder.build();
    }

    public LicSystemIdInfo.Builder newBuilder() {
        return LicSystemIdInfo.Builder.copyOf(this);
    }

    // ---------------------------------------------------------------------------
    // ---------------------------------------------------------------------------



    private int hash;

    @Override
    public int hashCode() {
        // A value of 0 means not yet computed. A real hash of 0 is recomputed on every call, which
        // gives the same result because both fields are final.
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + systemId.hashCode();
            result = prime * result + description.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LicSystemIdInfo)) {
            return false;
        }
        final LicSystemIdInfo other = (LicSystemIdInfo) obj;
        // Shortcut: if both hashes are already cached and differ, the objects cannot be equal. A
        // hash that is still 0 skips the shortcut and falls through to the field checks.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }
        if (!systemId.equals(other.systemId)) {
            return false;
        }
        if (!description.equals(other.description)) {
            return false;
        }
        return true;
    }
    
    @Override
    public String toString() {
        return store().toString();
    }



    // ---------------------------------------------------------------------------
    // ---------------------------------------------------------------------------



    @Override
    public int compareTo(final LicSystemIdInfo other) {
        int result = 0;
        // The id comparison result is passed into the second call together with the descriptions,
        // and that call gives the final order.
        result = PbObjects.compare(systemId, other.systemId);
        result = PbObjects.compare(result, description, other.description);
        return result;
    }

    // ---------------------------------------------------------------------------
    // ---------------------------------------------------------------------------



    public static final class Builder {
        public static Builder newInstance(final LicSystemId systemId) {
            return new Builder(systemId);
        }

        public static Builder copyOf(final LicSystemIdInfo source) {
            return new Builder(source);
        }

        /**
         * A missing or unparsable systemId field fails the whole restore with
         * PbRestorationException. A missing description just leaves it empty.
         */
        public static Builder restore(final PbStore store)
                throws PbRestorationException {
            PbArguments.checkNotNull(store, "store");

            final PbOptional<String> systemIdStr = 
                    store.getValue(Values.SYSTEM_ID.getAddress());
            if (!systemIdStr.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(
                        Values.SYSTEM_ID.getAddress());
            }
            final LicSystemId systemId;
            try {
                systemId = LicSystemId.valueOf(systemIdStr.get());
            } catch (final PbParsingException e) {
                // The parsing failure is wrapped, so callers of restore see only the restoration
                // exception type.
                throw PbRestorationException.newInstance(e);
            }
            
            final Builder builder = newInstance(systemId);
            final PbOptional<String> description = 
                    store.getValue(Values.DESCRIPTION.getAddress());
            if (description.isPresent()) {
                builder.setDescription(description);
            }

            return builder;
        }



        // ---------------------------------------------------------------------------
        // ---------------------------------------------------------------------------



        private LicSystemId systemId;
        /**
         * Starting as empty means a Builder that never sets a description builds an instance with
         * an empty, non-null description.
         */
        private PbOptional<String> description = PbOptional.empty();

        private Builder(final LicSystemId systemId) {
            PbArguments.checkNotNull(systemId, "systemId");
            setSystemId(systemId);
        }

        private Builder(final LicSystemIdInfo source) {
            PbArguments.checkNotNull(source, "source");
            // The fields are taken without re-checking. The source id is already non-null, because
            // every Builder path that sets it checks for null.
            systemId = source.systemId;
            description = source.description;
        }

        public LicSystemId getSystemId() {
            return systemId;
        }

        public Builder setSystemId(final LicSystemId systemId) {
            PbArguments.checkNotNull(systemId, "systemId");
            this.systemId = systemId;
            return this;
        }

        public PbOptional<String> getDescription() {
            return description;
        }

        public Builder setDescription(final PbOptional<String> description) {
            PbArguments.checkNotNull(description, "description");
            this.description = description;
            return this;
        }

        public Builder setDescription(final String description) {
            return setDescription(PbOptional.of(description));
        }

        
        // ---------------------------------------------------------------------------
        // ---------------------------------------------------------------------------



        public LicSystemIdInfo build() {
            // The new instance copies the Builder's current fields, so later setter calls on the
            // Builder do not change it.
            return new LicSystemIdInfo(this);
        }

        public PbStore store() {
            return build().store();
        }



        // ---------------------------------------------------------------------------
        // ---------------------------------------------------------------------------



        @Override
        public int hashCode() {
            // A throwaway instance is built on each call, so a Builder's hash follows its current
            // fields and changes whenever a setter runs.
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
            return build().equals(other.build());
        }
        
        @Override
        public String toString() {
            return build().toString();
        }

    }

}

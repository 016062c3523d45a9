/*
 * Represents an immutable TCP port mapping that pairs a required port range with an optional
 * offset, and translates ports by that offset. Instances come from the nested Builder, either from
 * a port range or by restoring from a PbStore. store() writes an instance back by nesting the
 * range's own store under the portRange address and adding the offset as an int. The Values and
 * Stores enums hold the PbStoreAddress keys, so store() and Builder.restore read and write the
 * same names. Equality and hashing use the range and offset, and toString uses the store form.
 */
package de.galberex.in.map.static_;

import de.galberex.xzwo.in.tcp.InTcpPortRange;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.in.map.static_.InMapStaticTcpPortMappingOffset;
import java.util.Objects;

/**
 * One TCP port mapping: a required port range and an offset. Stored as a portRange sub-store plus
 * an integer offset value.
 */
public final class InMapStaticTcpPortMapping {

    /**
     * Keys for plain values; each constant's address is built once, when the enum is initialized.
     */
    public static enum Values implements PbStoreField {

        OFFSET("offset");

        private final PbStoreAddress address;

        Values(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        public PbStoreAddress getAddress() {
            return this.address;
        }

    }


    /**
     * Keys for nested stores; PORT_RANGE addresses the store produced by InTcpPortRange.store().
     */
    public static enum Stores implements PbStoreField {

        PORT_RANGE("portRange");

        private final PbStoreAddress address;

        Stores(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        public PbStoreAddress getAddress() {
            return this.address;
        }

    }


    /**
     * The offset stays unset here unless setOffset is called on the builder.
     */
    public static InMapStaticTcpPortMapping newInstance(InTcpPortRange portRange) {
        return Builder.newInstance(portRange).build();
    }

    /**
     * Delegates to Builder.restore, so a store without portRange throws before any instance
     * exists.
     */
    public static InMapStaticTcpPortMapping restore(PbStore store) throws PbRestorationException {
        return Builder.restore(store).build();
    }

    /**
     * Never null, because the builder's constructor and setter both check it.
     */
    private final InTcpPortRange portRange;
    /**
     * May be null, meaning no offset was given.
     */
    private final InMapStaticTcpPortMappingOffset offset;

    private InMapStaticTcpPortMapping(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.portRange = builder.portRange;
        this.offset = builder.offset;
    }

    public InTcpPortRange getPortRange() {
        return this.portRange;
    }

    public InMapStaticTcpPortMappingOffset getOffset() {
        return this.offset;
    }

    // Shifts the port by the offset, wrapping around within 1..65535.
    public int mapPort(int port) {
        // With no offset the port passes through unchanged, so 80 stays 80.
        if (this.offset == null) return port;
        // Example: with offset 1, port 65535 gives (65534+1)%65535+1 = 1, and port 10 gives 11.
        return ((port - 1 + this.offset.intValue()) % 65535) + 1;
    }

    /**
     * Writes the offset through intValue() when it is set.
     */
    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // No null check is needed because portRange is always set.
        storeBuilder.setStore(Stores.PORT_RANGE.getAddress(), this.portRange.store());
        if (this.offset != null) {
            storeBuilder.setValueInt(Values.OFFSET.getAddress(), this.offset.intValue());
        }
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Lazily cached hash, where 0 means not yet computed. A real hash of 0 is recomputed on every
     * call, and the cache cannot go stale because both fields are final.
     */
    private int hash;

    public int hashCode() {
        int result = this.hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + this.portRange.hashCode();
            // Objects.hashCode gives 0 for a null offset, so mappings without an offset hash
            // alike.
            result = prime * result + Objects.hashCode(this.offset);
            this.hash = result;
        }
        return result;
    }

    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof InMapStaticTcpPortMapping)) return false;
        InMapStaticTcpPortMapping other = (InMapStaticTcpPortMapping) obj;
        // There is no cached-hash shortcut here, unlike the options classes.
        if (!this.portRange.equals(other.portRange)) return false;
        // Objects.equals treats two null offsets as equal, so two mappings with the same range and
        // no offset are equal.
        if (!Objects.equals(this.offset, other.offset)) return false;
        return true;
    }

    public String toString() {
        // Shows exactly the keys store() writes, so no offset key appears when the offset is
        // unset.
        return this.store().toString();
    }


    public static final class Builder {

        public static Builder newInstance(InTcpPortRange portRange) {
            return new Builder(portRange);
        }

        /**
         * copyOf skips the setter checks because the source's fields already passed them.
         */
        public static Builder copyOf(InMapStaticTcpPortMapping source) {
            return new Builder(source);
        }

        /**
         * The portRange key is required and its absence throws PbRestorationException. A missing
         * or unparsable offset is skipped without error.
         */
        public static Builder restore(PbStore store) throws PbRestorationException {
            PbArguments.checkNotNull(store, "store");
            InTcpPortRange portRange;

            {

                PbOptional<PbStore> portRangeStore = store.getStore(Stores.PORT_RANGE.getAddress());

                if (portRangeStore.isPresent()) {
                    portRange = InTcpPortRange.restore(portRangeStore.get());
                } else {
                    throw PbRestorationException.newMissingAddressInstance(Stores.PORT_RANGE.getAddress());
                }

            }

            // The builder is created only after the port range is parsed, since the constructor
            // rejects a null range.
            Builder builder = newInstance(portRange);

            {

                // The stored int goes straight into fromInt, whose PbOptional decides whether
                // setOffset runs. When it is absent, the builder keeps the null offset it started
                // with.
                PbOptional<InMapStaticTcpPortMappingOffset> offset = InMapStaticTcpPortMappingOffset.fromInt(store.getValueInt(Values.OFFSET.getAddress()));

                if (offset.isPresent()) {
                    builder.setOffset(offset.get());
                }

            }

            return builder;
        }

        private InTcpPortRange portRange;
        private InMapStaticTcpPortMappingOffset offset;

        /**
         * Goes through the setter so the null check on portRange also applies at construction.
         */
        private Builder(InTcpPortRange portRange) {
            this.setPortRange(portRange);
        }

        /**
         * Copies both fields as they are, including a null offset.
         */
        private Builder(InMapStaticTcpPortMapping source) {
            PbArguments.checkNotNull(source, "source");
            this.portRange = source.portRange;
            this.offset = source.offset;
        }

        public InTcpPortRange getPortRange() {
            return this.portRange;
        }

        public Builder setPortRange(InTcpPortRange portRange) {
            PbArguments.checkNotNull(portRange, "portRange");
            this.portRange = portRange;
            return this;
        }

        public InMapStaticTcpPortMappingOffset getOffset() {
            return this.offset;
        }

        /**
         * Rejects null, so an offset cannot be cleared through the builder once set. Only a
         * builder from newInstance starts without one.
         */
        public Builder setOffset(InMapStaticTcpPortMappingOffset offset) {
            PbArguments.checkNotNull(offset, "offset");
            this.offset = offset;
            return this;
        }

        /**
         * Strict variant: the value is validated by InMapStaticTcpPortMappingOffset.newInstance.
         */
        public Builder setOffset(int offset) {
            return this.setOffset(InMapStaticTcpPortMappingOffset.newInstance(offset));
        }

        /**
         * Each call makes a new instance from the current fields, so later setter calls do not
         * change instances already built.
         */
        public InMapStaticTcpPortMapping build() {
            return new InMapStaticTcpPortMapping(this);
        }

        public PbStore store() {
            return this.build().store();
        }

        /**
         * Builds a fresh instance on each call. Because the builder is mutable, its hash changes
         * after a setter call, so a builder should not be kept in a hash set while it is being
         * modified.
         */
        public int hashCode() {
            return this.build().hashCode();
        }

        /**
         * Two builders are equal when they would build equal mappings, even if they are different
         * objects.
         */
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (!(obj instanceof Builder)) return false;
            Builder other = (Builder) obj;
            return this.build().equals(other.build());
        }

        public String toString() {
            return this.build().toString();
        }

    }

}

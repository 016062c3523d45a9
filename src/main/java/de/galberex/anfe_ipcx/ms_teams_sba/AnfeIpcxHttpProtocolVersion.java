/*
 * Represents an HTTP protocol version as three independently optional parts, a protocol string and
 * integer major and minor numbers, and converts it to and from a PbStore. The nested Builder
 * collects the parts, starting empty, from an existing instance or from a store, and build() hands
 * it to the constructor. store() writes only the parts that are present and restore() sets only
 * the parts whose addresses exist, so no part is required and a store without these addresses
 * restores with every part empty, like the default instance. toString shows the stored form, and
 * equality and the lazily cached hash code cover the three parts.
 */
package de.galberex.anfe_ipcx.ms_teams_sba;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class AnfeIpcxHttpProtocolVersion {
    /**
     * Shared instance built from a fresh builder, so every part is empty and its store() output
     * sets no address.
     */
    private static final AnfeIpcxHttpProtocolVersion DEFAULT_INSTANCE = new AnfeIpcxHttpProtocolVersion(Builder.newInstance());

    private final PbOptional<String> protocol;
    private final PbOptional<Integer> major;
    private final PbOptional<Integer> minor;

    /**
     * Store addresses for the three parts; store and restore both use them, so they define the
     * persisted keys.
     */
    private static enum Values implements PbStoreField {
        PROTOCOL("protocol"),
        MAJOR("major"),
        MINOR("minor");

        private final PbStoreAddress address;

        Values(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public final PbStoreAddress getAddress() {
            return address;
        }
    }

    public static AnfeIpcxHttpProtocolVersion getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Cannot fail on a missing address because every part is optional; an absent address just
     * leaves that part empty.
     */
    public static AnfeIpcxHttpProtocolVersion restore(PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Reads the builder's current parts once; later setter calls on the builder affect only later
     * builds.
     */
    public AnfeIpcxHttpProtocolVersion(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.protocol = builder.protocol;
        this.major = builder.major;
        this.minor = builder.minor;
    }

    public PbOptional<String> getProtocol() {
        return this.protocol;
    }

    public PbOptional<Integer> getMajor() {
        return this.major;
    }

    public PbOptional<Integer> getMinor() {
        return this.minor;
    }

    /**
     * Writes the protocol with setValue and the numbers with setValueInt, matching the getValue
     * and getValueInt calls in restore; for protocol "HTTP", major 1 and no minor, the store holds
     * only the protocol and major addresses.
     */
    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        if (this.protocol.isPresent()) {
            storeBuilder.setValue(Values.PROTOCOL.getAddress(), this.protocol.get());
        }

        if (this.major.isPresent()) {
            storeBuilder.setValueInt(Values.MAJOR.getAddress(), this.major.get());
        }

        if (this.minor.isPresent()) {
            storeBuilder.setValueInt(Values.MINOR.getAddress(), this.minor.get());
        }

        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    // Lazily computed hash code, 0 while not yet computed
    private int hash = 0;

    @Override
    public int hashCode() {
        int result = this.hash;

        // A computed hash of 0 looks uncomputed and is recalculated on each call.
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + this.protocol.hashCode();
            result = prime * result + this.major.hashCode();
            result = prime * result + this.minor.hashCode();
            this.hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof AnfeIpcxHttpProtocolVersion)) {
            return false;
        }

        AnfeIpcxHttpProtocolVersion other = (AnfeIpcxHttpProtocolVersion) obj;

        // Cached hashes that differ prove inequality; if either is still 0, the parts are compared
        // instead.
        if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
            return false;
        }

        if (!this.protocol.equals(other.protocol)) {
            return false;
        }

        if (!this.major.equals(other.major)) {
            return false;
        }

        if (!this.minor.equals(other.minor)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        return store().toString();
    }

    /**
     * Mutable holder for the three parts, each starting empty; build() may be called repeatedly
     * and returns a new instance each time.
     */
    public final static class Builder {
        private PbOptional<String> protocol = PbOptional.empty();
        private PbOptional<Integer> major = PbOptional.empty();
        private PbOptional<Integer> minor = PbOptional.empty();

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(AnfeIpcxHttpProtocolVersion source) {
            return new Builder(source);
        }

        /**
         * Reads each part on its own and sets it only when present, so a store holding just a
         * minor address yields a builder with only minor set.
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");

            Builder builder = Builder.newInstance();

            PbOptional<String> protocol  = store.getValue(Values.PROTOCOL.getAddress());

            if (protocol.isPresent()) {
                builder.setProtocol(protocol.get());
            }

            PbOptional<Integer> major = store.getValueInt(Values.MAJOR.getAddress());

            if (major.isPresent()) {
                builder.setMajor(major.get());
            }

            PbOptional<Integer> minor = store.getValueInt(Values.MINOR.getAddress());

            if (minor.isPresent()) {
                builder.setMinor(minor.get());
            }

            return builder;
        }

        // New instance
        private Builder() {
            // do nothing
        }

        // Copy of
        private Builder(AnfeIpcxHttpProtocolVersion source) {
            PbArguments.checkNotNull(source, "source");
            this.protocol = source.protocol;
            this.major = source.major;
            this.minor = source.minor;
        }

        public PbOptional<String> getProtocol() {
            return this.protocol;
        }

        /**
         * Rejects a null optional; PbOptional.empty() clears the part.
         */
        public Builder setProtocol(PbOptional<String> protocol) {
            PbArguments.checkNotNull(protocol, "protocol");
            this.protocol = protocol;
            return this;
        }

        /**
         * Wraps the value with PbOptional.of and delegates to the setter that takes an optional.
         */
        public Builder setProtocol(String protocol) {
            return setProtocol(PbOptional.of(protocol));
        }

        public PbOptional<Integer> getMajor() {
            return this.major;
        }

        public Builder setMajor(PbOptional<Integer> major) {
            PbArguments.checkNotNull(major, "major");
            this.major = major;
            return this;
        }

        public Builder setMajor(Integer major) {
            return setMajor(PbOptional.of(major));
        }

        public PbOptional<Integer> getMinor() {
            return this.minor;
        }

        public Builder setMinor(PbOptional<Integer> minor) {
            PbArguments.checkNotNull(minor, "minor");
            this.minor = minor;
            return this;
        }

        public Builder setMinor(Integer minor) {
            return setMinor(PbOptional.of(minor));
        }

        public AnfeIpcxHttpProtocolVersion build() {
            return new AnfeIpcxHttpProtocolVersion(this);
        }

        public PbStore store() {
            return build().store();
        }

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

            Builder other = (Builder) obj;

            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }
}

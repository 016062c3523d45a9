/*
 * Holds five optional node properties (id, display name, port, TLS port, IP address) as final
 * fields, filled only through the nested Builder. store writes each present property under a fixed
 * address from the Values enum and skips absent ones. Builder.restore reads the same addresses
 * back and sets only what it finds, so a store/restore round trip keeps which fields are present.
 * The hash code is computed lazily and cached, equals uses it as a shortcut, and toString reuses
 * the store form.
 */
package de.galberex.anfe_ipcx.nodes;

import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;

public class AnfeIpcxNodeInfo implements PbToStoreConvertible {

    /**
     * Created once from a fresh Builder with every field empty; since the fields are final, this
     * shared instance never changes.
     */
    private static final AnfeIpcxNodeInfo DEFAULT_INSTANCE = new AnfeIpcxNodeInfo(Builder.newInstance());

    /**
     * The default instance with no properties present.
     */
    public static AnfeIpcxNodeInfo getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * An empty store leaves every field empty, so the result equals the default instance.
     */
    public static AnfeIpcxNodeInfo restore(PbStore store) {
        return Builder.restore(store).build();
    }

    private final PbOptional<CsObjectRecordName> id;
    private final PbOptional<String> displayName;
    private final PbOptional<String> port;
    private final PbOptional<String> tlsPort;
    private final PbOptional<String> ipAddress;
    /**
     * Cached hashCode result, where 0 means not yet computed. An object whose real hash is 0
     * therefore recomputes it on every call, which costs only time.
     */
    private int hash;

    /**
     * Copies the builder's current PbOptional references. Builder setters assign new references
     * rather than changing these, so later builder changes do not reach an instance already built.
     */
    public AnfeIpcxNodeInfo(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        this.id = builder.id;
        this.displayName = builder.displayName;
        this.port = builder.port;
        this.tlsPort = builder.tlsPort;
        this.ipAddress = builder.ipAddress;
    }

    public PbOptional<CsObjectRecordName> getId() {
        return id;
    }

    public PbOptional<String> getDisplayName() {
        return displayName;
    }

    public PbOptional<String> getPort() {
        return port;
    }

    public PbOptional<String> getTlsPort() {
        return tlsPort;
    }

    public PbOptional<String> getIpAddress() {
        return ipAddress;
    }

    @Override
    public PbStore store(PbStoreOptions storeOptions) {
        // Only present values are written; an absent field leaves no entry, which is how
        // Builder.restore later tells absent from present.
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        if (id.isPresent()) {
            // The id is stored as its toString form and read back with
            // CsObjectRecordName.fromString, so the two must stay inverse for the id to survive a
            // round trip.
            storeBuilder.setValue(Values.ID.getAddress(), id.get().toString());
        }
        if (displayName.isPresent()) {
            storeBuilder.setValue(Values.DISPLAY_NAME.getAddress(), displayName.get());
        }
        if (port.isPresent()) {
            storeBuilder.setValue(Values.PORT.getAddress(), port.get());
        }
        if (tlsPort.isPresent()) {
            storeBuilder.setValue(Values.TLS_PORT.getAddress(), tlsPort.get());
        }
        if (ipAddress.isPresent()) {
            storeBuilder.setValue(Values.IP_ADDRESS.getAddress(), ipAddress.get());
        }

        return storeBuilder.build();
    }

    /**
     * Gives a builder preloaded with this instance's values, for making a modified copy while this
     * one stays unchanged.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(AnfeIpcxNodeInfo source) {
            return new Builder(source);
        }

        /**
         * Mirrors store by looking up each address and calling the setter only when a value is
         * present. For example, a store holding only port=5060 yields a builder with port present
         * and the other four fields empty.
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");

            Builder builder = newInstance();
            // Unlike the four string fields, the id is parsed from text; anything fromString
            // yields as empty is treated as missing.
            PbOptional<CsObjectRecordName> id = CsObjectRecordName.fromString(store.getValue(Values.ID.getAddress()));
            if (id.isPresent()) {
                builder.setId(id.get());
            }
            PbOptional<String> displayName = store.getValue(Values.DISPLAY_NAME.getAddress());
            if (displayName.isPresent()) {
                builder.setDisplayName(displayName.get());
            }
            PbOptional<String> port = store.getValue(Values.PORT.getAddress());
            if (port.isPresent()) {
                builder.setPort(port.get());
            }
            PbOptional<String> tlsPort = store.getValue(Values.TLS_PORT.getAddress());
            if (tlsPort.isPresent()) {
                builder.setTlsPort(tlsPort.get());
            }
            PbOptional<String> ipAddress = store.getValue(Values.IP_ADDRESS.getAddress());
            if (ipAddress.isPresent()) {
                builder.setIpAddress(ipAddress.get());
            }
            return builder;
        }

        /**
         * Every field starts empty, so a new builder builds a value equal to the default instance.
         */
        private PbOptional<CsObjectRecordName> id = PbOptional.empty();
        private PbOptional<String> displayName = PbOptional.empty();
        private PbOptional<String> port = PbOptional.empty();
        private PbOptional<String> tlsPort = PbOptional.empty();
        private PbOptional<String> ipAddress = PbOptional.empty();

        private Builder() {
            // Intentionally empty.
        }

        private Builder(AnfeIpcxNodeInfo source) {
            PbArguments.checkNotNull(source, "source");

            this.id = source.id;
            this.displayName = source.displayName;
            this.port = source.port;
            this.tlsPort = source.tlsPort;
            this.ipAddress = source.ipAddress;
        }

        public PbOptional<CsObjectRecordName> getId() {
            return id;
        }

        /**
         * Passing PbOptional.empty() clears the field; the optional itself must not be null, as
         * guarded by PbArguments.checkNotNull.
         */
        public Builder setId(PbOptional<CsObjectRecordName> id) {
            PbArguments.checkNotNull(id, "id");
            this.id = id;
            return this;
        }

        /**
         * Wraps the value with PbOptional.of and routes through the optional setter, so both
         * overloads share one assignment and check.
         */
        public Builder setId(CsObjectRecordName id) {
            return setId(PbOptional.of(id));
        }

        public PbOptional<String> getDisplayName() {
            return displayName;
        }

        public Builder setDisplayName(PbOptional<String> displayName) {
            PbArguments.checkNotNull(displayName, "displayName");
            this.displayName = displayName;
            return this;
        }

        public Builder setDisplayName(String displayName) {
            return setDisplayName(PbOptional.of(displayName));
        }

        public PbOptional<String> getPort() {
            return port;
        }

        public Builder setPort(PbOptional<String> port) {
            PbArguments.checkNotNull(port, "port");
            this.port = port;
            return this;
        }

        public Builder setPort(String port) {
            return setPort(PbOptional.of(port));
        }

        public PbOptional<String> getTlsPort() {
            return tlsPort;
        }

        public Builder setTlsPort(PbOptional<String> tlsPort) {
            PbArguments.checkNotNull(tlsPort, "tlsPort");
            this.tlsPort = tlsPort;
            return this;
        }

        public Builder setTlsPort(String tlsPort) {
            return setTlsPort(PbOptional.of(tlsPort));
        }

        public PbOptional<String> getIpAddress() {
            return ipAddress;
        }

        public Builder setIpAddress(PbOptional<String> ipAddress) {
            PbArguments.checkNotNull(ipAddress, "ipAddress");
            this.ipAddress = ipAddress;
            return this;
        }

        public Builder setIpAddress(String ipAddress) {
            return setIpAddress(PbOptional.of(ipAddress));
        }

        public AnfeIpcxNodeInfo build() {
            return new AnfeIpcxNodeInfo(this);
        }

        /**
         * Builds a fresh instance on every call, so the output reflects the builder's contents at
         * that moment.
         */
        public PbStore store(PbStoreOptions storeOptions) {
            return build().store(storeOptions);
        }

        /**
         * Delegates to a freshly built instance, so the result changes whenever a setter changes
         * the builder. A builder held in a hash-based collection must not be modified while it is
         * there.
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
            Builder other = (Builder) obj;

            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * Combines the five field hashes in declaration order with multiplier 31, wrapping on int
     * overflow: 31^5 + 31^4·h(id) + 31^3·h(displayName) + 31^2·h(port) + 31·h(tlsPort) +
     * h(ipAddress), where 31^5 = 28629151. The result is stored in hash on first use.
     */
    @Override
    public int hashCode() {
        // CHECKSTYLE:OFF
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result
                    + id.hashCode();
            result = prime * result
                    + displayName.hashCode();
            result = prime * result
                    + port.hashCode();
            result = prime * result
                    + tlsPort.hashCode();
            result = prime * result
                    + ipAddress.hashCode();
            hash = result;
        }
        // CHECKSTYLE:ON
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof AnfeIpcxNodeInfo)) {
            return false;
        }
        AnfeIpcxNodeInfo other = (AnfeIpcxNodeInfo) obj;

        // Equal objects always have equal hashes, so two cached hashes that differ prove
        // inequality without comparing fields. A hash still at 0 counts as not cached and skips
        // this shortcut.
        if (hash != 0 && other.hash != 0 && this.hash != other.hash) {
            return false;
        }

        if (!id.equals(other.id)) {
            return false;
        }
        if (!displayName.equals(other.displayName)) {
            return false;
        }
        if (!port.equals(other.port)) {
            return false;
        }
        if (!tlsPort.equals(other.tlsPort)) {
            return false;
        }
        if (!ipAddress.equals(other.ipAddress)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        // Because the text comes from the store form, it shows only present fields, under their
        // address names.
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    /**
     * Each constant's string is the key written to the store, and the enum constant names never
     * appear in it. Changing a string changes the stored layout, and values stored under the old
     * key are no longer restored.
     */
    private enum Values implements PbStoreField {

        ID("id"), //
        DISPLAY_NAME("displayName"), //
        PORT("port"), //
        TLS_PORT("tlsPort"), //
        IP_ADDRESS("ipAddress"), //
        ;

        private final PbStoreAddress address;

        private Values(String address) {
            PbArguments.checkNotNull(address, "address");
            // The address object is built once per constant when the enum initializes and is
            // reused by every store and restore call.
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }
}

/*
 * Describes one SIP header as a normalized header name, a TelfwSipHeaderMode and an optional
 * header line, immutable once built by the nested Builder. Builder.restore reads the three values
 * from a PbStore and store writes them back. The name is required when restoring, the mode falls
 * back to FORWARD and the line stays empty when absent.
 */
package de.galberex.xzwo.telfw;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.sipsn.SipsnMessageHeaderLine;
import de.galberex.xzwo.sipsn.SipsnMessageHeaderName;

public final class TelfwSipHeader {

    /**
     * Throws PbRestorationException when the store yields no name.
     */
    public static TelfwSipHeader restore(PbStore store) throws PbRestorationException {
        return Builder.restore(store).build();
    }

    private TelfwSipHeader(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        this.name = builder.name;
        this.mode = builder.mode;
        this.line = builder.line;
    }

    public SipsnMessageHeaderName getName() {
        return name;
    }

    public TelfwSipHeaderMode getMode() {
        return mode;
    }

    public PbOptional<SipsnMessageHeaderLine> getLine() {
        return line;
    }

    /**
     * Name and mode are always written and the line only when present, so a header restored
     * without a line stores back without one.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValue(Values.NAME.getAddress(), name);
        storeBuilder.setValue(Values.MODE.getAddress(), mode);
        if (line.isPresent()) {
            storeBuilder.setValue(Values.LINE.getAddress(), line.get());
        }
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Caches the hash in hash, with 0 meaning not yet computed; the fields are final, so the
     * cached value never goes stale.
     */
    @Override
    public int hashCode() {
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + name.hashCode();
            result = prime * result + mode.hashCode();
            result = prime * result + line.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TelfwSipHeader)) {
            return false;
        }
        final TelfwSipHeader other = (TelfwSipHeader) obj;
        // Differing cached hashes prove inequality; the test is skipped while either hash is still
        // 0.
        if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
            return false;
        }
        if (!name.equals(other.name)) {
            return false;
        }
        if (!mode.equals(other.mode)) {
            return false;
        }
        if (!line.equals(other.line)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return store().toString();
    }

    private final SipsnMessageHeaderName name;
    private final TelfwSipHeaderMode mode;
    private final PbOptional<SipsnMessageHeaderLine> line;
    private int hash;

    /**
     * Requires a name up front, since the built header has no default for it; mode and line start
     * at FORWARD and empty.
     */
    public static final class Builder {

        public static Builder newInstance(SipsnMessageHeaderName name) {
            return new Builder(name);
        }

        public static Builder copyOf(TelfwSipHeader source) {
            return new Builder(source);
        }

        /**
         * Only the name is mandatory: if fromString yields no name for the name address,
         * restoration fails with a missing-address error for that address. An absent mode or line
         * keeps the default, so a store holding only a name restores to that name with mode
         * FORWARD and no line.
         */
        public static Builder restore(PbStore store) throws PbRestorationException {
            PbArguments.checkNotNull(store, "store");
            final PbOptional<SipsnMessageHeaderName> name = SipsnMessageHeaderName.fromString(store.getValue(Values.NAME.getAddress()));
            if (!name.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Values.NAME.getAddress());
            }
            final Builder builder = newInstance(name.get());
            final PbOptional<TelfwSipHeaderMode> mode = TelfwSipHeaderMode.fromString(store.getValue(Values.MODE.getAddress()));
            if (mode.isPresent()) {
                builder.setMode(mode.get());
            }
            final PbOptional<SipsnMessageHeaderLine> line = SipsnMessageHeaderLine.fromString(store.getValue(Values.LINE.getAddress()));
            if (line.isPresent()) {
                builder.setLine(line);
            }
            return builder;
        }

        public SipsnMessageHeaderName getName() {
            return name;
        }

        /**
         * Normalizes every name passed in, so names that differ only in what normalize changes
         * build equal headers.
         */
        public Builder setName(SipsnMessageHeaderName name) {
            PbArguments.checkNotNull(name, "name");
            this.name = name.normalize();
            return this;
        }

        public Builder setName(String name) {
            return setName(SipsnMessageHeaderName.newInstance(name));
        }

        public TelfwSipHeaderMode getMode() {
            return mode;
        }

        public Builder setMode(TelfwSipHeaderMode mode) {
            PbArguments.checkNotNull(mode, "mode");
            this.mode = mode;
            return this;
        }

        public PbOptional<SipsnMessageHeaderLine> getLine() {
            return line;
        }

        /**
         * An empty optional removes the line, which store then omits.
         */
        public Builder setLine(PbOptional<SipsnMessageHeaderLine> line) {
            PbArguments.checkNotNull(line, "line");
            this.line = line;
            return this;
        }

        public Builder setLine(SipsnMessageHeaderLine line) {
            return setLine(PbOptional.of(line));
        }

        public Builder setLine(String line) {
            return this.setLine(SipsnMessageHeaderLine.newInstance(line));
        }

        public TelfwSipHeader build() {
            return new TelfwSipHeader(this);
        }

        public PbStore store() {
            return build().store();
        }

        /**
         * Equality and hashing follow the built value, so they change after any setter call.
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
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }

        private SipsnMessageHeaderName name;
        private TelfwSipHeaderMode mode = TelfwSipHeaderMode.FORWARD;
        private PbOptional<SipsnMessageHeaderLine> line = PbOptional.empty();

        /**
         * Goes through setName so the initial name is checked for null and normalized.
         */
        private Builder(SipsnMessageHeaderName name) {
            this.setName(name);
        }

        /**
         * Copies the fields directly, skipping setName; the source name was already normalized
         * when its own Builder set it.
         */
        private Builder(TelfwSipHeader source) {
            PbArguments.checkNotNull(source, "source");
            this.name = source.name;
            this.mode = source.mode;
            this.line = source.line;
        }

    }

    /**
     * Store addresses for the three header fields, shared by store and Builder.restore.
     */
    private enum Values implements PbStoreField {

        NAME("name"),
        MODE("mode"),
        LINE("line");

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }

        private Values(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        private final PbStoreAddress address;

    }

}

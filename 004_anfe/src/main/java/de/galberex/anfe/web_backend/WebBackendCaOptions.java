/*
 * Immutable value holding one CA serial number, with a Builder whose serial defaults to zero and a
 * store form that writes it as a hexadecimal string under the key serial. restore reads that
 * string back through the Builder and keeps zero when the key is missing or not valid hex. The
 * hash code is computed lazily and cached, and equals uses cached hashes to reject unequal
 * instances early.
 */
package de.galberex.anfe.web_backend;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;

import java.math.BigInteger;

/**
 * Web backend CA options.
 */
public final class WebBackendCaOptions implements PbToStoreConvertible {

    /**
     * Built from a fresh Builder, so its serial is BigInteger.ZERO.
     */
    private static final WebBackendCaOptions DEFAULT_INSTANCE = new WebBackendCaOptions(Builder.newInstance());

    public static WebBackendCaOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static WebBackendCaOptions restore(PbStore store, PbRestoreOptions options) {
        return Builder.restore(store, options).build();
    }

    private final BigInteger serial;

    /**
     * Lazily cached hash code; 0 means not yet computed, so a serial whose computed hash happens
     * to be 0 is recomputed on every call.
     */
    private int hash;

    private WebBackendCaOptions(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        serial = builder.serial;
    }

    /**
     * Returns the serial of the CA.
     *
     * @return serial.
     */
    public BigInteger getSerial() {
        return serial;
    }

    public PbStore store(PbStoreOptions options) {
        PbArguments.checkNotNull(options, "options");

        final PbStore.Builder b = PbStore.Builder.newInstance();
        // Written in base 16 without prefix; for example serial 255 is stored as "ff" and serial 0
        // as "0", which Builder.restore parses back with radix 16.
        b.setValue(Values.SERIAL.getAddress(), serial.toString(16));
        return b.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        int hashCode = hash;

        if (hashCode == 0) {
            final int prime = 31;
            int result = 1;
            // For serial 0, BigInteger's hash is 0, so the result is 31 * 1 + 0 = 31.
            result = prime * result + serial.hashCode();
            hashCode = result;
            hash = hashCode;
        }

        return hashCode;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof WebBackendCaOptions)) {
            return false;
        }

        final WebBackendCaOptions other = (WebBackendCaOptions) obj;

        // A mismatch proves inequality only when both hashes are already cached; in every other
        // case the serials decide.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }

        if (!serial.equals(other.serial)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        // The text form is the store rendering, so it shows the serial in hex.
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    public static final class Builder implements PbToStoreConvertible {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(WebBackendCaOptions source) {
            return new Builder(source);
        }

        public static Builder restore(PbStore store, PbRestoreOptions options) {
            PbArguments.checkNotNull(store, "store");

            final Builder b = Builder.newInstance();

            PbOptional<String> serialStr = store.getValue(Values.SERIAL.getAddress());
            if (serialStr.isPresent()) {
                // A missing key, or a string such as "zz" that fails hex parsing, leaves the
                // builder at its default serial of zero instead of failing the restore.
                BigInteger serial = null;
                try {
                    serial = new BigInteger(serialStr.get(), 16);
                } catch (NumberFormatException ex) {
                    // ignore invalid serial
                }
                if (serial != null) {
                    b.setSerial(serial);
                }
            }

            return b;
        }

        private BigInteger serial;

        private Builder() {
            // Default serial of zero, used by the default instance and by restore when no valid
            // serial is stored.
            serial = BigInteger.ZERO;
        }

        private Builder(WebBackendCaOptions source) {
            PbArguments.checkNotNull(source, "source");
            serial = source.serial;
        }

        /**
         * Returns the serial of the CA.
         *
         * @return serial.
         */
        public BigInteger getSerial() {
            return serial;
        }

        /**
         * Sets serial of the CA.
         *
         * @param serial
         *            serial, not null
         * @return builder
         */
        public Builder setSerial(BigInteger serial) {
            PbArguments.checkNotNull(serial, "serial");
            this.serial = serial;
            return this;
        }

        public WebBackendCaOptions build() {
            return new WebBackendCaOptions(this);
        }

        public PbStore store(PbStoreOptions options) {
            return build().store(options);
        }

        @Override
        public int hashCode() {
            // hashCode, equals and toString each build a fresh snapshot, so two builders are equal
            // exactly when their current serials are equal.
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

    }

    private static enum Values implements PbStoreField {

        SERIAL("serial");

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

}

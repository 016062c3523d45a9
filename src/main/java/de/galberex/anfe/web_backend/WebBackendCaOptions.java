package de.galberex.anfe.web_backend;

import de.galberex.base.Storable;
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
 * Class that contains all options of the {@code Ca}.
 */
public final class WebBackendCaOptions implements PbToStoreConvertible, Storable {
    /**
     * Returns a {@code WebBackendCaOptions} instance with default settings.
     * 
     * @return Default instance.
     */
    public static WebBackendCaOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Restores a {@code WebBackendCaOptions} instance from the given store.
     * 
     * @param input
     *            Store to restore from. Must not be {@code null}.
     * @param options
     *            Options how to restore. Not relevant in this context.
     * @return Restored instance. Never {@code null}.
     * @throws NullPointerException
     *             If {@code input} is {@code null}.
     */
    public static WebBackendCaOptions restore(final PbStore input, final PbRestoreOptions options) {
        return Builder.restore(input, options).build();
    }

    private WebBackendCaOptions(final Builder builder) {
        // The serial is taken from the builder as is; setSerial already rejects null and the
        // builder starts at zero, so the field is never null.
        PbArguments.checkNotNull(builder, "builder");

        this.serial = builder.serial;
    }

    /**
     * Returns the serial number of the next certificate to sign.
     * 
     * @return Serial number. Never {@code null}.
     */
    public BigInteger getSerial() {
        return this.serial;
    }

    @Override
    public PbStore store(final PbStoreOptions options) {
        PbArguments.checkNotNull(options, "options");

        final PbStore.Builder builder = PbStore.Builder.newInstance();

        // The serial is written as lowercase hexadecimal without prefix, so 255 is stored as "ff";
        // restore parses it back with radix 16, and both sides must change together.
        builder.setValue(Values.SERIAL.getAddress(), this.serial.toString(16));

        return builder.build();
    }

    /**
     * Creates a new {@code Builder} instance containing all settings of this options instance.
     * 
     * @return New {@code Builder} instance. Never {@code null}.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // The hash is cached lazily; zero means not yet computed, so a serial whose hash is truly
        // zero is recomputed on each call, which is harmless because the field is immutable.
        int result = this.hash;

        if (result == 0) {
            final int prime = 31;

            result = 1;
            result = (prime * result) + this.serial.hashCode();

            this.hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof WebBackendCaOptions)) {
            return false;
        }
        final WebBackendCaOptions other = (WebBackendCaOptions) obj;

        // Cached hashes are compared only when both are already computed, as a quick rejection; a
        // zero hash carries no information and must not be compared.
        if ((this.hash != 0) && (other.hash != 0)) {
            if (this.hash != other.hash) {
                return false;
            }
        }
        // Equality rests on the serial alone, so any new field must be added here and in hashCode
        // together.
        if (!this.serial.equals(other.serial)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    /**
     * Builder for {@code WebBackendCaOptions}.
     */
    public static final class Builder implements PbToStoreConvertible {
        /**
         * Creates a new {@code Builder} instance containing the default settings.
         * 
         * @return New {@code Builder} instance. Never {@code null}.
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Creates a new {@code Builder} instance containing all settings from the given source.
         * 
         * @param source
         *            Source instance. Must not be {@code null}.
         * @return New {@code Builder} instance. Never {@code null}.
         */
        public static Builder copyOf(final WebBackendCaOptions source) {
            return new Builder(source);
        }

        /**
         * Restores a {@code Builder} instance from the given store.
         * 
         * @param input
         *            Store to restore from. Must not be {@code null}.
         * @param options
         *            Options how to restore.
         * @return Restored instance. Never {@code null}.
         * @throws NullPointerException
         *             If {@code input} is {@code null}.
         */
        public static Builder restore(final PbStore input, final PbRestoreOptions options) {
            PbArguments.checkNotNull(input, "store");

            final Builder builder = Builder.newInstance();
            final PbOptional<String> serialStr = input.getValue(Values.SERIAL.getAddress());

            if (serialStr.isPresent()) {
                BigInteger serial = null;

                try {
                    // Radix 16 matches store; a negative value round-trips because toString(16)
                    // writes a leading minus sign, e.g. -255 as "-ff".
                    serial = new BigInteger(serialStr.get(), 16);
                } catch (final NumberFormatException ex) {
                    // An unparsable serial keeps the default value.
                }

                // A missing or unparsable entry leaves the builder at its default of zero rather
                // than failing the restore.
                if (serial != null) {
                    builder.setSerial(serial);
                }
            }

            return builder;
        }

        private BigInteger serial;

        private Builder() {
            this.serial = BigInteger.ZERO;
        }

        private Builder(final WebBackendCaOptions source) {
            PbArguments.checkNotNull(source, "source");

            this.serial = source.serial;
        }

        /**
         * Returns the serial number of the next certificate to sign.
         * 
         * @return Serial number. Never {@code null}.
         */
        public BigInteger getSerial() {
            return this.serial;
        }

        /**
         * Sets the serial number of the next certificate to sign.
         * 
         * @param value
         *            Serial number. Must not be {@code null}.
         * @return Reference to current builder. Never {@code null}.
         * @throws NullPointerException
         *             If {@code value == null}.
         */
        public Builder setSerial(final BigInteger value) {
            PbArguments.checkNotNull(value, "serial");

            this.serial = value;

            return this;
        }

        /**
         * Creates a new {@code WebBackendCaOptions} instance according to the settings of the current builder.
         * 
         * @return New {@code WebBackendCaOptions} instance. Never {@code null}.
         */
        public WebBackendCaOptions build() {
            return new WebBackendCaOptions(this);
        }

        @Override
        public PbStore store(final PbStoreOptions options) {
            // Builder views are produced by building a snapshot, so store, hashCode, equals and
            // toString of a builder always agree with the built instance.
            return build().store(options);
        }

        @Override
        public int hashCode() {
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

    private enum Values implements PbStoreField {
        SERIAL("serial");

        private final PbStoreAddress address;

        Values(final String address) {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

    /**
     * Declared after the enum and other statics it needs at run time; the default instance has
     * serial zero.
     */
    private static final WebBackendCaOptions DEFAULT_INSTANCE = new WebBackendCaOptions(Builder.newInstance());

    private final BigInteger serial;

    private int hash;
}

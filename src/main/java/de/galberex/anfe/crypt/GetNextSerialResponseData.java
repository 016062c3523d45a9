package de.galberex.anfe.crypt;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

import java.math.BigInteger;

/**
 *  {@code GetNextSerialResponseData} is the response of {@code GetNextSerialHandler}.
 *
 * @see GetNextSerialHandler
 */
public final class GetNextSerialResponseData {

    /**
     * Throws when the serial is missing or is not a decimal integer, because there is no default
     * serial.
     */
    public static GetNextSerialResponseData restore(final PbStore store)
            throws PbRestorationException
    {
        return Builder.restore(store).build();
    }

    /**
     * Takes the builder's serial reference, which the builder's setter has already checked for
     * null.
     */
    private GetNextSerialResponseData(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        mSerial = builder.mSerial;
    }

    /**
     * The next certificate serial number. The instance is never {@code null}.
     *
     * @return The next certificate serial number. The instance is never {@code null}.
     */
    public BigInteger getSerial() {
        return mSerial;
    }

    /**
     * Stores the serial as a plain value rather than a nested store; restore parses it back from
     * its string form, e.g. "4096".
     */
    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValue(Values.SERIAL.getAddress(), mSerial);
        return storeBuilder.build();
    }

    /**
     * Returns a builder with same values.
     *
     * @return A builder with same values.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // One-field 31-based hash, so serials with equal BigInteger values, such as 5 and 5,
        // produce equal results.
        final int prime = 31;
        int result = 1;
        Object value;
        
        value = mSerial;
        result = prime * result + ((value == null) ? 0 : value.hashCode());
        
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj instanceof GetNextSerialResponseData) {
            GetNextSerialResponseData other = (GetNextSerialResponseData) obj;
            
            Object value;
            Object valueOther;
            
            value = mSerial;
            valueOther = other.mSerial;
            // Uses BigInteger.equals, which compares numeric value.
            if (!((value == valueOther) || ((value != null) && value.equals(valueOther)))) {
                return false;
            }
            
        } else {
            return false;
        }
        
        return true;
    }

    /** @return A human readable String representation. */
    @Override
    public String toString() {
        return this.store().toString();
    }

    /**
     * The enum Values represents all names of value fields.
     */
    private enum Values implements PbStoreField {

        /** The next certificate serial number. */
        SERIAL("serial");

        /**
         * The constructor of {@code Values}.
         *
         * @param address
         *          The path to the field. The instance is not {@code null}.
         */
        private Values(String address) {
            PbArguments.checkNotNull(address, "address");
            
            mAddress = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            
            return mAddress;
        }

        /** The path to the field. */
        private final PbStoreAddress mAddress;
    }

    /** The next certificate serial number. The instance is never {@code null}. */
    private final BigInteger mSerial;

    /**
     * {@code Builder} builds a {@code GetNextSerialResponseData}.
     *
     * @see GetNextSerialResponseData
     */
    public static final class Builder {

        public static Builder newInstance(BigInteger serial) {
            return new Builder(serial);
        }

        /**
         * Convenience overload for small serials; BigInteger.valueOf widens the int without loss,
         * and negative values pass unchanged.
         */
        public static Builder newInstance(int serial) {
            return new Builder(BigInteger.valueOf(serial));
        }

        public static Builder copyOf(GetNextSerialResponseData source) {
            return new Builder(source);
        }

        /**
         * Accepts only text that the BigInteger constructor parses in base 10, e.g. "12" or "-3";
         * "0x1F" or an empty string is rejected.
         */
        public static Builder restore(final PbStore store)
                throws PbRestorationException
        {
            PbArguments.checkNotNull(store, "store");

            PbOptional<String> serialStr;

            serialStr = store.getValue(Values.SERIAL.getAddress());
            // A missing serial is reported as a missing address rather than being given a default.
            if (!serialStr.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Values.SERIAL.getAddress());
            }

            try {
                Builder builder = newInstance(new BigInteger(serialStr.get()));
                return builder;
            } catch (NumberFormatException e) {
                throw PbRestorationException.newInstance(e);
            }
        }

        /**
         * Goes through setSerial so the non-null check also applies at construction.
         */
        private Builder(BigInteger serial) {
            setSerial(serial);
        }

        private Builder(GetNextSerialResponseData source) {
            PbArguments.checkNotNull(source, "source");
            mSerial = source.mSerial;
        }

        /**
         * The next certificate serial number. The instance is never {@code null}.
         *
         * @return The next certificate serial number. The instance is never {@code null}.
         */
        public BigInteger getSerial() {
            return mSerial;
        }

        /**
         * Sets the next certificate serial number.
         *
         * @param serial
         *          The next certificate serial number. The instance is not {@code null}.
         *
         * @return This instance.
         */
        public Builder setSerial(BigInteger serial) {
            PbArguments.checkNotNull(serial, "serial");
            mSerial = serial;
            return this;
        }

        /**
         * Same as the BigInteger overload after widening, e.g. 7 becomes BigInteger 7.
         */
        public Builder setSerial(int serial) {
            return setSerial(BigInteger.valueOf(serial));
        }

        /**
         * Builds a {@code GetNextSerialResponseData}.
         *
         * @return
         *          A new instance of {@code GetNextSerialResponseData}.
         */
        public GetNextSerialResponseData build() {
            return new GetNextSerialResponseData(this);
        }


        /**
         * Shortcut method for {@code this.build().store()}.
         *
         * @return The result of {@code this.build().store()}.
         */
        public final PbStore store() {
            return build().store();
        }


        @Override
        public final int hashCode() {
           // Builds a new instance for each hash, so the value follows the builder's current
           // serial.
           return build().hashCode();
        }

        @Override
        public final boolean equals(Object obj) {
            if (this == obj) {
                return true;
            } else if (obj instanceof Builder) {
                Builder other = (Builder) obj;
                return build().equals(other.build());
            } else {
                return false;
            }
        }

        /** @return A human readable String representation. */
        @Override
        public final String toString() {
            return build().toString();
        }

        /** The next certificate serial number. The instance is never {@code null}. */
        private BigInteger mSerial;
    }
}

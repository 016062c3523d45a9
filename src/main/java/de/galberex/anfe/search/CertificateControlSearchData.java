/*
 * Holds a certificate search key made of three parts and converts it to and from a PbStore.
 * Instances are made only through the Builder: newInstance and restore both fill a Builder and
 * call build, and newBuilder copies an instance back into a Builder for changes. store writes each
 * field under an address taken from the private Values enum, and Builder.restore reads the same
 * three addresses back, so the two must stay in step. The Builder's equals, hashCode and toString
 * build a fresh instance and delegate to it, so two builders compare exactly as the values they
 * would build.
 */
package de.galberex.anfe.search;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Immutable value naming a certificate by control, subject and fingerprint; all three are used in
 * equality and hashing.
 */
public class CertificateControlSearchData {
    /**
     * Set once from a Builder and never reassigned; equals and hashCode call methods on each of
     * them.
     */
    private final CertificateControlID certificateControlID;
    private final String subjectString;
    private final String fingerprint;

    /**
     * Caches hashCode lazily; 0 means not yet computed, so a hash that really is 0 is recomputed
     * on each call.
     */
    private int hash;

    // Certificate constructor

    public static CertificateControlSearchData newInstance(CertificateControlID certificateControlID, String subjectString, String fingerprint) {
        // Same as making a Builder from these three values and building it at once, with no setter
        // in between.
        return CertificateControlSearchData.Builder.newInstance(certificateControlID, subjectString, fingerprint).build();
    }

    // Store constructor

    public static CertificateControlSearchData restore(PbStore store) throws PbRestorationException {
        // Throws PbRestorationException from Builder.restore when any of the three addresses is
        // absent; on success the fields come straight from the store's values.
        return CertificateControlSearchData.Builder.restore(store).build();
    }

    /**
     * Copies the builder's current fields, so later setter calls on that builder do not change
     * this instance; hash starts at 0, meaning not yet computed.
     */
    private CertificateControlSearchData(CertificateControlSearchData.Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.certificateControlID = builder.certificateControlID;
        this.subjectString = builder.subjectString;
        this.fingerprint = builder.fingerprint;
    }

    public CertificateControlID getCertificateControlID() {
        return certificateControlID;
    }

    public String getSubjectString() {
        return subjectString;
    }

    public String getFingerprint() {
        return fingerprint;
    }

    /**
     * Builds a new PbStore on each call; toString here and in the Builder both go through it.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // The keys come from Values; renaming one breaks restore on stores saved earlier.
        storeBuilder.setValue(Values.CERTIFICATE_CONTROL_ID.getAddress(), certificateControlID);
        storeBuilder.setValue(Values.SUBJECT_STRING.getAddress(), subjectString);
        storeBuilder.setValue(Values.FINGERPRINT.getAddress(), fingerprint);
        return storeBuilder.build();
    }

    /**
     * The returned Builder starts with this instance's values; changing it and calling build gives
     * a new instance and leaves this one as it is.
     */
    public CertificateControlSearchData.Builder newBuilder() {
        return CertificateControlSearchData.Builder.copyOf(this);
    }

    @Override 
    public int hashCode() {
        // Example: with field hash codes a, b and c, result goes 1, then 31 + a, then 961 + 31a +
        // b, then 29791 + 961a + 31b + c, in int arithmetic that may wrap.
        int result = hash;
        if (hash == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + certificateControlID.hashCode();
            result = prime * result + subjectString.hashCode();
            result = prime * result + fingerprint.hashCode();
            hash = result;
        }
        return result;
    }

    @Override 
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CertificateControlSearchData)) {
            return false;
        }
        final CertificateControlSearchData other = (CertificateControlSearchData)obj;
        // Shortcut only when both hashes are cached; a hash of 0 may still just mean "not
        // computed".
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }
        // Fields are compared in this order and the first mismatch returns false.
        if (!certificateControlID.equals(other.certificateControlID)) {
            return false;
        }
        if (!subjectString.equals(other.subjectString)) {
            return false;
        }
        if (!fingerprint.equals(other.fingerprint)) {
            return false;
        }
        return true;
    }

    @Override 
    public String toString() {
        // The text is the stored form, so it shows the three values under their store addresses.
        return store().toString();
    }

    /**
     * Mutable holder whose fields start as given to newInstance, copyOf or restore and change
     * afterwards only through the setters, which reject null.
     */
    public static final class Builder {
        private CertificateControlID certificateControlID;
        private String subjectString;
        private String fingerprint;

        public static CertificateControlSearchData.Builder newInstance(CertificateControlID certificateControlID, String subjectString, String fingerprint) {
            return new CertificateControlSearchData.Builder(certificateControlID, subjectString, fingerprint);
        }

        public static CertificateControlSearchData.Builder copyOf(CertificateControlSearchData source) {
            return new CertificateControlSearchData.Builder(source);
        }

        public static CertificateControlSearchData.Builder restore(PbStore store) throws PbRestorationException {
            PbArguments.checkNotNull(store, "store");
            // Each field is required; an unknown control id counts as missing and throws the same
            // exception.
            final PbOptional<CertificateControlID> certificateControlID = CertificateControlID.fromString(store.getValue(CertificateControlSearchData.Values.CERTIFICATE_CONTROL_ID.getAddress()));
            if(!certificateControlID.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(CertificateControlSearchData.Values.CERTIFICATE_CONTROL_ID.getAddress());
            }
            final PbOptional<String> subjectString = store.getValue(CertificateControlSearchData.Values.SUBJECT_STRING.getAddress());
            if(!subjectString.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(CertificateControlSearchData.Values.SUBJECT_STRING.getAddress());
            }
            final PbOptional<String> fingerprint = store.getValue(CertificateControlSearchData.Values.FINGERPRINT.getAddress());
            if(!fingerprint.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(CertificateControlSearchData.Values.FINGERPRINT.getAddress());
            }
            // Only reached once all three values are present, so the unchecked constructor
            // receives non-null values on this path.
            final CertificateControlSearchData.Builder builder = CertificateControlSearchData.Builder.newInstance(certificateControlID.get(), subjectString.get(), fingerprint.get());
            return builder;
        }

        /**
         * This path skips the null checks the setters make, so nulls passed here only fail later
         * in hashCode or equals.
         */
        private Builder(CertificateControlID certificateControlID, String subjectString, String fingerprint) {
            super();
            this.certificateControlID = certificateControlID;
            this.subjectString = subjectString;
            this.fingerprint = fingerprint;
        }

        /**
         * Copies the three references; they point to an enum constant and strings, so the builder
         * shares no mutable state with the source.
         */
        private Builder(CertificateControlSearchData source) {
            PbArguments.checkNotNull(source, "source");
            this.certificateControlID = source.certificateControlID;
            this.subjectString = source.subjectString;
            this.fingerprint = source.fingerprint;
        }

        public CertificateControlID getCertificateControlID() {
            return certificateControlID;
        }

        /**
         * Returns this so calls can be chained, for example copyOf(x).setFingerprint(f).build().
         */
        public CertificateControlSearchData.Builder setCertificateControlID(CertificateControlID certificateControlID) {
            PbArguments.checkNotNull(certificateControlID, "certificateControlID");
            this.certificateControlID = certificateControlID;
            return this;
        }

        public String getSubjectString() {
            return subjectString;
        }

        public CertificateControlSearchData.Builder setSubjectString(String subjectString) {
            PbArguments.checkNotNull(subjectString, "subjectString");
            this.subjectString = subjectString;
            return this;
        }

        public String getFingerprint() {
            return fingerprint;
        }

        public CertificateControlSearchData.Builder setFingerprint(String fingerprint) {
            PbArguments.checkNotNull(fingerprint, "fingerprint");
            this.fingerprint = fingerprint;
            return this;
        }

        /**
         * Each call makes a new instance from the current fields, so the builder can be changed
         * and built again without affecting earlier results.
         */
        public CertificateControlSearchData build() {
            return new CertificateControlSearchData(this);
        }

        /**
         * Builds a throwaway instance only to store it.
         */
        public PbStore store() {
            return build().store();
        }

        /**
         * Builder equality and hashing build a snapshot each time, so they follow the current
         * field values; do not use a builder as a map key.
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
            // A Builder never equals a built instance, even with the same fields, because only
            // another Builder passes this check.
            if (!(obj instanceof CertificateControlSearchData.Builder)) {
                return false;
            }
            final CertificateControlSearchData.Builder other = (CertificateControlSearchData.Builder)obj;
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * Maps each field to its fixed store address; store and Builder.restore take their addresses
     * only from here.
     */
    private enum Values implements PbStoreField {
        CERTIFICATE_CONTROL_ID("certificateControlID"),
        SUBJECT_STRING("subjectString"),
        FINGERPRINT("fingerprint");

        private final PbStoreAddress address;

        /**
         * Each address object is created once, when the enum constants are initialized, and then
         * reused by every store and restore.
         */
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

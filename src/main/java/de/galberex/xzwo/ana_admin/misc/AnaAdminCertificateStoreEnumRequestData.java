/*
 * Holds an immutable record of a user, a location and an optional subject string, and converts it
 * to and from a PbStore in which all three are plain values. Instances come only from the nested
 * Builder, whose constructors require user and location through null-checking setters and start
 * the subject empty. store writes the subject only when it is present. Builder.restore reads the
 * same addresses back and fails when user or location yields nothing.
 */
package de.galberex.xzwo.ana_admin.misc;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class AnaAdminCertificateStoreEnumRequestData {

    public static AnaAdminCertificateStoreEnumRequestData restore(PbStore store) throws PbRestorationException {
        return Builder.restore(store).build();
    }

    private final AnaAdminCertificateStoreUser user;

    private final AnaAdminCertificateStoreLocation location;

    private final PbOptional<String> subject;

    /**
     * Cached result of hashCode, where zero means not yet computed; a zero real hash is recomputed
     * on every call.
     */
    private int hash;

    private AnaAdminCertificateStoreEnumRequestData(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.user = builder.user;
        this.location = builder.location;
        this.subject = builder.subject;
    }

    public AnaAdminCertificateStoreUser getUser() {
        return this.user;
    }

    public AnaAdminCertificateStoreLocation getLocation() {
        return this.location;
    }

    public PbOptional<String> getSubject() {
        return this.subject;
    }

    /**
     * Takes no private-data flag, since every field is written; an empty subject is left out, and
     * restoring such a store gives an empty subject again.
     */
    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValue(Values.USER.getAddress(), this.user);
        storeBuilder.setValue(Values.LOCATION.getAddress(), this.location);
        if (this.subject.isPresent()) {
            storeBuilder.setValue(Values.SUBJECT.getAddress(), this.subject.get());
        }
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // For field hashes u, l, s the result is 31·(31·(31+u)+l)+s = 29791 + 961u + 31l + s, with
        // int overflow wrapping.
        int result = this.hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + this.user.hashCode();
            result = prime * result + this.location.hashCode();
            result = prime * result + this.subject.hashCode();
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        else if (!(obj instanceof AnaAdminCertificateStoreEnumRequestData)) {
            return false;
        }
        AnaAdminCertificateStoreEnumRequestData other = (AnaAdminCertificateStoreEnumRequestData) obj;
        // Differing cached hashes prove inequality early; a zero, uncomputed hash on either side
        // skips this check.
        if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
            return false;
        }
        if (!this.user.equals(other.user)) {
            return false;
        }
        if (!this.location.equals(other.location)) {
            return false;
        }
        // An empty subject never equals a present one, even an empty string.
        if (!this.subject.equals(other.subject)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return this.store().toString();
    }

    /**
     * Mutable builder whose setters all reject null, so build never receives a null field.
     */
    public static final class Builder {

        public static Builder newInstance(AnaAdminCertificateStoreUser user,
                AnaAdminCertificateStoreLocation location) {
            return new Builder(user, location);
        }

        public static Builder copyOf(AnaAdminCertificateStoreEnumRequestData source) {
            return new Builder(source);
        }

        /**
         * User and location are required, and an empty result from fromString for either raises a
         * missing-address exception naming that address.
         */
        public static Builder restore(PbStore store) throws PbRestorationException {
            PbArguments.checkNotNull(store, "store");
            PbOptional<AnaAdminCertificateStoreUser> user = AnaAdminCertificateStoreUser.fromString(
                    store.getValue(Values.USER.getAddress()));
            if (!user.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Values.USER.getAddress());
            }
            PbOptional<AnaAdminCertificateStoreLocation> location = AnaAdminCertificateStoreLocation.fromString(
                    store.getValue(Values.LOCATION.getAddress()));
            if (!location.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Values.LOCATION.getAddress());
            }
            Builder builder = newInstance(user.get(), location.get());
            // The subject is taken as the raw string with no conversion, and is set only when
            // present.
            PbOptional<String> subject = store.getValue(Values.SUBJECT.getAddress());
            if (subject.isPresent()) {
                builder.setSubject(subject);
            }
            return builder;
        }

        private AnaAdminCertificateStoreUser user;

        private AnaAdminCertificateStoreLocation location;

        /**
         * Defaults to empty, so a builder from newInstance can build without a subject.
         */
        private PbOptional<String> subject = PbOptional.empty();

        private Builder(AnaAdminCertificateStoreUser user, AnaAdminCertificateStoreLocation location) {
            this.setUser(user);
            this.setLocation(location);
        }

        /**
         * Copies the fields directly, since a built object already holds non-null values.
         */
        private Builder(AnaAdminCertificateStoreEnumRequestData source) {
            PbArguments.checkNotNull(source, "source");
            this.user = source.user;
            this.location = source.location;
            this.subject = source.subject;
        }

        public AnaAdminCertificateStoreUser getUser() {
            return this.user;
        }

        public Builder setUser(AnaAdminCertificateStoreUser user) {
            PbArguments.checkNotNull(user, "user");
            this.user = user;
            return this;
        }

        public AnaAdminCertificateStoreLocation getLocation() {
            return this.location;
        }

        public Builder setLocation(AnaAdminCertificateStoreLocation location) {
            PbArguments.checkNotNull(location, "location");
            this.location = location;
            return this;
        }

        public PbOptional<String> getSubject() {
            return this.subject;
        }

        public Builder setSubject(PbOptional<String> subject) {
            PbArguments.checkNotNull(subject, "subject");
            this.subject = subject;
            return this;
        }

        /**
         * Wraps the string with PbOptional.of; to clear the subject, pass PbOptional.empty() to
         * the other overload.
         */
        public Builder setSubject(String subject) {
            return this.setSubject(PbOptional.of(subject));
        }

        /**
         * Each call creates a new immutable snapshot, unaffected by later setter calls.
         */
        public AnaAdminCertificateStoreEnumRequestData build() {
            return new AnaAdminCertificateStoreEnumRequestData(this);
        }

        public PbStore store() {
            return this.build().store();
        }

        /**
         * Hash, equality and text are taken from a fresh snapshot on each call, so they follow
         * later changes to the builder.
         */
        @Override
        public int hashCode() {
            return this.build().hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            else if (!(obj instanceof Builder)) {
                return false;
            }
            Builder other = (Builder) obj;
            return this.build().equals(other.build());
        }

        @Override
        public String toString() {
            return this.build().toString();
        }
    }

    /**
     * Addresses of the stored values; store and restore both look them up here.
     */
    private static enum Values implements PbStoreField {

        USER("user"),

        LOCATION("location"),

        SUBJECT("subject");

        private final PbStoreAddress address;

        private Values(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }
}

/*
 * Holds an immutable set of three optional client authentication settings: a sipauth stack name, a
 * user reference and sipauth credentials. Instances come only from Builder, which is filled by
 * setters, copied from an existing policy by newBuilder, or read back from a PbStore by restore.
 * store writes the stack name as a plain value and the other two as nested stores, each only when
 * present, and restore reads the same addresses, so the two must stay in step.
 * restoreUnknownOptions uses the address enums to strip everything this class understands, and
 * toString renders the stored form.
 */
package de.galberex.xzwo.sipdi;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.sipauth.SipauthCredentials;
import de.galberex.xzwo.usr.UsrReference;

/**
 * Defines the client authentication policy of a sip device instance.
 */
public final class SipdiClientAuthPolicy {

    /**
     * Built from an untouched builder, so all three settings are empty; getDefaultInstance always
     * returns this one shared object.
     */
    private static final SipdiClientAuthPolicy DEFAULT_INSTANCE = new SipdiClientAuthPolicy(Builder.newInstance());


    public static SipdiClientAuthPolicy getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static SipdiClientAuthPolicy restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Copies the whole store and deletes each address named in Values and Stores, leaving only
     * entries this class does not read. A new field must therefore be added to the matching enum,
     * or it will be reported among the unknown options.
     */
    public static PbStore restoreUnknownOptions(final PbStore store) {
        PbArguments.checkNotNull(store, "store");
        final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
        for (final PbStoreField field : Values.values()) {
            unknownOptionsBuilder.delValue(field.getAddress());
        }
        for (final PbStoreField field : Stores.values()) {
            unknownOptionsBuilder.delStore(field.getAddress());
        }
        return unknownOptionsBuilder.build();
    }


    /**
     * Addresses holding plain values, removed with delValue; Stores lists addresses holding nested
     * stores, removed with delStore. A field must sit in the enum that matches how store writes
     * it.
     */
    private enum Values implements PbStoreField {

        SIPAUTH_STACK_NAME("sipauthStackName");


        private final PbStoreAddress address;


        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }


        @Override
        public PbStoreAddress getAddress() {
            return address;
        }

    }

    private enum Stores implements PbStoreField {

        USR_REFERENCE("usrReference"),

        SIPAUTH_CREDENTIALS("sipauthCredentials");


        private final PbStoreAddress address;


        private Stores(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }


        @Override
        public PbStoreAddress getAddress() {
            return address;
        }

    }

    private final PbOptional<CsObjectRecordName> sipauthStackName;

    private final PbOptional<UsrReference> usrReference;

    private final PbOptional<SipauthCredentials> sipauthCredentials;

    /**
     * Lazily computed hash shared by hashCode and equals; 0 means not yet computed, and a combined
     * result of 0 is simply recomputed on each call.
     */
    private int hash;


    private SipdiClientAuthPolicy(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        sipauthStackName = builder.sipauthStackName;
        usrReference = builder.usrReference;
        sipauthCredentials = builder.sipauthCredentials;
    }


    public PbOptional<CsObjectRecordName> getSipauthStackName() {
        return sipauthStackName;
    }

    public PbOptional<UsrReference> getUsrReference() {
        return usrReference;
    }

    public PbOptional<SipauthCredentials> getSipauthCredentials() {
        return sipauthCredentials;
    }


    /**
     * storeOptions reaches only the credentials, whose own store method takes them; the user
     * reference is stored without options. A policy with all three settings empty, such as the
     * default instance, writes no entries.
     */
    public PbStore store(final PbStoreOptions storeOptions) {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        if (sipauthStackName.isPresent()) {
            storeBuilder.setValue(Values.SIPAUTH_STACK_NAME.getAddress(), sipauthStackName.get());
        }
        if (usrReference.isPresent()) {
            storeBuilder.setStore(Stores.USR_REFERENCE.getAddress(), usrReference.get().store());
        }
        if (sipauthCredentials.isPresent()) {
            storeBuilder.setStore(Stores.SIPAUTH_CREDENTIALS.getAddress(),
                    sipauthCredentials.get().store(storeOptions));
        }
        return storeBuilder.build();
    }


    public Builder newBuilder() {
        return Builder.copyOf(this);
    }


    @Override
    public int hashCode() {
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = (prime * result) + sipauthStackName.hashCode();
            result = (prime * result) + usrReference.hashCode();
            result = (prime * result) + sipauthCredentials.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof SipdiClientAuthPolicy)) {
            return false;
        }
        final SipdiClientAuthPolicy other = (SipdiClientAuthPolicy) obj;
        // Differing cached hashes reject early only when both sides have computed theirs; the
        // field comparisons then decide.
        if (hash != 0) {
            if (other.hash != 0) {
                if (hash != other.hash) {
                    return false;
                }
            }
        }
        if (!sipauthStackName.equals(other.sipauthStackName)) {
            return false;
        }
        if (!usrReference.equals(other.usrReference)) {
            return false;
        }
        if (!sipauthCredentials.equals(other.sipauthCredentials)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Renders the stored form with PbStoreOptions.TO_STRING_INSTANCE, which is passed on to
        // the credentials' store method.
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }


    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final SipdiClientAuthPolicy source) {
            return new Builder(source);
        }

        /**
         * Starts from empty settings and fills only what the store holds. A stack name value is
         * kept when CsObjectRecordName.fromString turns it into a present name, and nested stores
         * under usrReference and sipauthCredentials are handed to their types' restore methods.
         * Anything missing leaves the field empty.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = newInstance();
            final PbOptional<CsObjectRecordName> sipauthStackName =
                    CsObjectRecordName.fromString(store.getValue(Values.SIPAUTH_STACK_NAME.getAddress()));
            if (sipauthStackName.isPresent()) {
                builder.setSipauthStackName(sipauthStackName);
            }
            final PbOptional<PbStore> usrReferenceStore = store.getStore(Stores.USR_REFERENCE.getAddress());
            if (usrReferenceStore.isPresent()) {
                builder.setUsrReference(UsrReference.restore(usrReferenceStore.get()));
            }
            final PbOptional<PbStore> sipauthCredentialsStore = store.getStore(Stores.SIPAUTH_CREDENTIALS.getAddress());
            if (sipauthCredentialsStore.isPresent()) {
                builder.setSipauthCredentials(SipauthCredentials.restore(sipauthCredentialsStore.get()));
            }
            return builder;
        }


        /**
         * Every field starts empty, which is why the default instance and a fresh builder carry no
         * settings.
         */
        private PbOptional<CsObjectRecordName> sipauthStackName = PbOptional.empty();

        private PbOptional<UsrReference> usrReference = PbOptional.empty();

        private PbOptional<SipauthCredentials> sipauthCredentials = PbOptional.empty();


        private Builder() {
        }

        /**
         * Takes the source's three fields as they are; later setters replace the builder's fields
         * and leave the immutable source untouched.
         */
        private Builder(final SipdiClientAuthPolicy source) {
            PbArguments.checkNotNull(source, "source");
            sipauthStackName = source.sipauthStackName;
            usrReference = source.usrReference;
            sipauthCredentials = source.sipauthCredentials;
        }


        public PbOptional<CsObjectRecordName> getSipauthStackName() {
            return sipauthStackName;
        }

        /**
         * Each setter family funnels into its PbOptional overload, the one place that checks for
         * null. Passing PbOptional.empty() there clears a setting, while the plain overloads
         * always wrap their argument in PbOptional.of.
         */
        public Builder setSipauthStackName(final PbOptional<CsObjectRecordName> sipauthStackName) {
            PbArguments.checkNotNull(sipauthStackName, "sipauthStackName");
            this.sipauthStackName = sipauthStackName;
            return this;
        }

        public Builder setSipauthStackName(final CsObjectRecordName sipauthStackName) {
            return setSipauthStackName(PbOptional.of(sipauthStackName));
        }

        /**
         * Converts the text with CsObjectRecordName.newInstance before storing it as a present
         * name.
         */
        public Builder setSipauthStackName(final String sipauthStackName) {
            return setSipauthStackName(CsObjectRecordName.newInstance(sipauthStackName));
        }

        public PbOptional<UsrReference> getUsrReference() {
            return usrReference;
        }

        public Builder setUsrReference(final PbOptional<UsrReference> usrReference) {
            PbArguments.checkNotNull(usrReference, "usrReference");
            this.usrReference = usrReference;
            return this;
        }

        public Builder setUsrReference(final UsrReference usrReference) {
            return setUsrReference(PbOptional.of(usrReference));
        }

        public PbOptional<SipauthCredentials> getSipauthCredentials() {
            return sipauthCredentials;
        }

        public Builder setSipauthCredentials(final PbOptional<SipauthCredentials> sipauthCredentials) {
            PbArguments.checkNotNull(sipauthCredentials, "sipauthCredentials");
            this.sipauthCredentials = sipauthCredentials;
            return this;
        }

        public Builder setSipauthCredentials(final SipauthCredentials sipauthCredentials) {
            return setSipauthCredentials(PbOptional.of(sipauthCredentials));
        }


        /**
         * Each call creates a new policy from the current fields, so the builder can keep changing
         * and build again without affecting earlier results.
         */
        public SipdiClientAuthPolicy build() {
            return new SipdiClientAuthPolicy(this);
        }

        public PbStore store(final PbStoreOptions storeOptions) {
            return build().store(storeOptions);
        }


        /**
         * Builds a fresh policy on every call, so builders are compared and hashed by their
         * current settings, the same way built policies are, at the cost of one build per call.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            } else if (!(obj instanceof Builder)) {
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

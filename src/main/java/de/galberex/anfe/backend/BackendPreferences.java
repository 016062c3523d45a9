/*
 * Models the preferences shared by every backend kind: an optional last-set IANA timezone and
 * three nested preference groups for product updates, the user experience program and PKI updates.
 * Each instance is built from a mutable Builder whose constructor fills in each group's default
 * instance. Subclasses supply build, newBuilder, equals, hashCode and toString, and reuse the
 * protected storeImpl, hashCodeImpl, equalsImpl and restoreImpl helpers for these shared fields.
 * storeImpl writes the fields into a PbStore under fixed addresses from the private Stores and
 * Values enums. restoreImpl reads them back, leaving any absent entry at the builder's current
 * value.
 */
package de.galberex.anfe.backend;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbTimezone;

/**
 * Preferences of a backend.
 */
public abstract class BackendPreferences {

    protected final PbOptional<PbTimezone.Iana> lastSetTimezone;

    protected final ProductUpdatePreferences productUpdate;

    protected final UserExperienceProgramBackendPreferences userExperienceProgram;

    protected final PkiUpdateBackendPreferences pkiUpdate;

    /**
     * The builder's constructors and null-checking setters keep every field non-null, so the
     * methods below dereference them without checks.
     */
    protected BackendPreferences(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        this.lastSetTimezone = builder.lastSetTimezone;
        this.productUpdate = builder.productUpdate;
        this.userExperienceProgram = builder.userExperienceProgram;
        this.pkiUpdate = builder.pkiUpdate;
    }

    public final PbOptional<PbTimezone.Iana> getLastSetTimezone() {
        return lastSetTimezone;
    }

    public final ProductUpdatePreferences getProductUpdate() {
        return productUpdate;
    }

    public final UserExperienceProgramBackendPreferences getUserExperienceProgram() {
        return userExperienceProgram;
    }

    public final PkiUpdateBackendPreferences getPkiUpdate() {
        return pkiUpdate;
    }

    public abstract Builder newBuilder();

    @Override
    public abstract int hashCode();

    @Override
    public abstract boolean equals(Object obj);

    @Override
    public abstract String toString();

    /**
     * The timezone is written only when present, so restoring a store without it leaves the
     * timezone empty. The three groups are always written, and includeDefaults reaches only the
     * product update group.
     */
    protected void storeImpl(final PbStore.Builder storeBuilder, final boolean includeDefaults) {
        PbArguments.checkNotNull(storeBuilder, "storeBuilder");

        if (lastSetTimezone.isPresent()) {
            storeBuilder.setValue(Values.LAST_SET_TIMEZONE.getAddress(), lastSetTimezone.get());
        }

        storeBuilder.setStore(Stores.PRODUCT_UPDATE.getAddress(), productUpdate.store(includeDefaults));
        storeBuilder.setStore(Stores.USER_EXPERIENCE_PROGRAM.getAddress(), userExperienceProgram.store());
        storeBuilder.setStore(Stores.PKI_UPDATE.getAddress(), pkiUpdate.store());
    }

    /**
     * Folds the four fields into a running hash in a fixed order. For example, with prime 31 and
     * init 1, the result becomes 31*1 + h(timezone), then 31 times that plus h(productUpdate), and
     * so on through pkiUpdate. Subclasses pass their own prime and init and can keep folding their
     * own fields into the returned value.
     */
    protected int hashCodeImpl(final int prime, final int init) {
        int result = init;
        result = prime * result + lastSetTimezone.hashCode();
        result = prime * result + productUpdate.hashCode();
        result = prime * result + userExperienceProgram.hashCode();
        result = prime * result + pkiUpdate.hashCode();

        return result;
    }

    /**
     * Compares only these four fields; any type check and any subclass fields are left to the
     * caller.
     */
    protected boolean equalsImpl(final BackendPreferences other) {
        PbArguments.checkNotNull(other, "other");

        if (!lastSetTimezone.equals(other.lastSetTimezone)) return false;
        if (!productUpdate.equals(other.productUpdate)) return false;

        if (!userExperienceProgram.equals(other.userExperienceProgram)) return false;
        if (!pkiUpdate.equals(other.pkiUpdate)) return false;

        return true;
    }

    public static abstract class Builder {

        /**
         * Each field is set only when the store yields it, so a missing entry keeps whatever the
         * builder already holds, such as the defaults from the no-argument constructor. The
         * timezone is set only if fromString returns a present optional.
         */
        protected static void restoreImpl(final Builder builder, final PbStore store) {
            PbArguments.checkNotNull(builder, "builder");
            PbArguments.checkNotNull(store, "store");

            final PbOptional<PbTimezone.Iana> lastSetTimezone =
                    PbTimezone.Iana.fromString(store.getValue(Values.LAST_SET_TIMEZONE.getAddress()));
            if (lastSetTimezone.isPresent()) builder.setLastSetTimezone(lastSetTimezone);

            final PbOptional<PbStore> productUpdateStore = store.getStore(Stores.PRODUCT_UPDATE.getAddress());
            if (productUpdateStore.isPresent()) builder.setProductUpdate(
                    ProductUpdatePreferences.restore(productUpdateStore.get()));

            final PbOptional<PbStore> userExperienceProgramStore = store.getStore(Stores.USER_EXPERIENCE_PROGRAM.getAddress());
            if (userExperienceProgramStore.isPresent()) builder.setUserExperienceProgram(
                    UserExperienceProgramBackendPreferences.restore(userExperienceProgramStore.get()));

            final PbOptional<PbStore> pkiUpdateStore = store.getStore(Stores.PKI_UPDATE.getAddress());
            if (pkiUpdateStore.isPresent()) builder.setPkiUpdate(
                    PkiUpdateBackendPreferences.restore(pkiUpdateStore.get()));
        }

        private PbOptional<PbTimezone.Iana> lastSetTimezone;

        private ProductUpdatePreferences productUpdate;

        private UserExperienceProgramBackendPreferences userExperienceProgram;

        private PkiUpdateBackendPreferences pkiUpdate;

        /**
         * Starts with no timezone and each group's default instance, so build can succeed even if
         * no setter is called.
         */
        protected Builder() {
            lastSetTimezone = PbOptional.empty();
            productUpdate = ProductUpdatePreferences.getDefaultInstance();
            userExperienceProgram = UserExperienceProgramBackendPreferences.getDefaultInstance();
            pkiUpdate = PkiUpdateBackendPreferences.getDefaultInstance();
        }

        /**
         * Copies the field references from source, so the new builder starts out equal to it.
         */
        protected Builder(final BackendPreferences source) {
            PbArguments.checkNotNull(source, "source");

            this.lastSetTimezone = source.lastSetTimezone;
            this.productUpdate = source.productUpdate;
            this.userExperienceProgram = source.userExperienceProgram;
            this.pkiUpdate = source.pkiUpdate;
        }

        public final PbOptional<PbTimezone.Iana> getLastSetTimezone() {
            return lastSetTimezone;
        }

        /**
         * Rejects a null optional; pass PbOptional.empty() to clear the timezone.
         */
        public Builder setLastSetTimezone(final PbOptional<PbTimezone.Iana> lastSetTimezone) {
            PbArguments.checkNotNull(lastSetTimezone, "lastSetTimezone");

            this.lastSetTimezone = lastSetTimezone;

            return this;
        }

        public Builder setLastSetTimezone(final PbTimezone.Iana lastSetTimezone) {
            return setLastSetTimezone(PbOptional.of(lastSetTimezone));
        }

        public final ProductUpdatePreferences getProductUpdate() {
            return productUpdate;
        }

        public Builder setProductUpdate(final ProductUpdatePreferences productUpdate) {
            PbArguments.checkNotNull(productUpdate, "productUpdate");

            this.productUpdate = productUpdate;

            return this;
        }

        public final UserExperienceProgramBackendPreferences getUserExperienceProgram() {
            return userExperienceProgram;
        }

        public Builder setUserExperienceProgram(final UserExperienceProgramBackendPreferences userExperienceProgram) {
            PbArguments.checkNotNull(userExperienceProgram, "userExperienceProgram");

            this.userExperienceProgram = userExperienceProgram;

            return this;
        }

        public final PkiUpdateBackendPreferences getPkiUpdate() {
            return pkiUpdate;
        }

        public Builder setPkiUpdate(final PkiUpdateBackendPreferences pkiUpdate) {
            PbArguments.checkNotNull(pkiUpdate, "pkiUpdate");

            this.pkiUpdate = pkiUpdate;

            return this;
        }

        public abstract BackendPreferences build();

        /**
         * Delegates to build, so builders hash, compare and print by the preferences they would
         * produce; each call builds a fresh instance.
         */
        @Override
        public final int hashCode() {
            return build().hashCode();
        }

        @Override
        public final boolean equals(final Object obj) {
            if (this == obj) return true;
            // Any Builder subclass may match here; equality then rests on the equals of the built
            // objects.
            if (!(obj instanceof Builder)) return false;

            final Builder other = (Builder) obj;

            return build().equals(other.build());
        }

        @Override
        public final String toString() {
            return build().toString();
        }
    }

    /**
     * Each constant wraps its name in a PbStoreAddress once, at class initialization; the enum is
     * private, so only this class reads these addresses.
     */
    private static enum Stores implements PbStoreField {

        ANYNODE("anynode"),

        ANYNODEAD("anynodead"),

        ANYNODEMON("anynodemon"),

        PRODUCT_UPDATE("productUpdate"),

        USER_EXPERIENCE_PROGRAM("userExperienceProgram"),

        PKI_UPDATE("pkiUpdate");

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

    /**
     * Addresses of the plain values stored next to the nested stores.
     */
    private static enum Values implements PbStoreField {

        LAST_SET_TIMEZONE("lastSetTimezone");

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

}

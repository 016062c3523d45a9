/*
 * Models an account resource with a required status and three optional fields. It is read either
 * from a JSON object through Builder.fromJson or from a nested store through Builder.restore, and
 * written back with store. Both read paths fill the mutable Builder, whose setters reject null,
 * and build copies its fields into the immutable account. Store and restore share the addresses in
 * Values and Stores, while JSON uses the separate Json keys. Equality, hashing and toString all
 * derive from the four fields, and the hash is cached after its first use.
 */
package de.galberex.acme.protocol;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbConversionException;
import de.galberex.base.JsonObject;
import de.galberex.pb.json.PbJsonType;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbRestoreThrowableFactory;
import de.galberex.base.Storable;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.iri.Iri;
import de.galberex.xzwo.iri.IriList;

/**
 * Account resource readable from JSON and from a store; status is required, the other fields are
 * optional and omitted from the store when empty.
 */
public final class AcmeAccount implements Storable {

    /**
     * Lets generic restore code use this class as a factory that yields a built, immutable
     * account, whereas Builder.RESTORE_FACTORY yields an editable builder.
     */
    public static final PbRestoreThrowableFactory<AcmeAccount> RESTORE_FACTORY
            = (store, options) -> restore(store, options);

    /**
     * Any failure from Builder.restore, such as a missing or unrecognised status, propagates as
     * PbRestorationException before build is reached.
     */
    public static AcmeAccount restore(final PbStore store, final PbRestoreOptions options)
            throws PbRestorationException {
        return Builder.restore(store, options).build();
    }

    /**
     * Conversion errors from Builder.fromJson, including an invalid status, reach the caller as
     * PbConversionException, and no account is built then.
     */
    public static AcmeAccount fromJson(final JsonObject jsonObject) throws PbConversionException {
        return Builder.fromJson(jsonObject).build();
    }

    /**
     * Scalar store addresses; CONTACT lives under Stores because an IriList is stored as a nested
     * store.
     */
    private static enum Values implements PbStoreField {

        STATUS("status"),
        TERMS_OF_SERVICE_AGREED("termsOfServiceAgreed"),
        ORDERS("orders");

        private final PbStoreAddress address;

        /**
         * Converts the key once when the enum is initialised, so getAddress returns the same
         * PbStoreAddress instance on every call.
         */
        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

    /**
     * Nested-store addresses; renaming the string breaks reading contact lists stored under the
     * old address.
     */
    private static enum Stores implements PbStoreField {

        CONTACT("contact");

        private final PbStoreAddress address;

        private Stores(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

    /**
     * JSON member names, kept apart from the store addresses although the strings currently match.
     */
    private static enum Json {
        STATUS("status"),
        CONTACT("contact"),
        TERMS_OF_SERVICE_AGREED("termsOfServiceAgreed"),
        ORDERS("orders");

        private final String key;

        private Json(final String key) {
            PbArguments.checkNotNull(key, "key");
            this.key = key;
        }

        public String getKey() {
            return this.key;
        }
    }

    /**
     * Never null in a built account, because every builder path either sets status through
     * setStatus or copies it from an existing account.
     */
    private final AcmeAccountStatus status;
    private final PbOptional<IriList> contact;
    private final PbOptional<Boolean> termsOfServiceAgreed;
    private final PbOptional<Iri> orders;
    /**
     * Lazily cached hash; 0 means not yet computed, so an account whose real hash is 0 recomputes
     * it on every call.
     */
    private int hash;

    /**
     * Needs no checks of its own: builder setters reject null and the optional fields start empty,
     * so all four fields are non-null here and later methods dereference them freely.
     */
    private AcmeAccount(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.status = builder.status;
        this.contact = builder.contact;
        this.termsOfServiceAgreed = builder.termsOfServiceAgreed;
        this.orders = builder.orders;
    }

    public AcmeAccountStatus getStatus() {
        return this.status;
    }

    public PbOptional<IriList> getContact() {
        return this.contact;
    }

    public PbOptional<Boolean> getTermsOfServiceAgreed() {
        return this.termsOfServiceAgreed;
    }

    public PbOptional<Iri> getOrders() {
        return this.orders;
    }

    @Override
    public PbStore store(PbStoreOptions options) {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // Status is always written, and restore reads it back with AcmeAccountStatus.fromString,
        // so the stored form must be text that fromString accepts or restore reports a missing
        // address.
        storeBuilder.setValue(Values.STATUS.getAddress(), this.status);
        // Empty optionals write nothing, so restore sees the address as absent and leaves the
        // default Optional.empty().
        if (this.contact.isPresent()) {
            // Contact is written as a nested store rather than a value, matching the
            // store.getStore call that restore uses for the same address.
            storeBuilder.setStore(Stores.CONTACT.getAddress(), this.contact.get().store());
        }
        if (this.termsOfServiceAgreed.isPresent()) {
            storeBuilder.setValueBool(Values.TERMS_OF_SERVICE_AGREED.getAddress(), this.termsOfServiceAgreed.get());
        }
        if (this.orders.isPresent()) {
            storeBuilder.setValue(Values.ORDERS.getAddress(), this.orders.get());
        }
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Concurrent callers compute the same value from final fields, so an unsynchronised int
        // write can only publish a correct hash.
        int result = this.hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            // With field hashes s, c, t and o, the result becomes 31*(31*(31*(31+s)+c)+t)+o in
            // wrapping int arithmetic, so overflow is harmless, and a total that happens to be 0
            // is never cached.
            result = prime * result + this.status.hashCode();
            result = prime * result + this.contact.hashCode();
            result = prime * result + this.termsOfServiceAgreed.hashCode();
            result = prime * result + this.orders.hashCode();
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AcmeAccount)) {
            return false;
        }
        final AcmeAccount other = (AcmeAccount) obj;
        // Only unequal cached hashes decide early; 0 means uncomputed, so it never short-circuits.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
            return false;
        }
        if (!this.status.equals(other.status)) {
            return false;
        }
        if (!this.contact.equals(other.contact)) {
            return false;
        }
        if (!this.termsOfServiceAgreed.equals(other.termsOfServiceAgreed)) {
            return false;
        }
        if (!this.orders.equals(other.orders)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Because empty optionals are left out of the store, the text shows the status plus only
        // those optional fields that are present.
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    public static final class Builder {

        /**
         * Lets callers restore into an editable builder instead of a built account.
         */
        public static final PbRestoreThrowableFactory<Builder> RESTORE_FACTORY = (store, options) -> restore(store, options);

        /**
         * Status is required up front and checked by setStatus, so no builder exists without one.
         */
        public static Builder newInstance(final AcmeAccountStatus status) {
            return new Builder(status);
        }

        /**
         * Shares the source's field references, including its PbOptional instances; later setters
         * replace builder fields without touching the source account.
         */
        public static Builder copyOf(final AcmeAccount source) {
            return new Builder(source);
        }

        public static Builder restore(final PbStore store, final PbRestoreOptions options)
                throws PbRestorationException {
            PbArguments.checkNotNull(store, "store");

            // An unrecognised status string yields empty and is reported the same way as a missing
            // one, as a missing address.
            final PbOptional<AcmeAccountStatus> status = AcmeAccountStatus.fromString(
                    store.getValue(Values.STATUS.getAddress()));
            if (!status.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Values.STATUS.getAddress());
            }

            // Status is validated before the builder exists, because newInstance needs it; the
            // optional addresses are read afterwards and only replace the empty defaults when
            // present.
            final Builder builder = newInstance(status.get());

            final PbOptional<PbStore> contactStore = store.getStore(Stores.CONTACT.getAddress());
            if (contactStore.isPresent()) {
                // Only a present nested store is restored; an absent contact address leaves
                // contact empty.
                builder.setContact(IriList.restore(contactStore.get()));
            }

            final PbOptional<Boolean> termsOfServiceAgreed = store.getValueBool(
                    Values.TERMS_OF_SERVICE_AGREED.getAddress());
            if (termsOfServiceAgreed.isPresent()) {
                // The Optional itself is passed on, so the Optional overload of the setter is
                // chosen and no unboxing takes place.
                builder.setTermsOfServiceAgreed(termsOfServiceAgreed);
            }

            // Iri.fromString receives the Optional read from the store, and only a present result
            // replaces the empty default, so an absent orders address leaves orders empty.
            final PbOptional<Iri> orders = Iri.fromString(store.getValue(Values.ORDERS.getAddress()));
            if (orders.isPresent()) {
                builder.setOrders(orders);
            }

            return builder;
        }

        public static Builder fromJson(final JsonObject jsonObject) throws PbConversionException {
            PbArguments.checkNotNull(jsonObject, "jsonObject");

            final AcmeAccountStatus status;
            // Unlike restore, a missing or unknown status here throws a ConversionException
            // instead of producing empty.
            status = AcmeAccountStatus.fromStringOrFail(jsonObject.getString2(Json.STATUS.getKey()));

            // For example, a JSON object carrying only a valid status yields a builder whose
            // contact, termsOfServiceAgreed and orders all stay empty.
            final Builder builder = newInstance(status);

            final PbOptional<PbJsonType> contactJsonType = jsonObject.getOptionalType(Json.CONTACT.getKey());
            // A present JSON null is treated like an absent contact member, leaving contact empty.
            if (contactJsonType.isPresent() && contactJsonType.get() != PbJsonType.NULL) {
                // getArray2 is reached only after the type check, so a JSON null contact member
                // never reaches IriList.fromJson.
                builder.setContact(IriList.fromJson(jsonObject.getArray2(Json.CONTACT.getKey())));
            }

            // Passes the Optional through, so an absent member leaves the field empty instead of
            // defaulting to false.
            builder.setTermsOfServiceAgreed(jsonObject.getOptionalBool2(Json.TERMS_OF_SERVICE_AGREED.getKey(), false));
            // Absent orders yields empty; a present but unparseable value is expected to throw
            // rather than be dropped.
            builder.setOrders(Iri.fromStringOrFail(jsonObject.getOptionalString2(Json.ORDERS.getKey(), false)));

            return builder;
        }

        private AcmeAccountStatus status;
        /**
         * Optional fields start empty so a builder from newInstance is buildable with only a
         * status.
         */
        private PbOptional<IriList> contact = PbOptional.empty();
        private PbOptional<Boolean> termsOfServiceAgreed = PbOptional.empty();
        private PbOptional<Iri> orders = PbOptional.empty();

        /**
         * Goes through setStatus so that the null check on status applies to new builders as well.
         */
        private Builder(final AcmeAccountStatus status) {
            setStatus(status);
        }

        /**
         * Copies without null checks because the values come from a built account, whose fields
         * are already non-null.
         */
        private Builder(final AcmeAccount source) {
            PbArguments.checkNotNull(source, "source");
            this.status = source.status;
            this.contact = source.contact;
            this.termsOfServiceAgreed = source.termsOfServiceAgreed;
            this.orders = source.orders;
        }

        public AcmeAccountStatus getStatus() {
            return this.status;
        }

        public Builder setStatus(final AcmeAccountStatus status) {
            PbArguments.checkNotNull(status, "status");
            this.status = status;
            return this;
        }

        public PbOptional<IriList> getContact() {
            return this.contact;
        }

        /**
         * Accepts PbOptional.empty() to clear the contact; only a null Optional reference is
         * rejected.
         */
        public Builder setContact(final PbOptional<IriList> contact) {
            PbArguments.checkNotNull(contact, "contact");
            this.contact = contact;
            return this;
        }

        /**
         * Wraps in Optional.of; clearing the field needs the Optional overload with
         * Optional.empty().
         */
        public Builder setContact(final IriList contact) {
            return setContact(PbOptional.of(contact));
        }

        public PbOptional<Boolean> getTermsOfServiceAgreed() {
            return this.termsOfServiceAgreed;
        }

        /**
         * Same pattern as setContact: an empty Optional clears the field and a null reference is
         * rejected.
         */
        public Builder setTermsOfServiceAgreed(final PbOptional<Boolean> termsOfServiceAgreed) {
            PbArguments.checkNotNull(termsOfServiceAgreed, "termsOfServiceAgreed");
            this.termsOfServiceAgreed = termsOfServiceAgreed;
            return this;
        }

        /**
         * Boxed overload that wraps the value with PbOptional.of before the Optional setter's null
         * check runs.
         */
        public Builder setTermsOfServiceAgreed(final Boolean termsOfServiceAgreed) {
            return setTermsOfServiceAgreed(PbOptional.of(termsOfServiceAgreed));
        }

        /**
         * Primitive overload boxes through Boolean.valueOf, so callers never pass null through
         * this path.
         */
        public Builder setTermsOfServiceAgreed(final boolean termsOfServiceAgreed) {
            return setTermsOfServiceAgreed(Boolean.valueOf(termsOfServiceAgreed));
        }

        public PbOptional<Iri> getOrders() {
            return this.orders;
        }

        public Builder setOrders(final PbOptional<Iri> orders) {
            PbArguments.checkNotNull(orders, "orders");
            this.orders = orders;
            return this;
        }

        /**
         * Wraps in PbOptional.of; clearing orders needs setOrders(PbOptional.empty()).
         */
        public Builder setOrders(final Iri orders) {
            return setOrders(PbOptional.of(orders));
        }

        /**
         * Each call creates a new account from the current fields, so the builder stays usable and
         * later edits do not change accounts already built.
         */
        public AcmeAccount build() {
            return new AcmeAccount(this);
        }

        /**
         * Builds a new account each call; the builder is not Storable itself but offers the same
         * store form.
         */
        public PbStore store(PbStoreOptions options) {
            return build().store(options);
        }

        @Override
        public int hashCode() {
            // Builds on every call, so the hash follows the current contents and changes after any
            // setter; a builder used as a hash key must not be edited while it is stored.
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
            // Two builders are equal when the accounts they would build are equal, whatever their
            // identity.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            // Shows the store form of the account this builder would build at the moment of the
            // call.
            return build().toString();
        }
    }
}

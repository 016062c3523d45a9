/*
 * Holds the choices of the ACME account page as an immutable value: whether an account is reused
 * or created, its identifier, an optional contact address, the terms-of-service flag, a kid string
 * and an optional external-account-binding MAC key. Instances come from the nested Builder, which
 * can start fresh with defaults, copy an existing instance, or be filled from a Store by restore.
 * store() writes the fields under the addresses in the private Values enum, and Builder.restore
 * reads them back from those same addresses, so the two must stay in step. toNodeWizardOptions
 * hands the account identifier on to the node wizard's page options.
 */
package de.galberex.anfe.config.telephony.presets;

import de.galberex.acme.protocol.AcmeExternalAccountBindingHmacKey;
import de.galberex.base.Arguments;
import de.galberex.base.Errorable;
import de.galberex.base.Optional;
import de.galberex.base.Store;
import de.galberex.base.StoreAddress;
import de.galberex.base.deprecated.StoreField;
import de.galberex.email.imf.ImfAddressSpec;
import de.galberex.xzwo.pb.PbIdentifier;

public class AcmeAccountPageOptions {
    private final AcmeAccountSelection selection;
    private final PbIdentifier accountIdentifier;
    private final Optional<ImfAddressSpec> contactAddress;
    private final Boolean termsOfServiceAgreed;
    private final String kid;
    private final Errorable<AcmeExternalAccountBindingHmacKey> macKey;
    /**
     * Cached result of hashCode, where 0 means not yet computed. A value whose hash really is 0 is
     * therefore recomputed on every call, which still gives the right answer.
     */
    private int hash; // Lazily initialized
    /**
     * Built once at class initialization from a fresh Builder. Its account identifier is whatever
     * PbIdentifier.newRandomInstance returned at that moment. Later fresh builders get their
     * identifier from their own call.
     */
    private static final AcmeAccountPageOptions DEFAULT_INSTANCE = new AcmeAccountPageOptions(
            AcmeAccountPageOptions.Builder.newInstance());

    public static AcmeAccountPageOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Keys that are missing from the store, or that do not parse, leave the builder's default in
     * place, so absent data does not make this fail. A null store is rejected inside
     * Builder.restore.
     */
    public static AcmeAccountPageOptions restore(Store store) {
        return AcmeAccountPageOptions.Builder.restore(store).build();
    }

    /**
     * Copies the builder's current values. Every setter rejects null and every default is
     * non-null, so no field here is null. hashCode and equals rely on that when they call methods
     * on the fields directly.
     */
    private AcmeAccountPageOptions(AcmeAccountPageOptions.Builder builder) {
        Arguments.checkNotNull(builder, "builder");
        this.selection = builder.selection;
        this.accountIdentifier = builder.accountIdentifier;
        this.contactAddress = builder.contactAddress;
        this.termsOfServiceAgreed = builder.termsOfServiceAgreed;
        this.kid = builder.kid;
        this.macKey = builder.macKey;
    }

    public AcmeAccountSelection getSelection() {
        return selection;
    }

    public PbIdentifier getAccountIdentifier() {
        return accountIdentifier;
    }

    public Optional<ImfAddressSpec> getContactAddress() {
        return contactAddress;
    }

    public Boolean getTermsOfServiceAgreed() {
        return termsOfServiceAgreed;
    }

    public String getKid() {
        return kid;
    }

    public Errorable<AcmeExternalAccountBindingHmacKey> getMacKey() {
        return macKey;
    }

    /**
     * Produces a Store keyed by the Values addresses. This is the format Builder.restore reads,
     * and it is also what toString prints.
     */
    public Store store() {
        Store.Builder storeBuilder = Store.Builder.newInstance();
        storeBuilder.setValue(Values.SELECTION.getAddress(), this.selection);
        storeBuilder.setValue(Values.ACCOUNT_IDENTIFIER.getAddress(), this.accountIdentifier);
        // An empty contact address is left out rather than stored. The default restore keeps when
        // nothing parses is empty, so the round trip keeps it empty.
        if (this.contactAddress.isPresent()) {
            storeBuilder.setValue(Values.CONTACT_ADDRESS.getAddress(), contactAddress.get());
        }
        storeBuilder.setValueBool(Values.TERMS_OF_SERVICE_AGREED.getAddress(), termsOfServiceAgreed);
        // Unlike the optional fields, kid is always written, including the empty default.
        storeBuilder.setValue(Values.KID.getAddress(), this.kid);
        // An error-state MAC key means no key is set, so it is omitted. Without a parsable key,
        // restore keeps the builder default Errorable.error().
        if (! this.macKey.isError()) {
            storeBuilder.setValue(Values.MAC_KEY.getAddress(), this.macKey.get());
        }
        return storeBuilder.build();
    }

    /**
     * Only the account identifier is carried over. Selection, contact address, terms flag, kid and
     * MAC key are not passed to the node wizard options.
     */
    public de.galberex.anfe.node_wizard.pages.AcmeAccountPageOptions toNodeWizardOptions() {
        return de.galberex.anfe.node_wizard.pages.AcmeAccountPageOptions.Builder.newInstance()
                .setAccountIdentifier(this.getAccountIdentifier())
                .build();
    }

    /**
     * Creates a builder initialized to the state of this instance.
     *
     * @return A new builder initialized with the state of this instance.
     */
    public AcmeAccountPageOptions.Builder newBuilder() {
        return AcmeAccountPageOptions.Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        int h = hash;
        // Computed on the first call with the 31-multiplier scheme over all six fields in a fixed
        // order. For example, with two fields hashing to 2 and 3, the steps are 31*1+2=33 and then
        // 31*33+3=1026. Int overflow simply wraps.
        if (h == 0) {
            final int prime = 31;
            h = 1;
            h = prime * h + this.selection.hashCode();
            h = prime * h + this.accountIdentifier.hashCode();
            h = prime * h + this.contactAddress.hashCode();
            h = prime * h + this.termsOfServiceAgreed.hashCode();
            h = prime * h + this.kid.hashCode();
            h = prime * h + this.macKey.hashCode();
            hash = h;
        }
        return h;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof AcmeAccountPageOptions)) {
            return false;
        }

        AcmeAccountPageOptions other = (AcmeAccountPageOptions) obj;

        // This is a fast rejection only when both hashes are already cached and differ. An
        // uncached 0 on either side skips it and falls through to the field checks.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }

        // Every field takes part in equality, matching the fields hashed in hashCode, so equal
        // instances get equal hashes.
        if (! this.selection.equals(other.selection)) {
            return false;
        }

        if (! this.accountIdentifier.equals(other.accountIdentifier)) {
            return false;
        }

        if (! this.contactAddress.equals(other.contactAddress)) {
            return false;
        }

        if (! this.termsOfServiceAgreed.equals(other.termsOfServiceAgreed)) {
            return false;
        }

        if (! this.kid.equals(other.kid)) {
            return false;
        }

        if (! this.macKey.equals(other.macKey)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        // The text is the Store form, so an empty contact address or an error-state MAC key does
        // not appear in it.
        return this.store().toString();
    }

    /**
     * Mutable holder that collects values before build. Each setter checks for null and returns
     * this, so calls can be chained.
     */
    public static final class Builder {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(AcmeAccountPageOptions source) {
            return new Builder(source);
        }

        public static Builder restore(Store store) {
            Arguments.checkNotNull(store, "store");
            Builder builder = newInstance();
            // store.getValue supplies the stored string, if any, and fromString yields a value
            // only when it matches an enum constant. Otherwise the default USE_EXISTING stays.
            Optional<AcmeAccountSelection> selection = AcmeAccountSelection.fromString(
                    store.getValue(Values.SELECTION.getAddress()));
            if (selection.isPresent()) {
                builder.setSelection(selection.get());
            }
            Optional<PbIdentifier> accountIdentifier = PbIdentifier.fromString(
                    store.getValue(Values.ACCOUNT_IDENTIFIER.getAddress()));
            // If no identifier is stored or it does not parse, the identifier the new builder drew
            // at creation is kept. Restoring an empty Store therefore does not reproduce any
            // earlier identifier.
            if (accountIdentifier.isPresent()) {
                builder.setAccountIdentifier(accountIdentifier.get());
            }

            Optional<ImfAddressSpec> contactAddress = ImfAddressSpec.fromString(
                    store.getValue(Values.CONTACT_ADDRESS.getAddress()));
            if (contactAddress.isPresent()) {
                builder.setContactAddress(contactAddress);
            }
            Optional<Boolean> termsOfServiceAgreed = store.getValueBool(
                    Values.TERMS_OF_SERVICE_AGREED.getAddress());
            if (termsOfServiceAgreed.isPresent()) {
                builder.setTermsOfServiceAgreed(termsOfServiceAgreed.get());
            }
            Optional<String> kid = store.getValue(Values.KID.getAddress());
            if (kid.isPresent()) {
                builder.setKid(kid.get());
            }
            Optional<AcmeExternalAccountBindingHmacKey> macKey = AcmeExternalAccountBindingHmacKey.fromString(
                    store.getValue(Values.MAC_KEY.getAddress()));
            if (macKey.isPresent()) {
                builder.setMacKey(macKey.get());
            }
            return builder;
        }

        private AcmeAccountSelection selection = AcmeAccountSelection.USE_EXISTING;
        /**
         * This initializer runs for every new Builder, including the copy constructor's before its
         * body overwrites the field. Each fresh builder therefore starts with an identifier from
         * its own newRandomInstance call.
         */
        private PbIdentifier accountIdentifier = PbIdentifier.newRandomInstance();
        private Optional<ImfAddressSpec> contactAddress = Optional.empty();
        private Boolean termsOfServiceAgreed = Boolean.FALSE;
        private String kid = "";
        /**
         * The error state stands for "no MAC key", which store() leaves out.
         */
        private Errorable<AcmeExternalAccountBindingHmacKey> macKey = Errorable.error();

        private Builder() {
        }

        /**
         * Takes over the source's field references as they are, so the builder starts out equal to
         * the source.
         */
        private Builder(AcmeAccountPageOptions source) {
            Arguments.checkNotNull(source, "source");
            this.selection = source.selection;
            this.accountIdentifier = source.accountIdentifier;
            this.contactAddress = source.contactAddress;
            this.termsOfServiceAgreed = source.termsOfServiceAgreed;
            this.kid = source.kid;
            this.macKey = source.macKey;
        }

        public AcmeAccountSelection getSelection() {
            return this.selection;
        }

        public AcmeAccountPageOptions.Builder setSelection(AcmeAccountSelection selection) {
            Arguments.checkNotNull(selection, "selection");
            this.selection = selection;
            return this;
        }

        public PbIdentifier getAccountIdentifier() {
            return this.accountIdentifier;
        }

        public AcmeAccountPageOptions.Builder setAccountIdentifier(PbIdentifier accountIdentifier) {
            Arguments.checkNotNull(accountIdentifier, "accountIdentifier");
            this.accountIdentifier = accountIdentifier;
            return this;
        }

        public Optional<ImfAddressSpec> getContactAddress() {
            return this.contactAddress;
        }

        public AcmeAccountPageOptions.Builder setContactAddress(
                Optional<ImfAddressSpec> contactAddress) {
            Arguments.checkNotNull(contactAddress, "contactAddress");
            this.contactAddress = contactAddress;
            return this;
        }

        public AcmeAccountPageOptions.Builder setContactAddress(ImfAddressSpec contactAddress) {
            return setContactAddress(Optional.of(contactAddress));
        }

        public Boolean getTermsOfServiceAgreed() {
            return this.termsOfServiceAgreed;
        }

        public AcmeAccountPageOptions.Builder setTermsOfServiceAgreed(Boolean termsOfServiceAgreed) {
            Arguments.checkNotNull(termsOfServiceAgreed, "termsOfServiceAgreed");
            this.termsOfServiceAgreed = termsOfServiceAgreed;
            return this;
        }

        public String getKid() {
            return this.kid;
        }

        public AcmeAccountPageOptions.Builder setKid(String kid) {
            Arguments.checkNotNull(kid, "kid");
            this.kid = kid;
            return this;
        }

        public Errorable<AcmeExternalAccountBindingHmacKey> getMacKey() {
            return this.macKey;
        }

        public AcmeAccountPageOptions.Builder setMacKey(
                Errorable<AcmeExternalAccountBindingHmacKey> macKey) {
            Arguments.checkNotNull(macKey, "macKey");
            this.macKey = macKey;
            return this;
        }

        public AcmeAccountPageOptions.Builder setMacKey(AcmeExternalAccountBindingHmacKey macKey) {
            return setMacKey(Errorable.of(macKey));
        }

        /**
         * Each call makes a new instance from the current values. The builder stays usable, and
         * later setter calls do not change instances already built, because setters replace the
         * builder's fields, not the instance's.
         */
        public AcmeAccountPageOptions build() {
            return new AcmeAccountPageOptions(this);
        }

        public Store store() {
            return this.build().store();
        }

        /**
         * Builds a throwaway instance on every call. The value is therefore not cached, and it
         * changes whenever a setter changes a field.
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

            if (!(obj instanceof AcmeAccountPageOptions.Builder)) {
                return false;
            }

            Builder other = (Builder) obj;
            // Two builders are equal when the instances they would build are equal, meaning all
            // six fields match.
            return this.build().equals(other.build());
        }

        @Override
        public String toString() {
            return this.build().toString();
        }
    }

    /**
     * Enum of nominal value address fields provided by this instance.
     */
    private enum Values implements StoreField {
        /**
         * Each constant's string becomes the Store address of one field, and store() and restore
         * look up the same address. If a string is changed, values stored under the old name are
         * no longer found by restore.
         */
        SELECTION("selection"),
        ACCOUNT_IDENTIFIER("accountIdentifier"),
        CONTACT_ADDRESS("contactAddress"),
        TERMS_OF_SERVICE_AGREED("termsOfServiceAgreed"),
        KID("kid"),
        MAC_KEY("macKey");

        private final StoreAddress address;

        Values(String address) {
            Arguments.checkNotNull(address, "address");
            // The address is created once, when the enum constants are initialized, and is reused
            // by every store and restore call.
            this.address = StoreAddress.newInstance(address);
        }

        @Override
        public StoreAddress getAddress() {
            return this.address;
        }
    }
}

/*
 * Holds the outcome of an LDAP authentication as an immutable value: an optional display name and
 * an optional email address, each paired with an optional reason enum, plus a distinguished name
 * that is always set. Instances come only from the nested Builder, which starts empty, copies an
 * existing result, restores from a PbStore, or is filled from an LdapUserLookupResult. store()
 * writes each present optional under a fixed address from Values and the distinguished name as a
 * nested store under Stores. Builder.restore reads those addresses back, and any entry it cannot
 * find or parse stays at the builder default. Equality and hashing cover all five fields, and the
 * hash is cached lazily.
 */
package de.galberex.anfe.user_management.ldap;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbEmailAddress;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.crypt.auth.X500Name;

public final class LdapAuthenticationResult {

    /**
     * Built from a fresh Builder, so all four optionals are empty and the distinguished name is
     * X500Name.getEmptyInstance().
     */
    private static final LdapAuthenticationResult DEFAULT_INSTANCE = new LdapAuthenticationResult(Builder.newInstance());

    public static LdapAuthenticationResult getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Delegates to Builder.restore, so a field missing from the store keeps its default value
     * instead of causing a failure.
     */
    public static LdapAuthenticationResult restore(PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Copies the two names, the email address and both reasons one-to-one from the lookup result;
     * nothing is converted or checked beyond the null check on the argument itself.
     */
    public static LdapAuthenticationResult fromLdapUserLookupResult(LdapUserLookupResult userLookupResult) {
        PbArguments.checkNotNull(userLookupResult, "userLookupResult");
        return Builder.newInstance().setDisplayName(userLookupResult.getDisplayName()).setDisplayNameEmptyReason(userLookupResult.getDisplayNameEmptyReason()).setEmailAddress(userLookupResult.getEmailAddress()).setEmailAddressEmptyReason(userLookupResult.getEmailAddressEmptyReason()).setDistinguishedName(userLookupResult.getDistinguishedName()).build();
    }

    private final PbOptional<String> displayName;
    private final PbOptional<DisplayNameEmptyReason> displayNameEmptyReason;
    private final PbOptional<PbEmailAddress> emailAddress;
    private final PbOptional<EmailAddressEmptyReason> emailAddressEmptyReason;
    private final X500Name distinguishedName;
    /**
     * Cached result of hashCode, where 0 means not yet computed; a state whose real hash is 0 is
     * therefore recomputed on every call. Concurrent callers may each compute it, but they store
     * the same value.
     */
    private int hash;

    /**
     * Builder fields are never null, because its constructors set non-null defaults and every
     * setter rejects null. Copying them here keeps hashCode, equals and store free of null checks.
     */
    private LdapAuthenticationResult(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.displayName = builder.displayName;
        this.displayNameEmptyReason = builder.displayNameEmptyReason;
        this.emailAddress = builder.emailAddress;
        this.emailAddressEmptyReason = builder.emailAddressEmptyReason;
        this.distinguishedName = builder.distinguishedName;
    }

    public PbOptional<String> getDisplayName() {
        return displayName;
    }

    public PbOptional<DisplayNameEmptyReason> getDisplayNameEmptyReason() {
        return displayNameEmptyReason;
    }

    public PbOptional<PbEmailAddress> getEmailAddress() {
        return emailAddress;
    }

    public PbOptional<EmailAddressEmptyReason> getEmailAddressEmptyReason() {
        return emailAddressEmptyReason;
    }

    public X500Name getDistinguishedName() {
        return distinguishedName;
    }

    /**
     * Absent optionals are skipped rather than written, so restore sees them as missing. The
     * distinguished name is always written as a nested store, even when it is the empty instance.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        if (displayName.isPresent()) {
            storeBuilder.setValue(Values.DISPLAY_NAME.getAddress(), displayName.get());
        }
        if (displayNameEmptyReason.isPresent()) {
            storeBuilder.setValue(Values.DISPLAY_NAME_EMPTY_REASON.getAddress(), displayNameEmptyReason.get());
        }
        if (emailAddress.isPresent()) {
            storeBuilder.setValue(Values.EMAIL_ADDRESS.getAddress(), emailAddress.get());
        }
        if (emailAddressEmptyReason.isPresent()) {
            storeBuilder.setValue(Values.EMAIL_ADDRESS_EMPTY_REASON.getAddress(), emailAddressEmptyReason.get());
        }
        storeBuilder.setStore(Stores.DISTINGUISHED_NAME.getAddress(), distinguishedName.store());
        return storeBuilder.build();
    }

    /**
     * The returned builder starts with this result's values; setters on it only replace the
     * builder's own references, so this instance, whose fields are final, is unaffected.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        int result = hash;
        if (result == 0) {
            // Folds each field's hash in declaration order as result = 31 * result + h, starting
            // from 1; for example, with all hashes 0 the result is 31^5, and reordering the lines
            // changes the value.
            final int prime = 31;
            result = 1;
            result = prime * result + displayName.hashCode();
            result = prime * result + displayNameEmptyReason.hashCode();
            result = prime * result + emailAddress.hashCode();
            result = prime * result + emailAddressEmptyReason.hashCode();
            result = prime * result + distinguishedName.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LdapAuthenticationResult)) {
            return false;
        }
        final LdapAuthenticationResult other = (LdapAuthenticationResult) obj;
        // Shortcut that runs only when both hashes are already cached: different cached hashes
        // prove inequality, while an uncached 0 on either side falls through to the field
        // comparisons.
        if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
            return false;
        }
        if (!displayName.equals(other.displayName)) {
            return false;
        }
        if (!displayNameEmptyReason.equals(other.displayNameEmptyReason)) {
            return false;
        }
        if (!emailAddress.equals(other.emailAddress)) {
            return false;
        }
        if (!emailAddressEmptyReason.equals(other.emailAddressEmptyReason)) {
            return false;
        }
        if (!distinguishedName.equals(other.distinguishedName)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Builds a new store on each call, so the text shows only the present optionals plus the
        // distinguished name, in the stored form.
        return store().toString();
    }

    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(LdapAuthenticationResult source) {
            return new Builder(source);
        }

        /**
         * Each block reads one address. The enum and email entries are read as optional values and
         * parsed with fromString, and only a present parse result replaces the builder default.
         * Unknown or unparseable entries are therefore dropped without an error.
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = newInstance();
            {
                final PbOptional<String> displayName = store.getValue(Values.DISPLAY_NAME.getAddress());
                if (displayName.isPresent()) {
                    builder.setDisplayName(displayName);
                }
            }
            {
                final PbOptional<DisplayNameEmptyReason> displayNameEmptyReason = DisplayNameEmptyReason.fromString(store.getValue(Values.DISPLAY_NAME_EMPTY_REASON.getAddress()));
                if (displayNameEmptyReason.isPresent()) {
                    builder.setDisplayNameEmptyReason(displayNameEmptyReason);
                }
            }
            {
                final PbOptional<PbEmailAddress> emailAddress = PbEmailAddress.fromString(store.getValue(Values.EMAIL_ADDRESS.getAddress()));
                if (emailAddress.isPresent()) {
                    builder.setEmailAddress(emailAddress);
                }
            }
            {
                final PbOptional<EmailAddressEmptyReason> emailAddressEmptyReason = EmailAddressEmptyReason.fromString(store.getValue(Values.EMAIL_ADDRESS_EMPTY_REASON.getAddress()));
                if (emailAddressEmptyReason.isPresent()) {
                    builder.setEmailAddressEmptyReason(emailAddressEmptyReason);
                }
            }
            {
                // A missing nested store, or one that X500Name.restore rejects, leaves the empty
                // X500Name set by the constructor, so this method never fails on this field.
                final PbOptional<PbStore> distinguishedNameStore = store.getStore(Stores.DISTINGUISHED_NAME.getAddress());
                if (distinguishedNameStore.isPresent()) {
                    try {
                        builder.setDistinguishedName(X500Name.restore(distinguishedNameStore.get()));
                    } catch (PbRestorationException e) {
                        // nix machen
                    }
                }
            }
            return builder;
        }

        private PbOptional<String> displayName;
        private PbOptional<DisplayNameEmptyReason> displayNameEmptyReason;
        private PbOptional<PbEmailAddress> emailAddress;
        private PbOptional<EmailAddressEmptyReason> emailAddressEmptyReason;
        private X500Name distinguishedName;

        /**
         * Defaults that match getDefaultInstance: empty optionals and the empty X500 name, never
         * null.
         */
        private Builder() {
            this.displayName = PbOptional.empty();
            this.displayNameEmptyReason = PbOptional.empty();
            this.emailAddress = PbOptional.empty();
            this.emailAddressEmptyReason = PbOptional.empty();
            this.distinguishedName = X500Name.getEmptyInstance();
        }

        private Builder(LdapAuthenticationResult source) {
            PbArguments.checkNotNull(source, "source");
            this.displayName = source.displayName;
            this.displayNameEmptyReason = source.displayNameEmptyReason;
            this.emailAddress = source.emailAddress;
            this.emailAddressEmptyReason = source.emailAddressEmptyReason;
            this.distinguishedName = source.distinguishedName;
        }

        public PbOptional<String> getDisplayName() {
            return displayName;
        }

        /**
         * Rejects null; to clear the field, pass PbOptional.empty() rather than null.
         */
        public Builder setDisplayName(PbOptional<String> displayName) {
            PbArguments.checkNotNull(displayName, "displayName");
            this.displayName = displayName;
            return this;
        }

        /**
         * Convenience overload that wraps the value with PbOptional.of before the null-checked
         * setter.
         */
        public Builder setDisplayName(String displayName) {
            return setDisplayName(PbOptional.of(displayName));
        }

        public PbOptional<DisplayNameEmptyReason> getDisplayNameEmptyReason() {
            return displayNameEmptyReason;
        }

        public Builder setDisplayNameEmptyReason(PbOptional<DisplayNameEmptyReason> displayNameEmptyReason) {
            PbArguments.checkNotNull(displayNameEmptyReason, "displayNameEmptyReason");
            this.displayNameEmptyReason = displayNameEmptyReason;
            return this;
        }

        public Builder setDisplayNameEmptyReason(DisplayNameEmptyReason displayNameEmptyReason) {
            return setDisplayNameEmptyReason(PbOptional.of(displayNameEmptyReason));
        }

        public PbOptional<PbEmailAddress> getEmailAddress() {
            return emailAddress;
        }

        public Builder setEmailAddress(PbOptional<PbEmailAddress> emailAddress) {
            PbArguments.checkNotNull(emailAddress, "emailAddress");
            this.emailAddress = emailAddress;
            return this;
        }

        public Builder setEmailAddress(PbEmailAddress emailAddress) {
            return setEmailAddress(PbOptional.of(emailAddress));
        }

        public PbOptional<EmailAddressEmptyReason> getEmailAddressEmptyReason() {
            return emailAddressEmptyReason;
        }

        public Builder setEmailAddressEmptyReason(PbOptional<EmailAddressEmptyReason> emailAddressEmptyReason) {
            PbArguments.checkNotNull(emailAddressEmptyReason, "emailAddressEmptyReason");
            this.emailAddressEmptyReason = emailAddressEmptyReason;
            return this;
        }

        public Builder setEmailAddressEmptyReason(EmailAddressEmptyReason emailAddressEmptyReason) {
            return setEmailAddressEmptyReason(PbOptional.of(emailAddressEmptyReason));
        }

        public X500Name getDistinguishedName() {
            return distinguishedName;
        }

        public Builder setDistinguishedName(X500Name distinguishedName) {
            PbArguments.checkNotNull(distinguishedName, "distinguishedName");
            this.distinguishedName = distinguishedName;
            return this;
        }

        /**
         * Each call returns a new result holding the builder's current references. Later setter
         * calls on the builder do not change results that were built before.
         */
        public LdapAuthenticationResult build() {
            return new LdapAuthenticationResult(this);
        }

        public PbStore store() {
            return build().store();
        }

        /**
         * Hashing and equality build a fresh result on each call, so two builders are equal
         * exactly when they would build equal results. The value tracks later setter calls, which
         * matters if a builder sits in a hash-based collection while it is changed.
         */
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

    /**
     * Addresses of the scalar entries written by store and read by Builder.restore. The strings
     * are the persisted keys, so renaming one makes values stored under the old key unreadable by
     * restore.
     */
    private static enum Values implements PbStoreField {

        DISPLAY_NAME("displayName"),
        DISPLAY_NAME_EMPTY_REASON("displayNameEmptyReason"),
        EMAIL_ADDRESS("emailAddress"),
        EMAIL_ADDRESS_EMPTY_REASON("emailAddressEmptyReason");

        private final PbStoreAddress address;

        private Values(String address) {
            PbArguments.checkNotNull(address, "address");

            // Each address is created once, when the enum is initialised, and shared by every
            // store and restore call.
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }

    }

    private static enum Stores implements PbStoreField {

        /**
         * The only nested entry is the distinguished name, which X500Name serialises into its own
         * store.
         */
        DISTINGUISHED_NAME("distinguishedName");

        private final PbStoreAddress address;

        private Stores(String address) {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }

    }

}

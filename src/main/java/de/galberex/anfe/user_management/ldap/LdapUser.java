package de.galberex.anfe.user_management.ldap;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Ldap account asking for credentials.
 *
 */
public final class LdapUser {

    /**
     * Throws PbRestorationException when the name is missing, because name is the only required
     * field.
     */
    public static LdapUser restore(PbStore store) throws PbRestorationException {
        return Builder.restore(store).build();
    }

    private final LdapUserName name;
    private final PbOptional<LdapAuthorityId> ldapAuthorityId;

    /**
     * Constructor.
     *
     * @param builder
     *            The builder instance.
     */
    private LdapUser(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        name = builder.name;
        ldapAuthorityId = builder.ldapAuthorityId;
    }

    public LdapUserName getName() {
        return name;
    }

    public PbOptional<LdapAuthorityId> getLdapAuthorityId() {
        return ldapAuthorityId;
    }

    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // The name is always written, and the authority id only when it is present; restore reads
        // the store the same way, so a stored user round-trips.
        storeBuilder.setValue(Values.NAME.getAddress(), name);
        if (ldapAuthorityId.isPresent()) {
            storeBuilder.setValue(Values.LDAP_AUTHORITY_ID.getAddress(), ldapAuthorityId.get());
        }
        return storeBuilder.build();
    }

    /**
     * Create new instance of {@link de.galberex.anfe.user_management.ldap.LdapUser.Builder} that builds the same {@link de.galberex.anfe.user_management.ldap.LdapUser}.
     *
     * @return the new builder instance
     */
    public final Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Lazily cached hash, where 0 means not yet computed; it is the same scheme as in the options
     * class, so a true hash of 0 is simply recomputed each time.
     */
    private int hash;

    @Override
    public int hashCode() {
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + name.hashCode();
            result = prime * result + ldapAuthorityId.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LdapUser)) {
            return false;
        }
        final LdapUser other = (LdapUser) obj;
        // When both hashes are already cached and differ, the users cannot be equal, so the field
        // comparison is skipped.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }
        if (!name.equals(other.name)) {
            return false;
        }
        if (!ldapAuthorityId.equals(other.ldapAuthorityId)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return store().toString();
    }

    /**
     * Builder for {@link LdapUser}.
     */
    public static final class Builder {

        public static Builder newInstance(final LdapUserName name) {
            return new Builder(name);
        }

        /**
         * Create a builder initialized from an existing instance.
         *
         * @param source
         *            The instance to be copied.
         */
        public static Builder copyOf(final LdapUser source) {
            return new Builder(source);
        }

        public static Builder restore(PbStore store) throws PbRestorationException {
            PbArguments.checkNotNull(store, "store");
            // A name that is missing or fails LdapUserName.fromString is reported as a missing
            // address, not as a value that is present but invalid.
            final PbOptional<LdapUserName> name = LdapUserName.fromString(store.getValue(Values.NAME.getAddress()));
            if (!name.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Values.NAME.getAddress());
            }
            final Builder builder = Builder.newInstance(name.get());
            final PbOptional<LdapAuthorityId> ldapAuthorityId = LdapAuthorityId.fromString(store.getValue(Values.LDAP_AUTHORITY_ID.getAddress()));
            // A missing authority id stays empty, which the setter documentation describes as the
            // default authority.
            if (ldapAuthorityId.isPresent()){ builder.setLdapAuthorityId(ldapAuthorityId); }
            return builder;
        }

        private LdapUserName name;

        // Default values
        private PbOptional<LdapAuthorityId> ldapAuthorityId = PbOptional.empty();

        /**
         * Don't allow constructor calls.
         */
        private Builder(final LdapUserName name) {
            // Goes through setName so that a null name is rejected when the builder is created;
            // name has no default, and build depends on it being set.
            this.setName(name);
        }

        /**
         * Copy constructor.
         *
         * @param source
         *            The instance to be copied.
         */
        private Builder(final LdapUser source) {
            // The copy takes over the source's values without copying them; the source has already
            // checked that they are not null.
            PbArguments.checkNotNull(source, "source");
            this.name = source.name;
            this.ldapAuthorityId = source.ldapAuthorityId;
        }

        /**
         * Get name.
         *
         * @return The name.
         */
        public LdapUserName getName() {
            return name;
        }

        /**
         * Set name.
         * <p>Default: No default.
         *
         * @param name
         *            The name.
         * @return this
         * @see #getName()
         */
        public Builder setName(final LdapUserName name) {
            PbArguments.checkNotNull(name, "name");
            this.name = name;
            return this;
        }

        /**
         * Get id of LDAP authority (referring to {@link LdapAuthority}) this user authenticates against.
         *
         * @return The id of LDAP authority (referring to {@link LdapAuthority}) this user authenticates against.
         */
        public PbOptional<LdapAuthorityId> getLdapAuthorityId() {
            return ldapAuthorityId;
        }

        /**
         * Set id of LDAP authority (referring to {@link LdapAuthority}) this user authenticates against.
         * <p>Default: the default authority
         *
         * @param ldapAuthorityId
         *            The id of LDAP authority (referring to {@link LdapAuthority}) this user authenticates against.
         * @return this
         * @see #getLdapAuthorityId()
         */
        public Builder setLdapAuthorityId(final PbOptional<LdapAuthorityId> ldapAuthorityId) {
            PbArguments.checkNotNull(ldapAuthorityId, "ldapAuthorityId");
            this.ldapAuthorityId = ldapAuthorityId;
            return this;
        }

        /**
         * Set id of LDAP authority (referring to {@link LdapAuthority}) this user authenticates against.
         * <p>Default: the default authority
         *
         * @param ldapAuthorityId
         *            The id of LDAP authority (referring to {@link LdapAuthority}) this user authenticates against.
         * @return this
         * @see #getLdapAuthorityId()
         */
        public Builder setLdapAuthorityId(final LdapAuthorityId ldapAuthorityId) {
            return setLdapAuthorityId(PbOptional.of(ldapAuthorityId));
        }

        /**
         * Set id of LDAP authority this user authenticates against.
         * <p>Default: the default authority
         *
         * @param ldapAuthorityId
         *            The id of LDAP authority as string.
         * @return this
         * @see #getLdapAuthorityId()
         */
        public Builder setLdapAuthorityId(final String ldapAuthorityId) {
            // Validation of the string is left to LdapAuthorityId.newInstance.
            return setLdapAuthorityId(LdapAuthorityId.newInstance(ldapAuthorityId));
        }

        /**
         * Builder method.
         *
         * @return New {@link de.galberex.anfe.user_management.ldap.LdapUser} built from this builder.
         */
        public LdapUser build() {
            return new LdapUser(this);
        }

        public PbStore store() {
            return build().store();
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

    /**
     * Names for simple fields of this entity, mapping to JSON-like RPC field names.
     */
    private enum Values implements PbStoreField {

        /**
         * Name of {@link Builder#setName(LdapUserName) name} field.
         */
        NAME("name"),

        /**
         * Name of {@link Builder#setLdapAuthorityId(Optional) ldapAuthorityId} field.
         */
        LDAP_AUTHORITY_ID("ldapAuthorityId");

        /**
         * Store address of field.
         */
        private final PbStoreAddress address;

        /**
         * Enum constructor.
         *
         * @param address
         *            The RPC JSON-like field name.
         */
        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        /**
         * Get the store address of field.
         *
         * @return The store address of field.
         */
        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }
}

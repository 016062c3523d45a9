package de.galberex.anfe.user_management.ldap;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStoreAddress;

import java.util.UUID;

/**
 * An {@link LdapAuthorityId} identifies an ldap authority within the user management.<br>
 * Any ldap authority must be identifiable by its unique {@link LdapAuthorityId}.
 * 
 */
public final class LdapAuthorityId implements Comparable<LdapAuthorityId> {

    public static LdapAuthorityId newRandomInstance() {

        return newInstance(UUID.randomUUID().toString());
    }

    /**
     * Throws IllegalArgumentException when the id fails StoreAddress.isOk. Ids must be valid store
     * addresses because tables use them as store keys.
     */
    public static LdapAuthorityId newInstance(final String id) {

        if (!isOk(id)) {
            throw new IllegalArgumentException("Invalid id: " + id);
        }

        return new LdapAuthorityId(id);
    }

    /**
     * Creates an {@link LdapAuthorityId} from a given string.
     * 
     * @param id
     *            String that can be used to identify an {@link LdapAuthorityId}.
     * @return An {@link LdapAuthorityId} built from the given string, or empty if the string is not a valid id.
     */
    public static PbOptional<LdapAuthorityId> fromString(final String id) {

        PbArguments.checkNotNull(id, "id");

        if(isOk(id)) {
            return PbOptional.of(new LdapAuthorityId(id));
        }
        else {
            return PbOptional.empty();
        }
    }

    /**
     * An empty input gives an empty result. A present value is checked the same way as in
     * fromString(String).
     */
    @SuppressWarnings("null")
    public static PbOptional<LdapAuthorityId> fromString(final PbOptional<String> id) {

        PbArguments.checkNotNull(id, "id");

        if(id.isPresent()) {
            return fromString(id.get());
        }
        else {
            return PbOptional.empty();
        }
    }

    public static boolean isOk(final String id) {

        return PbStoreAddress.isOk(id);
    }

    private final String id;

    private LdapAuthorityId(final String id) {
        super();

        this.id = id;
    }

    @Override
    public int hashCode() {

        return id.hashCode();
    }


    @Override
    public boolean equals(final Object obj) {

        if (this == obj) {
            return true;
        }

        if (!(obj instanceof LdapAuthorityId)) {
            return false;
        }

        final LdapAuthorityId other = (LdapAuthorityId) obj;

        if (!id.equals(other.id)) {
            return false;
        }

        return true;
    }


    /**
     * Returns the raw id, which LdapAuthorityOptionsTable uses as the store address. Changing this
     * format changes the stored keys.
     */
    @Override
    public String toString() {

        return id;
    }

    /**
     * Ordering is plain string comparison of the ids, which fixes the key order of the sorted
     * options table.
     */
    @Override
    public int compareTo(final LdapAuthorityId other) {

        return id.compareTo(other.id);
    }
}

/*
 * Serializes an LdapUser as a JSON object with a required "name" and an optional
 * "ldapAuthorityId". fromJson demands a parseable name and builds a user from it. copyWithJson
 * then overlays the keys that are present onto that user.
 */
package de.galberex.anfe.rest.users;

import de.galberex.anfe.user_management.ldap.LdapAuthorityId;
import de.galberex.anfe.user_management.ldap.LdapUser;
import de.galberex.anfe.user_management.ldap.LdapUserName;
import de.galberex.pb.PbArguments;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;

/**
 * Serializer utility class for {@link LdapUser} objects.
 */
public final class LdapUserRest {

    public static JsonObject toJson(LdapUser source) {
        PbArguments.checkNotNull(source, "source");

        final JsonObject.Builder builder = JsonObject.Builder.newInstance();

        final LdapUserName name = source.getName();
        // The name is always written, because fromJson rejects objects without it.
        builder.putString(Values.NAME.toString(), name.toString());

        final PbOptional<LdapAuthorityId> ldapAuthorityId = source.getLdapAuthorityId();
        if (ldapAuthorityId.isPresent()) {
            // The authority key is left out when the user has none.
            builder.putString(Values.LDAP_AUTHORITY_ID.toString(), ldapAuthorityId.get().toString());
        }

        return builder.build();
    }

    public static LdapUser fromJson(JsonObject object) throws PbRestorationException {
        // A missing or unparseable name throws PbRestorationException; LdapUserListRest catches it
        // and skips the element.
        final PbOptional<LdapUserName> name = LdapUserName.fromString(object.getString(Values.NAME.toString()));
        if (!name.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(Values.NAME.toString());
        }

        // The user is first built from the required name, then copyWithJson applies the remaining
        // keys to it.
        return copyWithJson(LdapUser.Builder.newInstance(name.get()).build(), object);
    }

    public static LdapUser copyWithJson(LdapUser source, JsonObject object) {
        PbArguments.checkNotNull(source, "source");
        PbArguments.checkNotNull(object, "object");

        final LdapUser.Builder builder = source.newBuilder();

        // When the name is absent or does not parse, the source's name stays.
        final PbOptional<LdapUserName> name = LdapUserName.fromString(object.getString(Values.NAME.toString()));
        if (name.isPresent()) {
            builder.setName(name.get());
        }

        // The authority id is set only when it parses; otherwise the source's value stays.
        final PbOptional<LdapAuthorityId> ldapAuthorityId = LdapAuthorityId.fromString(object.getString(Values.LDAP_AUTHORITY_ID.toString()));
        if (ldapAuthorityId.isPresent()) {
            builder.setLdapAuthorityId(ldapAuthorityId);
        }

        return builder.build();
    }

    private LdapUserRest() {
        // Nothing to do
    }

    private enum Values {
        NAME("name"),
        LDAP_AUTHORITY_ID("ldapAuthorityId");

        private final String name;

        Values(String name) {
            PbArguments.checkNotNull(name, "name");
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}

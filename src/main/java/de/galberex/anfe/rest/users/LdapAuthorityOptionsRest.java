/*
 * Writes an LdapAuthorityOptions as a JSON object with its id and name. It only serializes, with
 * no reading counterpart.
 */
package de.galberex.anfe.rest.users;

import de.galberex.anfe.user_management.ldap.LdapAuthorityId;
import de.galberex.anfe.user_management.ldap.LdapAuthorityOptions;
import de.galberex.pb.PbArguments;
import de.galberex.base.JsonElement;
import de.galberex.base.JsonObject;

/**
 * Serializer utility class for {@link LdapAuthorityOptions} objects.
 */
public final class LdapAuthorityOptionsRest {

    public static JsonElement toJson(LdapAuthorityOptions source) {
        PbArguments.checkNotNull(source, "source");

        final JsonObject.Builder builder = JsonObject.Builder.newInstance();

        final LdapAuthorityId id = source.getId();
        builder.putString(Values.ID.toString(), id.toString());

        // The options' getName value is published under the "displayName" key.
        final String displayName = source.getName();
        builder.putString(Values.DISPLAY_NAME.toString(), displayName);

        return builder.build();
    }

    private LdapAuthorityOptionsRest() {
        // Nothing to do
    }

    private enum Values {
        ID("id"),
        DISPLAY_NAME("displayName");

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

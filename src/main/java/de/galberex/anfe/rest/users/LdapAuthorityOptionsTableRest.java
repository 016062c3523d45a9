/*
 * Serializes every LdapAuthorityOptions in a table, in iteration order, into a JSON array through
 * LdapAuthorityOptionsRest. toIpcxStruct turns that array into the IPCX list struct.
 */
package de.galberex.anfe.rest.users;

import de.galberex.anfe.user_management.ldap.LdapAuthorityOptions;
import de.galberex.anfe.user_management.ldap.LdapAuthorityOptionsTable;
import de.galberex.pb.PbArguments;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonElement;
import de.galberex.anfe.rest.RestIpcxStoreUtils;
import de.galberex.anfe_ipcx.users.AnfeIpcxLdapAuthorityOptionsList;

/**
 * Serializer utility class for {@link LdapAuthorityOptionsTable} objects.
 */
public final class LdapAuthorityOptionsTableRest {

    public static JsonArray toJsonList(LdapAuthorityOptionsTable source) {
        PbArguments.checkNotNull(source, "source");

        final JsonArray.Builder builder = JsonArray.Builder.newInstance();

        for (LdapAuthorityOptions item : source) {
            final JsonElement result = LdapAuthorityOptionsRest.toJson(item);

            // Every option yields one element, so the array has exactly as many entries as the
            // table.
            builder.add(result);
        }

        return builder.build();
    }

    private LdapAuthorityOptionsTableRest() {
        // Nothing to do
    }

    /**
     * The IPCX struct is the store form of the JSON form.
     */
    public static AnfeIpcxLdapAuthorityOptionsList toIpcxStruct(LdapAuthorityOptionsTable source) {
        // Builds the IPCX list by converting the JSON array into a store and restoring the struct
        // from it.
        return AnfeIpcxLdapAuthorityOptionsList.restore(RestIpcxStoreUtils.toStore(toJsonList(source)));
    }
}

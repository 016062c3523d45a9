/*
 * Converts an LdapUserList to and from a JSON array of LdapUserRest objects. Encoding writes one
 * object per user. Decoding adds each restorable object to a builder taken from the given list.
 */
package de.galberex.anfe.rest.users;

import de.galberex.anfe.user_management.ldap.LdapUser;
import de.galberex.anfe.user_management.ldap.LdapUserList;
import de.galberex.pb.PbArguments;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;

/**
 * Serializer utility class for {@link LdapUserList} objects.
 */
public final class LdapUserListRest {

    public static JsonArray toJsonList(LdapUserList source) {
        PbArguments.checkNotNull(source, "source");

        final JsonArray.Builder builder = JsonArray.Builder.newInstance();

        for (LdapUser item : source) {
            builder.add(LdapUserRest.toJson(item));
        }

        return builder.build();
    }

    public static LdapUserList fromJson(JsonArray objectList) {
        // Starting from the empty list, the result holds only the users decoded from the array.
        return copyWithJson(LdapUserList.getEmptyInstance(), objectList);
    }

    public static LdapUserList copyWithJson(LdapUserList source, JsonArray objectList) {
        PbArguments.checkNotNull(source, "source");
        PbArguments.checkNotNull(objectList, "objectList");

        final LdapUserList.Builder builder = source.newBuilder();

        // Users are appended to whatever the source list already holds. Elements that are not
        // objects, or that lack a valid "name", are skipped without error.
        for (int i = 0; i < objectList.size(); i++) {
            final PbOptional<JsonObject> object = objectList.getObject(i);
            if (object.isPresent()) {
                LdapUser item;
                try {
                    item = LdapUserRest.fromJson(object.get());
                } catch (PbRestorationException e) {
                    // Ignore
                    continue;
                }
                builder.add(item);
            }
        }
        return builder.build();
    }

    private LdapUserListRest() {
        // Nothing to do
    }
}

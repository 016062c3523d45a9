/*
 * Converts a RoleIdSet to a JSON array of id strings and back. fromJson delegates to copyWithJson
 * with the empty set, and copyWithJson adds each parsed id to a builder seeded from the given
 * source set.
 */
package de.galberex.anfe.rest.users;

import de.galberex.anfe.user_management.RoleId;
import de.galberex.anfe.user_management.RoleIdSet;
import de.galberex.pb.PbArguments;
import de.galberex.base.JsonArray;
import de.galberex.pb.PbOptional;

/**
 * Role ids are written as a JSON array of strings.
 */
public final class RoleIdSetRest {

    public static JsonArray toJsonList(final RoleIdSet source) {
        // A null source fails here, before any output is built.
        PbArguments.checkNotNull(source, "source");

        final JsonArray.Builder builder = JsonArray.Builder.newInstance();

        for (RoleId item : source) {
            builder.add(item.toString());
        }

        return builder.build();
    }


    public static RoleIdSet fromJson(final JsonArray objectList) {
        // Starting from the empty set means the result holds only the ids parsed from objectList.
        return copyWithJson(RoleIdSet.getEmptyInstance(), objectList);
    }


    /**
     * Parsed ids are added to the ids already in source. Non-string elements and strings that
     * RoleId.fromString rejects are skipped.
     */
    public static RoleIdSet copyWithJson(final RoleIdSet source, final JsonArray objectList) {
        PbArguments.checkNotNull(source, "source");
        PbArguments.checkNotNull(objectList, "objectList");

        // The builder begins with the ids of source, so an empty array yields a set with the same
        // ids as source.
        final RoleIdSet.Builder builder = source.newBuilder();

        for (int i = 0; i < objectList.size(); i++) {
            {
                PbOptional<String> optional = objectList.getString(i);
                if (optional.isPresent()) {
                    PbOptional<RoleId> field = RoleId.fromString(optional.get());
                    if (field.isPresent()) {
                        builder.add(field.get());
                    }
                }
            }
        }

        return builder.build();
    }


    private RoleIdSetRest() {
    }
}

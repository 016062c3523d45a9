/*
 * Serializes a LocalUser as a JSON object holding only its "name". fromJson requires that name to
 * parse and builds the user from it. copyWithJson overwrites the name only when the JSON supplies
 * a valid one.
 */
package de.galberex.anfe.rest.users;

import de.galberex.anfe.user_management.LocalUser;
import de.galberex.anfe.user_management.LocalUserName;
import de.galberex.pb.PbArguments;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;

/**
 * Serializer utility class for {@link LocalUser} objects.
 */
public final class LocalUserRest {

    public static JsonObject toJson(LocalUser source) {
        PbArguments.checkNotNull(source, "source");

        final JsonObject.Builder builder = JsonObject.Builder.newInstance();

        final LocalUserName name = source.getName();
        // The name is always written, so output from toJson passes fromJson's required-name check.
        builder.putString(Values.NAME.toString(), name.toString());

        return builder.build();
    }

    public static LocalUser fromJson(JsonObject object) throws PbRestorationException {
        PbArguments.checkNotNull(object, "object");

        // A missing or unparseable name throws PbRestorationException. CustomUserAccountRest
        // catches this and keeps its previous local user.
        final PbOptional<LocalUserName> name = LocalUserName.fromString(object.getString(Values.NAME.toString()));
        if (!name.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(Values.NAME.toString());
        }

        return copyWithJson(LocalUser.Builder.newInstance(name.get()).build(), object);
    }

    public static LocalUser copyWithJson(LocalUser source, JsonObject object) {
        PbArguments.checkNotNull(source, "source");
        PbArguments.checkNotNull(object, "object");

        final LocalUser.Builder builder = source.newBuilder();

        // The name is replaced only when it parses, so JSON without a valid "name" returns a user
        // equal to the source.
        final PbOptional<LocalUserName> name = LocalUserName.fromString(object.getString(Values.NAME.toString()));
        if (name.isPresent()) {
            builder.setName(name.get());
        }

        return builder.build();
    }

    private LocalUserRest() {
        // Nothing to do
    }

    private enum Values {
        NAME("name");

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

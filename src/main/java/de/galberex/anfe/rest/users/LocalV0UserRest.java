/*
 * Converts a LocalV0User to and from a JSON object with a single "name" key. toJson writes the
 * name as a plain string; fromJson requires that key, builds a user from it, and then overlays the
 * object through copyWithJson, which reads the same key again. Unlike LocalUserRest, the name
 * stays a raw String with no parsing step into a typed name.
 */
package de.galberex.anfe.rest.users;

import de.galberex.anfe.user_management.LocalV0User;
import de.galberex.pb.PbArguments;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;

/**
 * Serializer utility class for {@link LocalV0User} objects.
 */
public final class LocalV0UserRest {

    public static JsonObject toJson(LocalV0User source) {
        PbArguments.checkNotNull(source, "source");

        final JsonObject.Builder builder = JsonObject.Builder.newInstance();

        final String name = source.getName();
        // fromJson reads this key back without parsing, so a written name is restored as the same
        // string.
        builder.putString(Values.NAME.toString(), name);

        return builder.build();
    }

    /**
     * Any string, including an empty one, is accepted as a v0 name; only a missing key throws.
     */
    public static LocalV0User fromJson(JsonObject object) throws PbRestorationException {
        PbArguments.checkNotNull(object, "object");

        final PbOptional<String> name = object.getString(Values.NAME.toString());
        if (!name.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(Values.NAME.toString());
        }

        // The builder's name gets set a second time to the same value inside copyWithJson, since
        // both read the same key.
        return copyWithJson(LocalV0User.Builder.newInstance(name.get()).build(), object);
    }

    public static LocalV0User copyWithJson(LocalV0User source, JsonObject object) {
        PbArguments.checkNotNull(source, "source");
        PbArguments.checkNotNull(object, "object");

        final LocalV0User.Builder builder = source.newBuilder();

        // Without a "name" key the source's name is kept.
        final PbOptional<String> name = object.getString(Values.NAME.toString());
        if (name.isPresent()) {
            builder.setName(name.get());
        }

        return builder.build();
    }

    private LocalV0UserRest() {
        // Nothing to do
    }

    /**
     * Each constant's toString gives its JSON key; "name" is the only key this format uses.
     */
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

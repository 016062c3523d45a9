package de.galberex.anfe.rest.roles;

import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.RoleBuiltIn;
import de.galberex.pb.PbArguments;
import de.galberex.base.JsonElement;
import de.galberex.base.JsonObject;

/**
 * A utility class to write built-in role objects in JSON format.
 */
public final class RoleBuiltInRest {


    /**
     * Converts the given built-in role object into JSON format.
     *
     * @param source source object, must not be {@code null}
     * @return generated JSON object, never {@code null}
     */
    public static JsonElement toJson(RoleBuiltIn source) {
        PbArguments.checkNotNull(source, "source");
        JsonObject.Builder builder = JsonObject.Builder.newInstance();
        // The enum constant name serves as both id and display name, so renaming a constant
        // changes what clients see and match on.
        String name = source.name();
        builder.putString(Values.ID.toString(), name);
        builder.putString(Values.DISPLAY_NAME.toString(), name);
        Permissions permissions = source.getPermissions();
        // Unlike RoleOptionsRest, this uses put rather than putObject for the nested permissions
        // object.
        builder.put(Stores.PERMISSIONS.toString(), PermissionsRest.toJson(permissions));
        return builder.build();
    }


    // **********************************************************
    // Private
    // **********************************************************


    /**
     * Names for data values.
     */
    private enum Values {
        /**
         * The same keys as in RoleOptionsRest, so built-in and custom roles share one JSON shape.
         */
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


    /**
     * Names for data stores.
     */
    private enum Stores {
        PERMISSIONS("permissions");

        private final String name;

        Stores(String name) {
            PbArguments.checkNotNull(name, "name");
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }


    /**
     * Creates a built-in roles utility instance.
     */
    private RoleBuiltInRest() {
    }

}

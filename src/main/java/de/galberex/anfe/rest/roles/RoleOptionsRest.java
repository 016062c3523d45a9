package de.galberex.anfe.rest.roles;

import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.RoleDisplayName;
import de.galberex.anfe.user_management.RoleId;
import de.galberex.anfe.user_management.RoleOptions;
import de.galberex.pb.PbArguments;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.anfe.rest.RestIpcxStoreUtils;
import de.galberex.anfe_ipcx.roles.AnfeIpcxRoleOptions;
import de.galberex.pb.PbStoreOptions;

/**
 * A utility class to read/write role objects in JSON format.
 */
public final class RoleOptionsRest {


    /**
     * Converts the given role object into JSON format.
     *
     * @param source    source object, must not be {@code null}
     * @param includeId if true, will be enriched with the object's id
     * @return generated JSON object, never {@code null}
     */
    public static JsonObject toJson(RoleOptions source, boolean includeId) {
        PbArguments.checkNotNull(source, "source");
        JsonObject.Builder builder = JsonObject.Builder.newInstance();
        // When includeId is false the output has no id, so fromJson cannot read it back; only
        // copyWithJson can apply it.
        if (includeId) {
            RoleId id = source.getId();
            builder.putString(Values.ID.toString(), id.toString());
        }
        RoleDisplayName displayName = source.getDisplayName();
        builder.putString(Values.DISPLAY_NAME.toString(), displayName.toString());
        Permissions permissions = source.getPermissions();
        builder.putObject(Stores.PERMISSIONS.toString(), PermissionsRest.toJson(permissions));
        return builder.build();
    }


    /**
     * Reads the given JSON object into a new role object.
     *
     * @param object source object, must not be {@code null}
     * @return generated role object, never {@code null}
     * @throws PbRestorationException if the id or the display name is not present in the source object
     */
    public static RoleOptions fromJson(JsonObject object)
            throws PbRestorationException {
        // No null check on object here; both id and display name are required, and the first
        // missing one is reported by its key.
        PbOptional<RoleId> id = RoleId.fromString(object.getString(Values.ID.toString()));
        if (!id.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(Values.ID.toString());
        }
        PbOptional<RoleDisplayName> displayName = RoleDisplayName.fromString(object.getString(Values.DISPLAY_NAME.toString()));
        if (!displayName.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(Values.DISPLAY_NAME.toString());
        }
        // The display name is applied again by copyWithJson, which does no harm, while permissions
        // come only from copyWithJson and default to whatever the builder's newInstance sets.
        return copyWithJson(RoleOptions.Builder.newInstance(id.get(), displayName.get()).build(),
                object);
    }


    /**
     * Reads the given JSON object into a copy of the given role object.
     *
     * @param source source object, must not be {@code null}
     * @param object JSON version to be copied, must not be {@code null}
     * @return generated role object, never {@code null}
     */
    public static RoleOptions copyWithJson(RoleOptions source, JsonObject object) {
        PbArguments.checkNotNull(source, "source");
        PbArguments.checkNotNull(object, "object");
        // The id is never changed by a copy, even if the JSON carries a different one.
        RoleOptions.Builder builder = source.newBuilder();
        PbOptional<RoleDisplayName> displayName = RoleDisplayName.fromString(object.getString(Values.DISPLAY_NAME.toString()));
        if (displayName.isPresent()) {
            builder.setDisplayName(displayName.get());
        }
        // A present permissions object replaces all permissions: PermissionsRest.fromJson starts
        // from the empty instance and not from the source's permissions, so keys absent inside it
        // reset rather than keep their old values.
        PbOptional<JsonObject> permissionsStore = object.getObject(Stores.PERMISSIONS.toString());
        if (permissionsStore.isPresent()) {
            builder.setPermissions(PermissionsRest.fromJson(permissionsStore.get()));
        }
        return builder.build();
    }

    // **********************************************************
    // Private
    // **********************************************************


    /**
     * Names for data values.
     */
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
     * Creates a roles utility instance.
     */
    private RoleOptionsRest() {
    }

    /**
     * Reads the IPCX struct as the JSON form it is the store of.
     */
    public static RoleOptions fromIpcxStruct(AnfeIpcxRoleOptions source) throws PbRestorationException {
        return fromJson(RestIpcxStoreUtils.toJsonObject(source.store(PbStoreOptions.SERIALIZATION_INSTANCE)));
    }

    /**
     * The IPCX struct is the store form of the JSON form, with the role id.
     */
    public static AnfeIpcxRoleOptions toIpcxStruct(RoleOptions source) {
        return AnfeIpcxRoleOptions.restore(RestIpcxStoreUtils.toStore(toJson(source, true)));
    }
}

/*
 * Serializes CustomUserOptions as a single flat JSON object. The account's keys from
 * CustomUserAccountRest sit beside an optional "id", a "roles" array and an optional
 * "roleBuiltIns" string. Decoding reads the account from that same object. The options id comes
 * either from the caller or from the JSON "id" key. toIpcxStruct reuses the JSON form to build the
 * IPCX store struct.
 */
package de.galberex.anfe.rest.users;

import de.galberex.anfe.rest.DateTimeIsoFormat;
import de.galberex.anfe.user_management.CustomUserAccount;
import de.galberex.anfe.user_management.CustomUserId;
import de.galberex.anfe.user_management.CustomUserOptions;
import de.galberex.anfe.user_management.RoleBuiltInSet;
import de.galberex.anfe.user_management.RoleIdSet;
import de.galberex.pb.PbArguments;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.anfe.rest.RestIpcxStoreUtils;
import de.galberex.anfe_ipcx.users.AnfeIpcxCustomUserOptions;

/**
 * Serializer utility class for {@link CustomUserOptions} objects.
 */
public final class CustomUserOptionsRest {

    public static JsonObject toJson(CustomUserOptions source, boolean includeId) {
        return toJson(source, includeId, DateTimeIsoFormat.getDefault());
    }

    public static JsonObject toJson(CustomUserOptions source, boolean includeId, DateTimeIsoFormat iso) {
        PbArguments.checkNotNull(source, "source");

        final CustomUserAccount account = source.getAccount();

        // The account's JSON is reopened as a builder so the options keys are added to the same
        // object rather than nested under a separate key.
        final JsonObject.Builder builder = CustomUserAccountRest.toJson(account, iso).newBuilder();

        if (includeId) {
            final CustomUserId id = source.getId();
            builder.putString(Values.ID.toString(), id.toString());
        }

        final RoleIdSet roles = source.getRoles();
        // Roles are written even when the set is empty, unlike roleBuiltIns below.
        builder.putArray(Stores.ROLES.toString(), RoleIdSetRest.toJsonList(roles));

        final RoleBuiltInSet roleBuiltIns = source.getRoleBuiltIns();
        if (!roleBuiltIns.isEmpty()) {
            builder.putString(Values.ROLE_BUILT_INS.toString(), roleBuiltIns.toString());
        }

        return builder.build();
    }

    /**
     * The id comes from the caller, and copyWithJson never reads the "id" key, so any id in the
     * JSON is ignored here.
     */
    public static CustomUserOptions fromJson(JsonObject object, CustomUserId id) {
        return copyWithJson(CustomUserOptions.newInstance(id), object);
    }

    public static CustomUserOptions fromJson(JsonObject object) throws PbRestorationException {
        PbArguments.checkNotNull(object, "object");

        // The id is required on this path: a missing or unparseable "id" throws
        // PbRestorationException before any other field is read.
        final PbOptional<CustomUserId> id = CustomUserId.fromString(object.getString(Values.ID.toString()));
        if (!id.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(Values.ID.toString());
        }

        return copyWithJson(CustomUserOptions.newInstance(id.get()), object);
    }

    public static CustomUserOptions copyWithJson(CustomUserOptions source, JsonObject object) {
        PbArguments.checkNotNull(source, "source");
        PbArguments.checkNotNull(object, "object");

        final CustomUserOptions.Builder builder = source.newBuilder();

        // The account is decoded from the default instance, not from the source's account. If the
        // JSON has no account keys, the result equals the default and the source's account is
        // kept. If any account key differs from the default, the whole decoded account replaces
        // the source's.
        final CustomUserAccount account = CustomUserAccountRest.fromJson(object);
        if (!account.equals(CustomUserAccount.getDefaultInstance())) {
            builder.setAccount(account);
        }

        final PbOptional<JsonArray> rolesStore = object.tryGetArray(Stores.ROLES.toString());
        if (rolesStore.isPresent()) {
            builder.setRoles(RoleIdSetRest.fromJson(rolesStore.get()));
        }

        // roleBuiltIns is read back through RoleBuiltInSet.fromString from the text that toJson
        // wrote with toString.
        final PbOptional<RoleBuiltInSet> roleBuiltIns = RoleBuiltInSet.fromString(object.getString(Values.ROLE_BUILT_INS.toString()));
        if (roleBuiltIns.isPresent()) {
            builder.setRoleBuiltIns(roleBuiltIns.get());
        }

        return builder.build();
    }

    private CustomUserOptionsRest() {
        // Nothing to do
    }

    private enum Values {
        ID("id"),
        ROLE_BUILT_INS("roleBuiltIns");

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

    private enum Stores {
        ROLES("roles");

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
     * The IPCX struct is the store form of the JSON form.
     */
    public static AnfeIpcxCustomUserOptions toIpcxStruct(CustomUserOptions source, boolean includeId) {
        // Converts the JSON form through RestIpcxStoreUtils.toStore and restores the IPCX struct
        // from that store.
        return AnfeIpcxCustomUserOptions.restore(RestIpcxStoreUtils.toStore(toJson(source, includeId)));
    }
}

/*
 * Converts a CustomUserAccount to and from one JSON object. Scalar fields go under the "Values"
 * keys, and nested structures go under the "Stores" keys, which are handed to LdapUserListRest,
 * LocalV0UserRest and LocalUserRest. toJson always writes enabled, displayName and emailAddress,
 * and writes every other field only when it holds a value. copyWithJson overlays only the keys
 * that are present and parse onto a builder taken from the given account. fromJson does the same
 * starting from the default instance.
 */
package de.galberex.anfe.rest.users;

import de.galberex.anfe.rest.DateTimeIsoFormat;
import de.galberex.anfe.user_management.CustomUserAccount;
import de.galberex.anfe.user_management.LocalUser;
import de.galberex.anfe.user_management.LocalV0User;
import de.galberex.anfe.user_management.ldap.LdapUserList;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.base.DateTime;
import de.galberex.pb.PbEmailAddress;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;

/**
 * Serializer utility class for {@link CustomUserAccount} objects.
 */
public final class CustomUserAccountRest {

    /**
     * Uses DateTimeIsoFormat.getDefault() for the date fields blockedUntil, lastLogin and
     * lastFailedLogin.
     */
    public static JsonObject toJson(CustomUserAccount source) {
        return toJson(source, DateTimeIsoFormat.getDefault());
    }

    public static JsonObject toJson(CustomUserAccount source, DateTimeIsoFormat iso) {
        PbArguments.checkNotNull(source, "source");

        JsonObject.Builder builder = JsonObject.Builder.newInstance();

        final boolean enabled = source.isEnabled();
        builder.putBool(Values.ENABLED.toString(), enabled);

        final String displayName = source.getDisplayName();
        builder.putString(Values.DISPLAY_NAME.toString(), displayName);

        final PbOptional<PbEmailAddress> emailAddress = source.getEmailAddress();
        // An absent address is written as an empty string, so the emailAddress key is present in
        // every output.
        builder.putString(Values.EMAIL_ADDRESS.toString(), emailAddress.toString(""));

        final PbOptional<DateTime> blockedUntil = source.getBlockedUntil();
        // Absent dates are left out rather than written as empty strings, so a reader that
        // overlays this JSON keeps its own value for them.
        if (blockedUntil.isPresent()) {
            builder.putString(Values.BLOCKED_UNTIL.toString(), DateTimeIsoFormat.dateToString(blockedUntil.get(), iso));
        }

        final PbOptional<String> localUserName = source.getLocalUserName();
        if (localUserName.isPresent()) {
            builder.putString(Values.LOCAL_USER_NAME.toString(), localUserName.get().toString());
        }

        final PbOptional<DateTime> lastLogin = source.getLastLogin();
        if (lastLogin.isPresent()) {
            builder.putString(Values.LAST_LOGIN.toString(), DateTimeIsoFormat.dateToString(lastLogin.get(), iso));
        }

        final PbOptional<DateTime> lastFailedLogin = source.getLastFailedLogin();
        if (lastFailedLogin.isPresent()) {
            builder.putString(Values.LAST_FAILED_LOGIN.toString(), DateTimeIsoFormat.dateToString(lastFailedLogin.get(), iso));
        }

        final PbIntUnsigned failedLogins = source.getFailedLogins();
        // A zero count is omitted like an absent value; a count of 3 is written as "failedLogins":
        // 3.
        if (failedLogins.intValue() != 0) {
            builder.putInt(Values.FAILED_LOGINS.toString(), failedLogins.intValue());
        }

        final LdapUserList ldapUsers = source.getLdapUsers();
        // An empty LDAP user list produces no "ldapUsers" key at all, instead of an empty array.
        if (!ldapUsers.isEmpty()) {
            builder.putArray(Stores.LDAP_USERS.toString(), LdapUserListRest.toJsonList(ldapUsers));
        }

        final PbOptional<LocalV0User> localV0 = source.getLocalV0();
        if (localV0.isPresent()) {
            builder.putObject(Stores.LOCAL_V0.toString(), LocalV0UserRest.toJson(localV0.get()));
        }

        final PbOptional<LocalUser> local = source.getLocal();
        if (local.isPresent()) {
            builder.putObject(Stores.LOCAL.toString(), LocalUserRest.toJson(local.get()));
        }

        return builder.build();
    }

    public static CustomUserAccount fromJson(JsonObject object) {
        // Any key missing from the JSON leaves the default instance's value in the result.
        return copyWithJson(CustomUserAccount.getDefaultInstance(), object);
    }

    public static CustomUserAccount copyWithJson(CustomUserAccount source, JsonObject object) {
        PbArguments.checkNotNull(source, "source");
        PbArguments.checkNotNull(object, "object");

        // Starting from the source's builder means each field keeps the source's value unless the
        // JSON supplies one that parses.
        CustomUserAccount.Builder builder = source.newBuilder();

        final PbOptional<Boolean> enabled = object.getBool(Values.ENABLED.toString());
        if (enabled.isPresent()) {
            builder.setEnabled(enabled.get());
        }

        final PbOptional<String> displayName = object.getString(Values.DISPLAY_NAME.toString());
        if (displayName.isPresent()) {
            builder.setDisplayName(displayName.get());
        }

        // getString yields an empty optional for a missing key. fromString also yields empty for a
        // value it rejects, and in both cases the source's address stays.
        final PbOptional<PbEmailAddress> emailAddress = PbEmailAddress.fromString(object.getString(Values.EMAIL_ADDRESS.toString()));
        if (emailAddress.isPresent()) {
            builder.setEmailAddress(emailAddress);
        }

        final PbOptional<DateTime> blockedUntil = DateTimeIsoFormat.dateFromString(object.getString(Values.BLOCKED_UNTIL.toString()));
        if (blockedUntil.isPresent()) {
            builder.setBlockedUntil(blockedUntil);
        }

        final PbOptional<DateTime> lastLogin = DateTimeIsoFormat.dateFromString(object.getString(Values.LAST_LOGIN.toString()));
        if (lastLogin.isPresent()) {
            builder.setLastLogin(lastLogin);
        }

        final PbOptional<DateTime> lastFailedLogin = DateTimeIsoFormat.dateFromString(object.getString(Values.LAST_FAILED_LOGIN.toString()));
        if (lastFailedLogin.isPresent()) {
            builder.setLastFailedLogin(lastFailedLogin);
        }

        // The field is set only when fromInt yields a value; otherwise the source's count is kept.
        final PbOptional<PbIntUnsigned> failedLogins = PbIntUnsigned.fromInt(object.getInt(Values.FAILED_LOGINS.toString()));
        if (failedLogins.isPresent()) {
            builder.setFailedLogins(failedLogins.get());
        }

        // A missing "ldapUsers" key keeps the source's list. A present array replaces that list
        // with only the entries LdapUserListRest could restore.
        final PbOptional<JsonArray> ldapUsersStore = object.tryGetArray(Stores.LDAP_USERS.toString());
        if (ldapUsersStore.isPresent()) {
            builder.setLdapUsers(LdapUserListRest.fromJson(ldapUsersStore.get()));
        }

        final PbOptional<JsonObject> localV0Store = object.getObject(Stores.LOCAL_V0.toString());
        if (localV0Store.isPresent()) {
            // A nested object without a valid name throws PbRestorationException. It is swallowed
            // so that the rest of the account still decodes and the source's localV0 stays
            // unchanged.
            try {
                builder.setLocalV0(LocalV0UserRest.fromJson(localV0Store.get()));
            } catch (PbRestorationException e) {
                // Ignore
            }
        }

        final PbOptional<JsonObject> localStore = object.getObject(Stores.LOCAL.toString());
        if (localStore.isPresent()) {
            try {
                // As with localV0, a failed restore keeps the source's local user instead of
                // aborting the whole account.
                builder.setLocal(LocalUserRest.fromJson(localStore.get()));
            } catch (PbRestorationException e) {
                // Ignore
            }
        }

        return builder.build();
    }

    private CustomUserAccountRest() {
        // Nothing to do
    }

    /**
     * JSON keys for the scalar account fields; toString returns the key text used by both toJson
     * and copyWithJson.
     */
    private enum Values {
        ENABLED("enabled"),
        DISPLAY_NAME("displayName"),
        EMAIL_ADDRESS("emailAddress"),
        LOCAL_USER_NAME("localUserName"),
        BLOCKED_UNTIL("blockedUntil"),
        LAST_LOGIN("lastLogin"),
        LAST_FAILED_LOGIN("lastFailedLogin"),
        FAILED_LOGINS("failedLogins");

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
     * JSON keys for the nested structures, each serialized by its own Rest class.
     */
    private enum Stores {
        LDAP_USERS("ldapUsers"),
        LOCAL_V0("localV0"),
        LOCAL("local");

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
}

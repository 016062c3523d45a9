/*
 * Converts a SuperUserAccount to a JSON object, merges such an object back onto an existing
 * account, and turns the JSON form into an AnfeIpcxSuperUserAccount through RestIpcxStoreUtils.
 * Output always carries a fixed displayName and the enabled flag. The blocking and login times and
 * the email address appear only when present, and failedLogins only when nonzero. copyWithJson
 * reads each Values key on its own and changes a builder field only when that key yields a value,
 * and fromJson starts from the default instance.
 */
package de.galberex.anfe.rest.users;

import de.galberex.anfe.rest.DateTimeIsoFormat;
import de.galberex.anfe.user_management.SuperUserAccount;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.base.DateTime;
import de.galberex.pb.PbEmailAddress;
import de.galberex.base.JsonElement;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.anfe.rest.RestIpcxStoreUtils;
import de.galberex.anfe_ipcx.users.AnfeIpcxSuperUserAccount;

public final class SuperUserAccountRest {

    public static JsonElement toJson(final SuperUserAccount source) {
        return toJson(source, DateTimeIsoFormat.getDefault());
    }


    /**
     * The returned element is always the JsonObject built here, and toIpcxStruct relies on that
     * for its cast.
     */
    public static JsonElement toJson(final SuperUserAccount source, final DateTimeIsoFormat iso) {
        PbArguments.checkNotNull(source, "source");

        final JsonObject.Builder obuilder = JsonObject.Builder.newInstance();
        // displayName is not a Values key and copyWithJson never reads it, so it is output-only
        // and does not depend on source.
        obuilder.putString("displayName", "anadmin");

        {
            boolean enabled = source.isEnabled();
            obuilder.putBool(Values.ENABLED.toString(), enabled);
        }

        {
            PbOptional<DateTime> value = source.getBlockedUntil();
            if (value.isPresent()) {
                String dateTime = DateTimeIsoFormat.dateToString(value.get(), iso);
                obuilder.putString(Values.BLOCKED_UNTIL.toString(), dateTime);
            }
        }

        {
            PbOptional<DateTime> value = source.getLastLogin();
            if (value.isPresent()) {
                String dateTime = DateTimeIsoFormat.dateToString(value.get(), iso);
                obuilder.putString(Values.LAST_LOGIN.toString(), dateTime);
            }
        }

        {
            PbOptional<DateTime> value = source.getLastFailedLogin();
            if (value.isPresent()) {
                String dateTime = DateTimeIsoFormat.dateToString(value.get(), iso);
                obuilder.putString(Values.LAST_FAILED_LOGIN.toString(), dateTime);
            }
        }

        {
            PbIntUnsigned value = source.getFailedLogins();
            // A zero count is left out of the JSON, and when reading, a missing key keeps whatever
            // count source had. Example: an account with 0 failed logins, serialized and merged
            // onto a source with 3, still has 3. fromJson on the same JSON gives the default
            // instance's count.
            if (!value.isZero()) {
                int intValue = value.intValue();
                obuilder.putInt(Values.FAILED_LOGINS.toString(), intValue);
            }
        }

        {
            PbOptional<PbEmailAddress> value = source.getEmailAddress();
            if (value.isPresent()) {
                obuilder.putString(Values.EMAIL_ADDRESS.toString(), value.get().toString());
            }
        }

        return obuilder.build();
    }


    public static SuperUserAccount fromJson(final JsonObject object) {
        return copyWithJson(SuperUserAccount.getDefaultInstance(), object);
    }


    /**
     * The blocks use their own locals and set distinct fields, so their order has no effect. A
     * JSON object with none of the keys leaves all of source's values in place.
     */
    public static SuperUserAccount copyWithJson(final SuperUserAccount source, final JsonObject object) {
        PbArguments.checkNotNull(source, "source");
        PbArguments.checkNotNull(object, "object");

        final SuperUserAccount.Builder builder = source.newBuilder();

        {
            String name = Values.ENABLED.toString();
            PbOptional<Boolean> optional = object.getBool(name);
            if (optional.isPresent()) {
                builder.setEnabled(optional.get());
            }
        }

        {
            String name = Values.BLOCKED_UNTIL.toString();
            PbOptional<String> dateTime = object.getString(name);
            PbOptional<DateTime> optional = DateTimeIsoFormat.dateFromString(dateTime);
            if (optional.isPresent()) {
                // The three time setters and setEmailAddress take the optional itself, while
                // enabled and failedLogins take the unwrapped value.
                builder.setBlockedUntil(optional);
            }
        }

        {
            String name = Values.LAST_LOGIN.toString();
            PbOptional<String> dateTime = object.getString(name);
            PbOptional<DateTime> optional = DateTimeIsoFormat.dateFromString(dateTime);
            if (optional.isPresent()) {
                builder.setLastLogin(optional);
            }
        }

        {
            String name = Values.LAST_FAILED_LOGIN.toString();
            PbOptional<String> dateTime = object.getString(name);
            PbOptional<DateTime> optional = DateTimeIsoFormat.dateFromString(dateTime);
            if (optional.isPresent()) {
                builder.setLastFailedLogin(optional);
            }
        }

        {
            String name = Values.FAILED_LOGINS.toString();
            PbOptional<Integer> optional = object.getInt(name);
            // The JSON integer passes through PbIntUnsigned.fromInt, and the count is set only
            // when that conversion yields a value.
            PbOptional<PbIntUnsigned> value = PbIntUnsigned.fromInt(optional);
            if (value.isPresent()) {
                builder.setFailedLogins(value.get());
            }
        }

        {
            String name = Values.EMAIL_ADDRESS.toString();
            PbOptional<String> optional = object.getString(name);
            PbOptional<PbEmailAddress> value = PbEmailAddress.fromString(optional);
            if (value.isPresent()) {
                builder.setEmailAddress(value);
            }
        }

        return builder.build();
    }


    private SuperUserAccountRest() {
    }


    private enum Values {
        ENABLED("enabled"),
        BLOCKED_UNTIL("blockedUntil"),
        LAST_LOGIN("lastLogin"),
        LAST_FAILED_LOGIN("lastFailedLogin"),
        FAILED_LOGINS("failedLogins"),
        EMAIL_ADDRESS("emailAddress");


        private final String name;

        Values(final String name) {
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
    public static AnfeIpcxSuperUserAccount toIpcxStruct(final SuperUserAccount source) {
        // Serializes with the default date format, converts the JSON object to its store form,
        // then restores the struct from it.
        return AnfeIpcxSuperUserAccount.restore(RestIpcxStoreUtils.toStore((JsonObject) toJson(source)));
    }
}

/*
 * Serializes a PasswordRecord to a JSON object and merges such an object back onto an existing
 * record, using the keys listed in Values. The layout follows ObsoletePasswordRest, without lapsed
 * and with an extra optional change key. Optional values are written only when present, while
 * digest, algorithm and salt are written every time. copyWithJson sets a builder field only for
 * keys that yield a value, and fromJson runs it on the default instance.
 */
package de.galberex.anfe.rest.users;

import de.galberex.anfe.rest.DateTimeIsoFormat;
import de.galberex.anfe.user_management.PasswordAlgorithm;
import de.galberex.anfe.user_management.PasswordChange;
import de.galberex.anfe.user_management.PasswordRecord;
import de.galberex.pb.PbArguments;
import de.galberex.base.DateTime;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;

public final class PasswordRecordRest {

    public static JsonObject toJson(final PasswordRecord source) {
        return toJson(source, DateTimeIsoFormat.getDefault());
    }


    /**
     * Here the date format is checked for null up front, even when creationTime is absent and the
     * format would not be used.
     */
    public static JsonObject toJson(final PasswordRecord source, final DateTimeIsoFormat iso) {
        PbArguments.checkNotNull(source, "source");
        PbArguments.checkNotNull(iso, "iso");

        final JsonObject.Builder obuilder = JsonObject.Builder.newInstance();

        PbOptional<DateTime> optional = source.getCreationTime();
        if (optional.isPresent()) {
            final DateTime value = optional.get();
            final String dateTime = DateTimeIsoFormat.dateToString(value, iso);
            obuilder.putString(Values.CREATION_TIME.toString(), dateTime);
        }

        PbOptional<PasswordChange> change = source.getChange();
        if (change.isPresent()) {
            // The change is written as its toString text and read back through
            // PasswordChange.fromString, so a round trip keeps it only if fromString accepts that
            // text.
            obuilder.putString(Values.CHANGE.toString(), change.get().toString());
        }

        final String digestBase64 = source.getDigestBase64();
        obuilder.putString(Values.DIGEST_BASE_64.toString(), digestBase64);

        final PasswordAlgorithm algorithm = source.getAlgorithm();
        obuilder.putString(Values.ALGORITHM.toString(), algorithm.toString());

        final String salt = source.getSalt();
        obuilder.putString(Values.SALT.toString(), salt);

        return obuilder.build();
    }


    public static PasswordRecord fromJson(final JsonObject object) {
        return copyWithJson(PasswordRecord.getDefaultInstance(), object);
    }


    /**
     * Fields missing from the JSON keep the source's values, so a partial object such as
     * {"salt":"y"} updates only the salt.
     */
    public static PasswordRecord copyWithJson(final PasswordRecord source, final JsonObject object) {
        PbArguments.checkNotNull(source, "source");
        PbArguments.checkNotNull(object, "object");

        final PasswordRecord.Builder builder = source.newBuilder();

        {
            String name = Values.CREATION_TIME.toString();
            PbOptional<String> dateTime = object.getString(name);
            PbOptional<DateTime> optional = DateTimeIsoFormat.dateFromString(dateTime);
            if (optional.isPresent()) {
                // creationTime and change are passed to the builder as optionals, while the other
                // setters take unwrapped values.
                builder.setCreationTime(optional);
            }
        }

        {
            String name = Values.CHANGE.toString();
            PbOptional<String> change = object.getString(name);
            PbOptional<PasswordChange> optional = PasswordChange.fromString(change);
            if (optional.isPresent()) {
                builder.setChange(optional);
            }
        }

        {
            String name = Values.DIGEST_BASE_64.toString();
            PbOptional<String> optional = object.getString(name);
            if (optional.isPresent()) {
                builder.setDigestBase64(optional.get());
            }
        }

        {
            String name = Values.ALGORITHM.toString();
            PbOptional<String> algorithm = object.getString(name);
            PbOptional<PasswordAlgorithm> optional = PasswordAlgorithm.fromString(algorithm);
            if (optional.isPresent()) {
                builder.setAlgorithm(optional.get());
            }
        }

        {
            final String name = Values.SALT.toString();
            PbOptional<String> optional = object.getString(name);
            if (optional.isPresent()) {
                builder.setSalt(optional.get());
            }
        }

        return builder.build();
    }


    private PasswordRecordRest() {
    }


    /**
     * JSON key names, returned by toString and shared by the writing and reading paths.
     */
    private enum Values {
        CREATION_TIME("creationTime"),
        CHANGE("change"),
        DIGEST_BASE_64("digestBase64"),
        ALGORITHM("algorithm"),
        SALT("salt");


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
}

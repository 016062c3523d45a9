/*
 * Serializes an ObsoletePassword to a JSON object using the keys listed in Values, and merges such
 * an object back onto an existing instance. Times are written as strings through DateTimeIsoFormat
 * and read back through dateFromString. The algorithm is written through its toString and read
 * back through PasswordAlgorithm.fromString. Each read block looks up one key and sets the builder
 * only if a value results, so fromJson, which merges onto the default instance, yields defaults
 * for anything missing or unparsable.
 */
package de.galberex.anfe.rest.users;

import de.galberex.anfe.rest.DateTimeIsoFormat;
import de.galberex.anfe.user_management.ObsoletePassword;
import de.galberex.anfe.user_management.PasswordAlgorithm;
import de.galberex.pb.PbArguments;
import de.galberex.base.DateTime;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;

public final class ObsoletePasswordRest {

    public static JsonObject toJson(final ObsoletePassword source) {
        return toJson(source, DateTimeIsoFormat.getDefault());
    }


    /**
     * creationTime is optional and left out when absent, while digestBase64, algorithm, salt and
     * lapsed are written every time, so the output has four or five keys.
     */
    public static JsonObject toJson(final ObsoletePassword source, final DateTimeIsoFormat iso) {
        PbArguments.checkNotNull(source, "source");

        final JsonObject.Builder obuilder = JsonObject.Builder.newInstance();

        PbOptional<DateTime> optional = source.getCreationTime();
        if (optional.isPresent()) {
            final DateTime value = optional.get();
            final String dateTime = DateTimeIsoFormat.dateToString(value, iso);
            obuilder.putString(Values.CREATION_TIME.toString(), dateTime);
        }

        final String digestBase64 = source.getDigestBase64();
        obuilder.putString(Values.DIGEST_BASE_64.toString(), digestBase64);

        final PasswordAlgorithm algorithm = source.getAlgorithm();
        obuilder.putString(Values.ALGORITHM.toString(), algorithm.toString());

        final String salt = source.getSalt();
        obuilder.putString(Values.SALT.toString(), salt);

        final DateTime lapsed = source.getLapsed();
        final String date = DateTimeIsoFormat.dateToString(lapsed, iso);
        obuilder.putString(Values.LAPSED.toString(), date);

        return obuilder.build();
    }


    public static ObsoletePassword fromJson(final JsonObject object) {
        return copyWithJson(ObsoletePassword.getDefaultInstance(), object);
    }


    /**
     * Each braced block handles one key with its own locals and sets a distinct builder field, so
     * the order of the blocks has no effect. Example: a source with salt "x" merged with
     * {"salt":"y"} gets salt "y" and keeps its other values.
     */
    public static ObsoletePassword copyWithJson(final ObsoletePassword source, final JsonObject object) {
        PbArguments.checkNotNull(source, "source");
        PbArguments.checkNotNull(object, "object");

        final ObsoletePassword.Builder builder = source.newBuilder();

        {
            String name = Values.CREATION_TIME.toString();
            PbOptional<String> dateTime = object.getString(name);
            PbOptional<DateTime> optional = DateTimeIsoFormat.dateFromString(dateTime);
            if (optional.isPresent()) {
                // setCreationTime takes the optional itself, while the other setters here take the
                // unwrapped value.
                builder.setCreationTime(optional);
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
            // The key's optional text goes straight into fromString, and the algorithm is left
            // unchanged when fromString yields no value.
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

        {
            String name = Values.LAPSED.toString();
            PbOptional<String> dateTime = object.getString(name);
            PbOptional<DateTime> optional = DateTimeIsoFormat.dateFromString(dateTime);
            if (optional.isPresent()) {
                builder.setLapsed(optional.get());
            }
        }

        return builder.build();
    }


    private ObsoletePasswordRest() {
    }


    /**
     * Constants carry the JSON key names, used both when writing and when reading.
     */
    private enum Values {
        CREATION_TIME("creationTime"),
        DIGEST_BASE_64("digestBase64"),
        ALGORITHM("algorithm"),
        SALT("salt"),
        LAPSED("lapsed");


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

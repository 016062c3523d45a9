/*
 * Converts a UsrReference, an optional user identifier plus an optional directory record name, to
 * and from a JSON object with userId and directoryName keys. Each key is written only when its
 * value is present.
 */
package de.galberex.anfe.rest.objects.nodes;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.usr.UsrReference;

public final class UsrReferenceRest {

    public static JsonObject toJson(UsrReference source) {
        checkNotNull(source, "source");

        JsonObject.Builder builder = JsonObject.Builder.newInstance();

        PbOptional<String> identifier = source.getIdentifier();
        if (identifier.isPresent()) {
            builder.putString(Values.USER_IDENTIFIER.toString(), identifier.get());
        }

        PbOptional<CsObjectRecordName> directoryName = source.getDirectoryName();
        if (directoryName.isPresent()) {
            builder.putString(Values.DIRECTORY_NAME.toString(), directoryName.get().toString());
        }

        return builder.build();
    }

    /**
     * Starts from the default instance, so an empty object gives that instance's values.
     */
    public static UsrReference fromJson(JsonObject object) {
        return copyWithJson(UsrReference.getDefaultInstance(), object);
    }

    /**
     * Overlays onto a copy of source: each key that is present replaces its field, and absent keys
     * keep source's values, so this method cannot clear a field.
     */
    public static UsrReference copyWithJson(UsrReference source, JsonObject object) {
        checkNotNull(source, "source");
        checkNotNull(object, "object");

        UsrReference.Builder builder = source.newBuilder();

        PbOptional<String> identifier = object.getString(Values.USER_IDENTIFIER.toString());
        if (identifier.isPresent()) {
            builder.setIdentifier(identifier.get());
        }

        // The directoryName string is parsed into a CsObjectRecordName; when fromString returns
        // nothing, source's directory name stays.
        PbOptional<CsObjectRecordName> directoryName = CsObjectRecordName.fromString
                (object.getString(Values.DIRECTORY_NAME.toString()));
        if (directoryName.isPresent()) {
            builder.setDirectoryName(directoryName.get());
        }

        return builder.build();
    }

    private enum Values {
        USER_IDENTIFIER("userId"),
        DIRECTORY_NAME("directoryName");

        private final String name;

        Values(String name) {
            checkNotNull(name, "name");
            this.name = name;
        }

        @Override
        public String toString() {
            return this.name;
        }
    }

    private UsrReferenceRest() {
    }
}

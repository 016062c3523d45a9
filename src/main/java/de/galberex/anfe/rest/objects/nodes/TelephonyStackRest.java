/*
 * Converts a TelephonyStack to and from a JSON object that holds its record name under id and its
 * comment under displayName. fromJson insists on a name and builds a fresh stack from it before
 * overlaying the rest. copyWithJson overlays onto an existing stack and leaves absent keys alone.
 */
package de.galberex.anfe.rest.objects.nodes;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.anfe.config.telephony.TelephonyStack;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public final class TelephonyStackRest {

    public static JsonObject toJson(TelephonyStack source) {
        checkNotNull(source, "source");

        JsonObject.Builder builder = JsonObject.Builder.newInstance();

        CsObjectRecordName name = source.getName();
        // Both keys are always written; the comment goes out as returned, with no presence check.
        builder.putString(Values.NAME.toString(), name.toString());

        String comment = source.getComment();
        builder.putString(Values.COMMENT.toString(), comment);

        return builder.build();
    }

    /**
     * If CsObjectRecordName.fromString gives no name, for example when id is absent, the failure
     * is reported as a missing address instead of producing a nameless stack.
     */
    public static TelephonyStack fromJson(JsonObject object) throws PbRestorationException {
        PbOptional<CsObjectRecordName> name = CsObjectRecordName.fromString(object.getString(Values.NAME.toString()));
        if (!name.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(Values.NAME.toString());
        }

        return copyWithJson(TelephonyStack.newInstance(name.get()), object);
    }

    public static TelephonyStack copyWithJson(TelephonyStack source, JsonObject object) {
        checkNotNull(source, "source");
        checkNotNull(object, "object");

        TelephonyStack.Builder builder = source.newBuilder();

        // The name is read a second time here, so through fromJson it sets the same name again.
        // Called directly, it renames source when id is present.
        PbOptional<CsObjectRecordName> name = CsObjectRecordName.fromString(object.getString(Values.NAME.toString()));
        if (name.isPresent()) {
            builder.setName(name.get());
        }

        PbOptional<String> comment = object.getString(Values.COMMENT.toString());
        if (comment.isPresent()) {
            builder.setComment(comment.get());
        }

        return builder.build();
    }

    private enum Values {
        NAME("id"),
        COMMENT("displayName");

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

    private TelephonyStackRest() {
    }
}

/*
 * Maps a SIP authentication stack to a JSON object and back, storing the name under "id" and the
 * comment under "displayName". fromJson requires a parseable name, creates the stack from it, then
 * reuses copyWithJson. copyWithJson changes the name and the comment only when their keys are
 * present.
 */
package de.galberex.anfe.rest.objects.authentication_profiles;

import de.galberex.anfe.config.sip_authentication.SipAuthenticationStack;
import de.galberex.pb.PbArguments;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public final class SipAuthenticationStackRest {

    public static JsonObject toJson(SipAuthenticationStack source) {
        PbArguments.checkNotNull(source, "source");
        JsonObject.Builder builder = JsonObject.Builder.newInstance();
        CsObjectRecordName name = source.getName();
        builder.putString(Values.NAME.toString(), name.toString());
        String comment = source.getComment();
        builder.putString(Values.COMMENT.toString(), comment);
        return builder.build();
    }

    public static SipAuthenticationStack fromJson(JsonObject object) throws PbRestorationException {
        PbArguments.checkNotNull(object, "object");
        // A missing "id", or one that fromString rejects, throws PbRestorationException naming the
        // key "id". For example, {"displayName":"x"} fails here.
        PbOptional<CsObjectRecordName> name = CsObjectRecordName.fromString(object.getString(Values.NAME.toString()));
        if (!name.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(Values.NAME.toString());
        }
        // copyWithJson parses "id" again and sets the same name, then applies "displayName" if
        // present.
        return copyWithJson(SipAuthenticationStack.newInstance(name.get()), object);
    }

    public static SipAuthenticationStack copyWithJson(SipAuthenticationStack source, JsonObject object) {
        PbArguments.checkNotNull(source, "source");
        PbArguments.checkNotNull(object, "object");
        SipAuthenticationStack.Builder builder = source.newBuilder();
        // Unlike fromJson, a missing or unparseable "id" is not an error here; the source's name
        // is kept.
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

    private SipAuthenticationStackRest() {
    }

    // --------------------------------------------------------------------------------------------------------------
    // Helper classes
    // --------------------------------------------------------------------------------------------------------------

    private enum Values {

        /**
         * Wire keys come from toString, not from the constant names: NAME is written and read as
         * "id", and COMMENT as "displayName".
         */
        NAME("id"),
        COMMENT("displayName");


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

/*
 * Maps a WebRTC address to and from a JSON object with a required dial string, an optional display
 * name and an optional array of tags. Restoration throws a missing-address PbRestorationException
 * when the dial string is absent, because the builder takes it at construction. The other members
 * are applied only when present. Tags are written with their toString and read back through
 * PbTag.fromString.
 */
package de.galberex.anfe.rest.objects.directories.objects;

import de.galberex.pb.PbArguments;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.tag.PbTag;
import de.galberex.pb.tag.PbTagSet;
import de.galberex.xzwo.usrtwebrtc.UsrtwebrtcAddress;

import java.util.HashSet;
import java.util.Set;

public class UsrtwebrtcAddressRest {
    /**
     * Wire keys; toString gives "dialString" for DIAL_STRING, for example.
     */
    private enum Values {
        DIAL_STRING("dialString"),
        DISPLAY_NAME("displayName"),
        TAG_SET("tagSet"),

        ;

        private final String name;

        private Values(final String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    public static JsonObject toJson(final UsrtwebrtcAddress source) {
        PbArguments.checkNotNull(source, "source");

        final JsonObject.Builder builder = JsonObject.Builder.newInstance();

        builder.putString(Values.DIAL_STRING.toString(), source.getDialString());

        if (source.getDisplayName().isPresent()) {
            builder.putString(Values.DISPLAY_NAME.toString(), source.getDisplayName().get());
        }

        // An empty tag set is omitted rather than written as an empty array.
        if (!source.getTagSet().isEmpty()) {
            final JsonArray.Builder tagSetBuilder = JsonArray.Builder.newInstance();

            for (final PbTag tag : source.getTagSet()) {
                tagSetBuilder.add(tag.toString());
            }

            builder.putArray(Values.TAG_SET.toString(), tagSetBuilder.build());
        }

        return builder.build();
    }

    public static UsrtwebrtcAddress fromJson(final JsonObject object) throws PbRestorationException {
        PbArguments.checkNotNull(object, "object");

        final PbOptional<String> dialString = object.getString(Values.DIAL_STRING.toString());

        if (!dialString.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(Values.DIAL_STRING.toString());
        }

        final UsrtwebrtcAddress.Builder builder = UsrtwebrtcAddress.Builder.newInstance(dialString.get());

        final PbOptional<String> displayName = object.getString(Values.DISPLAY_NAME.toString());

        if (displayName.isPresent()) {
            builder.setDisplayName(displayName);
        }

        final PbOptional<JsonArray> tagSetJson = object.getArray(Values.TAG_SET.toString());

        if (tagSetJson.isPresent()) {
            // Tags are gathered into a HashSet first, so two equal valid tag strings yield one
            // tag. Strings that PbTag.fromString rejects are skipped.
            final Set<PbTag> tagSet = new HashSet<>();

            for (int i = 0; i < tagSetJson.get().size(); i++) {
                final PbOptional<PbTag> tag = PbTag.fromString(tagSetJson.get().getString(i));

                if (tag.isPresent()) {
                    tagSet.add(tag.get());
                }
            }

            // A present array whose entries are all rejected still sets an empty tag set on the
            // builder.
            builder.setTagSet(PbTagSet.copyOf(tagSet));
        }

        return builder.build();
    }
}

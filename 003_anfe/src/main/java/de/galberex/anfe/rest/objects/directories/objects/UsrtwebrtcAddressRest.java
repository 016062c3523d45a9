package de.galberex.anfe.rest.objects.directories.objects;

import de.galberex.base.Arguments;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;
import de.galberex.base.Optional;
import de.galberex.base.PbRestorationException;
import de.galberex.xzwo.pb.tag.PbTag;
import de.galberex.xzwo.pb.tag.PbTagSet;
import de.galberex.xzwo.usrtwebrtc.UsrtwebrtcAddress;

import java.util.HashSet;
import java.util.Set;

/**
 * The dial string is required; display name and tags are optional and omitted when absent or
 * empty.
 */
public class UsrtwebrtcAddressRest {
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
        Arguments.checkNotNull(source, "source");

        final JsonObject.Builder builder = JsonObject.Builder.newInstance();

        builder.putString(Values.DIAL_STRING.toString(), source.getDialString());

        if (source.getDisplayName().isPresent()) {
            builder.putString(Values.DISPLAY_NAME.toString(), source.getDisplayName().get());
        }

        if (!source.getTagSet().isEmpty()) {
            final JsonArray.Builder tagSetBuilder = JsonArray.Builder.newInstance();

            // Tags are written with toString and must parse back through PbTag.fromString to
            // survive a round trip.
            for (final PbTag tag : source.getTagSet()) {
                tagSetBuilder.add(tag.toString());
            }

            builder.putArray(Values.TAG_SET.toString(), tagSetBuilder.build());
        }

        return builder.build();
    }

    public static UsrtwebrtcAddress fromJson(final JsonObject object) throws PbRestorationException {
        Arguments.checkNotNull(object, "object");

        final Optional<String> dialString = object.getString(Values.DIAL_STRING.toString());

        // The builder needs the dial string up front, so a missing one fails the restore
        // immediately.
        if (!dialString.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(Values.DIAL_STRING.toString());
        }

        final UsrtwebrtcAddress.Builder builder = UsrtwebrtcAddress.Builder.newInstance(dialString.get());

        final Optional<String> displayName = object.getString(Values.DISPLAY_NAME.toString());

        if (displayName.isPresent()) {
            builder.setDisplayName(displayName);
        }

        final Optional<JsonArray> tagSetJson = object.getArray(Values.TAG_SET.toString());

        if (tagSetJson.isPresent()) {
            // Duplicate tags in the array collapse to one, and strings that fail to parse are
            // dropped silently.
            final Set<PbTag> tagSet = new HashSet<>();

            for (int i = 0; i < tagSetJson.get().size(); i++) {
                final Optional<PbTag> tag = PbTag.fromString(tagSetJson.get().getString(i));

                if (tag.isPresent()) {
                    tagSet.add(tag.get());
                }
            }

            builder.setTagSet(PbTagSet.copyOf(tagSet));
        }

        return builder.build();
    }
}

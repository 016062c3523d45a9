/*
 * Maps one TelfwNotifySipInfoFilter to a JSON object with the optional keys "mimeContentTypeName"
 * and "maxContentLength", and back. toJson writes a key only when the filter holds that value, so
 * an empty filter becomes an empty object. copyWithJson starts from a builder of an existing
 * filter and overwrites a field only when its key is present and parses. A missing or unparseable
 * value therefore leaves the source's value unchanged. fromJson applies this merge to the default
 * instance.
 */
package de.galberex.anfe.rest.objects.routing_forward_profiles;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.pb.PbIntUnsigned;
import de.galberex.base.JsonElement;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.mime.MimeContentTypeName;
import de.galberex.xzwo.telfw.TelfwNotifySipInfoFilter;

public final class TelfwNotifySipInfoFilterRest
{
    public static JsonElement toJson(final TelfwNotifySipInfoFilter source)
    {
        checkNotNull(source, "source");

        final JsonObject.Builder builder = JsonObject.Builder.newInstance();

        final PbOptional<MimeContentTypeName> mimeContentTypeName = source.getMimeContentTypeName();

        if (mimeContentTypeName.isPresent())
        {
            // The content type is stored as its toString form, which copyWithJson reads back
            // through MimeContentTypeName.fromString.
            builder.putString(Values.MIME_CONTENT_TYPE_NAME.toString(), mimeContentTypeName.get().toString());
        }

        final PbOptional<PbIntUnsigned> maxContentLength = source.getMaxContentLength();

        if (maxContentLength.isPresent())
        {
            // The unsigned value is written as a JSON int through intValue, and read back through
            // PbIntUnsigned.fromInt.
            builder.putInt(Values.MAX_CONTENT_LENGTH.toString(), maxContentLength.get().intValue());
        }

        return (builder.build());
    }

    public static TelfwNotifySipInfoFilter fromJson(final JsonObject object)
    {
        return (copyWithJson(TelfwNotifySipInfoFilter.getDefaultInstance(), object));
    }

    public static TelfwNotifySipInfoFilter copyWithJson(
            final TelfwNotifySipInfoFilter source, final JsonObject object)
    {
        checkNotNull(source, "source");
        checkNotNull(object, "object");

        final TelfwNotifySipInfoFilter.Builder builder = source.newBuilder();

        // This is empty when the key is absent or fromString rejects the text.
        final PbOptional<MimeContentTypeName> mimeContentTypeName = MimeContentTypeName
                .fromString(object.getString(Values.MIME_CONTENT_TYPE_NAME.toString()));

        if (mimeContentTypeName.isPresent())
        {
            // The setter takes the PbOptional itself, not the unwrapped value.
            builder.setMimeContentTypeName(mimeContentTypeName);
        }

        // This is empty when the key is absent or fromInt rejects the number. The source's maximum
        // is then kept.
        final PbOptional<PbIntUnsigned> maxContentLength = PbIntUnsigned
                .fromInt(object.getInt(Values.MAX_CONTENT_LENGTH.toString()));

        if (maxContentLength.isPresent())
        {
            builder.setMaxContentLength(maxContentLength);
        }

        return (builder.build());
    }

    private TelfwNotifySipInfoFilterRest()
    {
        super();
    }

    private enum Values
    {
        MIME_CONTENT_TYPE_NAME("mimeContentTypeName"),

        MAX_CONTENT_LENGTH("maxContentLength");

        public String toString()
        {
            return (name);
        }

        private final String name;

        private Values(final String name)
        {
            checkNotNull(name, "name");

            this.name = name;
        }
    }
}

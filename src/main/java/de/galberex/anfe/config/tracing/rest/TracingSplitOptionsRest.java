/*
 * Converts TracingSplitOptions to and from a JSON object with flags, count and size keys. toJson
 * writes each field only when it is not the default or when defaults are requested. It divides the
 * stored size by 1024 squared before writing it. copyWithJson changes source only for values that
 * were parsed, and multiplies the size back by the same factor. fromJson is copyWithJson applied
 * to the default instance.
 */
package de.galberex.anfe.config.tracing.rest;

import de.galberex.anfe.config.tracing.TracingSplitOptions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbFlagSet;
import de.galberex.trio.TrioFlag;
import de.galberex.xzwo.trio.split.TrioSplitOptionsCount;
import de.galberex.xzwo.trio.split.TrioSplitOptionsSize;

public final class TracingSplitOptionsRest {
    public static JsonObject toJson(TracingSplitOptions tracingSplitOptions, boolean includeDefaults) {
        PbArguments.checkNotNull(tracingSplitOptions, "tracingSplitOptions");

        JsonObject.Builder jsonBuilder = JsonObject.Builder.newInstance();

        PbDefaultable<PbFlagSet<TrioFlag>> flags = tracingSplitOptions.getFlags();
        if (!flags.isDefault() || includeDefaults) {
            jsonBuilder.putString(Values.FLAGS.toString(), flags.orDefault(TracingSplitOptions.getFlagsDefault()).toString());
        }

        PbDefaultable<TrioSplitOptionsCount> count = tracingSplitOptions.getCount();
        if (!count.isDefault() || includeDefaults) {
            jsonBuilder.putInt(Values.COUNT.toString(), count.orDefault(TracingSplitOptions.getCountDefault()).intValue());
        }

        PbDefaultable<TrioSplitOptionsSize> size = tracingSplitOptions.getSize();
        if (!size.isDefault() || includeDefaults) {
            // Integer division truncates: a stored size of 10485760 gives 10, and 1572864 (1.5 ×
            // 1048576) gives 1, so a round trip through JSON can lose the remainder.
            jsonBuilder.putLong(Values.SIZE.toString(),
                    (size.orDefault(TracingSplitOptions.getSizeDefault()).longValue() / (long) Math.pow(1024, 2)));
        }

        return jsonBuilder.build();
    }

    public static TracingSplitOptions fromJson(JsonObject object) {
        TracingSplitOptions tracingSplitOptions = TracingSplitOptions.getDefaultInstance();
        return copyWithJson(tracingSplitOptions, object);
    }

    public static TracingSplitOptions copyWithJson(TracingSplitOptions source, JsonObject object) {
        PbArguments.checkNotNull(source, "source");
        PbArguments.checkNotNull(object, "object");

        TracingSplitOptions.Builder sourceBuilder = source.newBuilder();

        PbDefaultable<PbFlagSet<TrioFlag>> readFlags =
                PbFlagSet.parseDefaultable(object.getString(Values.FLAGS.toString()), TrioFlag.values(), TrioFlag.class);
        // Only a non-default flags result replaces the source flags; otherwise source keeps its
        // own.
        if (!readFlags.isDefault()) {
            sourceBuilder.setFlags(readFlags);
        }

        // fromInt decides which integers are accepted as counts; when it yields nothing, source's
        // count is kept.
        PbOptional<TrioSplitOptionsCount> count = TrioSplitOptionsCount.fromInt(object.getInt(Values.COUNT.toString()));
        if (count.isPresent()) {
            sourceBuilder.setCount(count.get());
        }

        PbOptional<TrioSplitOptionsSize> size = TrioSplitOptionsSize.fromLong(object.getLong(Values.SIZE.toString()));
        if (size.isPresent()) {
            // Reading 10 stores 10 × 1048576 = 10485760, the inverse of the division in toJson.
            sourceBuilder.setSize(size.get().longValue() * (long) Math.pow(1024, 2));
        }

        return sourceBuilder.build();
    }

    public enum Values {
        FLAGS("flags"),
        COUNT("count"),
        SIZE("size");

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

/*
 * Converts TracingFileOptions to and from a JSON object that holds a single flags string. toJson
 * writes the flags when they differ from their default or when defaults are requested. fromJson
 * runs copyWithJson on the default instance. copyWithJson changes the source's flags only when the
 * parsed value is not the default.
 */
package de.galberex.anfe.config.tracing.rest;

import de.galberex.anfe.config.tracing.TracingFileOptions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbFlagSet;
import de.galberex.trio.TrioFlag;

public final class TracingFileOptionsRest {
    public static JsonObject toJson(TracingFileOptions tracingFileOptions, boolean includeDefaults) {
        PbArguments.checkNotNull(tracingFileOptions, "tracingFileOptions");

        JsonObject.Builder jsonBuilder = JsonObject.Builder.newInstance();

        PbDefaultable<PbFlagSet<TrioFlag>> flags = tracingFileOptions.getFlags();
        // With includeDefaults false and default flags the key is left out, so the result is an
        // empty object, which TracingOptionsRest then leaves out of its own output.
        if (!flags.isDefault() || includeDefaults) {
            jsonBuilder.putString(Values.FLAGS.toString(), flags.orDefault(TracingFileOptions.getFlagsDefault()).toString());
        }

        return jsonBuilder.build();
    }

    public static TracingFileOptions fromJson(JsonObject object) {
        TracingFileOptions tracingFileOptions = TracingFileOptions.getDefaultInstance();
        return copyWithJson(tracingFileOptions, object);
    }

    public static TracingFileOptions copyWithJson(TracingFileOptions source, JsonObject object) {
        PbArguments.checkNotNull(source, "source");
        PbArguments.checkNotNull(object, "object");

        TracingFileOptions.Builder sourceBuilder = source.newBuilder();

        PbDefaultable<PbFlagSet<TrioFlag>> readFlags =
                PbFlagSet.parseDefaultable(object.getString(Values.FLAGS.toString()), TrioFlag.values(), TrioFlag.class);
        // A default parse result keeps the flags already in source rather than overwriting them,
        // so fromJson and copyWithJson can differ for the same input.
        if (!readFlags.isDefault()) {
            sourceBuilder.setFlags(readFlags);
        }

        return sourceBuilder.build();
    }

    /**
     * JSON key names for the file options; toString returns the key itself, which is what the
     * builder and reader use.
     */
    public enum Values {
        FLAGS("flags");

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

/*
 * Maps TracingOptions to and from two wire forms, a JSON object and the IPCX message type, using
 * the same rules in both directions. Writing always emits the selection and the trace-active flag.
 * It adds one nested options block only for the file or split selection, and passes JSON encoding
 * of that block to TracingFileOptionsRest or TracingSplitOptionsRest. Reading starts from a source
 * instance and changes only the fields present. It takes the nested block only when the same input
 * also names a selection, which decides whether the block is read as file or split options.
 */
package de.galberex.anfe.config.tracing.rest;

import de.galberex.anfe.config.tracing.TracingFileOptions;
import de.galberex.anfe.config.tracing.TracingOptions;
import de.galberex.anfe.config.tracing.TracingSelection;
import de.galberex.anfe.config.tracing.TracingSplitOptions;
import de.galberex.anfe_ipcx.tracing.AnfeIpcxTracingFileSplitOptions;
import de.galberex.anfe_ipcx.tracing.AnfeIpcxTracingOptions;
import de.galberex.anfe_ipcx.tracing.AnfeIpcxTracingOptionsFileSizeMB;
import de.galberex.anfe_ipcx.tracing.AnfeIpcxTracingSelection;
import de.galberex.pb.PbArguments;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;

public final class TracingOptionsRest {
    public static JsonObject toJson(TracingOptions tracingOptions, boolean includeDefaults) {
        PbArguments.checkNotNull(tracingOptions, "tracingOptions");

        JsonObject.Builder jsonBuilder = JsonObject.Builder.newInstance();

        TracingSelection selection = tracingOptions.getSelection();
        jsonBuilder.putString(Values.SELECTION.toString(), selection.toString());
        jsonBuilder.putBool(Values.TRACE_ACTIVE.toString(), tracingOptions.isTraceActive());

        // The selection decides which of the two stored option sets is written; the other set is
        // left out, and any other selection produces no options block at all.
        if (selection.equals(TracingSelection.FILE)) {
            TracingFileOptions fileOptions = tracingOptions.getFileOptions();
            JsonObject fileOptionsJson = TracingFileOptionsRest.toJson(fileOptions, includeDefaults);
            // An empty nested object, for example default file flags with includeDefaults false,
            // counts as absent, so the output then has no options key.
            if (!fileOptionsJson.equals(JsonObject.getDefaultInstance())) {
                jsonBuilder.putObject(Stores.OPTIONS.toString(), fileOptionsJson);
            }
        } else if (selection.equals(TracingSelection.SPLIT)) {
            TracingSplitOptions splitOptions = tracingOptions.getSplitOptions();
            JsonObject splitOptionsJson = TracingSplitOptionsRest.toJson(splitOptions, includeDefaults);
            if (!splitOptionsJson.equals(JsonObject.getDefaultInstance())) {
                jsonBuilder.putObject(Stores.OPTIONS.toString(), splitOptionsJson);
            }
        }

        return jsonBuilder.build();
    }

    public static TracingOptions fromJson(JsonObject object) {
        TracingOptions tracingOptions = TracingOptions.getDefaultInstance();
        return copyWithJson(tracingOptions, object);
    }

    public static TracingOptions copyWithJson(TracingOptions source, JsonObject object) {
        PbArguments.checkNotNull(source, "source");
        PbArguments.checkNotNull(object, "object");

        TracingOptions.Builder sourceBuilder = source.newBuilder();
        // When fromString gives no value, source's selection is kept, and the options block below
        // is skipped too.
        PbOptional<TracingSelection> selection = TracingSelection.fromString(object.getString(Values.SELECTION.toString()));
        if (selection.isPresent()) {
            sourceBuilder.setSelection(selection.get());
        }
        PbOptional<Boolean> traceActive = object.getBool(Values.TRACE_ACTIVE.toString());
        if (traceActive.isPresent()) {
            sourceBuilder.setTraceActive(traceActive.get());
        }

        PbOptional<JsonObject> options = object.getObject(Stores.OPTIONS.toString());
        // The block is ignored unless this same object names a selection; the selection already in
        // source is not consulted, so an object holding only an options block changes no option
        // values.
        if (options.isPresent() && selection.isPresent()) {
            if (selection.get().equals(TracingSelection.FILE)) {
                // The nested block is parsed from the default file options, not merged into
                // source's, so keys missing from the block revert to their defaults.
                TracingFileOptions fileOptionsRest = TracingFileOptionsRest
                        .fromJson(options.get());
                sourceBuilder.setFileOptions(fileOptionsRest);
            } else if (selection.get().equals(TracingSelection.SPLIT)) {
                TracingSplitOptions splitOptions = TracingSplitOptionsRest
                        .fromJson(options.get());
                sourceBuilder.setSplitOptions(splitOptions);
            }
        }

        return sourceBuilder.build();
    }

    /**
     * The IPCX form of the options, laid out like {@link #toJson}: only the options block of the
     * current selection is given, and an empty block is left out. Sizes are given in bytes.
     */
    public static AnfeIpcxTracingOptions toIpcx(TracingOptions tracingOptions, boolean includeDefaults) {
        PbArguments.checkNotNull(tracingOptions, "tracingOptions");

        AnfeIpcxTracingOptions.Builder builder = AnfeIpcxTracingOptions.Builder.newInstance();
        TracingSelection selection = tracingOptions.getSelection();
        // The selection is carried across by its string name, which relies on both enums spelling
        // their constants alike.
        builder.setSelection(AnfeIpcxTracingSelection.fromString(selection.toString()));
        builder.setTraceActive(tracingOptions.isTraceActive());

        // One shared message type carries the flags for a file selection and the flags, count and
        // size for a split selection. Each field is set under the same
        // not-default-or-includeDefaults rule that the JSON writers use.
        AnfeIpcxTracingFileSplitOptions.Builder optionsBuilder = AnfeIpcxTracingFileSplitOptions.Builder.newInstance();
        if (selection.equals(TracingSelection.FILE)) {
            TracingFileOptions fileOptions = tracingOptions.getFileOptions();
            if (!fileOptions.getFlags().isDefault() || includeDefaults) {
                optionsBuilder.setFlags(fileOptions.getFlags().orDefault(TracingFileOptions.getFlagsDefault()));
            }
        } else if (selection.equals(TracingSelection.SPLIT)) {
            TracingSplitOptions splitOptions = tracingOptions.getSplitOptions();
            if (!splitOptions.getFlags().isDefault() || includeDefaults) {
                optionsBuilder.setFlags(splitOptions.getFlags().orDefault(TracingSplitOptions.getFlagsDefault()));
            }
            if (!splitOptions.getCount().isDefault() || includeDefaults) {
                optionsBuilder.setCount(splitOptions.getCount().orDefault(TracingSplitOptions.getCountDefault()));
            }
            if (!splitOptions.getSize().isDefault() || includeDefaults) {
                optionsBuilder.setSize(AnfeIpcxTracingOptionsFileSizeMB.valueOf(
                        splitOptions.getSize().orDefault(TracingSplitOptions.getSizeDefault()).longValue()));
            }
        }
        AnfeIpcxTracingFileSplitOptions options = optionsBuilder.build();
        // Comparing with the default instance drops a block in which no field was set, which
        // mirrors the empty-object check in toJson.
        if (!options.equals(AnfeIpcxTracingFileSplitOptions.getDefaultInstance())) {
            builder.setOptions(options);
        }

        return builder.build();
    }

    public static TracingOptions fromIpcx(AnfeIpcxTracingOptions ipcxOptions) {
        return copyWithIpcx(TracingOptions.getDefaultInstance(), ipcxOptions);
    }

    /**
     * Overlays the IPCX fields on source like {@link #copyWithJson}: the options block is read
     * only together with a selection, and the options of that selection start from their
     * defaults.
     */
    public static TracingOptions copyWithIpcx(TracingOptions source, AnfeIpcxTracingOptions ipcxOptions) {
        PbArguments.checkNotNull(source, "source");
        PbArguments.checkNotNull(ipcxOptions, "ipcxOptions");

        TracingOptions.Builder sourceBuilder = source.newBuilder();
        // Starts empty so that a message without a selection leaves both the selection and the
        // stored options untouched.
        PbOptional<TracingSelection> selection = PbOptional.empty();
        if (ipcxOptions.getSelection().isPresent()) {
            selection = TracingSelection.fromString(ipcxOptions.getSelection().get().toString());
        }
        if (selection.isPresent()) {
            sourceBuilder.setSelection(selection.get());
        }
        // A null Boolean means the message has no trace-active value, so the value in source
        // stays.
        if (ipcxOptions.isTraceActive() != null) {
            sourceBuilder.setTraceActive(ipcxOptions.isTraceActive());
        }

        PbOptional<AnfeIpcxTracingFileSplitOptions> options = ipcxOptions.getOptions();
        if (options.isPresent() && selection.isPresent()) {
            if (selection.get().equals(TracingSelection.FILE)) {
                // The file options are rebuilt from the default instance, so flags in source are
                // reset when the message carries none.
                TracingFileOptions.Builder fileOptionsBuilder = TracingFileOptions.getDefaultInstance().newBuilder();
                if (options.get().getFlags().isPresent()) {
                    fileOptionsBuilder.setFlags(options.get().getFlags().get());
                }
                sourceBuilder.setFileOptions(fileOptionsBuilder.build());
            } else if (selection.get().equals(TracingSelection.SPLIT)) {
                // The split options also start from their defaults: each of flags, count and size
                // that is present in the message is copied, and the rest revert to defaults.
                TracingSplitOptions.Builder splitOptionsBuilder = TracingSplitOptions.getDefaultInstance().newBuilder();
                if (options.get().getFlags().isPresent()) {
                    splitOptionsBuilder.setFlags(options.get().getFlags().get());
                }
                if (options.get().getCount().isPresent()) {
                    splitOptionsBuilder.setCount(options.get().getCount().get());
                }
                if (options.get().getSize().isPresent()) {
                    splitOptionsBuilder.setSize(options.get().getSize().get().longValue());
                }
                sourceBuilder.setSplitOptions(splitOptionsBuilder.build());
            }
        }

        return sourceBuilder.build();
    }

    /**
     * Key names for nested option blocks; toString returns the JSON key.
     */
    public enum Stores {
        FILE_OPTIONS("fileOptions"),
        SPLIT_OPTIONS("splitOptions"),
        OPTIONS("options");

        private final String name;

        Stores(String name) {
            PbArguments.checkNotNull(name, "name");
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Key names for the top-level JSON fields, returned by toString.
     */
    public enum Values {
        SELECTION("selection"),
        TRACE_ACTIVE("traceActive"),
        INCLUDE_PRIVATE_DATA("includePrivateData"),
        INCLUDE_DEFAULTS("includeDefaults"),
        INCLUDE_VOLATILE("includeVolatile");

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

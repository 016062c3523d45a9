/*
 * Converts one rewrite manipulation, an entry of a rewrite table, to and from a JSON object whose
 * keys come from the private Values enum. toJson writes the manipulation type subject to a
 * defaults flag, each optional string or count only when present, and the four boolean switches
 * every time. copyWithJson rebuilds an entry on a source builder, but only when the JSON yields a
 * manipulation type and the source's own type is still at default; otherwise it throws. fromJson
 * runs the same path with the default instance as its base. The class holds only static members
 * and cannot be instantiated.
 */
package de.galberex.anfe.rest.objects.nodes.add_node_tools;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbDefaultable;
import de.galberex.base.JsonElement;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;

/**
 * (De-)Serialization counterpart of a TelRewriteManipulation object
 * (= a single item in a TelRewriteTable)
 */
public final class TelRewriteManipulationRest {

    /**
     * JSON keys per field. COMMENT is written and read as "displayName", so the enum name and the
     * wire key differ.
     */
    private enum Values {
        MANIPULATION_TYPE("manipulationType"),
        PREFIX("prefix"),
        SUFFIX("suffix"),
        DELETE_LEADING_CHARACTERS("deleteLeadingCharacters"),
        DELETE_TRAILING_CHARACTERS("deleteTrailingCharacters"),
        ADD_PREFIX("addPrefix"),
        ADD_SUFFIX("addSuffix"),
        WILDCARD_PATTERN("wildcardPattern"),
        APPLY_TO_DESTINATION_DIAL_STRING("applyToDestinationDialString"),
        APPLY_TO_SOURCE_DIAL_STRING("applyToSourceDialString"),
        CLEAR_DISPLAY_NAME("clearDisplayName"),
        PROCESSING_DONE("processingDone"),
        COMMENT("displayName");

        private final String name;

        Values(String name) {
            PbArguments.checkNotNull(name, "name");
            this.name = name;
        }

        @Override
        public String toString() {
            return this.name;
        }
    }


    /**
     * Serializes the given {@code TelRewriteManipulation} object to a json object.
     * The manipulation type is included if it is not at default or if {@code includeDefaults} is set.
     *
     * @param source
     *         {@code TelRewriteManipulation}
     * @param includeDefaults
     *         flag controlling if to include values at default in the result
     *
     * @return a json object representing the provided instance
     */
    public static JsonElement toJson(TelRewriteManipulation source, boolean includeDefaults) {
        PbArguments.checkNotNull(source, "source");

        final JsonObject.Builder builder = JsonObject.Builder.newInstance();

        PbDefaultable<ManipulationType> manipulationType = source.getManipulationType();

        // Example: with includeDefaults false and the type at default, no "manipulationType" key
        // is written. With includeDefaults true the key is written, and orDefault substitutes
        // TelRewriteManipulation's default type so there is a concrete value to print.
        if(!manipulationType.isDefault() || includeDefaults) {
            builder.putString(Values.MANIPULATION_TYPE.toString(),
                    manipulationType.orDefault(TelRewriteManipulation.getManipulationTypeDefault()).toString());
        }

        final PbOptional<String> prefix = source.getPrefix();

        // Each optional string below is written only when present; an absent value leaves its key
        // out, so readers must not expect a fixed key set.
        if(prefix.isPresent()) {
            builder.putString(Values.PREFIX.toString(), prefix.get());
        }

        final PbOptional<String> suffix = source.getSuffix();

        if(suffix.isPresent()) {
            builder.putString(Values.SUFFIX.toString(), suffix.get());
        }

        final PbOptional<PbIntUnsigned> deleteLeadingCharacters = source.getDeleteLeadingCharacters();

        // Counts are unwrapped from PbIntUnsigned to a plain int; copyWithJson wraps them again
        // through PbIntUnsigned.fromInt.
        if(deleteLeadingCharacters.isPresent()) {
            builder.putInt(Values.DELETE_LEADING_CHARACTERS.toString(), deleteLeadingCharacters.get().intValue());
        }

        final PbOptional<PbIntUnsigned> deleteTrailingCharacters = source.getDeleteTrailingCharacters();

        if(deleteTrailingCharacters.isPresent()) {
            builder.putInt(Values.DELETE_TRAILING_CHARACTERS.toString(), deleteTrailingCharacters.get().intValue());
        }

        final PbOptional<String> addPrefix = source.getAddPrefix();

        if(addPrefix.isPresent()) {
            builder.putString(Values.ADD_PREFIX.toString(), addPrefix.get());
        }

        final PbOptional<String> addSuffix = source.getAddSuffix();

        if(addSuffix.isPresent()) {
            builder.putString(Values.ADD_SUFFIX.toString(), addSuffix.get());
        }

        final PbOptional<String> wildcardPattern = source.getWildcardPattern();

        if(wildcardPattern.isPresent()) {
            builder.putString(Values.WILDCARD_PATTERN.toString(), wildcardPattern.get());
        }

        // The four switches are written whether or not they hold their defaults, so
        // includeDefaults has no effect on them.
        final boolean applyToDestinationDialString = source.isApplyToDestinationDialString();
        builder.putBool(Values.APPLY_TO_DESTINATION_DIAL_STRING.toString(), applyToDestinationDialString);

        final boolean applyToSourceDialString = source.isApplyToSourceDialString();
        builder.putBool(Values.APPLY_TO_SOURCE_DIAL_STRING.toString(), applyToSourceDialString);

        final boolean clearDisplayName = source.isClearDisplayName();
        builder.putBool(Values.CLEAR_DISPLAY_NAME.toString(), clearDisplayName);

        final boolean processingDone = source.isProcessingDone();
        builder.putBool(Values.PROCESSING_DONE.toString(), processingDone);

        final PbOptional<String> comment = source.getComment();

        if(comment.isPresent()) {
            builder.putString(Values.COMMENT.toString(), comment.get());
        }

        return builder.build();
    }

    /**
     * Returns a {@code TelRewriteManipulation} constructed from the provided json object {@code object}.
     * This uses all default values of the {@code TelRewriteManipulation} object
     * to build up the returned instance upon.
     *
     * @param object
     *         {@code TelRewriteManipulation} in json
     *
     * @return a {@code TelRewriteManipulation}
     *
     * @throws de.galberex.base.PbRestorationException
     *         thrown if unable to restore a valid {@code TelRewriteManipulation}
     */
    public static TelRewriteManipulation fromJson(JsonObject object) throws PbRestorationException {
        // Starts from the default instance, so fields the JSON omits take their default values,
        // provided copyWithJson accepts the manipulation type.
        return copyWithJson(TelRewriteManipulation.getDefaultInstance(), object);
    }


    /**
     * Returns a copy of the given {@code source} {@code TelRewriteManipulation} object,
     * with the values present in {@code object}.
     * @param source
     *         {@code TelRewriteManipulation} to create a copy of
     * @param object
     *         {@code TelRewriteManipulation} in json
     * @return a {@code TelRewriteManipulation}
     * @throws de.galberex.base.PbRestorationException
     *         thrown if no valid manipulation type is given in {@code object}
     *         or {@code source} has a manipulation type that is not at default
     */
    public static TelRewriteManipulation copyWithJson(TelRewriteManipulation source, JsonObject object)
            throws PbRestorationException {
        PbArguments.checkNotNull(source, "source");
        PbArguments.checkNotNull(object, "object");

        final TelRewriteManipulation.Builder builder = source.newBuilder();

        final PbOptional<ManipulationType> manipulationType = ManipulationType.fromString(object
                .getString(Values.MANIPULATION_TYPE.toString()));

        // Both conditions must hold. The JSON must yield a type through
        // ManipulationType.fromString, and source's type must still be at default. A source whose
        // type is already set is therefore rejected even when the JSON carries a type, and in
        // either failing case no other field is read.
        if(manipulationType.isPresent() && source.getManipulationType().isDefault()) {
            builder.setManipulationType(manipulationType.get());

            // Every field below is read only after the type check has passed. Each present key
            // overrides the copied value, and an absent key keeps source's value.
            final PbOptional<String> prefix = object.getString(Values.PREFIX.toString());

            if(prefix.isPresent()) {
                builder.setPrefix(prefix.get());
            }

            final PbOptional<String> suffix = object.getString(Values.SUFFIX.toString());

            if(suffix.isPresent()) {
                builder.setSuffix(suffix.get());
            }

            // PbIntUnsigned.fromInt turns the optional int into an optional unsigned count; only a
            // present result is set. The trailing count below follows the same rule.
            final PbOptional<PbIntUnsigned> deleteLeadingCharacters = PbIntUnsigned.fromInt(object
                    .getInt(Values.DELETE_LEADING_CHARACTERS.toString()));

            if(deleteLeadingCharacters.isPresent()) {
                builder.setDeleteLeadingCharacters(deleteLeadingCharacters.get());
            }

            final PbOptional<PbIntUnsigned> deleteTrailingCharacters = PbIntUnsigned.fromInt(object
                    .getInt(Values.DELETE_TRAILING_CHARACTERS.toString()));

            if(deleteTrailingCharacters.isPresent()) {
                builder.setDeleteTrailingCharacters(deleteTrailingCharacters.get());
            }

            final PbOptional<String> addPrefix = object.getString(Values.ADD_PREFIX.toString());

            if(addPrefix.isPresent()) {
                builder.setAddPrefix(addPrefix.get());
            }

            final PbOptional<String> addSuffix = object.getString(Values.ADD_SUFFIX.toString());

            if(addSuffix.isPresent()) {
                builder.setAddSuffix(addSuffix.get());
            }

            final PbOptional<String> wildcardPattern = object.getString(Values.WILDCARD_PATTERN.toString());

            if(wildcardPattern.isPresent()) {
                builder.setWildcardPattern(wildcardPattern.get());
            }

            final PbOptional<Boolean> applyToDestinationDialString = object
                    .getBool(Values.APPLY_TO_DESTINATION_DIAL_STRING.toString());

            // The booleans are presence-checked here, although toJson always writes them, so a
            // hand-written JSON may omit any of them.
            if(applyToDestinationDialString.isPresent()) {
                builder.setApplyToDestinationDialString(applyToDestinationDialString.get());
            }

            final PbOptional<Boolean> applyToSourceDialString = object
                    .getBool(Values.APPLY_TO_SOURCE_DIAL_STRING.toString());

            if(applyToSourceDialString.isPresent()) {
                builder.setApplyToSourceDialString(applyToSourceDialString.get());
            }

            final PbOptional<Boolean> clearDisplayName = object.getBool(Values.CLEAR_DISPLAY_NAME.toString());

            if(clearDisplayName.isPresent()) {
                builder.setClearDisplayName(clearDisplayName.get());
            }

            final PbOptional<Boolean> processingDone = object.getBool(Values.PROCESSING_DONE.toString());

            if(processingDone.isPresent()) {
                builder.setProcessingDone(processingDone.get());
            }

            final PbOptional<String> comment = object.getString(Values.COMMENT.toString());

            if(comment.isPresent()) {
                builder.setComment(comment.get());
            }

            // Returns the rebuilt entry; the manipulation type set above is kept together with
            // every field the JSON supplied.
            return builder.build();
        }
        else {
            // The exception names the manipulationType key for either failed condition, whether
            // the JSON gave no type or source's type was already set.
            throw PbRestorationException.newMissingAddressInstance(Values.MANIPULATION_TYPE.toString());
        }
    }


    /**
     * Private constructor: every member is static, so no instance is ever needed.
     */
    private TelRewriteManipulationRest() {}
}

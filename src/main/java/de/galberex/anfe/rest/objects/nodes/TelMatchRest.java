/*
 * Converts a TelMatch to and from two outside forms: a JSON object for the REST layer and an
 * AnfeIpcxTelMatch struct, which can also be read from a PbStore. Each direction handles the flags
 * first, then switches on the match type and handles only the payload of that type. List, plain,
 * pattern and extension-range payloads go to their own Rest classes. fromJson and the IPCX readers
 * start from the match-always instance, while copyWithJson overlays onto a match the caller gives.
 * JSON type names are the type's toString with the TEL_MATCH_TYPE_ prefix cut off, except that
 * CUCM_PATTERN is spelled WILDCARD in both directions.
 */
package de.galberex.anfe.rest.objects.nodes;

import static de.galberex.pb.PbArguments.checkNotNull;

import com.google.common.collect.ImmutableSet;

import de.galberex.pb.PbIdEnumSets;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonElement;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.xzwo.tel.match.TelMatch;
import de.galberex.xzwo.tel.match.TelMatchCucmPattern;
import de.galberex.xzwo.tel.match.TelMatchDirectory;
import de.galberex.xzwo.tel.match.TelMatchExpression;
import de.galberex.xzwo.tel.match.TelMatchExtensionRange;
import de.galberex.xzwo.tel.match.TelMatchFlag;
import de.galberex.xzwo.tel.match.TelMatchPattern;
import de.galberex.xzwo.tel.match.TelMatchPlain;
import de.galberex.xzwo.tel.match.TelMatchType;
import de.galberex.anfe_ipcx.dial_string_rewriting.AnfeIpcxTelMatch;
import de.galberex.anfe_ipcx.dial_string_rewriting.AnfeIpcxTelMatchType;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStringSet;

public final class TelMatchRest {

    /**
     * Prefix that telMatchTypeToString strips from a type's toString and telMatchTypeFromString
     * puts back before calling TelMatchType.fromString; it is 15 characters long.
     */
    private static final String TEL_MATCH_TYPE_PREFIX = "TEL_MATCH_TYPE_";

    /**
     * Writes the flags as one PbIdEnumSets string, but only when there are any. It then writes the
     * payload of the current type under that payload's own key, and the type name last. Payloads
     * of other types are not read at all.
     */
    public static JsonElement toJson(TelMatch source) {
        checkNotNull(source, "source");

        JsonObject.Builder builder = JsonObject.Builder.newInstance();

        ImmutableSet<TelMatchFlag> flags = source.getFlags();
        if (!flags.isEmpty()) {
            builder.putString(Values.FLAGS.toString(), PbIdEnumSets.toString(flags));
        }

        TelMatchType type = source.getType();

        // Each case writes its payload only when present, so a LIST match without a list gives
        // just flags and type. A TelMatchType constant without a case here reaches default and
        // throws UnimplementedEnumError.
        switch (type) {
            case LIST: {
                PbOptional<TelMatchExpression> list = source.getList();
                if (list.isPresent()) {
                    JsonObject listJson = TelMatchExpressionRest.toJson(list.get());
                    builder.putObject(Stores.LIST.toString(), listJson);
                }
                break;
            }
            case PLAIN: {
                PbOptional<TelMatchPlain> plain = source.getPlain();
                if (plain.isPresent()) {
                    JsonObject plainJson = TelMatchPlainRest.toJson(plain.get());
                    builder.putObject(Stores.PLAIN.toString(), plainJson);
                }
                break;
            }
            case PATTERN: {
                PbOptional<TelMatchPattern> pattern = source.getPattern();
                if (pattern.isPresent()) {
                    JsonObject patternJson = TelMatchPatternRest.toJson(pattern.get());
                    builder.putObject(Stores.PATTERN.toString(), patternJson);
                }
                break;
            }
            case DIRECTORY: {
                PbOptional<TelMatchDirectory> directory = source.getDirectory();
                if (directory.isPresent()) {
                    // The directory becomes a JSON array rather than an object, which is why it
                    // goes through putArray and is read back with tryGetArray.
                    JsonArray directoryJson = TelMatchDirectoryRest.toJsonList(directory.get());
                    builder.putArray(Stores.DIRECTORY.toString(), directoryJson);
                }
                break;
            }
            case EXTENSION_RANGE: {
                PbOptional<TelMatchExtensionRange> extensionRange = source.getExtensionRange();
                if (extensionRange.isPresent()) {
                    JsonObject extensionRangeJson = TelMatchExtensionRangeRest.toJson(extensionRange.get());
                    builder.putObject(Stores.EXTENSION_RANGE.toString(), extensionRangeJson);
                }
                break;
            }
            case CUCM_PATTERN: {
                PbOptional<TelMatchCucmPattern> cucmPattern = source.getCucmPattern();
                if (cucmPattern.isPresent()) {
                    // The CUCM pattern is written as its plain string under wildcardPattern
                    // instead of as a nested object.
                    builder.putString(Values.CUCM_PATTERN.toString(), cucmPattern.get().getString());
                }
                break;
            }
            case ALWAYS:
            case NEVER: {
                // No Associated Data
                break;
            }
            default:
                throw new UnimplementedEnumError(type);
        }

        // Written for every type, ALWAYS and NEVER included, since for those two it is the only
        // thing besides the flags.
        builder.putString(Values.TYPE.toString(), telMatchTypeToString(type));

        return builder.build();
    }

    /**
     * Layers the JSON over the match-always instance, so an object with no type key yields an
     * ALWAYS match.
     */
    public static TelMatch fromJson(JsonObject object) {
        return copyWithJson(TelMatch.getMatchAlwaysInstance(), object);
    }

    /**
     * Overlays the JSON onto a copy of source. Flags are replaced only when the flags key is
     * present, and the type picks the one payload key that is read. When that payload key is
     * missing, no setter runs and the builder keeps everything it copied from source.
     */
    public static TelMatch copyWithJson(TelMatch source, JsonObject object) {
        checkNotNull(source, "source");
        checkNotNull(object, "object");

        TelMatch.Builder builder = source.newBuilder();

        PbOptional<String> flagsStr = object.getString(Values.FLAGS.toString());
        if (flagsStr.isPresent()) {
            builder.setFlags(PbIdEnumSets.parseEnums(flagsStr.get(),
                    TelMatchFlag.values(), TelMatchFlag.class));
        }

        // An absent type key, or a name for which fromString gives no type, leaves the optional
        // empty and falls back to ALWAYS. ALWAYS then calls setAlways on the copied builder.
        TelMatchType type = telMatchTypeFromString(object.getString(Values.TYPE.toString()))
                .orElse(TelMatchType.ALWAYS);

        switch (type) {
            case LIST:
                PbOptional<JsonObject> listObject = object.getObject(Stores.LIST.toString());
                if (listObject.isPresent()) {
                    TelMatchExpression telMatchExpression = TelMatchExpressionRest.fromJson(listObject.get());
                    builder.setList(telMatchExpression);
                }
                break;
            case PLAIN:
                PbOptional<JsonObject> plainObject = object.getObject(Stores.PLAIN.toString());
                if (plainObject.isPresent()) {
                    TelMatchPlain telMatchPlain = TelMatchPlainRest.fromJson(plainObject.get());
                    builder.setPlain(telMatchPlain);
                }
                break;
            case PATTERN:
                PbOptional<JsonObject> patternObject = object.getObject(Stores.PATTERN.toString());
                if (patternObject.isPresent()) {
                    TelMatchPattern telMatchPattern = TelMatchPatternRest.fromJson(patternObject.get());
                    builder.setPattern(telMatchPattern);
                }
                break;
            case DIRECTORY:
                // Read as an array to match the putArray call in toJson.
                PbOptional<JsonArray> directoryList = object.tryGetArray(Stores.DIRECTORY.toString());
                if (directoryList.isPresent()) {
                    TelMatchDirectory telMatchDirectory = TelMatchDirectoryRest.fromJson(directoryList.get());
                    builder.setDirectory(telMatchDirectory);
                }
                break;
            case EXTENSION_RANGE:
                PbOptional<JsonObject> extensionRangeObject = object.getObject(Stores.EXTENSION_RANGE.toString());
                if (extensionRangeObject.isPresent()) {
                    TelMatchExtensionRange telMatchExtensionRange = TelMatchExtensionRangeRest.fromJson(extensionRangeObject.get());
                    builder.setExtensionRange(telMatchExtensionRange);
                }
                break;
            case CUCM_PATTERN:
                PbOptional<String> cucmPatternString = object.getString(Values.CUCM_PATTERN.toString());
                if (cucmPatternString.isPresent()) {
                    // Wraps the raw wildcardPattern string, the inverse of getString in toJson.
                    TelMatchCucmPattern cucmPattern = TelMatchCucmPattern.Builder.newInstance(cucmPatternString.get()).build();
                    builder.setCucmPattern(cucmPattern);
                }
                break;
            case ALWAYS:
                builder.setAlways();
                break;
            case NEVER:
                builder.setNever();
                break;
            default:
                throw new UnimplementedEnumError(type);
        }

        return builder.build();
    }

    /**
     * WILDCARD is special-cased to CUCM_PATTERN, and any other name gets the prefix: "NEVER" is
     * looked up as TEL_MATCH_TYPE_NEVER. Empty input stays empty so the caller chooses the
     * default.
     */
    private static PbOptional<TelMatchType> telMatchTypeFromString(PbOptional<String> string) {
        checkNotNull(string, "string");

        if (!string.isPresent()) {
            return PbOptional.empty();
        }

        switch (string.get()) {
            case "WILDCARD":
                return PbOptional.of(TelMatchType.CUCM_PATTERN);
            default:
                return TelMatchType.fromString(TEL_MATCH_TYPE_PREFIX + string.get());
        }
    }

    /**
     * CUCM_PATTERN becomes WILDCARD; every other type has the first 15 characters of its toString
     * cut, so a toString of TEL_MATCH_TYPE_LIST yields LIST. The toString of every other type is
     * therefore expected to start with the prefix.
     */
    private static String telMatchTypeToString(TelMatchType telMatchType) {
        checkNotNull(telMatchType, "telMatchType");

        switch (telMatchType) {
            case CUCM_PATTERN:
                return "WILDCARD";
            default:
                String telMatchTypeString = telMatchType.toString();
                return telMatchTypeString.substring(TEL_MATCH_TYPE_PREFIX.length());
        }
    }

    /**
     * JSON keys of the string-valued members; toString gives the key. The CUCM pattern uses
     * wildcardPattern, matching the WILDCARD type name.
     */
    private enum Values {
        FLAGS("flags"),
        TYPE("type"),
        CUCM_PATTERN("wildcardPattern");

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

    /**
     * JSON keys of members holding a nested object, or an array for DIRECTORY; toString gives the
     * key.
     */
    private enum Stores {
        LIST("list"),
        PLAIN("plain"),
        DIRECTORY("directory"),
        PATTERN("pattern"),
        EXTENSION_RANGE("extensionRange");

        private final String name;

        Stores(String name) {
            checkNotNull(name, "name");
            this.name = name;
        }

        @Override
        public String toString() {
            return this.name;
        }
    }

    /**
     * All members are static, so no instances are made.
     */
    private TelMatchRest() {
    }

    /**
     * IPCX form of a match: the same fields as the JSON form, with the payload of the current type
     * only.
     */
    public static AnfeIpcxTelMatch toIpcxStruct(TelMatch source) {
        checkNotNull(source, "source");

        AnfeIpcxTelMatch.Builder builder = AnfeIpcxTelMatch.Builder.newInstance();
        // Flags are left unset when empty, as in toJson, so fromIpcxStruct finds none and keeps
        // the default instance's flags.
        if (!source.getFlags().isEmpty()) {
            builder.setFlags(PbFlagSet.of(source.getFlags()));
        }

        TelMatchType type = source.getType();
        // The type is set before any payload and translated by
        // AnfeIpcxTelMatchType.fromTelMatchType rather than by name, so the JSON WILDCARD renaming
        // is not applied here.
        builder.setType(AnfeIpcxTelMatchType.fromTelMatchType(type));
        switch (type) {
            case LIST:
                if (source.getList().isPresent()) {
                    builder.setList(TelMatchExpressionRest.toIpcxStruct(source.getList().get()));
                }
                break;
            case PLAIN:
                if (source.getPlain().isPresent()) {
                    builder.setPlain(TelMatchPlainRest.toIpcxStruct(source.getPlain().get()));
                }
                break;
            case PATTERN:
                if (source.getPattern().isPresent()) {
                    builder.setPattern(TelMatchPatternRest.toIpcxStruct(source.getPattern().get()));
                }
                break;
            case DIRECTORY:
                if (source.getDirectory().isPresent()) {
                    // The directory is copied into a PbStringSet instead of becoming a JSON array.
                    builder.setDirectory(PbStringSet.copyOf(source.getDirectory().get()));
                }
                break;
            case EXTENSION_RANGE:
                if (source.getExtensionRange().isPresent()) {
                    builder.setExtensionRange(TelMatchExtensionRangeRest.toIpcxStruct(source.getExtensionRange().get()));
                }
                break;
            case CUCM_PATTERN:
                if (source.getCucmPattern().isPresent()) {
                    builder.setWildcardPattern(source.getCucmPattern().get().getString());
                }
                break;
            case ALWAYS:
            case NEVER:
                break;
            default:
                throw new UnimplementedEnumError(type);
        }
        return builder.build();
    }

    /**
     * Restores the struct from the store and hands it to the struct overload; no JSON is involved.
     */
    public static TelMatch fromIpcxStruct(PbStore store) {
        checkNotNull(store, "store");
        return fromIpcxStruct(AnfeIpcxTelMatch.restore(store));
    }

    /**
     * Like fromJson: a missing type gives ALWAYS, and a type whose payload is missing sets
     * nothing.
     */
    public static TelMatch fromIpcxStruct(AnfeIpcxTelMatch source) {
        checkNotNull(source, "source");

        // Starts from the match-always instance, not from a caller's match, so any field not set
        // below comes from that instance.
        TelMatch.Builder builder = TelMatch.getMatchAlwaysInstance().newBuilder();
        if (source.getFlags().isPresent()) {
            // Only the set returned by getKnownFlags is taken over.
            builder.setFlags(source.getFlags().get().getKnownFlags().asSet());
        }

        AnfeIpcxTelMatchType type = source.getType().orElse(AnfeIpcxTelMatchType.ALWAYS);
        // The cases mirror copyWithJson but switch on AnfeIpcxTelMatchType, which has constants of
        // the same names as TelMatchType.
        switch (type) {
            case LIST:
                if (source.getList().isPresent()) {
                    builder.setList(TelMatchExpressionRest.fromIpcxStruct(source.getList().get()));
                }
                break;
            case PLAIN:
                if (source.getPlain().isPresent()) {
                    builder.setPlain(TelMatchPlainRest.fromIpcxStruct(source.getPlain().get()));
                }
                break;
            case PATTERN:
                if (source.getPattern().isPresent()) {
                    builder.setPattern(TelMatchPatternRest.fromIpcxStruct(source.getPattern().get()));
                }
                break;
            case DIRECTORY:
                if (source.getDirectory().isPresent()) {
                    // Rebuilds the directory by adding each dial string in the set's iteration
                    // order.
                    TelMatchDirectory.Builder directoryBuilder = TelMatchDirectory.Builder.newInstance();
                    for (String dialString : source.getDirectory().get()) {
                        directoryBuilder.add(dialString);
                    }
                    builder.setDirectory(directoryBuilder.build());
                }
                break;
            case EXTENSION_RANGE:
                if (source.getExtensionRange().isPresent()) {
                    builder.setExtensionRange(TelMatchExtensionRangeRest.fromIpcxStruct(source.getExtensionRange().get()));
                }
                break;
            case CUCM_PATTERN:
                if (source.getWildcardPattern().isPresent()) {
                    builder.setCucmPattern(TelMatchCucmPattern.Builder.newInstance(source.getWildcardPattern().get()).build());
                }
                break;
            case ALWAYS:
                builder.setAlways();
                break;
            case NEVER:
                builder.setNever();
                break;
            default:
                throw new UnimplementedEnumError(type);
        }
        return builder.build();
    }
}

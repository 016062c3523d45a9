/*
 * Converts a TelMatchPlain, which holds an optional prefix and an optional suffix, between its
 * message form, a JSON object and an AnfeIpcx struct. Both values are optional strings in the
 * message, so writing checks presence and reading passes the optionals straight to the builder.
 * The Values enum supplies the keys in both directions.
 */
package de.galberex.anfe.rest.objects.nodes;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.tel.match.TelMatchPlain;
import de.galberex.anfe_ipcx.dial_string_rewriting.AnfeIpcxTelMatchPlain;

/**
 * Converts a TelMatchPlain to and from JSON with an optional prefix and suffix. Absent values are
 * omitted, not written as null.
 */
public final class TelMatchPlainRest {

    public static JsonObject toJson(TelMatchPlain source) {
        checkNotNull(source, "source");

        JsonObject.Builder builder = JsonObject.Builder.newInstance();

        // prefix
        PbOptional<String> prefix = source.getPrefix();

        // Example: prefix "0" with no suffix gives {"prefix":"0"}; with both absent the result is
        // {}.
        if (prefix.isPresent()) {
            builder.putString(Values.PREFIX.toString(), prefix.get());
        }

        // suffix
        PbOptional<String> suffix = source.getSuffix();

        if (suffix.isPresent()) {
            builder.putString(Values.SUFFIX.toString(), suffix.get());
        }

        return builder.build();
    }

    /**
     * Starts from the default instance, so a key missing from the object leaves that part as the
     * default instance holds it.
     */
    public static TelMatchPlain fromJson(JsonObject object) {
        return TelMatchPlainRest.copyWithJson(TelMatchPlain.getDefaultInstance(), object);
    }

    /**
     * Only keys present in the JSON replace the prefix or suffix of source, so a missing key
     * cannot clear a value that is set.
     */
    public static TelMatchPlain copyWithJson(TelMatchPlain source, JsonObject object) {
        checkNotNull(source, "source");
        checkNotNull(object, "object");

        // Copy reused existing message
        TelMatchPlain.Builder builder = source.newBuilder();

        // prefix
        PbOptional<String> prefix = object.getString(Values.PREFIX.toString());

        // The optional itself goes to the setter, and only when present, so a missing key never
        // hands the builder an empty optional.
        if (prefix.isPresent()) {
            builder.setPrefix(prefix);
        }

        // suffix
        PbOptional<String> suffix = object.getString(Values.SUFFIX.toString());

        if (suffix.isPresent()) {
            builder.setSuffix(suffix);
        }

        // create message
        return builder.build();
    }

    private TelMatchPlainRest() { }

    // Enums

    private enum Values {

        /**
         * Each constant's text is the JSON key shared by toJson and copyWithJson.
         */
        PREFIX("prefix"),
        SUFFIX("suffix");

        Values(String name) {
            checkNotNull(name, "name");
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }

        private final String name;

    }

    public static AnfeIpcxTelMatchPlain toIpcxStruct(TelMatchPlain source) {
        checkNotNull(source, "source");

        AnfeIpcxTelMatchPlain.Builder builder = AnfeIpcxTelMatchPlain.Builder.newInstance();
        // Both optionals go to the struct as they are, with no presence check, unlike in
        // fromIpcxStruct.
        builder.setPrefix(source.getPrefix());
        builder.setSuffix(source.getSuffix());
        return builder.build();
    }

    public static TelMatchPlain fromIpcxStruct(AnfeIpcxTelMatchPlain source) {
        checkNotNull(source, "source");

        TelMatchPlain.Builder builder = TelMatchPlain.getDefaultInstance().newBuilder();
        // Only present values are set, as in copyWithJson, so absent ones keep the default
        // instance's value.
        if (source.getPrefix().isPresent()) {
            builder.setPrefix(source.getPrefix());
        }
        if (source.getSuffix().isPresent()) {
            builder.setSuffix(source.getSuffix());
        }
        return builder.build();
    }
}

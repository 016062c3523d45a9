/*
 * Maps a TelMatchExtensionRange (trunk, first and last extension strings, and a zeroExtend flag)
 * between its message form, a JSON object and an AnfeIpcx struct. The Values enum supplies the
 * JSON keys for both writing and reading, so the two directions stay in step. Reading always
 * starts from a message builder and sets only the fields present in the input. The struct path
 * mirrors the JSON path, with the struct's optional getters playing the role of JSON keys.
 */
package de.galberex.anfe.rest.objects.nodes;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.tel.match.TelMatchExtensionRange;
import de.galberex.anfe_ipcx.dial_string_rewriting.AnfeIpcxTelMatchExtensionRange;

/**
 * Converts a TelMatchExtensionRange to and from JSON. Empty strings are left out on output, so
 * reading the result back keeps whatever source held for those fields.
 */
public final class TelMatchExtensionRangeRest {

    /**
     * Example: trunk "12", firstExtension "", lastExtension "99" and zeroExtend false give
     * {"trunk":"12","lastExtension":"99","zeroExtend":false}; the empty firstExtension produces no
     * key.
     */
    public static JsonObject toJson(TelMatchExtensionRange source) {
        checkNotNull(source, "source");

        JsonObject.Builder builder = JsonObject.Builder.newInstance();

        // trunk
        String trunk = source.getTrunk();

        if (!trunk.isEmpty()) {
            builder.putString(Values.TRUNK.toString(), trunk);
        }

        // firstExtension
        String firstExtension = source.getFirstExtension();

        if (!firstExtension.isEmpty()) {
            builder.putString(Values.FIRST_EXTENSION.toString(), firstExtension);
        }

        // lastExtension
        String lastExtension = source.getLastExtension();

        if (!lastExtension.isEmpty()) {
            builder.putString(Values.LAST_EXTENSION.toString(), lastExtension);
        }

        // zeroExtend
        boolean zeroExtend = source.isZeroExtend();
        // zeroExtend is always written, including when it is false.
        builder.putBool(Values.ZERO_EXTEND.toString(), zeroExtend);

        return builder.build();
    }

    /**
     * Starts from the default instance, so any key absent from the object leaves that field at the
     * default instance's value.
     */
    public static TelMatchExtensionRange fromJson(JsonObject object) {
        return TelMatchExtensionRangeRest.copyWithJson(TelMatchExtensionRange.getDefaultInstance(), object);
    }

    /**
     * Only keys present in the JSON overwrite the fields of source; absent keys keep their current
     * values.
     */
    public static TelMatchExtensionRange copyWithJson(TelMatchExtensionRange source, JsonObject object) {
        checkNotNull(source, "source");
        checkNotNull(object, "object");

        // Copy reused existing message
        TelMatchExtensionRange.Builder builder = source.newBuilder();

        // trunk
        PbOptional<String> trunk = object.getString(Values.TRUNK.toString());

        // A present key overwrites even with an empty string, so {"trunk":""} sets the trunk of
        // the result to the empty string whatever source held.
        if (trunk.isPresent()) {
            builder.setTrunk(trunk.get());
        }

        // firstExtension
        PbOptional<String> firstExtension = object.getString(Values.FIRST_EXTENSION.toString());

        if (firstExtension.isPresent()) {
            builder.setFirstExtension(firstExtension.get());
        }

        // lastExtension
        PbOptional<String> lastExtension = object.getString(Values.LAST_EXTENSION.toString());

        if (lastExtension.isPresent()) {
            builder.setLastExtension(lastExtension.get());
        }

        // zeroExtend
        PbOptional<Boolean> zeroExtend = object.getBool(Values.ZERO_EXTEND.toString());

        if (zeroExtend.isPresent()) {
            builder.setZeroExtend(zeroExtend.get());
        }

        // create message
        return builder.build();
    }

    private TelMatchExtensionRangeRest() { }

    // Enums

    private enum Values {

        /**
         * Each constant's text is the JSON key. toJson and copyWithJson both take their keys from
         * here, so changing one renames the key for writing and reading at once.
         */
        TRUNK("trunk"),
        FIRST_EXTENSION("firstExtension"),
        LAST_EXTENSION("lastExtension"),
        ZERO_EXTEND("zeroExtend");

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

    public static AnfeIpcxTelMatchExtensionRange toIpcxStruct(TelMatchExtensionRange source) {
        checkNotNull(source, "source");

        AnfeIpcxTelMatchExtensionRange.Builder builder = AnfeIpcxTelMatchExtensionRange.Builder.newInstance();
        // Empty strings are left out, as in the JSON form.
        if (!source.getTrunk().isEmpty()) {
            builder.setTrunk(source.getTrunk());
        }
        if (!source.getFirstExtension().isEmpty()) {
            builder.setFirstExtension(source.getFirstExtension());
        }
        if (!source.getLastExtension().isEmpty()) {
            builder.setLastExtension(source.getLastExtension());
        }
        // zeroExtend is set unconditionally, so the struct always carries it, false included.
        builder.setZeroExtend(source.isZeroExtend());
        return builder.build();
    }

    /**
     * Each struct getter is optional, and only present values are copied. Absent ones keep the
     * default instance's value, so a range with an empty trunk sent through toIpcxStruct comes
     * back here with the default trunk.
     */
    public static TelMatchExtensionRange fromIpcxStruct(AnfeIpcxTelMatchExtensionRange source) {
        checkNotNull(source, "source");

        TelMatchExtensionRange.Builder builder = TelMatchExtensionRange.getDefaultInstance().newBuilder();
        if (source.getTrunk().isPresent()) {
            builder.setTrunk(source.getTrunk().get());
        }
        if (source.getFirstExtension().isPresent()) {
            builder.setFirstExtension(source.getFirstExtension().get());
        }
        if (source.getLastExtension().isPresent()) {
            builder.setLastExtension(source.getLastExtension().get());
        }
        if (source.getZeroExtend().isPresent()) {
            builder.setZeroExtend(source.getZeroExtend().get());
        }
        return builder.build();
    }
}

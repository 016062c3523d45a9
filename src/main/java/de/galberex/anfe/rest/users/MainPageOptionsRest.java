/*
 * Converts MainPageOptions to and from a JSON object with one boolean key, showUnboundSettings.
 * toJson always writes that key. copyWithJson starts from a builder of the given source and
 * overwrites the flag only when the JSON holds a boolean under that key. fromJson does the same
 * starting from the default instance.
 */
package de.galberex.anfe.rest.users;

import de.galberex.anfe.user_management.MainPageOptions;
import de.galberex.pb.PbArguments;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;

public final class MainPageOptionsRest {

    public static JsonObject toJson(final MainPageOptions source) {
        PbArguments.checkNotNull(source, "source");

        final JsonObject.Builder obuilder = JsonObject.Builder.newInstance();

        boolean value = source.isShowUnboundSettings();
        obuilder.putBool(Values.SHOW_UNBOUND_SETTINGS.toString(), value);

        return obuilder.build();
    }


    public static MainPageOptions fromJson(final JsonObject object) {
        return copyWithJson(MainPageOptions.getDefaultInstance(), object);
    }


    /**
     * Keys absent from the JSON leave the source's value: a source with the flag true merged with
     * an empty object {} stays true.
     */
    public static MainPageOptions copyWithJson(final MainPageOptions source, final JsonObject object) {
        PbArguments.checkNotNull(source, "source");
        PbArguments.checkNotNull(object, "object");

        final MainPageOptions.Builder builder = source.newBuilder();

        PbOptional<Boolean> value = object.getBool(Values.SHOW_UNBOUND_SETTINGS.toString());
        if (value.isPresent()) {
            builder.setShowUnboundSettings(value.get());
        }

        return builder.build();
    }


    private MainPageOptionsRest() {
    }


    /**
     * Each constant maps to the JSON key string that toString returns.
     */
    private enum Values {
        SHOW_UNBOUND_SETTINGS("showUnboundSettings");


        private final String name;

        Values(final String name) {
            PbArguments.checkNotNull(name, "name");

            this.name = name;
        }


        @Override
        public String toString() {
            return name;
        }
    }
}

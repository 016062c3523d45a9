package de.galberex.anfe.rest.configuration;

import de.galberex.anfe.anynode_config.AnynodeConfigState;
import de.galberex.base.JsonObject;
import de.galberex.base.JsonObject.Builder;
import de.galberex.anfe.rest.RestIpcxStoreUtils;
import de.galberex.anfe_ipcx.configuration.AnfeIpcxAnynodeConfigState;

/**
 * {@code AnynodeConfigStateRest} converts an {@code AnynodeConfigState} object to a {@code JsonObject}.
 */
public class AnynodeConfigStateRest {

    /**
     * Returns a JSON description of an {@code AnynodeConfigState} instance.
     */
    public static JsonObject toJson(AnynodeConfigState state) {
        Builder builder = Builder.newInstance();
        // The key is omitted entirely when the committed state is absent, so clients must treat a
        // missing key and an unknown state alike.
        if (state.getCommitted().isPresent())
            builder.putBool(Values.COMMITTED.toString(), state.getCommitted().get());

        return builder.build();
    }


    /**
     * The constant names are the JSON keys; changing a string changes the output format.
     */
    enum Values {
        COMMITTED("committed");

        private final String name;

        private Values(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return this.name;
        }
    }

    /**
     * The IPCX struct is the store form of the JSON form.
     */
    public static AnfeIpcxAnynodeConfigState toIpcxStruct(AnynodeConfigState state) {
        return AnfeIpcxAnynodeConfigState.restore(RestIpcxStoreUtils.toStore(toJson(state)));
    }
}

/*
 * Renders one network interface as a JSON object with two keys. The id comes from the interface
 * identifier and the displayName from its state. When the state has no display name, the fixed
 * text NETWORK CONTROLLER is written instead, so both keys are always present.
 */
package de.galberex.anfe.rest.objects.network_controllers;

import de.galberex.pb.PbArguments;
import de.galberex.base.JsonElement;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.in.nw.InNwInterface;

public final class InNwInterfaceRest {
    /**
     * The constant names differ from their keys: NAME writes "id" and COMMENT writes
     * "displayName".
     */
    private enum Values {
        NAME("id"),
        COMMENT("displayName");

        private final String name;

        private Values(final String name) {
            PbArguments.checkNotNull(name, "name");

            this.name = name;
        }

        @Override
        public String toString() {
            return this.name;
        }
    }

    /**
     * @param source The source object to convert.
     * @return The converted JSON representation of the source object.
     */
    public static JsonElement toJson(final InNwInterface source) {
        PbArguments.checkNotNull(source, "source");

        final JsonObject.Builder resultBuilder = JsonObject.Builder.newInstance();

        final PbOptional<String> displayName = source.getState().getDisplayName();
        // Falls back to a fixed text, so consumers always find displayName even for interfaces the
        // state does not name.
        resultBuilder.putString(Values.COMMENT.toString(), displayName.orElse("NETWORK CONTROLLER"));

        final String id = source.getIdentifier();
        resultBuilder.putString(Values.NAME.toString(), id);

        return resultBuilder.build();
    }

    /**
     * Prevent instantiation.
     */
    private InNwInterfaceRest() {
        // Nothing to do.
    }
}

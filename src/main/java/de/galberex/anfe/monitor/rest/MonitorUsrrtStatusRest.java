/*
 * Turns one directory route status into a flat JSON object with displayName, a derived state and,
 * when named, the backend directory. The list class reuses this JSON to build the IPCX list.
 */
package de.galberex.anfe.monitor.rest;

import de.galberex.anfe.monitor.status.MonitorUsrrtStatus;
import de.galberex.pb.PbArguments;
import de.galberex.base.JsonObject;

/**
 * Static class for conversion of {@link MonitorUsrrtStatus}
 * to json.
 */
public final class MonitorUsrrtStatusRest {

    /**
     * Holds the JSON keys; toString returns the key text written to the output.
     */
    private enum Values {
        DISPLAY_NAME("displayName"),
        STATE("state"),
        DIRECTORY("backendDirectory");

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

    /**
     * Convert to json object.
     * @param source source object
     */
    public static JsonObject toJson(
            final MonitorUsrrtStatus source) {
        PbArguments.checkNotNull(source, "source");

        final JsonObject.Builder builder =
                JsonObject.Builder.newInstance();

        builder.putString(Values.DISPLAY_NAME.toString(),
                source.getComment());

        builder.putString(Values.STATE.toString(), stateToString(source));

        // An empty directory name leaves backendDirectory out.
        if (source.getDialStringDirectoryName().isEmpty() == false) {
            builder.putString(Values.DIRECTORY.toString(),
                    source.getDialStringDirectoryName());
        }

        return builder.build();
    }

    private MonitorUsrrtStatusRest() {}

    private static String stateToString(final MonitorUsrrtStatus value) {
        PbArguments.checkNotNull(value, "value");

        final String state;
        // The error flag wins over the up flag. If error is set, the state is "error" whatever the
        // up flag says. Otherwise up gives "ok" and not up gives "connecting".
        if (value.isDialStringDirectoryError() == false &&
                value.isDialStringDirectoryUp() == false) {
            state = "connecting";
        } else if (value.isDialStringDirectoryError() == false &&
                value.isDialStringDirectoryUp()) {
            state = "ok";
        } else {
            state = "error";
        }

        return state;
    }
}

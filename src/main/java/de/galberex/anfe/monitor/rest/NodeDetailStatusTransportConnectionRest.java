/*
 * Converts a node transport connection status to JSON and back. toJson omits an empty target IRI
 * and an absent up flag, and always writes the name. copyWithJson overlays only the keys present
 * in the JSON onto a given instance, and fromJson uses it starting from the default instance. Both
 * directions share the Values keys, and the list class applies them per element.
 */
package de.galberex.anfe.monitor.rest;

import de.galberex.anynodemon.status.NodeDetailStatusTransportConnection;
import de.galberex.pb.PbArguments;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;

/**
 * Static class for conversion of
 * {@link NodeDetailStatusTransportConnection} to json or reverse.
 */
public final class NodeDetailStatusTransportConnectionRest {

    /**
     * Holds the keys shared by reading and writing. TRANSPORT_NAME maps to "transportId", and both
     * directions use it.
     */
    private enum Values {
        TRANSPORT_TARGET_IRI("transportTargetIri"),
        TRANSPORT_UP("transportUp"),
        TRANSPORT_NAME("transportId");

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
            final NodeDetailStatusTransportConnection source) {
        PbArguments.checkNotNull(source, "source");

        final JsonObject.Builder builder =
                JsonObject.Builder.newInstance();

        final String transportTargetIri = source.getTransportTargetIri();
        // An empty IRI is left out; when read back, the key is missing and the builder keeps its
        // starting value.
        if (transportTargetIri.isEmpty() == false) {
            builder.putString(Values.TRANSPORT_TARGET_IRI.toString(),
                    transportTargetIri);
        }

        final PbOptional<Boolean> transportUp = source.getTransportUp();
        if (transportUp.isPresent()) {
            builder.putBool(Values.TRANSPORT_UP.toString(),
                    transportUp.get().booleanValue());
        }

        // The name is written even when it is empty, unlike the IRI.
        builder.putString(Values.TRANSPORT_NAME.toString(),
                source.getTransportName());

        return builder.build();
    }

    /**
     * Create an instance of {@link NodeDetailStatusTransportConnection} using
     * the given json object.
     * @param object the json object
     */
    public static NodeDetailStatusTransportConnection fromJson(
            final JsonObject object) {
        // Starting from the default instance means any key missing in the JSON keeps its default
        // value.
        return copyWithJson(NodeDetailStatusTransportConnection.
                getDefaultInstance(), object);
    }

    /**
     * Create a copy of {@link NodeDetailStatusTransportConnection} using
     * the given json object.
     * @param source source object
     * @param object the json object
     */
    public static NodeDetailStatusTransportConnection copyWithJson(
            final NodeDetailStatusTransportConnection source,
            final JsonObject object) {
        PbArguments.checkNotNull(source, "source");
        PbArguments.checkNotNull(object, "object");

        // Only keys present in the JSON are set. Absent keys keep the source's values, so the JSON
        // cannot clear a field.
        final NodeDetailStatusTransportConnection.Builder builder =
                source.newBuilder();

        final PbOptional<String> transportTargetIri =
                object.getString(Values.TRANSPORT_TARGET_IRI.toString());
        if (transportTargetIri.isPresent()) {
            builder.setTransportTargetIri(transportTargetIri.get());
        }

        final PbOptional<Boolean> transportUp =
                object.getBool(Values.TRANSPORT_UP.toString());
        if (transportUp.isPresent()) {
            // The setter takes the optional itself, not the unwrapped Boolean.
            builder.setTransportUp(transportUp);
        }

        final PbOptional<String> transportName =
                object.getString(Values.TRANSPORT_NAME.toString());
        if (transportName.isPresent()) {
            builder.setTransportName(transportName.get());
        }

        return builder.build();
    }

    private NodeDetailStatusTransportConnectionRest() {}
}

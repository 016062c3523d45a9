/*
 * Maps SIP registration failover settings to and from a JSON object with an optional group
 * identifier and an optional status-code set. The status codes are stored as a single string
 * produced by the set's toString and read back with SipsnStatusCodeFrom400To999Set.fromString. The
 * two must therefore agree on the text format for a round trip to keep the codes.
 */
package de.galberex.anfe.rest.objects.directories.objects;

import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.sipsn.SipsnStatusCodeFrom400To999Set;
import de.galberex.xzwo.telsipreg.failover.TelsipregFailover;

public class TelsipregFailoverRest {
    private enum Values {
        GROUP_IDENTIFIER("groupIdentifier"),
        STATUS_CODES("statusCodes"),

        ;

        private final String name;

        private Values(final String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    public static JsonObject toJson(final TelsipregFailover source) {
        final JsonObject.Builder builder = JsonObject.Builder.newInstance();

        if (source.getGroupIdentifier().isPresent()) {
            builder.putString(Values.GROUP_IDENTIFIER.toString(), source.getGroupIdentifier().get());
        }

        // An empty status-code set writes no key, so reading that object back leaves the builder's
        // status codes unset.
        if (!source.getStatusCodes().isEmpty()) {
            builder.putString(Values.STATUS_CODES.toString(), source.getStatusCodes().toString());
        }

        return builder.build();
    }

    public static TelsipregFailover fromJson(final JsonObject object) {
        final TelsipregFailover.Builder builder = TelsipregFailover.Builder.newInstance();

        final PbOptional<String> groupIdentifier = object.getString(Values.GROUP_IDENTIFIER.toString());

        if (groupIdentifier.isPresent()) {
            // The optional itself is handed to the builder, not its unwrapped value.
            builder.setGroupIdentifier(groupIdentifier);
        }

        final PbOptional<String> statusCodesJson = object.getString(Values.STATUS_CODES.toString());

        // A string that fromString cannot parse is dropped without raising an error, leaving the
        // status codes unset.
        if (statusCodesJson.isPresent()) {
            final PbOptional<SipsnStatusCodeFrom400To999Set> statusCodes = SipsnStatusCodeFrom400To999Set.fromString(statusCodesJson.get());

            if (statusCodes.isPresent()) {
                builder.setStatusCodes(statusCodes.get());
            }
        }

        return builder.build();
    }
}

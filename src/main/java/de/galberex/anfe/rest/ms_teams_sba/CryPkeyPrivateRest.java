/*
 * Converts a private key to and from a JSON object with a single "pem" entry that holds the key's
 * PEM text. toJson writes the PEM's string form. fromJson reads that entry back, parses it, checks
 * its label and rebuilds the key. So the output of toJson is the input fromJson expects.
 */
package de.galberex.anfe.rest.ms_teams_sba;

import de.galberex.xzwo.cry.CryPem;
import de.galberex.xzwo.cry.pkey.CryPkeyPrivate;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.base.JsonObject;

import static de.galberex.pb.PbArguments.checkNotNull;

public final class CryPkeyPrivateRest {

    public static JsonObject toJson(final CryPkeyPrivate source) {
        checkNotNull(source, "source");

        final JsonObject.Builder builder = JsonObject.Builder.newInstance();

        final CryPem pem = source.getPem();
        builder.putString(Values.PEM.toString(), pem.toString());

        return builder.build();
    }

    public static CryPkeyPrivate fromJson(final JsonObject object) throws PbException {
        checkNotNull(object, "object");

        // If the "pem" entry is absent, the error names it as a missing address before any parsing
        // is tried.
        final PbOptional<String> pemString = object.getString(Values.PEM.toString());
        if (!pemString.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(Values.PEM.toString());
        }

        final PbOptional<CryPem> pem = CryPem.fromString(pemString.get());
        if (!pem.isPresent()) {
            throw PbRestorationException.newInstance("Could not create CryPem from given string.");
        }


        // Parsing alone does not limit which PEM block is accepted. The label is checked
        // separately by CryPkeyPrivate.isPemOk, and a rejected label is quoted in the message.
        if (!CryPkeyPrivate.isPemOk(pem.get())) {
            throw PbRestorationException.newInstance("Invalid PEM label: " + pem.get().getLabel());
        }

        return CryPkeyPrivate.newInstance(pem.get());
    }

    private CryPkeyPrivateRest() {
    }

    /**
     * The JSON key names. toString returns the key text rather than the constant's name, so PEM
     * maps to "pem".
     */
    private enum Values {
        PEM("pem"),
        ;

        private final String name;

        Values(final String name) {
            checkNotNull(name, "name");

            this.name = name;
        }

        @Override
        public String toString() {
            return this.name;
        }
    }
}

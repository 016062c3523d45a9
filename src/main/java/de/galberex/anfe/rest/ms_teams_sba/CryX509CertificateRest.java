/*
 * Converts an X.509 certificate to and from a JSON object with a single "pem" entry holding its
 * PEM text. fromJson undoes toJson in three checked steps: the entry must be present, the PEM must
 * parse, and CryX509Certificate.isPemOk must accept its label. It throws PbRestorationException at
 * the first step that fails. CryX509CertificateListRest calls fromJson for each array element and
 * discards the ones that throw.
 */
package de.galberex.anfe.rest.ms_teams_sba;

import de.galberex.xzwo.cry.CryPem;
import de.galberex.xzwo.cry.x509.CryX509Certificate;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.base.JsonObject;

import static de.galberex.pb.PbArguments.checkNotNull;

public final class CryX509CertificateRest {

    public static JsonObject toJson(final CryX509Certificate source) {
        checkNotNull(source, "source");

        final JsonObject.Builder builder = JsonObject.Builder.newInstance();

        final CryPem pem = source.getPem();
        builder.putString(Values.PEM.toString(), pem.toString());

        return builder.build();
    }

    public static CryX509Certificate fromJson(final JsonObject object) throws PbException {
        checkNotNull(object, "object");

        // A missing "pem" entry is reported as a missing address, naming the key.
        final PbOptional<String> pemString = object.getString(Values.PEM.toString());
        if (!pemString.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(Values.PEM.toString());
        }

        final PbOptional<CryPem> pem = CryPem.fromString(pemString.get());
        if (!pem.isPresent()) {
            throw PbRestorationException.newInstance("Could not create CryPem from given string.");
        }


        // The label is checked apart from parsing, so a well-formed PEM of another kind still
        // fails here. The rejected label is put into the message.
        if (!CryX509Certificate.isPemOk(pem.get())) {
            throw PbRestorationException.newInstance("Invalid PEM label: " + pem.get().getLabel());
        }

        return CryX509Certificate.newInstance(pem.get());
    }

    private CryX509CertificateRest() {
    }

    /**
     * The JSON key names. toString yields the key text, for example "pem" for PEM.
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

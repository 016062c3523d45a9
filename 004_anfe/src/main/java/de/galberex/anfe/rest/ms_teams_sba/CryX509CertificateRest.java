/*
 * Converts an X.509 certificate to and from a JSON object whose only entry is its PEM text under
 * the key "pem". Writing stores the certificate's PEM string. Reading goes through three checks in
 * order: the entry must exist, the text must parse as PEM, and CryX509Certificate.isPemOk must
 * accept it. Each failed check raises its own PbRestorationException, so callers can tell which
 * check failed.
 */
package de.galberex.anfe.rest.ms_teams_sba;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.json.PbJsonObject;
import de.galberex.xzwo.cry.CryPem;
import de.galberex.xzwo.cry.x509.CryX509Certificate;

public final class CryX509CertificateRest {

    private CryX509CertificateRest() {
    }

    public static PbJsonObject toJson(CryX509Certificate source) {
        PbArguments.checkNotNull(source, "source");
        final PbJsonObject.Builder builder = PbJsonObject.Builder.newInstance();
        final CryPem pem = source.getPem();
        builder.putString(Values.PEM.toString(), pem.toString());
        return builder.build();
    }

    public static CryX509Certificate fromJson(PbJsonObject object) throws PbException {
        PbArguments.checkNotNull(object, "object");
        // An absent "pem" entry is reported as a missing address under that key, not as a parse
        // error.
        final PbOptional<String> pemString = object.getString(Values.PEM.toString());
        if (!pemString.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(Values.PEM.toString());
        }
        final PbOptional<CryPem> pem = CryPem.fromString(pemString.get());
        if (!pem.isPresent()) {
            throw PbRestorationException.newInstance("Could not create CryPem from given string.");
        }
        // Text that parses as PEM but has a label isPemOk rejects fails here, and the message
        // names the label that was found.
        if (!CryX509Certificate.isPemOk(pem.get())) {
            throw PbRestorationException.newInstance("Invalid PEM label: " + pem.get().getLabel());
        }
        return CryX509Certificate.newInstance(pem.get());
    }

    /**
     * Keys of plain values in the JSON object. toString yields the key string, so changing a
     * string changes the JSON format.
     */
    private enum Values {

        PEM("pem"),;

        private final String name;

        private Values(String name) {
            PbArguments.checkNotNull(name, "name");
            this.name = name;
        }

        @Override
        public String toString() {
            return this.name;
        }
    }
}

/*
 * Converts an X500Name to and from a list of strings, one string per relative distinguished name
 * in RFC 2253 form, keeping their order. An empty name and an empty list map to each other's
 * shared empty instances.
 */
package de.galberex.cert;

import de.galberex.crypt.auth.RelativeDistinguishedName;
import de.galberex.crypt.auth.X500Name;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbStringList;

public final class CertUtils {

    /**
     * Parses each string in list order. The first one that fails to parse throws
     * PbParsingException, and no name is returned.
     */
    public static X500Name x500NameFromVector(final PbStringList x500NameVector) throws PbParsingException {
        PbArguments.checkNotNull(x500NameVector, "x500NameVector");
        if (x500NameVector.isEmpty()) {
            return X500Name.getEmptyInstance();
        } else {
            final X500Name.Builder builder = X500Name.Builder.newInstance(x500NameVector.size());
            for (final String str : x500NameVector) {
                builder.add(RelativeDistinguishedName.parse(str));
            }
            return builder.build();
        }
    }

    public static PbStringList x500NameToVector(final X500Name x500Name) {
        PbArguments.checkNotNull(x500Name, "x500Name");
        if (x500Name.isEmpty()) {
            return PbStringList.getEmptyInstance();
        } else {
            final PbStringList.Builder builder = PbStringList.Builder.newInstance(x500Name.size());
            for (final RelativeDistinguishedName rdn : x500Name) {
                builder.add(rdn.toRfc2253String());
            }
            return builder.build();
        }
    }

    private CertUtils() {
    }

}

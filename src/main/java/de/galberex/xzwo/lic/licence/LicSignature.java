/*
 * Wraps the raw bytes of a licence signature and moves them to and from a PbStore as a PEM block.
 * Restoring parses the store with CryPem, accepts either of two label spellings and keeps only the
 * PEM data. Storing always writes the first label, so a signature read under the fallback label is
 * written back under the primary one. Equality, hashing, ordering and the text form all defer to
 * the wrapped PbBuffer.
 */
package de.galberex.xzwo.lic.licence;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.xzwo.cry.CryPem;
import de.galberex.cry.CryPemLabel;

/**
 * The signature of a licence.
 **/
public final class LicSignature implements Comparable<LicSignature> {

    //@formatter:off
    private static final CryPemLabel PEM_LABEL =
            CryPemLabel.newInstance("LICENCE SIGNATURE");
    //@formatter:on
    //@formatter:off
    private static final CryPemLabel PEM_LABEL_FALLBACK =
            CryPemLabel.newInstance("LICENSE SIGNATURE");
    //@formatter:on

    /* ********************************************************************* */

    public static LicSignature newInstance(final PbBuffer data) {
        return new LicSignature(data);
    }

    public static LicSignature restore(final PbStore store)
            throws PbRestorationException {
        final CryPem pem = CryPem.restore(store);
        // The label is checked before the data is unwrapped, so a PEM block of another kind is not
        // taken for a signature.
        if (!isPemLabelOk(pem)) {
            //@formatter:off
            throw PbRestorationException.newInstance(
                    "Invalid PEM label: " + pem.getLabel());
            //@formatter:on
        }
        return newInstance(pem.getData());
    }

    /**
     * Either spelling of the label passes. A null pem fails the argument check instead of
     * returning false.
     */
    public static boolean isPemLabelOk(final CryPem pem) {
        PbArguments.checkNotNull(pem, "pem");
        //@formatter:off
        return PEM_LABEL.equals(pem.getLabel()) ||
                PEM_LABEL_FALLBACK.equals(pem.getLabel());
        //@formatter:on
    }

    /* ********************************************************************* */

    private final PbBuffer data;

    private LicSignature(final PbBuffer data) {
        this.data = data;
    }

    public PbBuffer getData() {
        return data;
    }

    public PbStore store() {
        // Only the primary label is ever written, so restore followed by store normalises the
        // label.
        return CryPem.newInstance(PEM_LABEL, data).store();
    }

    @Override
    public int hashCode() {
        return data.hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LicSignature)) {
            return false;
        }
        final LicSignature other = (LicSignature) obj;
        // Two signatures are equal exactly when their buffers are equal, which keeps equals in
        // line with hashCode.
        if (!data.equals(other.data)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return data.toString();
    }

    @Override
    public int compareTo(final LicSignature other) {
        return data.compareTo(other.data);
    }

}

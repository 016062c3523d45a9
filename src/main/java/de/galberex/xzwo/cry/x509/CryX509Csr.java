/*
 * Wraps a PEM block that is required to carry the "CERTIFICATE REQUEST" label. Both the
 * constructor and restore check that label, so every instance holds a matching PEM. Storing,
 * hashing, equality, ordering and printing all delegate to the wrapped PEM.
 */
package de.galberex.xzwo.cry.x509;

import de.galberex.xzwo.cry.CryPem;
import de.galberex.cry.CryPemLabel;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;

public final class CryX509Csr implements Comparable<CryX509Csr> {

    public static final CryPemLabel PEM_LABEL = CryPemLabel.newInstance("CERTIFICATE REQUEST");

    public static CryX509Csr newInstance(final CryPem pem) {
        return new CryX509Csr(pem);
    }

    /**
     * Checks the label before calling newInstance, so a wrongly labelled PEM surfaces as a
     * PbRestorationException rather than the IllegalArgumentException the constructor would throw.
     */
    public static CryX509Csr restore(final PbStore store) throws PbRestorationException {
        final CryPem pem = CryPem.restore(store);
        if (! isPemOk(pem)) {
            throw PbRestorationException.newInstance("Invalid PEM label: " + pem.getLabel());
        }
        return newInstance(pem);
    }

    /**
     * An exact comparison against PEM_LABEL; a PEM with any other label is rejected.
     */
    public static boolean isPemOk(final CryPem pem) {
        PbArguments.checkNotNull(pem, "pem");
        return PEM_LABEL.equals(pem.getLabel());
    }

    private final CryPem pem;

    private CryX509Csr(final CryPem pem) {
        // Runs on every construction path, including newInstance, so no instance can hold a PEM
        // with another label.
        checkPemOk(pem);
        this.pem = pem;
    }

    private void checkPemOk(final CryPem pem) {
        PbArguments.checkNotNull(pem, "pem");
        if (! isPemOk(pem)) {
            throw new IllegalArgumentException("Invalid PEM label: " + pem.getLabel());
        }
    }

    public CryPem getPem() {
        return pem;
    }

    public PbStore store() {
        return pem.store();
    }

    @Override
    public int hashCode() {
        return pem.hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (! (obj instanceof CryX509Csr)) {
            return false;
        }
        final CryX509Csr other = (CryX509Csr) obj;
        if (! pem.equals(other.pem)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return pem.toString();
    }

    @Override
    public int compareTo(final CryX509Csr other) {
        // Orders requests by their PEM; a null argument fails when its pem field is read.
        return pem.compareTo(other.pem);
    }

}

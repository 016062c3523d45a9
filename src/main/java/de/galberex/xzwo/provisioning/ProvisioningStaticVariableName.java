package de.galberex.xzwo.provisioning;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStoreAddress;

/**
 * Comparable name of a provisioning static variable.
 */
public final class ProvisioningStaticVariableName implements Comparable<ProvisioningStaticVariableName> {

    //<editor-fold defaultstate="collapsed" desc="Fields">
    /**
     * The store address of this name.
     */
    private final PbStoreAddress name;

    //</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="Static Methods">

    /**
     * Creates a new comparable key name.
     *
     * @param name The name of the key as string representation.
     * @return The class instance.
     * @throws IllegalArgumentException Thrown if the name string could not be transformed into a {@link PbStoreAddress}
     */
    public static ProvisioningStaticVariableName newInstance(String name) {
        // Checked first so that an invalid string gives an IllegalArgumentException carrying the
        // offending value.
        if (!isOk(name)) {
            throw new IllegalArgumentException("Invalid name: " + name);
        }
        return newInstance(PbStoreAddress.newInstance(name));
    }

    /**
     * Creates a new comparable key name.
     *
     * @param name The name of the key.
     * @return The class instance.
     */
    public static ProvisioningStaticVariableName newInstance(PbStoreAddress name) {
        return new ProvisioningStaticVariableName(name);
    }

    /**
     * Creates a new comparable key name.
     *
     * @param name The name of the key as string representation.
     * @return The optional class instance (see {@link PbOptional}).
     */
    public static PbOptional<ProvisioningStaticVariableName> fromString(String name) {
        // A null string throws, while an invalid string gives an empty optional.
        PbArguments.checkNotNull(name, "name");
        if (isOk(name)) {
            return PbOptional.of(newInstance(name));
        } else {
            return PbOptional.empty();
        }
    }

    /**
     * Creates a new comparable key name.
     *
     * @param name The optional name of the key as string representation.
     * @return The optional class instance (see {@link PbOptional}).
     */
    public static PbOptional<ProvisioningStaticVariableName> fromString(PbOptional<String> name) {
        PbArguments.checkNotNull(name, "name");
        // A missing value gives an empty result rather than an exception.
        if (name.isPresent()) {
            return fromString(name.get());
        } else {
            return PbOptional.empty();
        }
    }

    /**
     * Checks whether a string representation is suitable for a field.
     *
     * @param name The string representation.
     * @return {@code true} if it is ok, {@code false} otherwise.
     */
    public static boolean isOk(String name) {
        // Validity is exactly the store address rule, since the name is held as an address.
        return PbStoreAddress.isOk(name);
    }

    //</editor-fold>

    /**
     * Constructor.
     *
     * @param name The name of the field.
     */
    private ProvisioningStaticVariableName(PbStoreAddress name) {
        PbArguments.checkNotNull(name, "name");
        this.name = name;
    }

    //<editor-fold defaultstate="collapsed" desc="Accessor Methods">

    /**
     * Returns the name of this field as store address.
     *
     * @return The name of this field as store address.
     */
    public PbStoreAddress asStoreAddress() {
        return this.name;
    }

    //</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="Object Methods">

    @Override
    public int hashCode() {
        // Equality, hash and ordering all go through the address, so they stay consistent with
        // each other.
        return this.name.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ProvisioningStaticVariableName)) {
            return false;
        }
        final ProvisioningStaticVariableName other = (ProvisioningStaticVariableName) obj;
        if (!this.name.equals(other.name)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return this.name.toString();
    }

    //</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="Comparable Implementation">

    @Override
    public int compareTo(ProvisioningStaticVariableName other) {
        // A null other is not checked and is passed straight to the address comparison.
        return this.name.compareTo(other.name);
    }

    //</editor-fold>

}

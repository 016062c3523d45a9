/*
 * Wraps a store address as the name of a static variable, and takes equality, hashing, ordering
 * and string form entirely from that address. String input is checked with isOk before it is
 * converted. The fromString overloads return an empty optional for a rejected or absent string,
 * while newInstance(String) throws IllegalArgumentException.
 */
package de.galberex.xzwo.usrdb.provisioning;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStoreAddress;

public final class UsrdbProvisioningStaticVariableName
        implements Comparable<UsrdbProvisioningStaticVariableName> {

    private final PbStoreAddress name;

    /**
     * Validation happens here rather than in the constructor, so only string input is checked
     * against isOk.
     */
    public static UsrdbProvisioningStaticVariableName newInstance(final String name) {
        if (!UsrdbProvisioningStaticVariableName.isOk(name)) {
            throw new IllegalArgumentException("Invalid name: " + name);
        }
        return UsrdbProvisioningStaticVariableName.newInstance(PbStoreAddress.newInstance(name));
    }

    /**
     * Performs no check beyond the constructor's null check, so any address passed in is accepted
     * as a name.
     */
    public static UsrdbProvisioningStaticVariableName newInstance(final PbStoreAddress name) {
        return new UsrdbProvisioningStaticVariableName(name);
    }


    /**
     * A null string fails the argument check, while a non-null string that isOk rejects yields an
     * empty optional instead of an exception.
     */
    public static PbOptional<UsrdbProvisioningStaticVariableName> fromString(final String name) {
        PbArguments.checkNotNull(name, "name");
        if (UsrdbProvisioningStaticVariableName.isOk(name)) {
            return PbOptional.of(newInstance(name));
        }
        return PbOptional.empty();
    }

    /**
     * An absent optional gives an empty result without any validation. A present value is handled
     * by the string overload.
     */
    public static PbOptional<UsrdbProvisioningStaticVariableName> fromString(
            final PbOptional<String> name) {
        PbArguments.checkNotNull(name, "name");
        if (name.isPresent()) {
            return UsrdbProvisioningStaticVariableName.fromString(name.get());
        }
        return PbOptional.empty();
    }

    /**
     * A name is accepted exactly when PbStoreAddress.isOk accepts the same string.
     */
    public static boolean isOk(final String name) {
        return PbStoreAddress.isOk(name);
    }

    private UsrdbProvisioningStaticVariableName(final PbStoreAddress name) {
        PbArguments.checkNotNull(name, "name");
        this.name = name;
    }

    public PbStoreAddress asStoreAddress() {
        return this.name;
    }

    @Override
    public int hashCode() {
        return this.name.hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof UsrdbProvisioningStaticVariableName)) {
            return false;
        }
        final UsrdbProvisioningStaticVariableName other = (UsrdbProvisioningStaticVariableName) obj;
        if (!this.name.equals(other.name)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return this.name.toString();
    }

    /**
     * Ordering comes from the wrapped address, which lets names serve as sorted keys.
     */
    @Override
    public int compareTo(final UsrdbProvisioningStaticVariableName other) {
        return this.name.compareTo(other.name);
    }
}

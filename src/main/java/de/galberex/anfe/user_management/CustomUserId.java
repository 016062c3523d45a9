/*
 * Wraps a user identifier string that PbStoreAddress.isOk accepts, with equality, hashing and
 * ordering all taken from that text. newInstance throws IllegalArgumentException for a rejected
 * id, while fromString returns empty, and newRandomInstance uses a random UUID string.
 */
package de.galberex.anfe.user_management;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStoreAddress;

import java.util.UUID;

public final class CustomUserId implements Comparable<CustomUserId> {

    /**
     * The UUID text still passes through isOk, so newInstance would throw if the address rules
     * refused it.
     */
    public static CustomUserId newRandomInstance() { return newInstance(UUID.randomUUID().toString()); }

    public static CustomUserId newInstance(String id)
    {
        if (!isOk(id))
            throw new IllegalArgumentException("Invalid id: " + id);
        return new CustomUserId(id);
    }

    public static PbOptional<CustomUserId> fromString(String id) {
        PbArguments.checkNotNull(id, "id");
        if (isOk(id))
            return PbOptional.of(new CustomUserId(id));
        return PbOptional.empty();
    }

    /**
     * Empty input stays empty; a present string is validated as in the other overload.
     */
    public static PbOptional<CustomUserId> fromString(PbOptional<String> id) {
        PbArguments.checkNotNull(id, "id");
        if (id.isPresent())
            return fromString(id.get());
        return PbOptional.empty();
    }

    public static boolean isOk(String id) { return PbStoreAddress.isOk(id); }

    // =================================================================================================================

    private final String id;

    /**
     * No check here: both callers validate with isOk first.
     */
    private CustomUserId(String id) { this.id = id; }

    // =================================================================================================================

    @Override
    public int hashCode() { return id.hashCode(); }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (!(obj instanceof CustomUserId))
            return false;
        final CustomUserId other = (CustomUserId) obj;
        if (!id.equals(other.id))
            return false;
        return true;
    }

    @Override
    public String toString() { return id; }

    @Override
    public int compareTo(CustomUserId other) { return id.compareTo(other.id); }
}

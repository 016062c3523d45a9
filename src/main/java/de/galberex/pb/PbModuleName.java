/*
 * Comparable wrapper around a PbStoreAddress used as a module name; a string is accepted exactly
 * when PbStoreAddress.isOk accepts it. On invalid text newInstance throws IllegalArgumentException
 * and fromStringOrFail throws PbModuleNameInvalidException, while fromString returns an empty
 * PbOptional. Equality, hashing, ordering and toString all delegate to the wrapped address.
 */
package de.galberex.pb;

public final class PbModuleName implements Comparable<PbModuleName>
{
    public static PbModuleName newInstance(String name)
    {
        if(!isOk(name))
        {
            throw new IllegalArgumentException("Invalid name: " + name);
        }

        return newInstance(PbStoreAddress.newInstance(name));
    }

    /**
     * Performs no syntax check beyond the constructor's null check, so the address is taken as it
     * is.
     */
    public static PbModuleName newInstance(PbStoreAddress name)
    {
        return new PbModuleName(name);
    }

    public static PbOptional<PbModuleName> fromString(String name)
    {
        // Null is rejected by checkNotNull rather than reported as an empty result.
        PbArguments.checkNotNull(name, "name");

        if(isOk(name))
        {
            return PbOptional.of(newInstance(name));
        }

        return PbOptional.empty();
    }

    public static PbOptional<PbModuleName> fromString(PbOptional<String> name)
    {
        PbArguments.checkNotNull(name, "name");

        if(name.isPresent())
        {
            return fromString(name.get());
        }

        return PbOptional.empty();
    }

    // DisableCheckTableTests:begin
    public static PbModuleName fromStringOrFail(String name) throws PbModuleNameInvalidException
    {
        PbArguments.checkNotNull(name, "name");

        if(!isOk(name))
        {
            throw PbModuleNameInvalidException.newInstance(name);
        }

        // Builds the name directly once isOk has passed, without the repeated check inside
        // newInstance.
        return new PbModuleName(PbStoreAddress.newInstance(name));
    }
    // DisableCheckTableTests:end

    public static boolean isOk(String name)
    {
        return PbStoreAddress.isOk(name);
    }

    private final PbStoreAddress name;

    private PbModuleName(PbStoreAddress name)
    {
        PbArguments.checkNotNull(name, "name");
        this.name = name;
    }

    public PbStoreAddress asStoreAddress()
    {
        return this.name;
    }

    @Override
    public int hashCode()
    {
        return this.name.hashCode();
    }

    @Override
    public boolean equals(Object obj)
    {
        if(this == obj)
        {
            return true;
        }
        if(!(obj instanceof PbModuleName))
        {
            return false;
        }

        PbModuleName other = (PbModuleName)obj;
        if(!this.name.equals(other.name))
        {
            return false;
        }
        return true;
    }

    @Override
    public String toString()
    {
        return this.name.toString();
    }

    @Override
    public int compareTo(PbModuleName other)
    {
        // Ordering comes entirely from PbStoreAddress, and it fixes the iteration and store order
        // of PbModuleNameSet.
        return this.name.compareTo(other.name);
    }
}

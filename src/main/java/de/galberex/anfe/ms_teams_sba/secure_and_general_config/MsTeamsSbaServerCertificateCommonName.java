/*
 * Wraps a string as an immutable name value whose equality, hash, ordering and text all come
 * straight from that string, with validation limited to rejecting the empty string. newInstance
 * throws on a bad name, while both fromString overloads return an empty optional instead.
 */
package de.galberex.anfe.ms_teams_sba.secure_and_general_config;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

public final class MsTeamsSbaServerCertificateCommonName implements Comparable<MsTeamsSbaServerCertificateCommonName>
{
    /**
     * For example, newInstance("") throws IllegalArgumentException, while newInstance(" ")
     * succeeds because only emptiness is checked.
     */
    public static MsTeamsSbaServerCertificateCommonName newInstance(final String name)
    {
        if (!isOk(name))
            throw new IllegalArgumentException("Invalid server certificate common name: " + name);

        return new MsTeamsSbaServerCertificateCommonName(name);
    }

    public static PbOptional<MsTeamsSbaServerCertificateCommonName> fromString(final String name)
    {
        PbArguments.checkNotNull(name, "name");

        if (isOk(name))
            return PbOptional.of(new MsTeamsSbaServerCertificateCommonName(name));

        return PbOptional.empty();
    }

    /**
     * An absent optional yields empty without reaching isOk; a present one is passed to the String
     * overload.
     */
    public static PbOptional<MsTeamsSbaServerCertificateCommonName> fromString(final PbOptional<String> name)
    {
        PbArguments.checkNotNull(name, "name");

        if (name.isPresent())
            return fromString(name.get());

        return PbOptional.empty();
    }

    public static boolean isOk(final String name)
    {
        PbArguments.checkNotNull(name, "name");

        // Whitespace, case and characters are not inspected.
        return !name.isEmpty();
    }

    private final String name;

    private MsTeamsSbaServerCertificateCommonName(final String name)
    {
        this.name = name;
    }

    @Override
    public int hashCode()
    {
        return this.name.hashCode();
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj)
            return true;
        if (!(obj instanceof MsTeamsSbaServerCertificateCommonName))
            return false;
        final MsTeamsSbaServerCertificateCommonName other = (MsTeamsSbaServerCertificateCommonName) obj;

        if (!this.name.equals(other.name))
            return false;

        return true;
    }

    @Override
    public String toString()
    {
        return this.name;
    }

    @Override
    public int compareTo(final MsTeamsSbaServerCertificateCommonName other)
    {
        // Uses String.compareTo, so the order is case-sensitive, compares UTF-16 units
        // lexicographically and agrees with equals.
        return this.name.compareTo(other.name);
    }
}

/*
 * Wraps a CertificateStatusList and delegates storing, hashing and equality to it. Because store()
 * returns the list's store and restore reads the full store as a list, the serialized form carries
 * no wrapper keys.
 */
package de.galberex.anynodemon.ipc;

import de.galberex.anynodemon.status.CertificateStatusList;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;

public final class AnynodeMonitorQueryCertificatesResponseData
{
    /**
     * Uses the empty certificate list, so its store is what an empty list produces.
     */
    private static final AnynodeMonitorQueryCertificatesResponseData DEFAULT_INSTANCE = new AnynodeMonitorQueryCertificatesResponseData(CertificateStatusList.getEmptyInstance());

    public static AnynodeMonitorQueryCertificatesResponseData getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    public static AnynodeMonitorQueryCertificatesResponseData newInstance(final CertificateStatusList certificateStatuses)
    {
        return new AnynodeMonitorQueryCertificatesResponseData(certificateStatuses);
    }

    /**
     * The whole store is read as the certificate list; nothing else is expected in it.
     */
    public static AnynodeMonitorQueryCertificatesResponseData restore(final PbStore store)
    {
        return AnynodeMonitorQueryCertificatesResponseData.newInstance(
                CertificateStatusList.restore(store));
    }

    private final CertificateStatusList certificateStatuses;

    private AnynodeMonitorQueryCertificatesResponseData(final CertificateStatusList certificateStatuses)
    {
        super();

        PbArguments.checkNotNull(certificateStatuses, "certificateStatuses");

        this.certificateStatuses = certificateStatuses;
    }

    public CertificateStatusList getCertificateStatuses()
    {
        return this.certificateStatuses;
    }

    /**
     * Returns the list's store unchanged; restore reverses this only as far as
     * CertificateStatusList's own pair does.
     */
    public PbStore store()
    {
        return this.certificateStatuses.store();
    }

    @Override
    public int hashCode()
    {
        return this.certificateStatuses.hashCode();
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj)
        {
            return true;
        }

        if (!(obj instanceof AnynodeMonitorQueryCertificatesResponseData))
        {
            return false;
        }

        final AnynodeMonitorQueryCertificatesResponseData other = (AnynodeMonitorQueryCertificatesResponseData) obj;

        if (!this.certificateStatuses.equals(other.certificateStatuses))
        {
            return false;
        }

        return true;
    }

    @Override
    public String toString()
    {
        return this.store().toString();
    }
}

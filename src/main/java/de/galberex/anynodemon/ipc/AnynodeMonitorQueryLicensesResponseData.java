package de.galberex.anynodemon.ipc;

import de.galberex.anynodemon.status.LicenseStatusList;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;

/**
 * The response content carrying license statuses.
 */
public final class AnynodeMonitorQueryLicensesResponseData
{
    /**
     * Get default instance.
     *
     * @return default instance
     */
    public static AnynodeMonitorQueryLicensesResponseData getDefaultInstance()
    {
        // The shared default wraps an empty license list and is created once.
        return DEFAULT_INSTANCE;
    }

    /**
     * Create new {@link AnynodeMonitorQueryLicensesResponseData}.
     *
     * @param licenseStatuses license statuses
     * @return {@link AnynodeMonitorQueryLicensesResponseData}
     */
    public static AnynodeMonitorQueryLicensesResponseData newInstance(LicenseStatusList licenseStatuses)
    {
        // Uses the constructor, so a null list fails here.
        return new AnynodeMonitorQueryLicensesResponseData(licenseStatuses);
    }

    /**
     * Restore {@link AnynodeMonitorQueryLicensesResponseData} from {@link Store}.
     *
     * @param store {@link Store}
     * @return {@link AnynodeMonitorQueryLicensesResponseData}
     */
    public static AnynodeMonitorQueryLicensesResponseData restore(PbStore store)
    {
        // Works as the inverse of store(), which writes only the list's representation.
        return newInstance(LicenseStatusList.restore(store));
    }



    private static final AnynodeMonitorQueryLicensesResponseData DEFAULT_INSTANCE =
            new AnynodeMonitorQueryLicensesResponseData(LicenseStatusList.getEmptyInstance());

    /** The license statuses. */
    private final LicenseStatusList licenseStatuses;

    private AnynodeMonitorQueryLicensesResponseData(LicenseStatusList licenseStatusList)
    {
        // The error names "licenseStatuses", the field, rather than the parameter name
        // licenseStatusList.
        PbArguments.checkNotNull(licenseStatusList, "licenseStatuses");
        this.licenseStatuses = licenseStatusList;
    }

    /**
     * Get licenses statuses.
     *
     * @return licenses statuses
     */
    public LicenseStatusList getLicenseStatuses()
    {
        return this.licenseStatuses;
    }

    /**
     * Get {@link Store} representation of this object.
     *
     * @return {@link Store}
     */
    public PbStore store()
    {
        // The list's store is returned unwrapped, which restore() relies on.
        return licenseStatuses.store();
    }

    @Override
    public int hashCode()
    {
        // The hash comes from the list alone, consistent with equals().
        return licenseStatuses.hashCode();
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (!(obj instanceof AnynodeMonitorQueryLicensesResponseData))
        {
            return false;
        }
        final AnynodeMonitorQueryLicensesResponseData other =
                (AnynodeMonitorQueryLicensesResponseData)obj;
        if (!licenseStatuses.equals(other.licenseStatuses))
        {
            return false;
        }
        return true;
    }

    @Override
    public String toString()
    {
        // The text form comes from store().
        return store().toString();
    }
}

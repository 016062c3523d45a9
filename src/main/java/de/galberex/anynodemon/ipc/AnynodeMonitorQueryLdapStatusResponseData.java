package de.galberex.anynodemon.ipc;

import de.galberex.anynodemon.status.LdapStatusList;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;

/**
 * The response content carrying LDAP statuses.
 */
public final class AnynodeMonitorQueryLdapStatusResponseData
{
    /**
     * Get default instance.
     *
     * @return default instance
     */
    public static AnynodeMonitorQueryLdapStatusResponseData getDefaultInstance()
    {
        // The shared default wraps an empty LDAP status list and is the same object on every call.
        return DEFAULT_INSTANCE;
    }

    /**
     * Create new {@link AnynodeMonitorQueryLdapStatusResponseData}.
     *
     * @param ldapStatuses LDAP statuses
     * @return {@link AnynodeMonitorQueryLdapStatusResponseData}
     */
    public static AnynodeMonitorQueryLdapStatusResponseData newInstance(LdapStatusList ldapStatuses)
    {
        // Goes through the private constructor, which rejects a null list.
        return new AnynodeMonitorQueryLdapStatusResponseData(ldapStatuses);
    }

    /**
     * Restore {@link AnynodeMonitorQueryLdapStatusResponseData} from {@link Store}.
     *
     * @param store {@link Store}
     * @return {@link AnynodeMonitorQueryLdapStatusResponseData}
     */
    public static AnynodeMonitorQueryLdapStatusResponseData restore(PbStore store)
    {
        // Works as the inverse of store(), which writes only the list's own representation.
        return newInstance(LdapStatusList.restore(store));
    }



    private static final AnynodeMonitorQueryLdapStatusResponseData DEFAULT_INSTANCE =
            new AnynodeMonitorQueryLdapStatusResponseData(LdapStatusList.getEmptyInstance());

    /** LDAP statuses. */
    private final LdapStatusList ldapStatuses;

    private AnynodeMonitorQueryLdapStatusResponseData(LdapStatusList ldapStatuses)
    {
        // The methods below use the field without a null check, so null is refused here.
        PbArguments.checkNotNull(ldapStatuses, "ldapStatuses");
        this.ldapStatuses = ldapStatuses;
    }

    /**
     * Get LDAP statuses.
     *
     * @return LDAP statuses
     */
    public LdapStatusList getLdapStatuses()
    {
        return this.ldapStatuses;
    }

    /**
     * Get {@link Store} representation of this object.
     *
     * @return {@link Store}
     */
    public PbStore store()
    {
        // No wrapping key is added, so restore() can read the list straight from this store.
        return ldapStatuses.store();
    }

    @Override
    public int hashCode()
    {
        // The hash comes from the list alone, as equals() compares only the list.
        return ldapStatuses.hashCode();
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (!(obj instanceof AnynodeMonitorQueryLdapStatusResponseData))
        {
            return false;
        }
        final AnynodeMonitorQueryLdapStatusResponseData other = (AnynodeMonitorQueryLdapStatusResponseData)obj;
        if (!ldapStatuses.equals(other.ldapStatuses))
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

package de.galberex.anfe.rest.users;

import com.google.common.collect.ImmutableList;

import de.galberex.anfe.user_management.Permissions;
import de.galberex.pb.PbArguments;

/**
 * The minimum permissions a REST request demands, given as alternatives: the request is allowed
 * when the user's permissions include at least one of them (e.g. API access with read access to
 * the monitoring mode, or user interface access with the same).
 */
public final class RestRequestPermissions
{
    private final ImmutableList<Permissions> alternatives;

    /**
     * @param alternatives at least one set of minimum permissions; none may be null.
     */
    public static RestRequestPermissions newInstance(final Permissions... alternatives)
    {
        PbArguments.checkNotNull(alternatives, "alternatives");
        // At least one alternative is required; with none, areStatisfied could never return true
        // and every request would be refused.
        PbArguments.checkGreaterOrEqual(alternatives.length, "alternatives.length", 1, "1");
        // The list is copied, so later changes to the caller's array do not change the
        // alternatives; Guava's copyOf also rejects null elements.
        return new RestRequestPermissions(ImmutableList.copyOf(alternatives));
    }

    private RestRequestPermissions(final ImmutableList<Permissions> alternatives)
    {
        this.alternatives = alternatives;
    }

    public ImmutableList<Permissions> getAlternatives()
    {
        return alternatives;
    }

    /**
     * True when the given permissions include at least one of the alternatives.
     */
    public boolean areStatisfied(final Permissions permissions)
    {
        PbArguments.checkNotNull(permissions, "permissions");
        // The check stops at the first alternative the permissions include; order affects only how
        // soon that happens.
        for (final Permissions alternative : alternatives) {
            if (permissions.includes(alternative)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString()
    {
        return alternatives.toString();
    }
}

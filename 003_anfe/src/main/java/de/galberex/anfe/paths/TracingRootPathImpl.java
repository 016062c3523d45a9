package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.base.Arguments;
import de.galberex.base.Optional;

import java.util.Iterator;

/**
 * Implementation of {@link TracingRootPath}.
 */
public final class TracingRootPathImpl
    extends RootPathImpl<Optional<Void>>
    implements TracingRootPath
{
    /**
     * The constant {@link Path#getQualification()} used by {@link TracingRootPath}.
     */
    public static final String QUALIFIER = "tracing";

    /**
     * The single instance is created eagerly at class load; the constructor is private, so every
     * caller shares it.
     */
    private static final TracingRootPathImpl INSTANCE = new TracingRootPathImpl();

    /**
     * Returns the single instance of {@link TracingRootPathImpl}.
     *
     * @return the single instance
     */
    public static TracingRootPathImpl getInstance()
    {
        return INSTANCE;
    }

    /**
     * Private constructor to be called by {@link #getInstance()}.
     */
    private TracingRootPathImpl()
    {
        super();
        return;
    }

    @Override
    public Optional<Void> getElement(final ConfigStatusConfiguration configuration)
    {
        Arguments.checkNotNull(configuration, "configuration");
        // Tracing has no element; the result is always empty once configuration is non-null.
        return Optional.empty();
    }

    @Override
    public String getQualification()
    {
        return QUALIFIER;
    }

    @Override
    public Optional<? extends TracingRootPath> parse(final String path0, final Iterator<String> pathN)
    {
        // Matches the qualifier case-insensitively, so "Tracing" also parses; remaining segments
        // are ignored.
        if (path0.equalsIgnoreCase(QUALIFIER))
        {
            return Optional.of(this);
        }
        return Optional.empty();
    }
}

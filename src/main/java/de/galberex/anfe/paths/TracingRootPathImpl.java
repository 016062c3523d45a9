package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

import java.util.Iterator;

/**
 * Implementation of {@link TracingRootPath}.
 */
public final class TracingRootPathImpl
    extends RootPathImpl<PbOptional<Void>>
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
    public PbOptional<Void> getElement(final ConfigStatusConfiguration configuration)
    {
        PbArguments.checkNotNull(configuration, "configuration");
        // Tracing has no element; the result is always empty once configuration is non-null.
        return PbOptional.empty();
    }

    @Override
    public String getQualification()
    {
        return QUALIFIER;
    }

    @Override
    public PbOptional<? extends TracingRootPath> parse(final String path0, final Iterator<String> pathN)
    {
        // Matches the qualifier case-insensitively, so "Tracing" also parses; remaining segments
        // are ignored.
        if (path0.equalsIgnoreCase(QUALIFIER))
        {
            return PbOptional.of(this);
        }
        return PbOptional.empty();
    }
}

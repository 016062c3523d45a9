package de.galberex.anfe.paths;

import de.galberex.base.Optional;

/**
 * Path type for path expressions to access the tracing root.
 */
public interface TracingRootPath
    extends RootPath<Optional<Void>>
{
}

package de.galberex.anfe.paths;

import de.galberex.pb.PbOptional;

/**
 * Path type for path expressions to access the tracing root.
 */
public interface TracingRootPath
    extends RootPath<PbOptional<Void>>
{
}

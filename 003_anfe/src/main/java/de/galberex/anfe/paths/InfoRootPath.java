package de.galberex.anfe.paths;

import de.galberex.base.Optional;
import de.galberex.xzwo.pb.PbRuntimeInfo;

/**
 * Root path whose element is the optional runtime info of a configuration.
 */
public interface InfoRootPath extends RootPath<Optional<PbRuntimeInfo>> {
    // no methods
}

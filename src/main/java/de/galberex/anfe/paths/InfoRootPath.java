/*
 * Declares the root path whose element is the optional runtime info of a configuration.
 */
package de.galberex.anfe.paths;

import de.galberex.pb.PbOptional;
import de.galberex.xzwo.pb.PbRuntimeInfo;

public interface InfoRootPath extends RootPath<PbOptional<PbRuntimeInfo>> {
    // no methods
}

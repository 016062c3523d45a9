/*
 * Declares a reference-counted tracing provider type with no members of its own.
 */
package de.galberex.anfe.xzwo_system;

import de.galberex.pb.rc.PbRcObject;

public interface TracingProvider extends PbRcObject
{
}

/*
 * Marker type for originators, adding nothing to the PbRcObject contract.
 */
package de.galberex.originator;

import de.galberex.pb.rc.PbRcObject;

public interface Originator extends PbRcObject {
}

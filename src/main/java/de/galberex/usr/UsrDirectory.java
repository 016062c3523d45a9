/*
 * Declares a PbRcObject directory whose lookup takes a name, an input store, an originator and an
 * optional trace anchor factory, yielding a UsrUser or a UsrUserDirectoryException.
 */
package de.galberex.usr;

import de.galberex.originator.Originator;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.base.refcount.ReferenceCountedFutureResult;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.trace.TraceAnchorFactory;

public interface UsrDirectory
  extends PbRcObject {
  public ReferenceCountedFutureResult<UsrUser, UsrUserDirectoryException> lookup(
    final String name,
    final PbStore input,
    final Originator originator,
    final PbOptional<TraceAnchorFactory> traceAnchorFactory);
}

/*
 * Declares a PbRcObject user whose query takes a function name, an input store and an optional
 * trace, yielding a PbStore or a UsrUserException.
 */
package de.galberex.usr;

import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.trace.Trace;

public interface UsrUser
  extends PbRcObject {
  public PbFutureResult<PbStore, UsrUserException> query(
    final String function,
    final PbStore input,
    final PbOptional<Trace> trace);
}

/*
 * Declares a reference-counted object that records when ordering for a domain identifier at an
 * issuer directory URL starts, succeeds or fails, each call returning a future that completes with
 * no value or a PbException.
 */
package de.galberex.acme.order;

import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbException;
import de.galberex.pb.PbVoid;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.pb.PbIdentifier;

public interface AcmeOrderLogGuard
extends PbRcObject {
  
  PbFutureResult<PbVoid, PbException> logOrderingStarted(
      String issuerHttpsDirectoryUrl,
      PbIdentifier domainPbIdentifier);
  
  PbFutureResult<PbVoid, PbException> logOrderingSucceeded(
      String issuerHttpsDirectoryUrl,
      PbIdentifier domainPbIdentifier);
  
  PbFutureResult<PbVoid, PbException> logOrderingFailed(
      String issuerHttpsDirectoryUrl,
      PbIdentifier domainPbIdentifier,
      PbException exception);

}

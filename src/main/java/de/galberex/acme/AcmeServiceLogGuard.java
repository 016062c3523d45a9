/*
 * Receives the start, success and failure of ACME order processing, each with the service comment,
 * account comment, order comment and identifier, and returns a future result that carries no value
 * on success or an exception on failure.
 */
package de.galberex.acme;

import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbException;
import de.galberex.pb.PbVoid;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.pb.PbIdentifier;

public interface AcmeServiceLogGuard extends PbRcObject {
  PbFutureResult<PbVoid, PbException> logOrderingStarted(
      String comment, String accountComment, String orderComment, PbIdentifier orderIdentifier);

  PbFutureResult<PbVoid, PbException> logOrderingSucceeded(
      String comment, String accountComment, String orderComment, PbIdentifier orderIdentifier);

  PbFutureResult<PbVoid, PbException> logOrderingFailed(
      String comment,
      String accountComment,
      String orderComment,
      PbIdentifier orderIdentifier,
      PbException error);
}

package de.galberex.acme;

import de.galberex.pb.PbFutureResult;
import de.galberex.base.UnexpectedException;
import de.galberex.base.VoidType;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.pb.PbIdentifier;

/**
 * Receives ordering events. comment identifies the service, accountComment the account and
 * orderComment the order. Results are futures, so implementations may log asynchronously.
 */
public interface AcmeServiceLogGuard extends PbRcObject {
  PbFutureResult<VoidType, UnexpectedException> logOrderingStarted(
      String comment, String accountComment, String orderComment, PbIdentifier orderIdentifier);

  PbFutureResult<VoidType, UnexpectedException> logOrderingSucceeded(
      String comment, String accountComment, String orderComment, PbIdentifier orderIdentifier);

  PbFutureResult<VoidType, UnexpectedException> logOrderingFailed(
      String comment,
      String accountComment,
      String orderComment,
      PbIdentifier orderIdentifier,
      UnexpectedException error);
}

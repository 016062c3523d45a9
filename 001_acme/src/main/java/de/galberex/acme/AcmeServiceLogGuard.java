package de.galberex.acme;

import de.galberex.base.FutureResult;
import de.galberex.base.UnexpectedException;
import de.galberex.base.VoidType;
import de.galberex.base.refcount.ReferenceCountedObject;
import de.galberex.xzwo.pb.PbIdentifier;

/**
 * Receives ordering events. comment identifies the service, accountComment the account and
 * orderComment the order. Results are futures, so implementations may log asynchronously.
 */
public interface AcmeServiceLogGuard extends ReferenceCountedObject {
  FutureResult<VoidType, UnexpectedException> logOrderingStarted(
      String comment, String accountComment, String orderComment, PbIdentifier orderIdentifier);

  FutureResult<VoidType, UnexpectedException> logOrderingSucceeded(
      String comment, String accountComment, String orderComment, PbIdentifier orderIdentifier);

  FutureResult<VoidType, UnexpectedException> logOrderingFailed(
      String comment,
      String accountComment,
      String orderComment,
      PbIdentifier orderIdentifier,
      UnexpectedException error);
}

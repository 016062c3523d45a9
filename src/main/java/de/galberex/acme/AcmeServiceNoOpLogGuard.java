/*
 * Can be passed wherever an AcmeServiceLogGuard is required, for example to
 * AcmeService.newInstance, which rejects a null guard.
 */
package de.galberex.acme;

import de.galberex.base.ConstFutureResult;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbException;
import de.galberex.pb.PbVoid;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.pb.PbIdentifier;

/**
 * Log guard that discards every event. Each method returns an already completed void result, so
 * callers waiting on it continue immediately and never see an error.
 */
public final class AcmeServiceNoOpLogGuard extends BaseReferenceCountedObject implements AcmeServiceLogGuard {
  public static final ReferenceCountedObjectSort SORT =
      ReferenceCountedObjectSort.newInstance(AcmeModule.INSTANCE, AcmeServiceNoOpLogGuard.class);

  /**
   * Creates a new guard on each call rather than sharing one.
   */
  public static AcmeServiceNoOpLogGuard newInstance() {
    return new AcmeServiceNoOpLogGuard();
  }

  private AcmeServiceNoOpLogGuard() {
    super(SORT);
  }

  @Override
  public PbFutureResult<PbVoid, PbException> logOrderingStarted(
      String comment, String accountComment, String orderComment, PbIdentifier orderIdentifier) {
    // Unlike the account-side guard in AcmeService, no method here takes the monitor or checks for
    // release, so calls made after release still return a completed result.
    return ConstFutureResult.newInstance(PbVoid.getInstance());
  }

  @Override
  public PbFutureResult<PbVoid, PbException> logOrderingSucceeded(
      String comment, String accountComment, String orderComment, PbIdentifier orderIdentifier) {
    return ConstFutureResult.newInstance(PbVoid.getInstance());
  }

  @Override
  public PbFutureResult<PbVoid, PbException> logOrderingFailed(
      String comment,
      String accountComment,
      String orderComment,
      PbIdentifier orderIdentifier,
      PbException error) {
    // The error is ignored as well, so this guard does not report a failed ordering anywhere.
    return ConstFutureResult.newInstance(PbVoid.getInstance());
  }
}

package de.galberex.acme;

import de.galberex.base.ConstFutureResult;
import de.galberex.pb.PbFutureResult;
import de.galberex.base.UnexpectedException;
import de.galberex.base.VoidType;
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

  public static AcmeServiceNoOpLogGuard newInstance() {
    return new AcmeServiceNoOpLogGuard();
  }

  private AcmeServiceNoOpLogGuard() {
    super(SORT);
  }

  @Override
  public PbFutureResult<VoidType, UnexpectedException> logOrderingStarted(
      String comment, String accountComment, String orderComment, PbIdentifier orderIdentifier) {
    return ConstFutureResult.newInstance(VoidType.getInstance());
  }

  @Override
  public PbFutureResult<VoidType, UnexpectedException> logOrderingSucceeded(
      String comment, String accountComment, String orderComment, PbIdentifier orderIdentifier) {
    return ConstFutureResult.newInstance(VoidType.getInstance());
  }

  @Override
  public PbFutureResult<VoidType, UnexpectedException> logOrderingFailed(
      String comment,
      String accountComment,
      String orderComment,
      PbIdentifier orderIdentifier,
      UnexpectedException error) {
    return ConstFutureResult.newInstance(VoidType.getInstance());
  }
}

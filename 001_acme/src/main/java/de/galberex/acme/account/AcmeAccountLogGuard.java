package de.galberex.acme.account;

import de.galberex.base.FutureResult;
import de.galberex.base.UnexpectedException;
import de.galberex.base.VoidType;
import de.galberex.base.refcount.ReferenceCountedObject;
import de.galberex.xzwo.pb.PbIdentifier;

/**
 * Each method logs a stage of ordering for a domain under the given context and identifier, and
 * reports completion through the returned future.
 */
public interface AcmeAccountLogGuard extends ReferenceCountedObject {

    FutureResult<VoidType, UnexpectedException> logOrderingStarted(String context, String domain, PbIdentifier identifier);

    FutureResult<VoidType, UnexpectedException> logOrderingSucceeded(String context, String domain, PbIdentifier identifier);

    FutureResult<VoidType, UnexpectedException> logOrderingFailed(String context, String domain, PbIdentifier identifier, UnexpectedException error);

}

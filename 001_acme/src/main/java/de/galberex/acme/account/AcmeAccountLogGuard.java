package de.galberex.acme.account;

import de.galberex.pb.PbFutureResult;
import de.galberex.base.UnexpectedException;
import de.galberex.base.VoidType;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.pb.PbIdentifier;

/**
 * Each method logs a stage of ordering for a domain under the given context and identifier, and
 * reports completion through the returned future.
 */
public interface AcmeAccountLogGuard extends PbRcObject {

    PbFutureResult<VoidType, UnexpectedException> logOrderingStarted(String context, String domain, PbIdentifier identifier);

    PbFutureResult<VoidType, UnexpectedException> logOrderingSucceeded(String context, String domain, PbIdentifier identifier);

    PbFutureResult<VoidType, UnexpectedException> logOrderingFailed(String context, String domain, PbIdentifier identifier, UnexpectedException error);

}

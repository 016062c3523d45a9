/*
 * Declares asynchronous, reference-counted hooks for recording the start, success and failure of
 * an ordering for a context, domain and identifier. Each returns a future result of PbVoid or a
 * PbException.
 */
package de.galberex.acme.account;

import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbException;
import de.galberex.pb.PbVoid;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.pb.PbIdentifier;

public interface AcmeAccountLogGuard extends PbRcObject {

    PbFutureResult<PbVoid, PbException> logOrderingStarted(String context, String domain, PbIdentifier identifier);

    PbFutureResult<PbVoid, PbException> logOrderingSucceeded(String context, String domain, PbIdentifier identifier);

    PbFutureResult<PbVoid, PbException> logOrderingFailed(String context, String domain, PbIdentifier identifier, PbException error);

}

package de.galberex.acme.challenge;

import de.galberex.acme.protocol.AcmeChallenge;
import de.galberex.base.Optional;
import de.galberex.base.UnexpectedException;
import de.galberex.base.refcount.ReferenceCountedObject;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo.cry.pkey.CryPkeyPublic;

/**
 * Creates challenge preparations; the options may be empty, in which case the implementation
 * decides how to prepare.
 */
public interface AcmeChallengePreparationFactory extends ReferenceCountedObject {
  
  AcmeChallengePreparation newInstance(Optional<AcmeChallengePreparationOptions> preparationOptions, AcmeChallenge challenge, CryPkeyPublic publicKey, TraceAnchorFactory anchorFactory) throws UnexpectedException;
  
}

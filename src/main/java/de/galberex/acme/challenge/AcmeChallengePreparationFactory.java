/*
 * Creates a challenge preparation for an ACME challenge and public key, from optional preparation
 * options and a trace anchor factory; creation may fail with PbException.
 */
package de.galberex.acme.challenge;

import de.galberex.acme.protocol.AcmeChallenge;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbException;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.cry.pkey.CryPkeyPublic;

public interface AcmeChallengePreparationFactory extends PbRcObject {
  
  AcmeChallengePreparation newInstance(PbOptional<AcmeChallengePreparationOptions> preparationOptions, AcmeChallenge challenge, CryPkeyPublic publicKey, TraceAnchorFactory anchorFactory) throws PbException;
  
}

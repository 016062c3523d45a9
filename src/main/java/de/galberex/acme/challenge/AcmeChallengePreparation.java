/*
 * Reference-counted handle to a challenge preparation that eventually ends, exposing an optional
 * error and signals for when it ends.
 */
package de.galberex.acme.challenge;

import de.galberex.pb.PbOptional;
import de.galberex.base.Signalable;
import de.galberex.pb.PbException;
import de.galberex.pb.rc.PbRcObject;

public interface AcmeChallengePreparation extends PbRcObject {
  
  PbOptional<PbException> getError();
  
  boolean isEnd();
  
  void addEndSignalable(Signalable signalable);
  
  void removeEndSignalable(Signalable signalable);
  
}

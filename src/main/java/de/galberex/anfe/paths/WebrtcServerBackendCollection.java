/*
 * Holds the sort constant named for WebRTC server backends.
 */
package de.galberex.anfe.paths;

import de.galberex.pb.PbSort;

public final class WebrtcServerBackendCollection {

  public static final PbSort SORT = PbSort.newInstance("WEBRTC_SERVER_BACKEND");

}

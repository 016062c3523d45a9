/*
 * Defines a reference-counted source of certificate issuances. It offers a whole map snapshot or a
 * single entry by key, and lets signalables be added or removed to hear when the map is updated.
 */
package de.galberex.crypt.certificate_issuance;

import de.galberex.pb.PbOptional;
import de.galberex.base.Signalable;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.trace.TraceAnchorFactory;

public interface CertificateIssuanceTableService extends PbRcObject {


    void completeAnchor(final TraceAnchorFactory traceAnchorFactory);


    CertificateIssuanceMap getMap();

    PbOptional<CertificateIssuance> getMapEntry(final CertificateIssuanceKey certificateIssuanceKey);

    void addMapUpdatedSignalable(final Signalable signalable);

    void removeMapUpdatedSignalable(final Signalable signalable);

}

package de.galberex.crypt.certificate_issuance;

import de.galberex.pb.PbOptional;
import de.galberex.pb.PbSignalable;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.trace.TraceAnchorFactory;

public interface CertificateIssuanceTableService extends PbRcObject {


    void completeAnchor(final TraceAnchorFactory traceAnchorFactory);


    /**
     * Returns a reference the caller must release, as the state table service does after each
     * read.
     */
    CertificateIssuanceMap getMap();

    PbOptional<CertificateIssuance> getMapEntry(final CertificateIssuanceKey certificateIssuanceKey);

    /**
     * Registered signalables are notified when the map changes.
     */
    void addMapUpdatedSignalable(final PbSignalable signalable);

    void removeMapUpdatedSignalable(final PbSignalable signalable);

}

/*
 * Contract for a reference-counted source of certificate issuances: a map snapshot, lookup by key,
 * and signalables notified when the map is updated.
 */
package de.galberex.cry.certificate_issuance;

import de.galberex.pb.PbOptional;
import de.galberex.pb.PbSignalable;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.trace.TraceAnchorFactory;

/**
 * Basis service. Stateful.
 */
public interface CertificateIssuanceTableService extends PbRcObject {

    void completeAnchor(final TraceAnchorFactory anchorFactory);

    CertificateIssuanceMap getMap();

    PbOptional<CertificateIssuance> getMapEntry(final CertificateIssuanceKey key);

    void addMapUpdatedSignalable(final PbSignalable signalable);

    void removeMapUpdatedSignalable(final PbSignalable signalable);

}

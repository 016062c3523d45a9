package de.galberex.xzwo_system;

import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signalable;

/**
 * System facade for the {@link PbIdentifierSystemData}.
 */
public interface SystemIdentifierFacade extends DeferredExclusiveAccessFacade {

    /**
     * Adds a signalable that is signalled whenever the {@link PbIdentifierSystemData} is updated.
     */
    void addUpdatedSignalable(Signalable signalable);

    /**
     * Remove the signalable again.
     */
    void removeUpdatedSignalable(Signalable signalable);

    /**
     * Gets the current optional system data.
     *
     * @return system data
     */
    PbOptional<PbIdentifierSystemData> get();

    /**
     * Sets the system data to a new value.
     *
     * @param accessToken
     *            access token
     * @param oldIdentifier
     *            old identifier
     * @param newIdentifier
     *            new identifier
     * @return future result with the system data
     */
    PbFutureResult<PbIdentifierSystemData, PbException> set(ExclusiveAccessToken accessToken, PbIdentifier oldIdentifier, PbIdentifier newIdentifier);
}

package de.galberex.anfe.xzwo_system;

import de.galberex.base.FutureResult;
import de.galberex.base.Optional;
import de.galberex.base.Signalable;
import de.galberex.base.refcount.ReferenceCountedObject;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.lic.licence.LicLicenceObjectTable;
import de.galberex.xzwo.lic.licence.LicLicenceOptions;

/**
 * Reference-counted access to the license table, with change notification and asynchronous edits.
 */
public interface LicensesProvider extends ReferenceCountedObject
{
    void completeAnchor(TraceAnchorFactory anchorFactory);
    Optional<LicLicenceObjectTable> getLicenses();
    void addLicensesUpdatedSignalable(Signalable signalable);
    void removeLicensesUpdatedSignalable(Signalable signalable);
    /**
     * Results are delivered through the returned future; errors surface there rather than being
     * thrown here.
     */
    FutureResult<Optional<Void>, ? extends Exception> putLicense(
            CsObjectRecordName key, LicLicenceOptions options, boolean enable);
    FutureResult<Optional<String>, ? extends Exception> removeLicense(CsObjectRecordName key);
    FutureResult<Optional<Void>, ? extends Exception> removeLicense(String hashcode);
}

/*
 * Declares a reference-counted source of licence data: callers read the current licence table,
 * subscribe to its updates and change licences asynchronously, each change yielding a future
 * result. Removal works by record name, giving an optional string, or by a hashcode string, giving
 * no value.
 */
package de.galberex.anfe.xzwo_system;

import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signalable;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.lic.licence.LicLicenceObjectTable;
import de.galberex.xzwo.lic.licence.LicLicenceOptions;

public interface LicensesProvider extends PbRcObject
{
    void completeAnchor(TraceAnchorFactory anchorFactory);
    PbOptional<LicLicenceObjectTable> getLicenses();
    void addLicensesUpdatedSignalable(Signalable signalable);
    void removeLicensesUpdatedSignalable(Signalable signalable);
    PbFutureResult<PbOptional<Void>, ? extends Exception> putLicense(
            CsObjectRecordName key, LicLicenceOptions options, boolean enable);
    PbFutureResult<PbOptional<String>, ? extends Exception> removeLicense(CsObjectRecordName key);
    PbFutureResult<PbOptional<Void>, ? extends Exception> removeLicense(String hashcode);
}

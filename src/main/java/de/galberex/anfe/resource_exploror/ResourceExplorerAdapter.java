/*
 * Declares the reference-counted contract for browsing and changing a resource tree. Each
 * operation takes a ResName and returns a future that holds either the answer or a PbException.
 */
package de.galberex.anfe.resource_exploror;

import de.galberex.anfe.file_stream.ResourceFileStreamReadClient;
import de.galberex.anfe.file_stream.ResourceFileStreamWriteClient;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbException;
import de.galberex.base.refcount.ReferenceCountedFutureResult;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo.res.ResDirectory;
import de.galberex.xzwo.res.ResName;

public
interface ResourceExplorerAdapter extends PbRcObject {

    void completeAnchor(final TraceAnchorFactory anchorFactory);

    PbFutureResult<Boolean, ? extends PbException> fileExists(final ResName resName);

    PbFutureResult<ResDirectory, PbException> listDir(final ResName path);

    /**
     * Stream openers take only a name. FrontendResourceExplorerAdapter builds the read or write
     * options from it before opening.
     */
    ReferenceCountedFutureResult<ResourceFileStreamReadClient, ? extends PbException> openReadClient(
        final ResName resName);

    ReferenceCountedFutureResult<ResourceFileStreamWriteClient, ? extends PbException> openWriteClient(
        final ResName resName);

    PbFutureResult<Boolean, ? extends PbException> createDirectory(final ResName directoryName);

    PbFutureResult<Boolean, ? extends PbException> isDirectory(final ResName resName);

    /**
     * In FrontendResourceExplorerAdapter, recursive reaches the native directory delete unchanged.
     */
    PbFutureResult<Boolean, ? extends PbException> deleteDirectory(final ResName directoryName,
                                                                         final boolean recursive);

    /**
     * In FrontendResourceExplorerAdapter, a name that cannot be converted yields a future holding
     * InvalidResourceNameException instead of a Boolean.
     */
    PbFutureResult<Boolean, ? extends PbException> deleteFile(final ResName resName);
}

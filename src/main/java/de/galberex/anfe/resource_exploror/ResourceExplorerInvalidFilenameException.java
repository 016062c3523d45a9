/*
 * Exception whose message reads "<path> is not a valid filename", built from either a ResName,
 * through its encoded form, or a plain string.
 */
package de.galberex.anfe.resource_exploror;

import de.galberex.pb.PbStrings;
import de.galberex.pb.PbException;
import de.galberex.xzwo.res.ResName;

public class ResourceExplorerInvalidFilenameException extends PbException {

    public static ResourceExplorerInvalidFilenameException newInstance(final ResName path) {

        return new ResourceExplorerInvalidFilenameException(PbStrings.format("%s is not a valid filename", path.encode()));

    }

    public static ResourceExplorerInvalidFilenameException newInstance(final String path) {

        return new ResourceExplorerInvalidFilenameException(PbStrings.format("%s is not a valid filename", path));

    }

    /**
     * Protected so subclasses can pass their own message, while other callers go through
     * newInstance.
     */
    protected ResourceExplorerInvalidFilenameException(final String message) {

        super(message);

    }

}

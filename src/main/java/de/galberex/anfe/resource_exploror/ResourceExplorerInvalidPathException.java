/*
 * Exception whose message reads "<path> is not a valid path", built from either a ResName, through
 * its encoded form, or a raw string.
 */
package de.galberex.anfe.resource_exploror;

import de.galberex.pb.PbStrings;
import de.galberex.pb.PbException;
import de.galberex.xzwo.res.ResName;

public class ResourceExplorerInvalidPathException extends PbException {

    public static ResourceExplorerInvalidPathException newInstance(final ResName path) {

        return new ResourceExplorerInvalidPathException(PbStrings.format("%s is not a valid path", path.encode()));

    }

    public static ResourceExplorerInvalidPathException newInstance(final String path) {

        return new ResourceExplorerInvalidPathException(PbStrings.format("%s is not a valid path", path));

    }

    /**
     * Protected so subclasses may pass another message, while other callers go through
     * newInstance.
     */
    protected ResourceExplorerInvalidPathException(final String message) {

        super(message);

    }

}

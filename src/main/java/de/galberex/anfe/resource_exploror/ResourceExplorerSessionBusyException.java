/*
 * Exception whose newInstance always gives the fixed message that the resource explorer session is
 * busy.
 */
package de.galberex.anfe.resource_exploror;

import de.galberex.pb.PbException;

public class ResourceExplorerSessionBusyException extends PbException {

    public static ResourceExplorerSessionBusyException newInstance() {

        return new ResourceExplorerSessionBusyException("Resource explorer session is busy.");

    }

    protected ResourceExplorerSessionBusyException(final String message){

        super(message);

    }

}

/*
 * Signals a failed download of the object information database. It keeps the load information
 * describing the failure, and that information's string form is embedded in the message.
 */
package de.galberex.anfe.object_information;

import de.galberex.pb.PbException;
import de.galberex.pb.PbStrings;

public class ObjectInformationDbDownloadException extends PbException {

   public ObjectInformationDbDownloadException(final ObjectInformationDbLoadInformation loadInformation) {
      super(PbStrings.format("The download of the object information database failed. Information: %s", loadInformation));
      this.loadInformation = loadInformation;
   }

   public ObjectInformationDbLoadInformation getLoadInformation() {
      return loadInformation;
   }

   private final ObjectInformationDbLoadInformation loadInformation;
}

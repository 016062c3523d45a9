/*
 * Declares the path type for one directory reached as an object child path; relocate is narrowed
 * so the result stays a DirectoryPath with unchanged type arguments.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.directory.Directory;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface DirectoryPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE, OE extends Directory<?, ?>> extends ObjectChildPath<RE, BOE, PE, OE> {

  @Override
  DirectoryPath<RE, BOE, PE, OE> relocate(final CsObjectRecordName baseObjectName, final ConfigStatusConfiguration configuration);

}

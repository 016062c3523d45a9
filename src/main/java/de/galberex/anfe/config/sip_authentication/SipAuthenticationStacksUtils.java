/*
 * Finds the SIP authentication stacks that a configuration record references. Only records whose
 * sort is in DirectoryGroup.SORTS are handled, by treating them as directories. Any other record
 * gives an empty set.
 */
package de.galberex.anfe.config.sip_authentication;

import com.google.common.collect.ImmutableSet;

import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.config_status.object.DirectoryGroup;
import de.galberex.anfe.config.directory.Directory;
import de.galberex.pb.PbArguments;

public class SipAuthenticationStacksUtils {

  public static ImmutableSet<SipAuthenticationStack> getSipAuthenticationStacksFromObject(
      ConfigStatusObjectRecord<?, ?> object, ConfigStatusObjectTable objectTable) {
      PbArguments.checkNotNull(object, "object");
    PbArguments.checkNotNull(objectTable, "objectTable");
    // The sort check guards the cast below; a record of any other sort never reaches the Directory
    // cast.
    if (DirectoryGroup.SORTS.contains(object.getSort())) {
      return getSipAuthenticationStacksFromDirectory((Directory<?, ?>) object, objectTable);
    } else {
      return ImmutableSet.of();
    }
  }

  public static ImmutableSet<SipAuthenticationStack> getSipAuthenticationStacksFromDirectory(
      Directory<?, ?> object, ConfigStatusObjectTable objectTable) {
      PbArguments.checkNotNull(object, "object");
    PbArguments.checkNotNull(objectTable, "objectTable");
    // Asks the directory for the objects it references and keeps only the stack section; copyOf
    // returns an immutable set, which is empty when no stack is referenced.
    ConfigStatusObjectTable referencingObjects = object.getReferencedObjects(objectTable);
    return ImmutableSet.copyOf(referencingObjects.sipAuthenticationStacks());
  }

  /**
   * The private constructor stops instantiation, so the class is used only through its static
   * methods.
   */
  private SipAuthenticationStacksUtils() {
    // Utility class
  }
}

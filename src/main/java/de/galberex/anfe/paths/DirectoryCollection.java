/*
 * Holds the sort value that tags directory collections, built from the name DIRECTORY.
 */
package de.galberex.anfe.paths;

import de.galberex.pb.PbSort;

public final class DirectoryCollection {

  public static final PbSort SORT = PbSort.newInstance("DIRECTORY");

}

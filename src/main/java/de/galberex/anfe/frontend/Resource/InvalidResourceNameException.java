/*
 * Checked exception carrying only a message, created through newInstance for resource names that
 * are rejected as invalid.
 */
package de.galberex.anfe.frontend.Resource;

import de.galberex.pb.PbException;

public class InvalidResourceNameException extends PbException {

  public static InvalidResourceNameException newInstance(final String message) {
    return new InvalidResourceNameException(message);
  }

  protected InvalidResourceNameException(final String message) {
    super(message);
  }

}

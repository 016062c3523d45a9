/*
 * Conversion exception that carries the rejected name string, embeds it in the message and returns
 * it unchanged from getValue.
 */
package de.galberex.ipcx;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbConversionException;
import de.galberex.pb.PbStrings;

/**
 * An exception which is thrown in the case a name is invalid.
 *
 */
public final class IpcxNameInvalidException
    extends PbConversionException
{
  public static IpcxNameInvalidException newInstance(final String value)
  {
    return new IpcxNameInvalidException(value);
  }

  private final String value;

  private IpcxNameInvalidException(final String value)
  {
    // The null check runs as an argument to super, so it runs before the superclass is
    // constructed.
    super(PbStrings.format("The IPCX name is invalid. Value: %s", PbArguments
                                                                     .checkNotNull(value, "value")));
    this.value = value;
  }

  public String getValue()
  {
    return value;
  }

}

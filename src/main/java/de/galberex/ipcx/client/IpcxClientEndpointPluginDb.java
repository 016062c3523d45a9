package de.galberex.ipcx.client;

import de.galberex.pb.PbOptional;
import de.galberex.pb.rc.PbRcObject;

/**
 * Database of {@link IpcxClientEndpointPlugin} instances.
 *
 */
public interface IpcxClientEndpointPluginDb
    extends
        PbRcObject {

  /**
   * Obtains a retained {@link IpcxClientEndpointPlugin} instance from the
   * database and casts it to the given class.
   *
   * @param clazz which class to cast the {@link IpcxClientEndpointPlugin} to.
   *
   * @return the found and casted instance or empty if instance is not present
   *         or cannot be casted to the requested class.
   *
   * @throws NullPointerException if the argument is null.
   */
  public <PL extends IpcxClientEndpointPlugin> PbOptional<PL> getCasted(
      Class<PL> clazz);

  /**
   * Obtains a retainless {@link IpcxClientEndpointPlugin} instance from the
   * database and casts it to the given class.
   *
   * @param clazz which class to cast the {@link IpcxClientEndpointPlugin} to.
   *
   * @return the found and casted instance or empty if instance is not present
   *         or cannot be casted to the requested class.
   *
   * @throws NullPointerException if the argument is null.
   */
  public <PL extends IpcxClientEndpointPlugin> PbOptional<PL>
      getCastedRetainless(
          Class<PL> clazz);

  /**
   * Obtains a retained {@link IpcxClientEndpointPlugin} instance from the
   * database and casts it to the given class.
   *
   * @param clazz which class to cast the {@link IpcxClientEndpointPlugin} to.
   *
   * @return the found and casted instance.
   */
  public <PL extends IpcxClientEndpointPlugin> PL getCastedOrAssert(
      Class<PL> clazz);

  /**
   * Obtains a retainless {@link IpcxClientEndpointPlugin} instance from the
   * database and casts it to the given class.
   *
   * @param clazz which class to cast the {@link IpcxClientEndpointPlugin} to.
   *
   * @return the found and casted instance.
   */
  public <PL extends IpcxClientEndpointPlugin> PL getCastedRetainlessOrAssert(
      Class<PL> clazz);

}

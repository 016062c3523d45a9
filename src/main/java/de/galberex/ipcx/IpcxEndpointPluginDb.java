/*
 * Declares lookup of endpoint plugins by class in two pairs: getCasted and getCastedOrAssert
 * return retained results, the Retainless variants return borrowed ones, and the OrAssert forms
 * return the plugin itself instead of an optional. Implementations must be thread-safe.
 */
package de.galberex.ipcx;

import de.galberex.pb.PbOptional;
import de.galberex.pb.rc.PbRcObject;

/**
 *    Threading artifacts:                                                                                                    <br>
 *        thread-safety                                                                                                       <br>
 *            All implementations must be thread-safe .                                                                       <br>
 *                                                                                                                            <br>
 *    @see IpcxEndpointPlugin                                                                                                 <br>
 */
public interface IpcxEndpointPluginDb extends PbRcObject {
   public <PL extends IpcxEndpointPlugin> PbOptional<PL> getCasted(Class<PL> clazz);

   public <PL extends IpcxEndpointPlugin> PbOptional<PL> getCastedRetainless(Class<PL> clazz);

   public <PL extends IpcxEndpointPlugin> PL getCastedOrAssert(Class<PL> clazz);

   public <PL extends IpcxEndpointPlugin> PL getCastedRetainlessOrAssert(Class<PL> clazz);
}

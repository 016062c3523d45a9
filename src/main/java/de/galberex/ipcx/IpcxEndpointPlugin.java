package de.galberex.ipcx;

import de.galberex.pb.rc.PbRcObject;

/**
 *    <b>Threading artifacts:</b>                                       <br>
 *                                                                      <br>
 *        thread-safety                                                 <br>
 *             Implementations must expect that all calls to non-       <br>
 *             constant interface functions are executed through the    <br>
 *             endpoint and thus may not need synchronization if        <br>
 *             accessing the endpoint .                                 <br>
 */
public interface IpcxEndpointPlugin extends PbRcObject {
}

/*
 * Gives access to the main function set through two accessors, getMain and main.
 */
package de.galberex.xzwo_system.ipc_modules.main;

import de.galberex.pb.rc.PbRcObject;

public interface MainIpcModule extends PbRcObject
{
    public MainIpcFunctions getMain();

    public MainIpcFunctions main();
}

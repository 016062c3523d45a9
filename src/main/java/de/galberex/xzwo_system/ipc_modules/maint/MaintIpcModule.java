/*
 * Gives access to the maintenance function set through two accessors, getMaint and maint.
 */
package de.galberex.xzwo_system.ipc_modules.maint;

import de.galberex.pb.rc.PbRcObject;

public interface MaintIpcModule extends PbRcObject
{
    public MaintIpcFunctions getMaint();

    public MaintIpcFunctions maint();
}

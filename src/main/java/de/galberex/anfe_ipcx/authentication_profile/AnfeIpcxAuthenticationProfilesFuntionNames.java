/*
 * Defines one constant remote function identifier, named for fetching authentication profiles,
 * pairing the shared module instance with that name.
 */
package de.galberex.anfe_ipcx.authentication_profile;

import de.galberex.anfe_ipcx.AnfeIpcxModule;
import de.galberex.ipcx.IpcxFunction;
import de.galberex.ipcx.IpcxName;

public class AnfeIpcxAuthenticationProfilesFuntionNames {

    public static final IpcxFunction FUNCTION_ANYNODE_GET = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeGetAuthenticationProfiles"));

}

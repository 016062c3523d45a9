/*
 * Declares two shared IpcxFunction constants, each created once at class load from
 * AnfeIpcxModule.INSTANCE and a fixed IpcxName, for getting and setting the user experience
 * agreement.
 */
package de.galberex.anfe_ipcx.frontend;

import de.galberex.anfe_ipcx.AnfeIpcxModule;
import de.galberex.ipcx.IpcxFunction;
import de.galberex.ipcx.IpcxName;

public class AnfeIpcxFrontendFunctionNames {
    public static final IpcxFunction GET_USER_EXPERIENCE_AGREEMENT =
        IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeGetUserExperienceAgreement"));

    public static final IpcxFunction SET_USER_EXPERIENCE_AGREEMENT =
        IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeSetUserExperienceAgreement"));
}

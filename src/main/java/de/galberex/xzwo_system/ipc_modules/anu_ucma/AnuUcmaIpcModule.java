package de.galberex.xzwo_system.ipc_modules.anu_ucma;

import de.galberex.pb.rc.PbRcObject;

/**
 * Das IPC-Modul <code>anynodeUcma</code>.
 *
 */
public interface AnuUcmaIpcModule

    extends PbRcObject

{
    /**
     * Liefert die Funktionen des IPC-Moduls
     * <code>anynodeUcma</code>.
     *
     * @return
     * Funktionen des IPC-Moduls
     * <code>anynodeUcma</code>.
     */
    AnuUcmaIpcFunctions anaUcma();

    /**
     * Liefert die Funktionen des IPC-Moduls
     * <code>anynodeUcma</code>.
     * <b>≙:</b>
     * {@link #anaUcma()}.
     *
     * @return
     * Funktionen des IPC-Moduls
     * <code>anynodeUcma</code>.
     */
    AnuUcmaIpcFunctions getAnaUcma();
}

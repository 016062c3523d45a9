/*
 * Contract for a module status object that writes itself into a PbStore.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbStore;

public interface ModuleStatus
{
    PbStore store();
}

package de.galberex.anfe.backend.anynode.object_table_status;

import de.galberex.base.FutureResult;
import de.galberex.base.UnexpectedException;
import de.galberex.base.VoidType;
import de.galberex.base.refcount.ReferenceCountedObject;
import de.galberex.originator.Originator;

/**
 * Guard interface for {@link AnynodeHotStandbyStatusIpcProxy} event logging.
 */
public interface AnynodeHotStandbyStatusIpcProxyLogGuard extends ReferenceCountedObject {
	/**
	 * Logs a "Handover" entry.
	 * 
	 * @param originator The originator to build log-parameters from. May not be {@code null}.
	 * @return the log result. Is never {@code null}.
	 */
	public abstract FutureResult<VoidType, UnexpectedException> logHandover(Originator originator);
	
	/**
	 * Logs a "Recover" entry.
	 * 
	 * @param originator The originator to build log-parameters from. May not be {@code null}.
	 * @return the log result. Is never {@code null}.
	 */
	public abstract FutureResult<VoidType, UnexpectedException> logRecover(Originator originator);
}

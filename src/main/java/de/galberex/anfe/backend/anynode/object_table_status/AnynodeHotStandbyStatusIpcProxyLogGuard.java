package de.galberex.anfe.backend.anynode.object_table_status;

import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbException;
import de.galberex.pb.PbVoid;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.originator.Originator;

/**
 * Guard interface for {@link AnynodeHotStandbyStatusIpcProxy} event logging.
 */
public interface AnynodeHotStandbyStatusIpcProxyLogGuard extends PbRcObject {
	/**
	 * Logs a "Handover" entry.
	 * 
	 * @param originator The originator to build log-parameters from. May not be {@code null}.
	 * @return the log result. Is never {@code null}.
	 */
	public abstract PbFutureResult<PbVoid, PbException> logHandover(Originator originator);
	
	/**
	 * Logs a "Recover" entry.
	 * 
	 * @param originator The originator to build log-parameters from. May not be {@code null}.
	 * @return the log result. Is never {@code null}.
	 */
	public abstract PbFutureResult<PbVoid, PbException> logRecover(Originator originator);
}

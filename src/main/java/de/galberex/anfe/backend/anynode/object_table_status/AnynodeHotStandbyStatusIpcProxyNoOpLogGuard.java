package de.galberex.anfe.backend.anynode.object_table_status;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.base.ConstFutureResult;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbException;
import de.galberex.pb.PbVoid;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.originator.Originator;

/**
 * A {@link AnynodeHotStandbyStatusIpcProxyLogGuard} that does nothing and always reports success.
 */
public final class AnynodeHotStandbyStatusIpcProxyNoOpLogGuard extends BaseReferenceCountedObject implements AnynodeHotStandbyStatusIpcProxyLogGuard {
	/**
	 * The sort of the {@link AnynodeHotStandbyStatusIpcProxyNoOpLogGuard} class.
	 */
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, AnynodeHotStandbyStatusIpcProxyNoOpLogGuard.class);
	
	/**
	 * Creates a new {@link AnynodeHotStandbyStatusIpcProxyNoOpLogGuard} instance.
	 * 
	 * @return the new instance. Is never {@code null}.
	 */
	public static AnynodeHotStandbyStatusIpcProxyNoOpLogGuard newInstance() {
		return(new AnynodeHotStandbyStatusIpcProxyNoOpLogGuard());
	}
	
	/**
	 * The constructor.
	 */
	private AnynodeHotStandbyStatusIpcProxyNoOpLogGuard() {
		// Nothing is retained, so this class needs no release handling.
		super(SORT);
	}
	
	@Override
	public PbFutureResult<PbVoid, PbException> logHandover(Originator originator) {
		// Each call returns an already completed success. The originator is ignored, and it is
		// neither checked nor retained.
		return(ConstFutureResult.newInstance(PbVoid.getInstance()));
	}
	
	@Override
	public PbFutureResult<PbVoid, PbException> logRecover(Originator originator) {
		return(ConstFutureResult.newInstance(PbVoid.getInstance()));
	}
}

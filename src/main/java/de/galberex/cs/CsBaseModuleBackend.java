/*
 * Base class for reference-counted module backends that may offer info, config reading, config
 * writing and status. Each public final method takes the inherited isMonitor lock, calls
 * checkReleased, and then hands off to a protected Impl hook. By default every hook reports that
 * it is unsupported, or throws UnsupportedOperationException. Subclasses override a matching pair,
 * and callers are expected to check the isXSupported result before calling the operation itself.
 */
package de.galberex.cs;

import de.galberex.xzwo.cs.status.CsStatus;
import de.galberex.pb.PbStore;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;

public abstract class CsBaseModuleBackend
    extends BaseReferenceCountedObject {
    protected CsBaseModuleBackend(ReferenceCountedObjectSort sort) {
        super(sort);
    }

    public final boolean isGetInfoSupported() {
        // checkReleased and the hook run under the same lock, so a hook is only reached after the
        // released check has passed.
        synchronized(isMonitor) {
            checkReleased();
            return isGetInfoSupportedImpl();
        }
    }

    public final PbStore getInfo() {
        synchronized(isMonitor) {
            checkReleased();
            return getInfoImpl();
        }
    }

    public final boolean isGetConfigSupported() {
        synchronized(isMonitor) {
            checkReleased();
            return isGetConfigSupportedImpl();
        }
    }

    /**
     * Both flags are passed to getConfigImpl unchanged; what they include is up to the subclass.
     */
    public final PbStore getConfig(boolean includeDefaults,
                                   boolean includePrivateData) {
        synchronized(isMonitor) {
            checkReleased();
            return getConfigImpl(includeDefaults,includePrivateData);
        }
    }

    public final boolean isSetConfigSupported() {
        synchronized(isMonitor) {
            checkReleased();
            return isSetConfigSupportedImpl();
        }
    }

    public final void setConfig(PbStore config) {
        synchronized(isMonitor) {
            checkReleased();
            setConfigImpl(config);
        }
    }

    public final boolean isGetStatusSupported() {
        synchronized(isMonitor) {
            checkReleased();
            return isGetStatusSupportedImpl();
        }
    }

    public final CsStatus getStatus() {
        synchronized(isMonitor) {
            checkReleased();
            return getStatusImpl();
        }
    }

    /**
     * Default hooks: the supported check returns false and the matching operation throws. An
     * override should change both together so that the two stay consistent.
     */
    protected boolean isGetInfoSupportedImpl() {
        return false;
    }

    protected PbStore getInfoImpl() {
        throw new UnsupportedOperationException();
    }

    protected boolean isGetConfigSupportedImpl() {
        return false;
    }

    protected PbStore getConfigImpl(boolean includeDefaults,
                                    boolean includePrivateData) {
        throw new UnsupportedOperationException();
    }

    protected boolean isSetConfigSupportedImpl() {
        return false;
    }

    protected void setConfigImpl(PbStore config) {
        throw new UnsupportedOperationException();
    }

    protected boolean isGetStatusSupportedImpl() {
        return false;
    }

    protected CsStatus getStatusImpl() {
        throw new UnsupportedOperationException();
    }
}

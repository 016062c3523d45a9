/*
 * Computes the directory under the TRACE root where trace output is placed, from the product name
 * the runtime reports; the tracing service creates and clears this directory before opening its
 * writer.
 */
package de.galberex.tr_ipcxs;

import de.galberex.pb.PbException;
import de.galberex.pb.PbExpected;
import de.galberex.xzwo.pb.PbRuntimeInfo;
import de.galberex.pb.jna.runtime.PbJnaRuntimeInfo;
import de.galberex.xzwo.res.ResName;
import de.galberex.xzwo.res.ResNameComponent;
import de.galberex.xzwo.res.ResNameComponentList;
import de.galberex.xzwo.res.ResRoot;

public final class TrIpcxsTracingUtils {
    
    /**
     * Builds TRACE:/<product>/tracing. The result holds an exception when the runtime reports no
     * product name.
     */
    public static PbExpected<ResName> getTracingDirectory() {
        // Every PbException here, including the one for a missing product, comes back wrapped
        // inside the result instead of being thrown.
        try {
            final PbRuntimeInfo info = PbJnaRuntimeInfo.info();
            if (!info.getProduct().isPresent()) {
                throw PbException.newInstance("The product name is unavailable.");
            }
            
            final ResNameComponentList.Builder directoryName =
                    ResNameComponentList.Builder.newInstance();
            directoryName.add(ResNameComponent.newInstance(info.getProduct().get()));
            directoryName.add(ResNameComponent.newInstance("tracing"));
            
            // For a product named demo, the result is the TRACE root with the components demo and
            // tracing.
            return PbExpected.<ResName>of(ResName.newInstance(ResRoot.TRACE, directoryName.build()));
        } catch (final PbException e) {
            return PbExpected.<ResName>ofException(PbException.newInstance("Getting the tracing directory failed.", e));
        }
    }
    
    
    private TrIpcxsTracingUtils() {
        super();
    }
    
}

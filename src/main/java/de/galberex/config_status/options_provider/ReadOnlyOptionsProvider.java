/*
 * Read access to an options value held by a reference-counted provider, with one-shot change
 * notification through signalables and a hook that attaches a trace anchor.
 */
package de.galberex.config_status.options_provider;

import de.galberex.base.Signalable;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.trace.TraceAnchorFactory;

public interface ReadOnlyOptionsProvider<OPTIONS> extends PbRcObject {
    public void completeAnchor(final TraceAnchorFactory anchor);

    public OPTIONS getValue();

    public void addValueUpdatedSignalable(final Signalable signalable);
    
    public void removeValueUpdatedSignalable(final Signalable signalable);
}

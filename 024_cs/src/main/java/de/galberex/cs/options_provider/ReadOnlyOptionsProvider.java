package de.galberex.cs.options_provider;

import de.galberex.pb.PbSignalable;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.trace.TraceAnchorFactory;

/**
 * A read-only options provider.
 *
 * @param <OPTIONS>
 *            the type of the options
 */
public interface ReadOnlyOptionsProvider<OPTIONS> extends PbRcObject {

	/**
	 * Complete an anchor.
	 *
	 * @param anchor
	 *            the anchor factory to complete
	 */
	public void completeAnchor(TraceAnchorFactory anchor);

	/**
	 * Retrieve the options.
	 *
	 * @return the current options
	 */
	public OPTIONS getValue();

	/**
	 * Add a value updated signalable.
	 *
	 * @param signalable
	 *            the signalable
	 */
	public void addValueUpdatedSignalable(PbSignalable signalable);

	/**
	 * Remove a value updated signalable.
	 *
	 * @param signalable
	 *            the signalable previously added to
	 */
	public void removeValueUpdatedSignalable(PbSignalable signalable);
}

package de.galberex.cs.options_provider;

import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOriginator;
import de.galberex.base.Signalable;
import de.galberex.pb.PbVoid;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.trace.TraceAnchorFactory;

/**
 * A configurable options provider.
 *
 * @param <OPTIONS>
 *            the type of the options
 */
public interface OptionsProvider2<OPTIONS> extends PbRcObject {

	/**
	 * Complete the anchor.
	 * 
	 * @param anchorFactory
	 *            the anchor factory to complete
	 */
	public void completeAnchor(TraceAnchorFactory anchorFactory);

	/**
	 * Retrieve the options.
	 * 
	 * @return the current options
	 */
	public OPTIONS getValue();

	/**
	 * Set options.
	 * 
	 * @param originator
	 *            the originator of the request
	 * @param value
	 *            the new options
	 */
	public PbFutureResult<PbVoid, PbException> setValue(OPTIONS value, PbOriginator originator);

	/**
	 * Atomically set the options to the given updated value if the current value equals the expected value.
	 * 
	 * @param originator
	 *            the originator of the request
	 * @param expectedValue
	 *            the expected value
	 * @param value
	 *            the new value
	 * @return future containing the result of the operation. {@code true} if successful. False return indicates
	 *         that the actual value was not equal to the expected value.
	 */
	public PbFutureResult<Boolean, PbException> compareAndSetValue(
			OPTIONS expectedValue,
			OPTIONS value,
			PbOriginator originator);

	/**
	 * Add a value updated signalable.
	 *
	 * @param signalable
	 *            the signalable
	 */
	public void addValueUpdatedSignalable(Signalable signalable);

	/**
	 * Remove a value updated signalable.
	 *
	 * @param signalable
	 *            the signalable previously added to
	 */
	public void removeValueUpdatedSignalable(Signalable signalable);

}

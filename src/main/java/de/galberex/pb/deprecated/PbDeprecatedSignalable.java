/*
 * A single callback with no arguments and no result, for implementers to react to.
 */
package de.galberex.pb.deprecated;

public interface PbDeprecatedSignalable {
	public void onSignal();
}

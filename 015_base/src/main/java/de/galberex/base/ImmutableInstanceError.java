/*
 * An AssertionError with a fixed message saying the called method cannot run because the instance
 * is immutable.
 */
package de.galberex.base;

public class ImmutableInstanceError extends AssertionError {

	public ImmutableInstanceError() {
		super("The method of this class cannot be executed because the instance is immutable.");
	}
}

/*
 * Hands out non-negative int identifiers, reusing released ones before issuing new ones.
 * nextIdentifier marks the first value never issued, and unusedIdentifiers holds released values
 * below it; pop, push and inUse read or change both only while holding the monitor.
 */
package de.galberex.pb;

import java.util.TreeSet;

public final class PbIntIdentifierBox {

	public static PbIntIdentifierBox newInstance() {
		return new PbIntIdentifierBox();
	}

	private final Object monitor = new Object();
	private int nextIdentifier;
	private TreeSet<Integer> unusedIdentifiers = new TreeSet<Integer>();
	
	private PbIntIdentifierBox() {
	}

	public void push(int identifier) {
		PbArguments.checkGreaterOrEqual(identifier, "identifier", 0, "0");
		PbArguments.checkLess(identifier, "identifier", this.nextIdentifier, "nextIdentifier");

		synchronized (this.monitor) {
			// Releasing the same identifier twice with no pop in between throws, so one value
			// cannot end up handed out twice.
			if (!this.unusedIdentifiers.add(identifier)) {
				throw new IllegalArgumentException("Identifier already pushed.");
			}
		}
	}

	/**
	 * The lowest released identifier comes first: three pops give 0, 1 and 2; after push(1) the
	 * next pop gives 1 and the one after gives 3.
	 */
	public int pop() {
		final int result;
		
		synchronized (this.monitor) {
			Integer firstUnusedIdentifier = this.unusedIdentifiers.pollFirst();
			if (firstUnusedIdentifier != null) {
				result = firstUnusedIdentifier.intValue();
			} else {
				result = this.nextIdentifier;
				++this.nextIdentifier;
			}
		}
		
		return result;
	}

	public boolean inUse(int identifier) {
		PbArguments.checkGreaterOrEqual(identifier, "identifier", 0, "0");

		final boolean result;
		
		synchronized (this.monitor) {
			// True only for identifiers that have been issued and not released since.
			result = identifier < this.nextIdentifier && !this.unusedIdentifiers.contains(identifier);
		}
		
		return result;
	}
}

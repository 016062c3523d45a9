package de.galberex.ipc;

import de.galberex.pb.PbArguments;

import java.util.TreeSet;

/**
 * Hands out the identifiers of the pending requests of an IPC client session: non-negative long
 * values, reusing released ones lowest first before issuing new ones, so no two pending requests
 * share an identifier.
 */
public final class IpcRequestIdentifierBox {

	public static IpcRequestIdentifierBox newInstance() {
		return new IpcRequestIdentifierBox();
	}

	private final Object monitor = new Object();
	private long nextIdentifier;
	private final TreeSet<Long> unusedIdentifiers = new TreeSet<Long>();

	private IpcRequestIdentifierBox() {
	}

	/**
	 * Gives an identifier back once its request is done. Only an identifier that pop handed out and
	 * that is not yet back may be returned.
	 */
	public void push(long identifier) {
		// A negative identifier can never have come from pop, so it is rejected before the monitor
		// is taken.
		PbArguments.checkGreaterOrEqual(identifier, "identifier", 0L, "0");

		synchronized (this.monitor) {
			// nextIdentifier bounds what pop has issued. For example, after pops returned 0, 1 and
			// 2 it is 3, so 3 and above are rejected.
			if (identifier >= this.nextIdentifier) {
				throw new IllegalArgumentException("Identifier was never handed out.");
			}
			// TreeSet.add returns false for a duplicate, which catches a second push of the same
			// identifier.
			if (!this.unusedIdentifiers.add(identifier)) {
				throw new IllegalArgumentException("Identifier already pushed.");
			}
		}
	}

	public long pop() {
		synchronized (this.monitor) {
			// pollFirst takes the smallest released identifier. For example, with 5 and 2
			// released, the next pop returns 2.
			Long firstUnusedIdentifier = this.unusedIdentifiers.pollFirst();
			if (firstUnusedIdentifier != null) {
				return firstUnusedIdentifier.longValue();
			}
			return this.nextIdentifier++;
		}
	}
}

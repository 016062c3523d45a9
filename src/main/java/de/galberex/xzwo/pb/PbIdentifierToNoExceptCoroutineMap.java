package de.galberex.xzwo.pb;

import java.util.HashMap;
import java.util.Iterator;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbHaltException;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbNoExceptCoroutine;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbVoid;

/**
 * Treats the Coroutines as values.
 */
public final class PbIdentifierToNoExceptCoroutineMap implements Iterable<PbNoExceptCoroutine<PbVoid>> {

	/**
	 * @return the new instance of this type
	 */
	public static PbIdentifierToNoExceptCoroutineMap newInstance() {
		return new PbIdentifierToNoExceptCoroutineMap();
	}

	/**
	 * Constructor.
	 */
	private PbIdentifierToNoExceptCoroutineMap() {

	}

	/**
	 * @return {@code true} if this contains no coroutines
	 */
	public boolean isEmpty() {
		return intMap.isEmpty();
	}

	/**
	 * @return the number of coroutines in this
	 */
	public int size() {
		return intMap.size();
	}


	/**
	 * Tests, if this contains a coroutine with the given identifier
	 * @param identifier the name of the coroutine
	 * @return result of the test
	 */
	public boolean contains(final PbIdentifier identifier) {
		PbArguments.checkNotNull(identifier, "identifier");
		return intMap.containsKey(identifier);
	}

	/**
	 * @param identifier the name of the coroutine
	 * @return the coroutine with the given identifier or nothing
	 */
	public PbOptional<PbNoExceptCoroutine<PbVoid>> get(final PbIdentifier identifier) {
		PbArguments.checkNotNull(identifier, "identifier");
		return PbOptional.ofNullable(intMap.get(identifier));
	}

	/**
	 * @param identifier the name of the coroutine
	 * @param coroutine the coroutine to be added
	 * @return {@code true} if the coroutine could be added, {@code false} if
	 * another coroutine with the identifier exists. Then nothing has been added.
	 */
	public boolean add(final PbIdentifier identifier, final PbNoExceptCoroutine<PbVoid> coroutine) {
		PbArguments.checkNotNull(identifier, "identifier");
		PbArguments.checkNotNull(coroutine, "coroutine");
		if (intMap.containsKey(identifier)) {
			return false;
		}
		intMap.put(identifier, coroutine);
		return true;
	}

	/**
	 * Removes the coroutine with the given identifier.
	 * @param identifier the identifier of the coroutine to be removed
	 * @return the coroutine with the given identifier or nothing if such a coroutine does not exist
	 */
	public PbOptional<PbNoExceptCoroutine<PbVoid>> remove(final PbIdentifier identifier) {
		PbArguments.checkNotNull(identifier, "identifier");
		return PbOptional.ofNullable(intMap.remove(identifier));
	}

	/**
	 * Clears the current instance.
	 */
	public void clear() {
		intMap.clear();
	}

	@Override
	public Iterator<PbNoExceptCoroutine<PbVoid>> iterator() {
		// The iteration order is HashMap order, not insertion order.
		return intMap.values().iterator();
	}

	/**
	 * Process all coroutines under the assertion that all coroutines have to be finished.
	 */
	public void processAllAndAssertEmpty() {
		processAll();
		// A coroutine that is still unfinished after one pass makes this assertion fail.
		PbAsserts.assertTrue(intMap.isEmpty(), "intMap.isEmpty()");
	}

	/**
	 * Process the coroutines one by one under the assertion that all
	 * coroutines have to be finished afterwards.
	 */
	public void processOneByOneAndAssertEmpty() {
		processOneByOne();
		PbAsserts.assertTrue(intMap.isEmpty(), "intMap.isEmpty()");
	}

	/**
	 * Process all coroutines.
	 * 
	 * @return if every coroutine has finished.
	 */
	public boolean processAll() {
		// Unlike processOneByOne, this keeps going after an unfinished coroutine, so every
		// coroutine gets one process step per call.
		for(final Iterator<PbNoExceptCoroutine<PbVoid>> it = intMap.values().iterator() ; it.hasNext() ; ) {
			PbNoExceptCoroutine<PbVoid> coroutine = it.next();
			if (!coroutine.process()) {
				continue;
			}
			try {
				// getResult is called so that a halt surfaces; the result itself is ignored.
				coroutine.getResult();
			} catch (PbHaltException e) {
				// a halted coroutine is removed like a finished one
			} finally {
				// Removal happens in finally, so a finished coroutine is removed even if getResult
				// throws something other than PbHaltException. Removing through the iterator
				// avoids a ConcurrentModificationException.
				it.remove();
			}
		}
		return intMap.isEmpty();
	}

	/**
	 * Process each coroutine from the first to the last coroutine until one
	 * has not finished. A finished coroutine is removed and the next one gets
	 * processed. If every coroutine has finished then this map will be empty
	 * and this method will return {@code true}.
	 * 
	 * @return if every coroutine has finished. Then {@code true} will be
	 *         returned.
	 */
	public boolean processOneByOne() {
		// "First to last" means HashMap iteration order, which is unspecified and not insertion
		// order.
		for(final Iterator<PbNoExceptCoroutine<PbVoid>> it = intMap.values().iterator() ; it.hasNext() ; ) {
			final PbNoExceptCoroutine<PbVoid> coroutine = it.next();
			if (!coroutine.process()) {
				// Stopping at the first unfinished coroutine means coroutines after it are not
				// processed in this call.
				return false;
			}
			try {
				coroutine.getResult();
			} catch (PbHaltException e) {
				// a halted coroutine is removed like a finished one
			} finally {
				it.remove();
			}
		}
		return intMap.isEmpty();
	}

	private final HashMap<PbIdentifier, PbNoExceptCoroutine<PbVoid>> intMap = new HashMap<>();

}

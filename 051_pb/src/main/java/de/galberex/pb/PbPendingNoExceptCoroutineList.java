/*
 * Keeps a bounded list of pending coroutines that produce no result, and drains it by stepping
 * them. add refuses new entries once the bound is reached. processAll steps every entry once and
 * removes each that reports completion. processOneByOne steps entries in insertion order and stops
 * at the first one still pending. A finished entry has its result read, with PbHaltException
 * swallowed, and is then removed even if reading throws.
 */
package de.galberex.pb;

import static de.galberex.pb.PbArguments.checkNotNull;

import java.util.ArrayList;
import java.util.Iterator;

public final class PbPendingNoExceptCoroutineList
        implements Iterable<PbNoExceptCoroutine<PbVoid>> {

    public static PbPendingNoExceptCoroutineList newInstance() {
        // The default bound is the largest PbIntPositive, which makes the list effectively
        // unbounded.
        return new PbPendingNoExceptCoroutineList(PbIntPositive.MAX_VALUE);
    }

    // CHECKSTYLE IGNORE HiddenField [5 LINES]
    public static PbPendingNoExceptCoroutineList newInstance(
            PbIntPositive maxSize) {
        return new PbPendingNoExceptCoroutineList(maxSize);
    }

    private final PbIntPositive fixMaxSize;

    private final ArrayList<PbNoExceptCoroutine<PbVoid>> intList;

    private PbPendingNoExceptCoroutineList(
            PbIntPositive maxSize) {
        this.intList = new ArrayList<>();
        checkNotNull(maxSize, "maxSize");
        this.fixMaxSize = maxSize;
    }

    public boolean isEmpty() {
        return intList.isEmpty();
    }

    public int size() {
        return intList.size();
    }

    public boolean add(PbNoExceptCoroutine<PbVoid> pendingOperation) {
        // A full list returns false and leaves the list unchanged; callers must handle the
        // rejected operation themselves.
        if (intList.size() == fixMaxSize.intValue()) {
            return false;
        }
        intList.add(pendingOperation);
        return true;
    }

    public void clear() {
        intList.clear();
    }

    @Override
    public Iterator<PbNoExceptCoroutine<PbVoid>> iterator() {
        return intList.iterator();
    }

    public void processAllAndAssertEmpty() {
        processAll();
        // Fails if any entry was still unfinished after the single pass.
        PbAsserts.assertTrue(intList.isEmpty(), "intList.isEmpty()");
    }

    public void processOneByOneAndAssertEmpty() {
        processOneByOne();
        PbAsserts.assertTrue(intList.isEmpty(), "intList.isEmpty()");
    }

    public boolean processAll() {
        Iterator<PbNoExceptCoroutine<PbVoid>> it = intList.iterator();
        while (it.hasNext()) {
            PbNoExceptCoroutine<PbVoid> pendingOperation = it.next();
            // A true return from process counts as finished. Pending entries stay for a later
            // pass, and removing through the iterator avoids a ConcurrentModificationException.
            if (pendingOperation.process()) {
                try {
                    // Reading the result lets any failure surface. Only PbHaltException is
                    // swallowed; other exceptions propagate, but finally still removes the entry.
                    pendingOperation.getResult();
                } catch (PbHaltException pbe) {
                    // Ignore.
                } finally {
                    it.remove();
                }
            }
        }
        // True only when every entry finished in this pass.
        return intList.isEmpty();
    }

    public boolean processOneByOne() {
        Iterator<PbNoExceptCoroutine<PbVoid>> it = intList.iterator();
        while (it.hasNext()) {
            PbNoExceptCoroutine<PbVoid> pendingOperation = it.next();
            if (!pendingOperation.process()) {
                // Stops at the first unfinished entry, so later entries are not stepped in this
                // call and order is kept.
                return false;
            }
            try {
                pendingOperation.getResult();
            } catch (PbHaltException pbe) {
                // Ignore.
            } finally {
                it.remove();
            }
        }
        return intList.isEmpty();
    }
}

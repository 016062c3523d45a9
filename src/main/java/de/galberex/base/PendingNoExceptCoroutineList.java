/*
 * Holds a capped, ordered list of pending coroutines that callers drive by calling processAll or
 * processOneByOne again and again. A coroutine whose process() returns true has its result
 * fetched, with any PbHaltException dropped, and is then removed. A halt flag set on the list is
 * pushed to every held coroutine and to each one added later, and clear() empties the list without
 * resetting that flag.
 */
package de.galberex.base;

import java.util.ArrayList;
import java.util.Iterator;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbHaltException;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbNoExceptCoroutine;
import de.galberex.pb.PbVoid;

public final class PendingNoExceptCoroutineList implements Iterable<PbNoExceptCoroutine<PbVoid>> {
  public static PendingNoExceptCoroutineList newInstance() {
    // Without an explicit cap the limit is PbIntPositive.MAX_VALUE, so add fails only at that
    // size.
    return new PendingNoExceptCoroutineList(PbIntPositive.MAX_VALUE);
  }

  public static PendingNoExceptCoroutineList newInstance(PbIntPositive maxSize) {
    return new PendingNoExceptCoroutineList(maxSize);
  }

  private PendingNoExceptCoroutineList(PbIntPositive maxSize) {
    PbArguments.checkNotNull(maxSize, "maxSize");

    this.fixMaxSize = maxSize;
  }

  public boolean isEmpty() {
    return intList.isEmpty();
  }

  public int size() {
    return intList.size();
  }

  public boolean canAdd() {
    return intList.size() < fixMaxSize.intValue();
  }

  public boolean add(PbNoExceptCoroutine<PbVoid> coroutine) {
    // At the cap the coroutine is refused with false and left untouched, so it does not receive
    // the halt flag either.
    if (intList.size() == fixMaxSize.intValue()) {
      return false;
    }

    // A coroutine added after setHalt2 gets the flag at once, so every held coroutine shares the
    // same halt state.
    if (extHalt2) {
      coroutine.setHalt2();
    }

    intList.add(coroutine);

    return true;
  }

  public void clear() {
    intList.clear();
  }

  // Iterator:

  @Override
  public Iterator<PbNoExceptCoroutine<PbVoid>> iterator() {
    return intList.iterator();
  }

  // State:

  public boolean isHalt2() {
    return extHalt2;
  }

  public void setHalt2() {
    // Once set, the flag stays set; a second call returns without visiting the coroutines again.
    if (extHalt2) {
      // SHORTCUT:
      return;
    }

    extHalt2 = true;

    for (PbNoExceptCoroutine<PbVoid> coroutine : intList) {
      coroutine.setHalt2();
    }
  }

  // Processing:

  public void processAllAndAssertEmpty() {
    processAll();
    PbAsserts.assertTrue(intList.isEmpty(), "intList.isEmpty()");
  }

  public void processOneByOneAndAssertEmpty() {
    processOneByOne();
    PbAsserts.assertTrue(intList.isEmpty(), "intList.isEmpty()");
  }

  public boolean processAll() {
    // Unlike processOneByOne, an unfinished coroutine is skipped and the rest still get a turn, so
    // later entries can finish and leave before earlier ones.
    for (Iterator<PbNoExceptCoroutine<PbVoid>> it = intList.iterator(); it.hasNext();) {
      PbNoExceptCoroutine<PbVoid> coroutine = it.next();

      if (!coroutine.process()) {
        continue;
      }

      // getResult is called only to complete the coroutine; a PbHaltException from a halted one is
      // dropped, and the finally block removes the entry through the iterator either way.
      try {
        coroutine.getResult();
      } catch (PbHaltException e) {
      } finally {
        it.remove();
      }
    }

    return intList.isEmpty();
  }

  public boolean processOneByOne() {
    // Coroutines are driven strictly in order: the first one that is not finished ends the pass
    // with false, so nothing behind it is processed until it completes.
    for (Iterator<PbNoExceptCoroutine<PbVoid>> it = intList.iterator(); it.hasNext();) {
      PbNoExceptCoroutine<PbVoid> coroutine = it.next();

      if (!coroutine.process()) {
        return false;
      }

      try {
        coroutine.getResult();
      } catch (PbHaltException e) {
      } finally {
        it.remove();
      }
    }

    return intList.isEmpty();
  }

  private final PbIntPositive fixMaxSize;

  private final ArrayList<PbNoExceptCoroutine<PbVoid>> intList = new ArrayList<>();

  private boolean extHalt2;
}

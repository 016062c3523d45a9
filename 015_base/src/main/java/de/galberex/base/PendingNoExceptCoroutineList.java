package de.galberex.base;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * <p>
 * This class stores a list of pending operations and provides a processAll() method that processes all pending operations. The pending
 * operation objects have to be created by the user and turned into pending operations by adding them into this class. This class removes
 * all pending operations that have finished.
 */
public final class PendingNoExceptCoroutineList implements java.lang.Iterable<NoExceptCoroutine<VoidType>>
{
   public static PendingNoExceptCoroutineList newInstance()
   {
      // Without a limit argument, the capacity is Increment.MAX_VALUE.
      return new PendingNoExceptCoroutineList(Increment.MAX_VALUE);
   }

   public static PendingNoExceptCoroutineList newInstance(Increment maxSize)
   {
      return new PendingNoExceptCoroutineList(maxSize);
   }

   private final Increment                                fixMaxSize;
   private final ArrayList<NoExceptCoroutine<VoidType>> intList = new ArrayList<>();

   private PendingNoExceptCoroutineList(Increment maxSize)
   {
      Arguments.checkNotNull(maxSize, "maxSize");

      this.fixMaxSize = maxSize;
   }

   public boolean isEmpty()
   {
      return this.intList.isEmpty();
   }

   public int size()
   {
      return this.intList.size();
   }

   /**
    * Adds the pending operation to the list of pending operations.
    * 
    * @param pendingOperation
    *           a pending operation, never {@code null}.
    * @return {@code false} if the pendingOperation cannot be added to the list of pending operations.
    */
   public boolean add(NoExceptCoroutine<VoidType> pendingOperation)
   {
      // This is an equality test, so the list refuses new operations once it holds exactly the
      // maximum. Callers must handle the false return. A null operation is not rejected here.
      if (this.intList.size() == this.fixMaxSize.intValue())
      {
         return false;
      }
      this.intList.add(pendingOperation);
      return true;
   }

   public void clear()
   {
      this.intList.clear();
   }

   @Override
   public Iterator<NoExceptCoroutine<VoidType>> iterator()
   {
      return this.intList.iterator();
   }

   public void processAllAndAssertEmpty()
   {
      processAll();
      Asserts.assertTrue(this.intList.isEmpty(),  "intList.isEmpty()");
   }

   public void processOneByOneAndAssertEmpty()
   {
      processOneByOne();
      Asserts.assertTrue(this.intList.isEmpty(), "intList.isEmpty()");
   }

   /**
    * Processes each pending operation once and removes the ones that have ended.
    * 
    * @return {@code true} if all pending operations have been executed and are not in the list anymore, {@code false} otherwise.
    */
   public boolean processAll()
   {
      // Each pass runs every unfinished operation exactly once. Ended operations are removed
      // through the iterator, so removal during the pass never causes a
      // ConcurrentModificationException.
      final Iterator<NoExceptCoroutine<VoidType>> it = this.intList.iterator();
      while (it.hasNext())
      {
         NoExceptCoroutine<VoidType> pendingOperation = it.next();
         if (!pendingOperation.process())
         {
            continue;
         }
         try
         {
            // The result is discarded, because the element type is VoidType. A HaltException is
            // swallowed, because a halted operation has still ended.
            pendingOperation.getResult();
         }
         catch (HaltException e)
         {
            // a halted operation has ended as well
         }
         finally
         {
            // The operation is removed in finally, so an ended operation leaves the list even if
            // getResult() throws an unchecked exception.
            it.remove();
         }
      }
      return this.intList.isEmpty();
   }

   /**
    * Processes the pending operations in order and stops at the first one that has not ended.
    * 
    * @return {@code true} if all pending operations have been executed and are not in the list anymore, {@code false} otherwise.
    */
   public boolean processOneByOne()
   {
      final Iterator<NoExceptCoroutine<VoidType>> it = this.intList.iterator();
      while (it.hasNext())
      {
         NoExceptCoroutine<VoidType> pendingOperation = it.next();
         // The method stops at the first unfinished operation, so later operations are not
         // processed in this pass and their order is kept.
         if (!pendingOperation.process())
         {
            return false;
         }
         try
         {
            pendingOperation.getResult();
         }
         catch (HaltException e)
         {
            // a halted operation has ended as well
         }
         finally
         {
            it.remove();
         }
      }
      return this.intList.isEmpty();
   }
}

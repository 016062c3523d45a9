package de.galberex.base.events;

import de.galberex.pb.PbArguments;
import de.galberex.base.BaseModule;
import de.galberex.base.Classes;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeSet;

/**
 * Simple helper to register {@link EventQueue}s for one or several {@link Event} classes.
 */
public final class EventQueueRegistrar
    extends BaseReferenceCountedObject {

  /**
   * The {@link ReferenceCountedObjectSort} for {@link EventQueueRegistrar}.
   */
  public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(BaseModule.INSTANCE, EventQueueRegistrar.class);

  /**
   * Create a new {@link EventQueueRegistrar}.
   *
   * @return a new {@link EventQueueRegistrar}.
   */
  public static EventQueueRegistrar newInstance() {
    // A new registrar starts with no entries.
    return new EventQueueRegistrar();
  }

  /** Registered {@link EventQueue} and {@link Event} class for the first entry. */
  private EntryStruct intFirstEntry;

  /** Registered {@link EventQueue}s and {@link Event} classes. */
  private ArrayList<EntryStruct> intRemainingEntries;

  /** Constructor. */
  private EventQueueRegistrar() {
    // base
    super(SORT);
  }

  /**
   * Register an {@link EventQueue} to receive all {@link Event}s of the specified {@link Event} classes.
   * 
   * @param eventQueue the {@link EventQueue} listening to events, not <code>null</code>.
   * @param eventClasses the {@link Event} classes, not <code>null</code>.
   */
  @SuppressWarnings("unchecked")
  @SafeVarargs
  public final void registerQueue(EventQueue eventQueue, Class<? extends Event>... eventClasses) {
    // The first entry is kept outside the list, so a single registration needs no ArrayList. The
    // list is created lazily, only when a second queue registers.
    synchronized(this.isMonitor) {
      checkReleased();
      // handle first entry
      if (this.intFirstEntry == null) {
        // The queue is retained here. The registrar then owns that reference until the entry is
        // removed or the registrar is released.
        this.intFirstEntry = new EntryStruct(eventQueue, eventClasses);
        return;
      }
      // find existing entry
      EntryStruct entry = null;
      if (this.intFirstEntry.fixEventQueue.equals(eventQueue)) {
        entry = this.intFirstEntry;
      } else if ((this.intRemainingEntries != null) && (! this.intRemainingEntries.isEmpty())) {
        for (final EntryStruct remainingEntry : this.intRemainingEntries) {
          if (remainingEntry.fixEventQueue.equals(eventQueue)) {
            entry = remainingEntry;
            break;
          }
        }
      }
      // add to existing entry
      if (entry != null) {
        // Adding to an existing entry retains nothing more, so each queue is retained only once
        // however often it is registered. Classes already present are ignored by the set.
        for (final Class<? extends Event> eventClass : eventClasses) {
          entry.extEventClasses.add(eventClass);
        }
        return;
      }
      // create new entry
      if (this.intRemainingEntries == null) {
        this.intRemainingEntries = new ArrayList<>();
      }
      // A queue not yet present gets its own entry and is retained once.
      this.intRemainingEntries.add(new EntryStruct(eventQueue, eventClasses));
    }
  }

  /**
   * De-register an {@link EventQueue} to no longer receive the specified {@link Event} classes.
   * 
   * @param eventQueue the {@link EventQueue} listening to events, not <code>null</code>.
   * @param eventClasses the {@link Event} classes, not <code>null</code>.
   */
  @SuppressWarnings("unchecked")
  @SafeVarargs
  public final void deregisterQueue(EventQueue eventQueue, Class<? extends Event>... eventClasses) {
    synchronized(this.isMonitor) {
      checkReleased();
      // handle first entry
      if (this.intFirstEntry == null) {
        return;
      }
      if (this.intFirstEntry.fixEventQueue.equals(eventQueue)) {
        for (final Class<? extends Event> eventClass : eventClasses) {
          this.intFirstEntry.extEventClasses.remove(eventClass);
        }
        // Once an entry has no classes left, its queue reference is released. The last remaining
        // entry is then moved into the first slot, so the first slot is filled whenever any entry
        // exists.
        if (this.intFirstEntry.extEventClasses.isEmpty()) {
          References.cleanup(this.intFirstEntry.fixEventQueue);
          if ((this.intRemainingEntries != null) && (! this.intRemainingEntries.isEmpty())) {
            // Taking the last element avoids shifting the list. Because of this, the order in
            // which queues receive events can change.
            this.intFirstEntry = this.intRemainingEntries.remove(this.intRemainingEntries.size()-1);
          } else {
            this.intFirstEntry = null;
          }
        }
        return;
      }
      // find existing entry
      if ((this.intRemainingEntries != null) && (! this.intRemainingEntries.isEmpty())) {
        for (final Iterator<EntryStruct> it = this.intRemainingEntries.iterator(); it.hasNext();) {
          final EntryStruct remainingEntry = it.next();
          if (remainingEntry.fixEventQueue.equals(eventQueue)) {
            for (final Class<? extends Event> eventClass : eventClasses) {
              remainingEntry.extEventClasses.remove(eventClass);
            }
            if (remainingEntry.extEventClasses.isEmpty()) {
              References.cleanup(remainingEntry.fixEventQueue);
              it.remove();
            }
            // Each queue appears in at most one entry, so the search stops at the first match.
            break;
          }
        }
      }
    }
  }

  /** De-register an {@link EventQueue} to receive any {@link Event}s. */
  public final void deregisterQueue(EventQueue eventQueue) {
    synchronized(this.isMonitor) {
      checkReleased();
      // handle first entry
      if (this.intFirstEntry == null) {
        return;
      }
      // Drops the queue whatever classes it holds, and releases its reference exactly once.
      if (this.intFirstEntry.fixEventQueue.equals(eventQueue)) {
        References.cleanup(this.intFirstEntry.fixEventQueue);
        if ((this.intRemainingEntries != null) && (! this.intRemainingEntries.isEmpty())) {
          this.intFirstEntry = this.intRemainingEntries.remove(this.intRemainingEntries.size()-1);
        } else {
          this.intFirstEntry = null;
        }
        return;
      }
      // find existing entry
      if ((this.intRemainingEntries != null) && (! this.intRemainingEntries.isEmpty())) {
        for (final Iterator<EntryStruct> it = this.intRemainingEntries.iterator(); it.hasNext();) {
          final EntryStruct remainingEntry = it.next();
          if (remainingEntry.fixEventQueue.equals(eventQueue)) {
            References.cleanup(remainingEntry.fixEventQueue);
            it.remove();
            break;
          }
        }
      }
    }
  }

  /**
   * Offer an {@link Event} to the registered {@link EventQueue}s.
   *
   * @param event the {@link Event} to offer, not <code>null</code>.
   */
  public void offerEvent(Event event) {
    synchronized(this.isMonitor) {
      checkReleased();
      if (this.intFirstEntry == null) {
        return;
      }
      // Matching uses the exact runtime class. A subclass of a registered event class is not
      // delivered.
      if (this.intFirstEntry.extEventClasses.contains(event.getClass())) {
        this.intFirstEntry.fixEventQueue.offer(event);
      }
      if ((this.intRemainingEntries != null) && (! this.intRemainingEntries.isEmpty())) {
        for (final EntryStruct remainingEntry : this.intRemainingEntries) {
          if (remainingEntry.extEventClasses.contains(event.getClass())) {
            remainingEntry.fixEventQueue.offer(event);
          }
        }
      }
    }
  }

  /**
   * Offer an {@link Event} to the registered {@link EventQueue}s.
   *
   * @param eventFactory the {@link Event.Factory} to produce the {@link Event} to offer, not <code>null</code>.
   */
  public void offerEvent(Event.Factory eventFactory) {
    PbArguments.checkNotNull(eventFactory, "eventFactory");
    synchronized(this.isMonitor) {
      checkReleased();
      if (this.intFirstEntry == null) {
        return;
      }
      // The event is created only when at least one queue is registered. It is released in
      // finally, so queues that want the event must retain it on offer, even if an offer throws.
      final Event event = eventFactory.newInstance();
      try {
        if (this.intFirstEntry.extEventClasses.contains(event.getClass())) {
          this.intFirstEntry.fixEventQueue.offer(event);
        }
        if ((this.intRemainingEntries != null) && (! this.intRemainingEntries.isEmpty())) {
          for (final EntryStruct remainingEntry : this.intRemainingEntries) {
            if (remainingEntry.extEventClasses.contains(event.getClass())) {
              remainingEntry.fixEventQueue.offer(event);
            }
          }
        }
      } finally {
        References.cleanup(event);
      }
    }
  }

  /**
   * Releases the one reference held for each registered queue. The entry fields are not cleared.
   */
  @Override
  protected void onRelease() {
    if (this.intFirstEntry == null) {
      return;
    }
    // cleanup queues
    References.cleanup(this.intFirstEntry.fixEventQueue);
    if ((this.intRemainingEntries != null) && (! this.intRemainingEntries.isEmpty())) {
      for (final EntryStruct remainingEntry : this.intRemainingEntries) {
        References.cleanup(remainingEntry.fixEventQueue);
      }
    }
  }

  /** Helper structure for an {@link EventQueue} and its sorted {@link Event} classes. */
  private final static class EntryStruct {

    /** The registered {@link EventQueue}, not <code>null</code>. */
    public final EventQueue fixEventQueue;

    /** The registered {@link Event} classes, sorted, maybe empty. */
    public final TreeSet<Class<? extends Event>> extEventClasses = new TreeSet<>(Classes.NAME_COMPARATOR);

    /**
     * Constructor.
     *
     * @param eventQueue the {@link EventQueue} listening to events, not <code>null</code>, will be retained.
     * @param eventClasses the variable length sequence of registered {@link Event} classes, not <code>null</code>.
     */
    @SafeVarargs
    public EntryStruct(EventQueue eventQueue, Class<? extends Event>... eventClasses) {
      PbArguments.checkNotNull(eventQueue, "eventQueue");
      PbArguments.checkNotNull(eventClasses, "eventClasses");
      // retain
      this.fixEventQueue = References.retain(eventQueue);
      // fill
      for (final Class<? extends Event> eventClass : eventClasses) {
        this.extEventClasses.add(eventClass);
      }
    }

  }

}

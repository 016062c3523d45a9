package de.galberex.pb;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * This class provides an object that can be used to remotely alert event driven
 * objects associated with an alert object so that they terminate *actively*.
 *
 * <p>
 * Unlike synchronization barriers, that are often used for this task, using
 * alert objects (aka. alerts) makes cancellation of event driven objects
 * actively possible.
 *
 * <p>
 * The alert can be in two states `set` and `unset`.
 *
 * <p>
 * The underlying model of this class is: The alert represents a wait spot in
 * the execution flow. A wait spot can be blocked or unblocked. Event driven
 * objects can pass an alert and so wait for the set event of an alert. While
 * the alert is set, no event driven object will wait for it.
 *
 * <p>
 * The {@link #set} method signals any blocked waiters. If the alert is already
 * set, the method will have no effect. Signalled waiters pass the alert.
 *
 * <p>
 * The {@link #unset} method reset the state, so that waiters must block again.
 * If the alert is already unset, the method will have no effect.
 *
 * <p>
 * Event driven objects can wait for an alert synchronously by calling method
 * {@link #waitSet}. In this case the caller must be able to suspend. If an
 * event driven object cannot suspend, the alert object must be associated with
 * another event driven object that will signal in the long run to avoid
 * deadlocks.
 *
 * <p>
 * An alert object can be associated with alertables, other alerts, signals and
 * barriers, which are notified when the alert gets set.
 *
 * <p>
 * An alert object can be disassociated from another event driven object. In
 * this case the cancellation process cannot be propagated any more and hence
 * event driven objects can reside so that they block forever, if the
 * application uses them badly.
 *
 * <p>
 * {@link #toString} returns the string form of the state snapshot from
 * {@link #store}.
 *
 */
public final class PbAlert {

    /**
     * All state below is guarded by this private monitor, so outside code cannot lock it and
     * cannot interfere with set, unset and the association methods.
     */
    private final Object monitor = new Object();
    private boolean isSet;

    // Features that can be associated with this alert.
    private PbSignalable thisSignalable; // Cached result (lazy).
    private PbAlertable thisAlertable; // Cached result (lazy).
    /**
     * Created on the first waitSet call only, in the blocked state exactly when the alert is
     * unset, and from then on kept in step by set and unset.
     */
    private PbBarrier waitBarrier; // Barrier for passing the alert (lazy).
    /**
     * Each kind keeps its first member in a plain field and any further members in a set created
     * on demand, which avoids building a set in the common case of one association.
     */
    private PbAlertable alertable; // 1st alertable.
    private Set<PbAlertable> alertables; // 2..N alertables.
    private PbAlert alert; // 1st alert.
    private Set<PbAlert> alerts; // 2..N alerts.
    private PbSignal signal; // 1st signal.
    private Set<PbSignal> signals; // 2.. signals.
    private PbBarrier barrier; // 1st barrier.
    private Set<PbBarrier> barriers; // 2..N barriers.

    /**
     * Factory method for creating a new instance of class {@link PbAlert}.
     *
     * <p>
     * Made instantiable only via factory method.
     *
     * @return a new instance of class {@link PbAlert}.
     */
    static public PbAlert newInstance()
    {
	return new PbAlert();
    }

    // Private default constructor.
    //
    private PbAlert()
    {
    }

    /**
     * Returns `true` if the alert is set, `false` otherwise.
     *
     * @return `true` if the alert is set, `false` otherwise.
     */
    public boolean isSet()
    {

	synchronized (monitor) 
	{
	    return isSet;
	}
	
    }

    /**
     * Sets the alert.
     *
     * <p>
     * The operation does signal waiting objects immediately, if the alert was
     * unset. If the alert was already set, the operation will have no effect.
     *
     * <p>
     * Method returns immediately.
     */
    public void set()
    {

	PbAlert chainedAlert = null;
	Set<PbAlert> chainedAlerts = null;

	synchronized (monitor) 
	{
	    // A second set returns here without notifying anyone, which makes set idempotent.
	    if (isSet)
		return;
	    else
		isSet = true;

	    // Waiters go first so that threads in waitSet are released even if notifying an associated
	    // object below throws.
	    if (waitBarrier != null)
		waitBarrier.unblock();

	    if (alertable != null) 
	    {
		// Every association is one-shot: it is notified once and then dropped, so an alert that is
		// unset and set again does not notify the same objects a second time.
		alertable.alert();
		alertable = null;
	    }

	    if (alertables != null) 
	    {
		for (PbAlertable alertable : alertables)
		    alertable.alert();
		alertables.clear();
	    }

	    if (alert != null) 
	    {
		// Chained alerts are set after this monitor is released, and a cycle of alerts ends at
		// the isSet check of the first alert instead of recursing forever.
		chainedAlert = alert;
		alert = null;
	    }

	    if (alerts != null) 
	    {
		chainedAlerts = new HashSet<>(alerts);
		alerts.clear();
	    }

	    if (signal != null) 
	    {
		signal.setAsserted();
		signal = null;
	    }

	    if (signals != null) 
	    {
		for (PbSignal signal : signals)
		    signal.setAsserted();
		signals.clear();
	    }

	    if (barrier != null) 
	    {
		barrier.unblock();
		barrier = null;
	    }

	    if (barriers != null) 
	    {
		for (PbBarrier barrier : barriers)
		    barrier.unblock();
		barriers.clear();
	    }
	}

	if (chainedAlert != null)
	    chainedAlert.set();

	if (chainedAlerts != null) 
	{
	    for (PbAlert alert : chainedAlerts)
		alert.set();
	}
    }

    /**
     * Resets the alert.
     *
     * <p>
     * Waiting objects remains waiting.
     *
     * <p>
     * If the alert was already unset, the operation will have no effect.
     *
     * <p>
     * Method returns immediately.
     */
    public void unset()
    {

	synchronized (monitor) 
	{
	    // Associations cleared by an earlier set are not restored, so objects must be added again
	    // to be notified by a later set.
	    if (isSet)
		isSet = false;

	    // Blocking the shared barrier again makes later calls to waitSet wait for the next set.
	    if (waitBarrier != null)
		waitBarrier.block();
	}
	
    }

    /**
     * Method returns, if the alert is set.
     *
     * <p>
     * May pass immediately.
     *
     * @throws InterruptedException
     *             if current thread unblocks for interrupt
     *             <p>
     *             Before this method throws an exception that indicates an
     *             unblock for interrupt, the thread may have actually changed
     *             the state of this object. It can be that the thread already
     *             blocked and indicates now the up levels, that this happened
     *             and so breaks the wait. The up levels can then continue.
     */
    public void waitSet() throws InterruptedException
    {

	// The barrier is copied out while the monitor is held, and pass is called outside it, so a
	// thread waiting there does not stop set from taking the monitor and releasing it.
	PbBarrier waitBarrier = null;

	synchronized (monitor) 
	{
	    if (this.waitBarrier == null) 
	    {
		// A new barrier starts unblocked when the alert is already set, so the call passes at
		// once.
		this.waitBarrier = PbBarrier.newInstance(!isSet);
	    }
	    waitBarrier = this.waitBarrier;
	}

	waitBarrier.pass();
	
    }

    /**
     * Method returns, if the alert is set or timeout expired.
     *
     * <p>
     * Method may pass immediately or block.
     *
     * <p>
     * The method returns if the timeout elapsed or the alert got set before or
     * while calling the method.
     *
     * @param time
     *            the duration in units
     * @param unit
     *            the time unit
     * @return `true` if the alert got set before or while calling the method;
     *         `false` if the timeout expired.
     * @throws InterruptedException
     *             if current thread unblocks for interrupt
     *             <p>
     *             Before this method throws an exception that indicates an
     *             unblock for interrupt, the thread may have actually changed
     *             the state of this object. It can be that the thread already
     *             blocked and indicates now the up levels, that this happened
     *             and so breaks the wait. The up levels can then continue.
     *
     */
    public boolean waitSet(long time, TimeUnit unit) throws InterruptedException
    {

	PbBarrier waitBarrier = null;

	synchronized (monitor) 
	{
	    if (this.waitBarrier == null) 
	    {
		this.waitBarrier = PbBarrier.newInstance(!isSet);
	    }
	    waitBarrier = this.waitBarrier;
	}

	// The returned value comes from the barrier, so a true result means the barrier was unblocked
	// within the timeout.
	return waitBarrier.pass(time, unit);
	
    }

    /**
     * Returns `true` if this alert has associated alertables, `false` otherwise.
     *
     * @return `true` if this alert has associated alertables, `false` otherwise.
     */
    public boolean hasAlertables()
    {

	synchronized (monitor) 
	{
	    // The set can exist and be empty once its members are notified or removed, so emptiness is
	    // checked and not only null.
	    return alertable != null || alertables != null && !alertables.isEmpty();
	}
	
    }

    /**
     * Associates the specified `alertable` with this alert.
     *
     * <p>
     * If the alert is already set, then the specified `alertable` will be alerted
     * instead of being associated.
     *
     * @param alertable
     *            the alertable interface of an event driven object that can be
     *            alerted by an alert if the alert gets set.
     */
    public void addAlertable(PbAlertable alertable)
    {

	PbArguments.checkNotNull(alertable, "alertable");

	synchronized (monitor) 
	{
	    // Adding to an alert that is already set notifies at once instead of storing, so a late
	    // registration cannot miss the event.
	    if (isSet) 
	    {
		alertable.alert();
		return;
	    }

	    if (this.alertable == null)
		this.alertable = alertable;
	    else if (this.alertable == alertable)
		return;
	    else {
		if (alertables == null)
		    alertables = new HashSet<>();
		alertables.add(alertable);
	    }
	}
	
    }

    /**
     * Dissociates the specified `alertable` from this alert.
     *
     * <p>
     * If the specified `alertable` is not associated with this alert, the method
     * have no effect.
     *
     * @param alertable
     *            the alertable interface of an event driven object that can be
     *            alerted by an alert if the alert gets set.
     */
    public void removeAlertable(PbAlertable alertable)
    {

	PbArguments.checkNotNull(alertable, "alertable");

	synchronized (monitor) 
	{
	    // When the first slot is removed, any member of the set moves into it, so the first slot
	    // is empty only when the set is empty too.
	    if (this.alertable == alertable)
		this.alertable = removeFirstOfNullableSet(alertables);
	    else if (alertables != null)
		alertables.remove(alertable);
	}
	
    }

    /**
     * Returns `true` if this alert has associated alerts, `false` otherwise.
     *
     * @return `true` if this alert has associated alerts, `false` otherwise.
     */
    public boolean hasAlerts()
    {

	synchronized (monitor) 
	{
	    return alert != null || alerts != null && !alerts.isEmpty();
	}
	
    }

    /**
     * Associates the specified `alert` with this alert.
     *
     * <p>
     * If the alert is already set, then the specified `alert` will be set
     * instead of being associated.
     *
     * @param alert
     *            the alert object of an event driven object that alerts.
     */
    public void addAlert(PbAlert alert)
    {

	PbArguments.checkNotNull(alert, "alert");

	synchronized (monitor) 
	{
	    if (isSet) 
	    {
		alert.set();
		return;
	    }

	    if (this.alert == null)
		this.alert = alert;
	    else if (this.alert == alert)
		return;
	    else {
		if (alerts == null)
		    alerts = new HashSet<>();
		alerts.add(alert);
	    }
	}
	
    }

    /**
     * Disassociates the specified `alert` from this alert.
     *
     * <p>
     * If the specified `alert` is not associated with this alert, the method have
     * no effect.
     *
     * @param alert
     *            the alert object that alerts.
     */
    public void removeAlert(PbAlert alert)
    {

	PbArguments.checkNotNull(alert, "alert");

	synchronized (monitor) 
	{
	    if (this.alert == alert)
		this.alert = removeFirstOfNullableSet(alerts);
	    else if (alerts != null)
		alerts.remove(alert);
	}
	
    }

    /**
     * Returns `true` if this alert has associated signals, `false` otherwise.
     *
     * @return `true` if this alert has associated signals, `false` otherwise.
     */
    public boolean hasSignals()
    {

	synchronized (monitor) 
	{
	    return signal != null || signals != null && !signals.isEmpty();
	}
	
    }

    /**
     * Associates the specified `signal` with this alert.
     *
     * <p>
     * If the alert is already set, then the specified `signal` will be asserted
     * instead of being associated.
     *
     * @param signal
     *            the signal object that signals.
     */
    public void addSignal(PbSignal signal)
    {

	PbArguments.checkNotNull(signal, "signal");

	synchronized (monitor) 
	{
	    if (isSet) 
	    {
		signal.setAsserted();
		return;
	    }

	    if (this.signal == null)
		this.signal = signal;
	    else if (this.signal == signal)
		return;
	    else {
		if (signals == null)
		    signals = new HashSet<>();
		signals.add(signal);
	    }
	}
	
    }

    /**
     * Dissociates the specified `signal` from this alert.
     *
     * <p>
     * If the specified `signal` is not associated with this alert, the method have
     * no effect.
     *
     * @param signal
     *            the signal object that signals.
     */
    public void removeSignal(PbSignal signal)
    {

	PbArguments.checkNotNull(signal, "signal");

	synchronized (monitor) 
	{
	    if (this.signal == signal)
		this.signal = removeFirstOfNullableSet(signals);
	    else if (signals != null)
		signals.remove(signal);
	}
	
    }

    /**
     * Returns `true` if this alert has associated barriers, `false` otherwise.
     *
     * @return `true` if this alert has associated barriers, `false` otherwise.
     */
    public boolean hasBarriers()
    {

	synchronized (monitor) 
	{
	    return barrier != null || barriers != null && !barriers.isEmpty();
	}
	
    }

    /**
     * Associates the specified `barrier` with this alert.
     *
     * <p>
     * If the alert is already set, then the specified `barrier` will be
     * unblocked instead of being associated.
     *
     * @param barrier
     *            the barrier object that can be unblocked if the alert gets set.
     */
    public void addBarrier(PbBarrier barrier)
    {

	PbArguments.checkNotNull(barrier, "barrier");

	synchronized (monitor) 
	{
	    if (isSet) 
	    {
		barrier.unblock();
		return;
	    }

	    if (this.barrier == null)
		this.barrier = barrier;
	    else if (this.barrier == barrier)
		return;
	    else {
		if (barriers == null)
		    this.barriers = new HashSet<>();
		barriers.add(barrier);
	    }
	}
	
    }

    /**
     * Dissociates the specified `barrier` from this alert.
     *
     * <p>
     * If the specified `barrier` is not associated with this alert, the method
     * have no effect.
     *
     * @param barrier
     *            the barrier object that can be unblocked if the alert gets set.
     */
    public void removeBarrier(PbBarrier barrier)
    {

	PbArguments.checkNotNull(barrier, "barrier");

	synchronized (monitor) 
	{
	    if (this.barrier == barrier)
		this.barrier = removeFirstOfNullableSet(barriers);
	    else if (barriers != null)
		barriers.remove(barrier);
	}
}

    // As signalable ----------------------------------------------------------
    /**
     * Returns a `PbSignalable` instance that sets this alert.
     *
     * @return a `PbSignalable` instance that sets this alert.
     */
    public PbSignalable asSignalable()
    {

	synchronized (monitor) 
	{
	    if (thisSignalable == null) 
	    {
		// Created once and cached, so repeated calls return the same object and it can be found
		// and removed again by identity.
		thisSignalable = new PbSignalable() 
		{

		    @Override
		    public void signal()
		    {
			PbAlert.this.set();
		    }

		};
	    }

	    return thisSignalable;
	}
	
    }

    // As alertable -----------------------------------------------------------
    /**
     * Returns a `PbAlertable` instance that sets this alert.
     *
     * @return a `PbAlertable` instance that sets this alert.
     */
    public PbAlertable asAlertable()
    {

	synchronized (monitor) 
	{
	    if (thisAlertable == null) 
	    {
		thisAlertable = new PbAlertable() 
		{

		    @Override
		    public void alert()
		    {
			PbAlert.this.set();
		    }

		};
	    }

	    return thisAlertable;
	}
	
    }

    // Store ------------------------------------------------------------------
    /**
     * Returns a snapshot of the state of this instance.
     *
     * <p>
     * The store contains these elements:
     * <ul>
     * <li>set[bool]: true if the alert is set, false otherwise.
     * </ul>
     *
     * @return a snapshot of the state of this instance.
     */
    public PbStore store()
    {

	// Only the read of isSet is done under the monitor; building the store happens outside it.
	PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

	synchronized (monitor) 
	{
	    storeBuilder.setValueBool("set", isSet);
	}

	return storeBuilder.build();
	
    }

    @Override
    public String toString()
    {
	return store().toString();
    }

    /**
     * Removes and returns any element of the given set.
     *
     * @param set the set, may be `null`
     * @return the removed element, or `null` if the set is `null` or empty.
     */
    private <T> T removeFirstOfNullableSet(Set<T> set)
    {

	// Both null and an empty set give null, which empties the first slot of the caller.
	if (set == null)
	    return null;
	else if (set.isEmpty())
	    return null;
	else {
	    Iterator<T> it = set.iterator();
	    PbAsserts.assertTrue(it.hasNext(), "it.hasNext()");
	    T t = it.next();
	    it.remove();
	    return t;
	}
	
    }

}

package de.galberex.base;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbStore;

/**
 * Alert value (referred by multiple threads).
 */
public final class Alert {
    public static Alert newInstance() {
        return new Alert();
    }

    private final Object monitor = new Object();

    private boolean isSet;
    private Signalable thisSignalable;
    private Alertable thisAlertable;
    private Barrier waitBarrier;
    private Alertable alertable;
    private Set<Alertable> alertables;
    private Alert alert;
    private Set<Alert> alerts;
    private Signal signal;
    private Set<Signal> signals;
    private Barrier barrier;
    private Set<Barrier> barriers;

    /**
     * Constructor.
     * <p>
     * Used by {@link #newInstance} only.
     */
    private Alert() {
    }

    /**
     * Determine whether the alert is set.
     *
     * @return {@code true}, if the alert is set and {@code false} otherwise.
     */
    public boolean isSet() {
        synchronized (monitor) {
            return isSet;
        }
    }

    /**
     * Set the value of the alert.
     * <p>
     * Notifies and removes all added alertables, alerts, signals and barriers.
     */
    public void set() {
        Alert chainedAlert = null;
        Set<Alert> chainedAlerts = null;

        // set() only fires once per transition. Repeated calls return early and do not notify
        // anything twice.
        synchronized (monitor) {
            if (isSet) {
                return;
            }

            // isSet is raised before any listener runs. If a chained alert or alertable calls back
            // into this alert, it sees the alert as set and returns at once instead of recursing.
            isSet = true;
            if (waitBarrier != null) {
                waitBarrier.unblock();
            }

            if (alertable != null) {
                alertable.alert();
                alertable = null;
            }
            if (alertables != null) {
                // Listeners are called while the monitor is held. A listener that blocks on
                // another thread waiting for this alert's monitor could deadlock.
                for (Alertable alertable : alertables) {
                    alertable.alert();
                }
                alertables.clear();
            }
            if (alert != null) {
                // Chained alerts are set after this monitor is released.
                chainedAlert = alert;
                alert = null;
            }
            if (alerts != null) {
                chainedAlerts = new HashSet<>(alerts);
                alerts.clear();
            }
            if (signal != null) {
                signal.setAsserted();
                signal = null;
            }
            if (signals != null) {
                for (Signal signal : signals) {
                    signal.setAsserted();
                }
                signals.clear();
            }
            if (barrier != null) {
                barrier.unblock();
                barrier = null;
            }
            if (barriers != null) {
                for (Barrier barrier : barriers) {
                    barrier.unblock();
                }
                barriers.clear();
            }
        }

        if (chainedAlert != null) {
            chainedAlert.set();
        }
        if (chainedAlerts != null) {
            for (Alert alert : chainedAlerts) {
                alert.set();
            }
        }
    }

    /**
     * Reset the value of the alert.
     * <p>
     * Resets the {@link #waitSet} semantic.
     */
    public void unset() {
        // unset() never notifies the added listeners. Listeners added earlier were already
        // consumed by set(), so new ones must be added after unsetting.
        synchronized (monitor) {
            if (isSet) {
                isSet = false;
            }
            if (waitBarrier != null) {
                waitBarrier.block();
            }
        }
    }

    /**
     * Wait indefinitely for the alert to be set.
     *
     * @throws java.lang.InterruptedException If the thread has been interrupted.
     */
    public void waitSet()
            throws InterruptedException {
        // The barrier is created lazily, starting blocked only if the alert is not yet set, so a
        // waiter arriving after set() passes at once. Later set() and unset() calls unblock and
        // block this same barrier.
        Barrier waitBarrier = null;
        synchronized (monitor) {
            if (this.waitBarrier == null) {
                waitBarrier = Barrier.newInstance(!isSet);
                this.waitBarrier = waitBarrier;
            }
            waitBarrier = this.waitBarrier;
        }
        // The wait happens outside the monitor. Holding the monitor here would keep set() from
        // ever running, so the waiter would never be released.
        waitBarrier.pass();
    }

    /**
     * Wait for the alert to be set.
     *
     * @param time Maximum time to wait.
     * @param unit Time unit.
     * @return {@code true} if the alert has been set and {@code false}, if the maximum waiting
     * time has been reached.
     * @throws java.lang.InterruptedException If the thread has been interrupted.
     */
    public boolean waitSet(long time, TimeUnit unit)
            throws InterruptedException {
        // Same lazy barrier creation as the untimed waitSet. The barrier stays installed
        // afterwards, so unset() can block it again.
        Barrier waitBarrier = null;
        synchronized (monitor) {
            if (this.waitBarrier == null) {
                waitBarrier = Barrier.newInstance(!isSet);
                this.waitBarrier = waitBarrier;
            }
            waitBarrier = this.waitBarrier;
        }
        return waitBarrier.pass(time, unit);
    }

    /**
     * Determine whether any alertable is added to the alert.
     *
     * @return {@code true}, if any alertable is added and {@code false} otherwise.
     */
    public boolean hasAlertables() {
        synchronized (monitor) {
            return alertable != null || alertables != null && !alertables.isEmpty();
        }
    }

    /**
     * Adds the given alertable which will be alerted when the alert is set.
     *
     * @param alertable Alertable
     */
    public void addAlertable(Alertable alertable) {
        PbArguments.checkNotNull(alertable, "alertable");

        synchronized (monitor) {
            // If the alert is already set, the alertable is alerted immediately and never stored.
            // No notification is lost.
            if (this.isSet) {
                alertable.alert();
                return;
            }
            // The first listener is kept in a single field, and a HashSet is only allocated for
            // the second distinct one. Adding the same instance twice is ignored in both places.
            if (this.alertable == null) {
                this.alertable = alertable;
            } else if (this.alertable == alertable) {
                // ready.
            } else {
                if (alertables == null) {
                    alertables = new HashSet<>();
                }
                alertables.add(alertable);
            }
        }
    }

    /**
     * Remove the given alertable.
     *
     * @param alertable Alertable
     */
    public void removeAlertable(Alertable alertable) {
        PbArguments.checkNotNull(alertable, "alertable");

        synchronized (monitor) {
            // When the single-field entry is removed, an element from the set is promoted into the
            // field. This keeps the rule that the field is non-null whenever the set is non-empty,
            // which the has* methods rely on.
            if (this.alertable == alertable) {
                this.alertable = removeFirstOfNullableSet(alertables);
            } else {
                if (alertables != null) {
                    alertables.remove(alertable);
                }
            }
        }
    }

    /**
     * Determine whether the alert has alerts added.
     *
     * @return {@code true}, if the alert has alerts added and {@code false} otherwise.
     */
    public boolean hasAlerts() {
        synchronized (monitor) {
            return alert != null || alerts != null && !alerts.isEmpty();
        }
    }

    /**
     * Adds the given alert which will be set when the alert is set.
     *
     * @param alert Alert
     */
    public void addAlert(Alert alert) {
        PbArguments.checkNotNull(alert, "alert");

        synchronized (monitor) {
            if (this.isSet) {
                alert.set();
                return;
            }
            if (this.alert == null) {
                this.alert = alert;
            } else if (this.alert == alert) {
                // ready.
            } else {
                if (alerts == null) {
                    alerts = new HashSet<>();
                }
                alerts.add(alert);
            }
        }
    }

    /**
     * Remove the given alert.
     *
     * @param alert Alert
     */
    public void removeAlert(Alert alert) {
        PbArguments.checkNotNull(alert, "alert");

        synchronized (monitor) {
            if (this.alert == alert) {
                this.alert = removeFirstOfNullableSet(alerts);
            } else {
                if (alerts != null) {
                    alerts.remove(alert);
                }
            }
        }
    }

    /**
     * Determine whether any signal is added to the alert.
     *
     * @return {@code true}, if any signal is added and {@code false} otherwise.
     */
    public boolean hasSignals() {
        synchronized (monitor) {
            return signal != null || signals != null && !signals.isEmpty();
        }
    }

    /**
     * Adds the given signal which will be set when the alert is set.
     *
     * @param signal Signal
     */
    public void addSignal(Signal signal) {
        PbArguments.checkNotNull(signal, "signal");

        synchronized (monitor) {
            if (this.isSet) {
                signal.setAsserted();
                return;
            }
            if (this.signal == null) {
                this.signal = signal;
            } else if (this.signal == signal) {
                // ready.
            } else {
                if (signals == null) {
                    signals = new HashSet<>();
                }
                signals.add(signal);
            }
        }
    }

    /**
     * Remove the given signal.
     *
     * @param signal Signal
     */
    public void removeSignal(Signal signal) {
        PbArguments.checkNotNull(signal, "signal");

        synchronized (monitor) {
            if (this.signal == signal) {
                this.signal = removeFirstOfNullableSet(signals);
            } else {
                if (signals != null) {
                    signals.remove(signal);
                }
            }
        }
    }

    /**
     * Determine whether any barriers are added to the alert.
     *
     * @return {@code true}, if any barrier is added and {@code false} otherwise.
     */
    public boolean hasBarriers() {
        synchronized (monitor) {
            return barrier != null || barriers != null && !barriers.isEmpty();
        }
    }

    /**
     * Adds the given barrier, so the barrier is unblocked when the alert is set.
     *
     * @param barrier Barrier
     */
    public void addBarrier(Barrier barrier) {
        PbArguments.checkNotNull(barrier, "barrier");

        synchronized (monitor) {
            if (this.isSet) {
                barrier.unblock();
                return;
            }
            if (this.barrier == null) {
                this.barrier = barrier;
            } else if (this.barrier == barrier) {
                // ready.
            } else {
                if (barriers == null) {
                    barriers = new HashSet<>();
                }
                barriers.add(barrier);
            }
        }
    }

    /**
     * Remove the given barrier.
     *
     * @param barrier Barrier
     */
    public void removeBarrier(Barrier barrier) {
        PbArguments.checkNotNull(barrier, "barrier");

        synchronized (monitor) {
            if (this.barrier == barrier) {
                this.barrier = removeFirstOfNullableSet(barriers);
            } else {
                if (barriers != null) {
                    barriers.remove(barrier);
                }
            }
        }
    }

    /**
     * View of the alert as a signalable.
     * <p>
     * Set the alert, if the signalable is signaled.
     *
     * @return Signalable
     */
    public Signalable asSignalable() {
        synchronized (monitor) {
            if (thisSignalable == null) {
                // Created once and cached, so repeated calls return the same instance. That lets
                // the instance be added and later removed by identity.
                thisSignalable = new Signalable() {
                    @Override
                    public void signal() {
                        Alert.this.set();
                    }
                };
            }
            return thisSignalable;
        }
    }

    /**
     * View of the alert as an alertable.
     * <p>
     * Set the alert, if the alertable is alerted.
     *
     * @return Alertable
     */
    public Alertable asAlertable() {
        synchronized (monitor) {
            if (thisAlertable == null) {
                thisAlertable = new Alertable() {
                    @Override
                    public void alert() {
                        Alert.this.set();
                    }
                };
            }
            return thisAlertable;
        }
    }

    /**
     * Store representation of the alert.
     *
     * @return Store
     */
    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // Only the flag is read under the monitor. The store itself is built outside it.
        synchronized (monitor) {
            storeBuilder.setValueBool("set", isSet);
        }
        return storeBuilder.build();
    }

    /**
     * Determines a string representation of the alert.
     *
     * @return String representation of the alert.
     * @see #store
     */
    @Override
    public String toString() {
        return store().toString();
    }

    /**
     * Extract the first element if a nullable set as a nullable element.
     *
     * @param nullableSet Nullable set
     * @param <T>         Elements contained in nullable set
     * @return Element or {@code null}.
     */
    private <T> T removeFirstOfNullableSet(Set<T> nullableSet) {
        // Returns null for both a null set and an empty set. Which element comes first is whatever
        // order the HashSet iterator yields.
        T element;

        if (nullableSet == null) {
            element = null;
        } else if (nullableSet.isEmpty()) {
            element = null;
        } else {
            Iterator<T> it = nullableSet.iterator();
            PbAsserts.assertTrue(it.hasNext(), "it.hasNext()");
            element = it.next();
            it.remove();
        }
        return element;
    }
}

/*
 * Thread-safe counter of in-flight connections that keeps an alert set whenever the count is zero.
 * increment and decrement change the count under one monitor, publish it as a trace property and
 * unset or set the zero alert. Alertables added through addZeroAlertable therefore learn when the
 * last connection has finished. Each increment must be paired with one later decrement.
 */
package de.galberex.web_server;

import de.galberex.base.Alert;
import de.galberex.base.Alertable;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbIntegers;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceStream;

public final class WebServerConnectionCounter extends BaseReferenceCountedObject
    {
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(WebServerModule.INSTANCE,
            WebServerConnectionCounter.class);



    public static WebServerConnectionCounter newInstance ()
        {
        return new WebServerConnectionCounter();
        }



    private final Object monitor = new Object();

    private final TraceStream trs = Trace.newStream(WebServerConnectionCounter.class);

    /**
     * Guarded by monitor; it cannot go below zero because decrement asserts it is above zero
     * first.
     */
    private int count;

    private Alert zeroAlert = Alert.newInstance();



    private WebServerConnectionCounter ()
        {
        super(SORT);

        // The count starts at zero, so the alert starts set, matching the rule increment and
        // decrement keep: the alert is set exactly when the count is zero.
        this.zeroAlert.set();
        }



    public int getCount ()
        {
        synchronized (this.monitor)
            {
            return this.count;
            }
        }



    /**
     * Unsets the zero alert.
     *
     * Call {@link #decrement()} after connection has been processed.
     */

    public void increment ()
        {
        synchronized (this.monitor)
            {
            // Guards against overflow past Integer.MAX_VALUE before incrementing.
            PbIntegers.assertAddOk(this.count, "count", 1, "1");

            this.count ++;

            this.trs.setProperty("count", this.count);

            this.zeroAlert.unset();
            }
        }



    /**
     * Sets alert, if decremented to zero.
     */

    public void decrement ()
        {
        synchronized (this.monitor)
            {
            PbIntegers.assertSubOk(this.count, "count", 1, "1");

            // Catches a decrement with no matching increment, which would otherwise drive the
            // count below zero.
            PbAsserts.assertGreater(this.count, "count", 0, "0");

            this.count --;

            this.trs.setProperty("count", this.count);

            // Only the step to zero sets the alert, e.g. going from 2 to 1 leaves it unset and
            // going from 1 to 0 sets it.
            if (this.count == 0)
                {
                this.zeroAlert.set();
                }
            }
        }



    /**
     * Adds alertable.
     *
     * Alerts, if count became zero.
     *
     * @param alertable alertable
     */

    public void addZeroAlertable (final Alertable alertable)
        {
        this.zeroAlert.addAlertable(alertable);
        }



    /**
     * Removes alertable.
     *
     * @param alertable alertable
     */

    public void removeZeroAlertable (final Alertable alertable)
        {
        this.zeroAlert.removeAlertable(alertable);
        }



    @Override
    protected void onRelease ()
        {
        References.cleanup(this.trs);

        super.onRelease();
        }
    }

/*
 * Abstract callback whose alert() a PbAlert calls when set.
 */
package de.galberex.pb;

public abstract class PbAlertable
{

    // Interface --------------------------------------------------------------
    /**
     * Alerts the alertable.
     */
    abstract public void alert();

}

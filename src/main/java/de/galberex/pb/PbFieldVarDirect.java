package de.galberex.pb;

import static de.galberex.pb.PbArguments.checkNotNull;

import java.util.NoSuchElementException;

/**
 * Class to be used to create fields that are not volatile but for which we have direct but explicit update control. In
 * particular here the updated value is stored and would become effective when needed to be shown.
 *
 * @param <T> The field data type.
 */
public final class PbFieldVarDirect<T>
{
    /**
     * Factory method to create a new instance of {@link PbFieldVarDirect}.
     *
     * @param <T> Field value type.
     * @param initValue Initial value.
     * @return A new instance of {@link PbFieldVarDirect}.
     */
    public static <T> PbFieldVarDirect<T> newInstance(T initValue)
    {
        return new PbFieldVarDirect<>(initValue);
    }

    private boolean obsolete;
    private T intValue;
    private T extValue;

    private PbFieldVarDirect(T initValue)
    {
        super();
        // Sets extValue and the obsolete flag but leaves intValue null; the field counts as
        // uninitialized until update is called.
        setNewValue(initValue);
    }

    /**
     * Marks this field as being obsolete. It can only be updated if it is obsolete or not initialized yet.
     */
    public void obsolete()
    {
        obsolete = true;
    }

    /**
     * True if and only if this field was already updated at least once.
     *
     * @return True if initialized.
     */
    public boolean isInitialized()
    {
        return intValue != null;
    }

    /**
     * Returns the current field value.
     *
     * @return The current field value.
     * @throws NoSuchElementException Thrown when this field has not been initialized yet.
     */
    public T getValue()
    {
        checkInitialized();
        return intValue;
    }

    /**
     * Returns the current field new value, i.e., the one that will be used on next update.
     *
     * @return The current field new value.
     */
    public T getNewValue()
    {
        // Never null after construction, since setNewValue rejects null.
        return extValue;
    }

    /**
     * Sets this field's new value. When a update is required, this will be the used as new registered value.
     *
     * @param value The new value.
     */
    public void setNewValue(T value)
    {
        checkNotNull(value, "value");

        extValue = value;
        // Every new value marks the field obsolete, even when it equals the current one.
        obsolete = true;
    }

    /**
     * True if and only if the field variable may be updated, either because this field was never updated or because it
     * is obsolete.
     *
     * @return True if the field variable may be updated.
     */
    public boolean updateNeeded()
    {
        return intValue == null || obsolete;
    }

    /**
     * Updates this field with the current registered new value.
     *
     * @return True if this update was effective, i.e., field value changed.
     */
    public boolean update()
    {
        boolean updated = false;
        // extValue is never null, so after this branch intValue is initialized.
        if (intValue == null || !intValue.equals(extValue))
        {
            intValue = extValue;
            updated = true;
        }
        obsolete = false;
        return updated;
    }

    /**
     * Validates if this field variable has been initialized before.
     */
    private void checkInitialized()
    {
        if (!isInitialized())
        {
            throw new NoSuchElementException("Field direct variable must be initialized.");
        }
    }
}

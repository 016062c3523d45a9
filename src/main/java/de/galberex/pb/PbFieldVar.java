package de.galberex.pb;

import static de.galberex.pb.PbArguments.checkNotNull;

import java.util.NoSuchElementException;

/**
 * Class to be used to create fields that are not volatile but with which we can control when we want variable
 * updates.
 * <p>
 * It is used when we need complex field update management, e.g. when the updating variable should receive an
 * updated value only from time to time, like after a refresh, but not in an automatic way.
 * <p>
 * The flow seems to be the following:
 * <ul>
 * <li>When something triggers a refresh, you call {@link #updateNeeded()} and if it needs update
 * <li>you set the new field value with {@link #update(Object)}
 * <li>if something else triggers an updated after a latest one, you call {@link #obsolete()} and then
 * {@link #updateNeeded()} and update if necessary
 * <li>the value is being used by calling {@link #getValue()}
 * </ul>
 *
 * @param <T> The field var data type.
 */
public final class PbFieldVar<T>
{
    /**
     * Factory method for creating a new field variable which must be subsequent called to {@link #update(Object)}
     * method in order to provide initial value for this instance.
     *
     * @param <T> Field value type.
     * @return A new uninitialized instance of {@link PbFieldVar}.
     */
    public static <T> PbFieldVar<T> newInstance()
    {
        return new PbFieldVar<>();
    }

    private boolean obsolete;
    private T value;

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
        // Null stands for uninitialized, which is why update rejects null values.
        return value != null;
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
        return value;
    }

    /**
     * True if and only if the field variable may be updated, either because this field was never updated or because it
     * is obsolete.
     *
     * @return True if the field variable may be updated.
     */
    public boolean updateNeeded()
    {
        // A fresh field always needs an update, whatever the obsolete flag says.
        return value == null || obsolete;
    }

    /**
     * Updates this field with a new value.
     *
     * @param newValue The new value.
     * @return True if this update was effective, i.e., field value changed.
     */
    public boolean update(T newValue)
    {
        checkNotNull(newValue, "newValue");

        boolean updated = false;
        // equals decides whether the result is true; an equal new value keeps the old instance.
        if (value == null || !value.equals(newValue))
        {
            value = newValue;
            updated = true;
        }
        // Clears the obsolete flag even when the value did not change.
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
            throw new NoSuchElementException("Field variable must be initialized.");
        }
    }

    @Override
    public String toString()
    {
        return "Field value: " + value;
    }
}

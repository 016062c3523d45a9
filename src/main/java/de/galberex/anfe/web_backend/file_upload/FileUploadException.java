package de.galberex.anfe.web_backend.file_upload;

/**
 * Eine {@code FileUploadException} wird ausgelöst, falls ein Fehler beim Upload auftritt.
 *
 */
public final class FileUploadException extends Exception {

    //
    // Statische Methoden
    //

    /**
     * Erzeugt ein neues {@code FileUploadException}-Objekt.
     *
     * @param message Enthält die Beschreibung der Ausnahmesituation.
     * @return Liefert das neue {@code FileUploadException}-Objekt.
     */
    public static FileUploadException newInstance(final String message) {
        // The constructors are private; instances are created only through these factory methods.
        return new FileUploadException(message);
    }

    /**
     * Erzeugt ein neues {@code FileUploadException}-Objekt.
     *
     * @param cause Enthält eine Ausnahme, die die benötigte Ausnahme ausgelöst hat.
     * @return Liefert das neue {@code FileUploadException}-Objekt.
     */
    public static FileUploadException newInstance(final Throwable cause) {
        return new FileUploadException(cause);
    }

    /**
     * Erzeugt ein neues {@code FileUploadException}-Objekt.
     *
     * @param message Enthält die Beschreibung der Ausnahmesituation.
     * @param cause Enthält eine Ausnahme, die die benötigte Ausnahme ausgelöst hat.
     * @return Liefert das neue {@code FileUploadException}-Objekt.
     */
    public static FileUploadException newInstance(final String message, final Throwable cause) {
        return new FileUploadException(message, cause);
    }

    //
    // Konstruktoren
    //

    private FileUploadException(final String message) {
        super(message);
    }

    /**
     * Without a message, Exception derives its message from cause.toString() when the cause is not
     * null.
     */
    private FileUploadException(final Throwable cause) {
        super(cause);
    }

    private FileUploadException(final String message, final Throwable cause) {
        super(message, cause);
    }

}

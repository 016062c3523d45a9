package de.galberex.xzwo.sipsn;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStrings;

/**
 * Server-Angabe gemäß der <i>server</i>-Grammatik.
 */
public final class SipsnServer implements Comparable<SipsnServer> {
    /**
     * Holds a value that fully matches the server grammar and is never empty.
     */
    private final String server;

    /**
     * Erzeugt eine neue Instanz.
     * 
     * @param server
     *            Wert dieses Objekts.
     * @return Erzeugte Instanz.
     * @throws IllegalArgumentException
     *             Nicht erlaubter Wert.
     */
    public static SipsnServer newInstance(final String server) {
        return new SipsnServer(server);
    }

    /**
     * Erzeugt aus dem spezifizierten String eine Instanz.
     *
     * @param server
     *            Wert dieses Objekts.
     * @return Erzeugte, gekapselte Instanz, {@link PbOptional#empty()}, wenn der Wert nicht gültig ist.
     */
    public static PbOptional<SipsnServer> fromString(final String server) {
        PbArguments.checkNotNull(server, "server");
        // Validity is checked first, so the constructor cannot throw here. Null still throws.
        return isOk(server) ? PbOptional.of(newInstance(server)) : PbOptional.empty();
    }

    /**
     * Erzeugt aus dem spezifizierten String eine Instanz.
     *
     * @param server
     *            Wert dieses Objekts.
     * @return Erzeugte, gekapselte Instanz, {@link PbOptional#empty()}, wenn {@code server} leer war bzw. der
     *         eigentliche Wert nicht gültig ist.
     */
    public static PbOptional<SipsnServer> fromString(final PbOptional<String> server) {
        PbArguments.checkNotNull(server, "server");
        if (server.isPresent()) {
            return fromString(server.get());
        }
        return PbOptional.empty();
    }

    /**
     * Überprüft den übergebenen String auf die Validität als Parameter für den Konstruktor.
     * 
     * @param server
     *            Der String, der validiert werden soll.
     * @return Liefert {@code true}, wenn der String valide ist, sonst {@code false}.
     */
    public static final boolean isOk(final String server) {
        PbArguments.checkNotNull(server, "server");
        // The empty string is rejected explicitly, before the skipper is consulted.
        if (server.length() == 0) {
            return false;
        }
        final int[] src = PbStrings.getCodePoints(server);
        // The whole string must be consumed. A valid prefix followed by extra characters is
        // rejected.
        return SipsnSkip.skipServer(src, 0) == src.length;
    }

    /**
     * Erzeugt eine Instanz.
     * 
     * @param server
     *            Anzugebender Server.
     * @throws IllegalArgumentException
     *             {@code server} entspricht nicht der <i>server</i>-Grammatik.
     */
    private SipsnServer(final String server) {
        if (!isOk(server)) {
            throw new IllegalArgumentException("Invalid server: " + server);
        }
        this.server = server;
    }

    @Override
    public int hashCode() {
        return server.hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SipsnServer)) {
            return false;
        }
        final SipsnServer other = (SipsnServer) obj;
        if (!server.equals(other.server)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return server;
    }

    /**
     * {@inheritDoc}
     * <p>
     * Gründet seine Implementation auf den Vergleich entsprechend erstellter Zeichenketten.
     */
    @Override
    public int compareTo(final SipsnServer other) {
        // Case-sensitive, consistent with equals. compareToIgnoreCase is the separate
        // case-insensitive ordering.
        return server.compareTo(other.server);
    }

    /**
     * Vergleicht <b>lexikographisch</b> ohne Beachtung der Groß- und Kleinschreibung.
     * 
     * @param other
     *            Vergleichsobjekt.
     * @return Negativ, 0 oder positiv, je nach dem, ob <code>this</code> vor, in der Reihenfolge gleich oder nach
     *         <code>other</code> einsortiert werden müsste.
     */
    public int compareToIgnoreCase(final SipsnServer other) {
        return server.compareToIgnoreCase(other.server);
    }
}

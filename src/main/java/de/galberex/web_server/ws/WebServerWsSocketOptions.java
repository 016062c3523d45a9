package de.galberex.web_server.ws;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;

/**
 * Optionen für einen Web Socket.
 */
public final class WebServerWsSocketOptions implements PbToStoreConvertible
{

  // =========
  // Konstanten
  // =========

  private static final PbIntUnsigned INPUT_BUFFER_SIZE_DEFAULT = PbIntUnsigned.valueOf(4096);
  private static final PbIntUnsigned OUTPUT_BUFFER_SIZE_DEFAULT = PbIntUnsigned.valueOf(4096);
  
  private static final PbIntUnsigned MAX_TEXT_MESSAGE_SIZE_DEFAULT = PbIntUnsigned.valueOf(65536);
  private static final PbIntUnsigned MAX_BINARY_MESSAGE_SIZE_DEFAULT = PbIntUnsigned.valueOf(65536);

  /**
   * The default idle timeout is present; an empty optional means no timeout and is written to the
   * store as -1.
   */
  private static final PbOptional<PbIntUnsigned> IDLE_TIMEOUT_DEFAULT = PbOptional.of(PbIntUnsigned.valueOf(30000));

  /** Die Standardoptionen für einen Web Socket. */
  private static final WebServerWsSocketOptions DEFAULT_INSTANCE = new WebServerWsSocketOptions(Builder.newInstance());

  /**
   * Gibt die Standardoptionen für einen Socket zurück.
   * @return Die Standardoptionen für einen Socket; nicht <code>null</code>.
   */
  public static WebServerWsSocketOptions getDefaultInstance()
  {
    return DEFAULT_INSTANCE;
  }

  /**
   * Rekonstruiert ein Objekt aus dem Store.
   * @param store der Datenspeicher; nicht <code>null</code>.
   * @param options Optionen für die Store.Wiederherstellung; nicht <code>null</code>.
   * @return das Objekt; nicht <code>null</code>.
   */
  public static WebServerWsSocketOptions restore(PbStore store, PbRestoreOptions options)
  {
    return Builder.restore(store, options).build();
  }

  /**
   * Gibt die Standardgröße des Eingangspuffers zurück.
   * @return Standardgröße des Eingangspuffers; nicht <code>null</code>.
   */
  public static PbIntUnsigned getInputBufferSizeDefault()
  {
    return INPUT_BUFFER_SIZE_DEFAULT;
  }

  /**
   * Gibt die Standardgröße des Ausgangspuffers zurück.
   * @return Standardgröße des Ausgangspuffers; nicht <code>null</code>.
   */
  public static PbIntUnsigned getOutputBufferSizeDefault()
  {
    return OUTPUT_BUFFER_SIZE_DEFAULT;
  }

  /**
   * Gibt die Standardgröße einer Textnachricht zurück.
   * @return Standardgröße einer Textnachricht; nicht <code>null</code>.
   */
  public static PbIntUnsigned getMaxTextMessageSizeDefault()
  {
    return MAX_TEXT_MESSAGE_SIZE_DEFAULT;
  }

  /**
   * Gibt die Standardgröße einer Binärnachricht zurück.
   * @return Standardgröße einer Binärnachricht; nicht <code>null</code>.
   */
  public static PbIntUnsigned getMaxBinaryMessageSizeDefault()
  {
    return MAX_BINARY_MESSAGE_SIZE_DEFAULT;
  }

  /**
   * Gibt den Standard-Timeout zurück.
   * @return Standard-Timeout; nicht <code>null</code>.
   */
  public static PbOptional<PbIntUnsigned> getIdleTimeoutDefault()
  {
    return IDLE_TIMEOUT_DEFAULT;
  }

  // ===========
  // Konstruktion
  // ===========

  /**
   * Initialisiert ein Objekt dieser Klasse vom entsprechenden Builder.
   * @param builder der Builder; muss angegeben werden.
   */
  private WebServerWsSocketOptions(Builder builder)
  {
    PbArguments.checkNotNull(builder, "builder");

    this.inputBufferSize = builder.inputBufferSize;
    this.outputBufferSize = builder.outputBufferSize;
    this.maxTextMessageSize = builder.maxTextMessageSize;
    this.maxBinaryMessageSize = builder.maxBinaryMessageSize;
    this.idleTimeout = builder.idleTimeout;
  }

  // ===========
  // Konstanten
  // ===========

  /**
   * Optionen für die Web Socket-Verbindung.
   */
  private enum Values implements PbStoreField
  {
    /** Größe des Eingangspuffers; <code>inputBufferSize</code>. */
    INPUT_BUFFER_SIZE("inputBufferSize"),
    /** Größe des Ausgangspuffers; <code>outputBufferSize</code>. */
    OUTPUT_BUFFER_SIZE("outputBufferSize"),
    /** Größe einer Textnachricht; <code>maxTextMessageSize</code>. */
    MAX_TEXT_MESSAGE_SIZE("maxTextMessageSize"),
    /** Größe einer Binärnachricht; <code>maxBinaryMessageSize</code>. */
    MAX_BINARY_MESSAGE_SIZE("maxBinaryMessageSize"),
    /** Inaktivitäts-Timeout der Socket-Verbindung; <code>idleTimeout</code>. */
    IDLE_TIMEOUT("idleTimeout");

    /** Die Adresse des Wertes. */
    private final PbStoreAddress address;

    /**
     * Initialisiert die Konstante.
     * @param address die Adresse des Optionswertes; muss angegeben werden.
     */
    Values(String address)
    {
      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress()
    {
      return this.address;
    }
  }

  // ===============
  // Öffentlicher Zugriff
  // ===============

  /**
   * Gibt die Größe des Eingangspuffers zurück.
   * @return Größe des Eingangspuffers; nicht <code>null</code>..
   */
  public PbDefaultable<PbIntUnsigned> getInputBufferSize()
  {
    return this.inputBufferSize;
  }

  /**
   * Gibt die Größe des Ausgangspuffers zurück.
   * @return Größe des Ausgangspuffers; nicht <code>null</code>..
   */
  public PbDefaultable<PbIntUnsigned> getOutputBufferSize()
  {
    return this.outputBufferSize;
  }

  /**
   * Gibt die maximale Größe einer Textnachricht zurück.
   * @return Maximale Größe einer Textnachricht; nicht <code>null</code>..
   */
  public PbDefaultable<PbIntUnsigned> getMaxTextMessageSize()
  {
    return this.maxTextMessageSize;
  }

  /**
   * Gibt die maximale Größe einer Binärnachricht zurück.
   * @return Maximale Größe einer Binärnachricht; nicht <code>null</code>..
   */
  public PbDefaultable<PbIntUnsigned> getMaxBinaryMessageSize()
  {
    return this.maxBinaryMessageSize;
  }

  /**
   * Gibt den Idle-Timeout der Socketverbindung zurück.
   * @return Idle-Timeout der Socket-Verbindung; nicht <code>null</code>..
   */
  public PbDefaultable<PbOptional<PbIntUnsigned>> getIdleTimeout()
  {
    return this.idleTimeout;
  }

  // =========================
  // Methoden dieser Klasse
  // =========================

  @Override
  public PbStore store(PbStoreOptions options)
  {
    PbStore.Builder store = PbStore.Builder.newInstance();

    // A field is written when it was set explicitly or when defaults are requested; unset fields
    // then store the default value, e.g. 4096 for the input buffer.
    if (!this.inputBufferSize.isDefault() || options.isIncludeDefaults())
    {
      store.setValueInt(Values.INPUT_BUFFER_SIZE.getAddress(), this.inputBufferSize.orDefault(getInputBufferSizeDefault()).intValue());
    }
    if (!this.outputBufferSize.isDefault() || options.isIncludeDefaults())
    {
      store.setValueInt(Values.OUTPUT_BUFFER_SIZE.getAddress(), this.outputBufferSize.orDefault(getOutputBufferSizeDefault()).intValue());
    }
    if (!this.maxTextMessageSize.isDefault() || options.isIncludeDefaults())
    {
      store.setValueInt(Values.MAX_TEXT_MESSAGE_SIZE.getAddress(), this.maxTextMessageSize.orDefault(getMaxTextMessageSizeDefault()).intValue());
    }
    if (!this.maxBinaryMessageSize.isDefault() || options.isIncludeDefaults())
    {
      store.setValueInt(Values.MAX_BINARY_MESSAGE_SIZE.getAddress(), this.maxBinaryMessageSize.orDefault(getMaxBinaryMessageSizeDefault()).intValue());
    }
    // An explicitly empty timeout differs from an unset one: it is stored as -1 and restored as
    // empty, while an unset field is written only when defaults are included.
    if (!this.idleTimeout.isDefault() || options.isIncludeDefaults())
    {
      PbOptional<PbIntUnsigned> value = this.idleTimeout.orDefault(getIdleTimeoutDefault());
      if (value.isPresent())
      {
        store.setValueInt(Values.IDLE_TIMEOUT.getAddress(), value.get().intValue());
      }
      else
      {
        // -1 steht im Store für einen leeren Timeout.
        store.setValueInt(Values.IDLE_TIMEOUT.getAddress(), -1);
      }
    }
    return store.build();
  }

  public Builder newBuilder()
  {
    return Builder.copyOf(this);
  }

  @Override
  public int hashCode()
  {
    // The hash is computed once and cached; 0 means not yet computed, so a hash that really is 0
    // is recomputed each time, with the same result.
    int result = this.hash;
    if (result == 0)
    {
      final int prime = 31;
      result = 1;
      result = prime * result + this.inputBufferSize.hashCode();
      result = prime * result + this.outputBufferSize.hashCode();
      result = prime * result + this.maxTextMessageSize.hashCode();
      result = prime * result + this.maxBinaryMessageSize.hashCode();
      result = prime * result + this.idleTimeout.hashCode();
      this.hash = result;
    }
    return result;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (!(obj instanceof WebServerWsSocketOptions) )
    {
      return false;
    }
    WebServerWsSocketOptions other = (WebServerWsSocketOptions) obj;
    // Cached hashes are compared only when both are computed, as a fast rejection; equal hashes
    // still fall through to the field comparison.
    if (this.hash != 0 && other.hash != 0)
    {
      if (this.hash != other.hash)
      {
        return false;
      }
    }
    // Fields are compared as PbDefaultable, so an unset field and one set explicitly to its
    // default value count as different.
    if (!this.inputBufferSize.equals(other.inputBufferSize))
    {
      return false;
    }
    if (!this.outputBufferSize.equals(other.outputBufferSize))
    {
      return false;
    }
    if (!this.maxTextMessageSize.equals(other.maxTextMessageSize))
    {
      return false;
    }
    if (!this.maxBinaryMessageSize.equals(other.maxBinaryMessageSize))
    {
      return false;
    }
    if (!this.idleTimeout.equals(other.idleTimeout))
    {
      return false;
    }
    return true;
  }

  @Override
  public String toString()
  {
    // Uses the store form, so the text shows the same fields that store writes for these options.
    return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
  }

  // ===============
  // Innere Klassen
  // ===============

  /**
   * Ein Builder für Web Socket-Optionen.
   */
  public static final class Builder implements PbToStoreConvertible
  {
    /**
     * Erzeugt eine neue Instanz.
     * @return Die Instanz; nicht <code>null</code>.
     */
    public static Builder newInstance()
    {
      return new Builder();
    }

    /**
     * Erzeugt einen Builder als Kopie einer Instanz.
     * @param source die Instanz; nicht <code>null</code>.
     * @return Eine neue Instanz; nicht <code>null</code>.
     */
    public static Builder copyOf(WebServerWsSocketOptions source)
    {
      return new Builder(source);
    }

    /**
     * Erstellt eine neue Instanz, initialisiert mit den Werten aus dem angegebenen Datenspeicher.
     * @param store der Datenspeicher; nicht <code>null</code>.
     * @param options Optionen für die Store.Wiederherstellung; nicht <code>null</code>.
     * @return eine neue Instanz; nicht <code>null</code>.
     */
    public static Builder restore(PbStore store, PbRestoreOptions options)
    {
      PbArguments.checkNotNull(store, "store");

      Builder builder = newInstance();
      
      // InputBufferSize
      {
        // A missing or out-of-range value leaves the field unset, so it stays default rather than
        // turning into an explicit value.
        PbOptional<PbIntUnsigned> optInt = PbIntUnsigned.fromInt(store.getValueInt(Values.INPUT_BUFFER_SIZE.getAddress()));
        if (optInt.isPresent())
        {
          builder.setInputBufferSize(optInt.get());
        }
      }
      // OutputBufferSize
      {
        PbOptional<PbIntUnsigned> optInt = PbIntUnsigned.fromInt(store.getValueInt(Values.OUTPUT_BUFFER_SIZE.getAddress()));
        if (optInt.isPresent())
        {
          builder.setOutputBufferSize(optInt.get());
        }
      }
      // MaxTextMessageSize
      {
        PbOptional<PbIntUnsigned> optInt = PbIntUnsigned.fromInt(store.getValueInt(Values.MAX_TEXT_MESSAGE_SIZE.getAddress()));
        if (optInt.isPresent())
        {
          builder.setMaxTextMessageSize(optInt.get());
        }
      }
      // MaxBinaryMessageSize
      {
        PbOptional<PbIntUnsigned> optInt = PbIntUnsigned.fromInt(store.getValueInt(Values.MAX_BINARY_MESSAGE_SIZE.getAddress()));
        if (optInt.isPresent())
        {
          builder.setMaxBinaryMessageSize(optInt.get());
        }
      }
      // IdleTimeout
      {
        // -1 is checked before fromInt because an unsigned conversion would drop it; other values
        // that fromInt rejects leave the field at its default.
        PbOptional<Integer> optIdleTimeoutInt = store.getValueInt(Values.IDLE_TIMEOUT.getAddress());
        if (optIdleTimeoutInt.isPresent())
        {
          if (optIdleTimeoutInt.get() == -1)
          {
            builder.setIdleTimeout(PbOptional.empty());
          }
          else
          {
            PbOptional<PbIntUnsigned> optIdleTimeout = PbIntUnsigned.fromInt(optIdleTimeoutInt);
            if (optIdleTimeout.isPresent())
            {
              builder.setIdleTimeout(optIdleTimeout);
            }
          }
        }
      }
      return builder;
    }

    // ===========
    // Konstruktion
    // ===========

    /**
     * Erzeugt einen neuen Builder.
     */
    private Builder()
    {
      super();
    }

    /**
     * Kopiert die Felder einer Instanz dieser Klasse.
     * @param source die Instanz; muss angegeben werden.
     */
    private Builder(WebServerWsSocketOptions source)
    {
      PbArguments.checkNotNull(source, "source");
      this.inputBufferSize = source.getInputBufferSize();
      this.outputBufferSize = source.getOutputBufferSize();
      this.maxTextMessageSize = source.getMaxTextMessageSize();
      this.maxBinaryMessageSize = source.getMaxBinaryMessageSize();
      this.idleTimeout = source.getIdleTimeout();
    }

    // ====================
    // Builder der Instanz
    // ====================

    private PbDefaultable<PbIntUnsigned> inputBufferSize = PbDefaultable.getDefault();

    public PbDefaultable<PbIntUnsigned> getInputBufferSize()
    {
      return this.inputBufferSize;
    }

    /**
     * Setzt die Größe des Eingangspuffers.
     * @param inputBufferSize Puffergröße; nicht <code>null</code>.
     * @return diese Instanz; nicht <code>null</code>.
     */
    public Builder setInputBufferSize(PbDefaultable<PbIntUnsigned> inputBufferSize)
    {
      PbArguments.checkNotNull(inputBufferSize, "inputBufferSize");
      this.inputBufferSize = inputBufferSize;
      return this;
    }

    public Builder setInputBufferSize(PbIntUnsigned inputBufferSize)
    {
      return setInputBufferSize(PbDefaultable.of(inputBufferSize));
    }

    public Builder setInputBufferSize(int inputBufferSize)
    {
      return setInputBufferSize(PbIntUnsigned.valueOf(inputBufferSize));
    }

    private PbDefaultable<PbIntUnsigned> outputBufferSize = PbDefaultable.getDefault();

    public PbDefaultable<PbIntUnsigned> getOutputBufferSize()
    {
      return this.outputBufferSize;
    }

    /**
     * Setzt die Größe des Ausgangspuffers.
     * @param outputBufferSize Puffergröße; nicht <code>null</code>.
     * @return diese Instanz; nicht <code>null</code>.
     */
    public Builder setOutputBufferSize(PbDefaultable<PbIntUnsigned> outputBufferSize)
    {
      PbArguments.checkNotNull(outputBufferSize, "outputBufferSize");
      this.outputBufferSize = outputBufferSize;
      return this;
    }

    public Builder setOutputBufferSize(PbIntUnsigned outputBufferSize)
    {
      return setOutputBufferSize(PbDefaultable.of(outputBufferSize));
    }

    public Builder setOutputBufferSize(int outputBufferSize)
    {
      return setOutputBufferSize(PbIntUnsigned.valueOf(outputBufferSize));
    }

    private PbDefaultable<PbIntUnsigned> maxTextMessageSize = PbDefaultable.getDefault();

    public PbDefaultable<PbIntUnsigned> getMaxTextMessageSize()
    {
      return this.maxTextMessageSize;
    }

    /**
     * Setzt die maximale Größe einer Textnachricht.
     * @param maxTextMessageSize maximale Größe; nicht <code>null</code>.
     * @return diese Instanz; nicht <code>null</code>.
     */
    public Builder setMaxTextMessageSize(PbDefaultable<PbIntUnsigned> maxTextMessageSize)
    {
      PbArguments.checkNotNull(maxTextMessageSize, "maxTextMessageSize");
      this.maxTextMessageSize = maxTextMessageSize;
      return this;
    }

    public Builder setMaxTextMessageSize(PbIntUnsigned maxTextMessageSize)
    {
      return setMaxTextMessageSize(PbDefaultable.of(maxTextMessageSize));
    }

    public Builder setMaxTextMessageSize(int maxTextMessageSize)
    {
      return setMaxTextMessageSize(PbIntUnsigned.valueOf(maxTextMessageSize));
    }

    private PbDefaultable<PbIntUnsigned> maxBinaryMessageSize = PbDefaultable.getDefault();

    public PbDefaultable<PbIntUnsigned> getMaxBinaryMessageSize()
    {
      return this.maxBinaryMessageSize;
    }

    /**
     * Setzt die maximale Größe einer Binärnachricht.
     * @param maxBinaryMessageSize maximale Größe; nicht <code>null</code>.
     * @return diese Instanz; nicht <code>null</code>.
     */
    public Builder setMaxBinaryMessageSize(PbDefaultable<PbIntUnsigned> maxBinaryMessageSize)
    {
      PbArguments.checkNotNull(maxBinaryMessageSize, "maxBinaryMessageSize");
      this.maxBinaryMessageSize = maxBinaryMessageSize;
      return this;
    }

    public Builder setMaxBinaryMessageSize(PbIntUnsigned maxBinaryMessageSize)
    {
      return setMaxBinaryMessageSize(PbDefaultable.of(maxBinaryMessageSize));
    }

    public Builder setMaxBinaryMessageSize(int maxBinaryMessageSize)
    {
      return setMaxBinaryMessageSize(PbIntUnsigned.valueOf(maxBinaryMessageSize));
    }

    private PbDefaultable<PbOptional<PbIntUnsigned>> idleTimeout = PbDefaultable.getDefault();
 
    public PbDefaultable<PbOptional<PbIntUnsigned>> getIdleTimeout()
    {
      return this.idleTimeout;
    }

    /**
     * Setzt den Timeout.
     * @param idleTimeout Timeout des Sockets; nicht <code>null</code>.
     * @return diese Instanz; nicht <code>null</code>.
     */
    public Builder setIdleTimeout(PbDefaultable<PbOptional<PbIntUnsigned>> idleTimeout)
    {
      PbArguments.checkNotNull(idleTimeout, "idleTimeout");
      this.idleTimeout = idleTimeout;
      return this;
    }

    public Builder setIdleTimeout(PbOptional<PbIntUnsigned> idleTimeout)
    {
      return setIdleTimeout(PbDefaultable.of(idleTimeout));
    }
  
    public Builder setIdleTimeout(PbIntUnsigned idleTimeout)
    {
      return setIdleTimeout(PbOptional.of(idleTimeout));
    }

    public Builder setIdleTimeout(int idleTimeout)
    {
      return setIdleTimeout(PbIntUnsigned.valueOf(idleTimeout));
    }

    // ===============
    // Interface
    // ===============

    /**
     * Erstellt eine neue Instanz der Optionen, initialisiert mit den Feldern dieses Builders.
     * @return eine neue Instanz; nicht <code>null</code>.
     */
    public WebServerWsSocketOptions build()
    {
      // Each call creates a new instance; hashCode, equals and toString of the builder go through
      // build and reflect its current fields.
      return new WebServerWsSocketOptions(this);
    }

    @Override
    public PbStore store(PbStoreOptions options)
    {
      return build().store(options);
    }

    @Override
    public int hashCode()
    {
      return build().hashCode();
    }

    @Override
    public boolean equals(Object obj)
    {
      if (this == obj)
      {
        return true;
      }
      if ( !(obj instanceof Builder) )
      {
        return false;
      }
      Builder other = (Builder) obj;
      // Two builders are equal exactly when the options they would build are equal.
      return build().equals(other.build());
    }

    @Override
    public String toString()
    {
      return build().toString();
    }
  }

  // ====
  // Daten
  // ====

  /** Größe des Eingangspuffers; nicht <code>null</code>. */
  private final PbDefaultable<PbIntUnsigned> inputBufferSize;

  /** Größe des Ausgangspuffers; nicht <code>null</code>. */
  private final PbDefaultable<PbIntUnsigned> outputBufferSize;

  /** Maximale Größe einer Textnachricht; nicht <code>null</code>. */
  private final PbDefaultable<PbIntUnsigned> maxTextMessageSize;

  /** Maximale Größe einer Binärnachricht; nicht <code>null</code>. */
  private final PbDefaultable<PbIntUnsigned> maxBinaryMessageSize;

  /** Timeout des Socket; nicht <code>null</code>. */
  private final PbDefaultable<PbOptional<PbIntUnsigned>> idleTimeout;

  private int hash;
}
// Ende class.

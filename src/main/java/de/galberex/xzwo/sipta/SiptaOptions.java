package de.galberex.xzwo.sipta;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class SiptaOptions {

    /**
     * The builder for creating instances of type {@link SiptaOptions}.
     */
    public static final class Builder {

        /**
         * Creates new {@link Builder} instance.
         *
         * @return created instance
         * @see Builder
         */
        public static Builder newInstance() {
            // A new builder has every field unset, so building it straight away gives options
            // equal to the default instance.
            return new Builder();
        }

        /**
         * Creates new {@link Builder} instance containing the values of an already created instance.
         *
         * @param source already created instance
         * @return created instance
         * @see Builder
         * @see SiptaOptions#newBuilder()
         */
        public static Builder copyOf(SiptaOptions source) {
            return new Builder(source);
        }

        /**
         * Restores instance values from a given source in {@link PbStore} format to a new instance.
         *
         * @param store source
         * @return restored instance
         * @see Builder
         * @see SiptaOptions#store(boolean)
         */
        public static Builder restore(PbStore store) {
            // Each known field is read independently and in no particular order. Entries absent
            // from the store leave the builder at PbDefaultable.getDefault(). Entries not listed
            // in Values are ignored here; restoreUnknownOptions keeps them.
            PbArguments.checkNotNull(store, "store");
            Builder builder = newInstance();
            PbOptional<Integer> maxReceiveQueueLengthInt = store.getValueInt(Values.MAX_RECEIVE_QUEUE_LENGTH.getAddress());
            if (maxReceiveQueueLengthInt.isPresent()) {
                // In the store, -1 stands for an explicitly empty limit, as written by store(). It
                // maps back to an empty optional, so the field ends up explicitly set to empty
                // rather than left at its default. A store round trip therefore keeps the
                // difference between "unset" and "set to no limit".
                if (maxReceiveQueueLengthInt.get() == -1) {
                    builder.setMaxReceiveQueueLength(PbOptional.empty());
                } else {
                    // This path is reached only for values other than -1. When the conversion
                    // yields no value, no setter is called and the field keeps its default, so a
                    // rejected stored number is dropped silently rather than raising.
                    PbOptional<PbIntUnsigned> maxReceiveQueueLength = PbIntUnsigned.fromInt(maxReceiveQueueLengthInt);
                    if (maxReceiveQueueLength.isPresent()) {
                        builder.setMaxReceiveQueueLength(maxReceiveQueueLength);
                    }
                }
            }
            PbOptional<Integer> maxServerTransactionsInt = store.getValueInt(Values.MAX_SERVER_TRANSACTIONS.getAddress());
            if (maxServerTransactionsInt.isPresent()) {
                if (maxServerTransactionsInt.get() == -1) {
                    builder.setMaxServerTransactions(PbOptional.empty());
                } else {
                    PbOptional<PbIntUnsigned> maxServerTransactions = PbIntUnsigned.fromInt(maxServerTransactionsInt);
                    if (maxServerTransactions.isPresent()) {
                        builder.setMaxServerTransactions(maxServerTransactions);
                    }
                }
            }
            PbOptional<Integer> maxRequestIriLengthInt = store.getValueInt(Values.MAX_REQUEST_IRI_LENGTH.getAddress());
            if (maxRequestIriLengthInt.isPresent()) {
                if (maxRequestIriLengthInt.get() == -1) {
                    builder.setMaxRequestIriLength(PbOptional.empty());
                } else {
                    PbOptional<PbIntUnsigned> maxRequestIriLength = PbIntUnsigned.fromInt(maxRequestIriLengthInt);
                    if (maxRequestIriLength.isPresent()) {
                        builder.setMaxRequestIriLength(maxRequestIriLength);
                    }
                }
            }
            // The timer fields have no -1 sentinel. A missing entry, or a stored int that yields
            // no PbIntUnsigned, leaves the timer at its default with no error. Each timer is read
            // on its own, so min/max pairs are not checked against each other here.
            PbOptional<PbIntUnsigned> timerAMin = PbIntUnsigned.fromInt(store.getValueInt(Values.TIMER_A_MIN.getAddress()));
            if (timerAMin.isPresent()) {
                builder.setTimerAMin(timerAMin.get());
            }
            PbOptional<PbIntUnsigned> timerAMax = PbIntUnsigned.fromInt(store.getValueInt(Values.TIMER_A_MAX.getAddress()));
            if (timerAMax.isPresent()) {
                builder.setTimerAMax(timerAMax.get());
            }
            PbOptional<PbIntUnsigned> timerB = PbIntUnsigned.fromInt(store.getValueInt(Values.TIMER_B.getAddress()));
            if (timerB.isPresent()) {
                builder.setTimerB(timerB.get());
            }
            PbOptional<PbIntUnsigned> timerD = PbIntUnsigned.fromInt(store.getValueInt(Values.TIMER_D.getAddress()));
            if (timerD.isPresent()) {
                builder.setTimerD(timerD.get());
            }
            PbOptional<PbIntUnsigned> timerEMin = PbIntUnsigned.fromInt(store.getValueInt(Values.TIMER_E_MIN.getAddress()));
            if (timerEMin.isPresent()) {
                builder.setTimerEMin(timerEMin.get());
            }
            PbOptional<PbIntUnsigned> timerEMax = PbIntUnsigned.fromInt(store.getValueInt(Values.TIMER_E_MAX.getAddress()));
            if (timerEMax.isPresent()) {
                builder.setTimerEMax(timerEMax.get());
            }
            PbOptional<PbIntUnsigned> timerF = PbIntUnsigned.fromInt(store.getValueInt(Values.TIMER_F.getAddress()));
            if (timerF.isPresent()) {
                builder.setTimerF(timerF.get());
            }
            PbOptional<PbIntUnsigned> timerGMin = PbIntUnsigned.fromInt(store.getValueInt(Values.TIMER_G_MIN.getAddress()));
            if (timerGMin.isPresent()) {
                builder.setTimerGMin(timerGMin.get());
            }
            PbOptional<PbIntUnsigned> timerGMax = PbIntUnsigned.fromInt(store.getValueInt(Values.TIMER_G_MAX.getAddress()));
            if (timerGMax.isPresent()) {
                builder.setTimerGMax(timerGMax.get());
            }
            PbOptional<PbIntUnsigned> timerH = PbIntUnsigned.fromInt(store.getValueInt(Values.TIMER_H.getAddress()));
            if (timerH.isPresent()) {
                builder.setTimerH(timerH.get());
            }
            PbOptional<PbIntUnsigned> timerJ = PbIntUnsigned.fromInt(store.getValueInt(Values.TIMER_J.getAddress()));
            if (timerJ.isPresent()) {
                builder.setTimerJ(timerJ.get());
            }
            PbOptional<PbIntUnsigned> timerInviteProceeding = PbIntUnsigned.fromInt(store.getValueInt(Values.TIMER_INVITE_PROCEEDING.getAddress()));
            if (timerInviteProceeding.isPresent()) {
                builder.setTimerInviteProceeding(timerInviteProceeding.get());
            }
            return builder;
        }

        /**
         * Every field starts as "not explicitly set", not as its default value. This is what lets
         * store(false) leave the field out and lets getters tell an unset field from one set to
         * the default value.
         */
        private PbDefaultable<PbOptional<PbIntUnsigned>> maxReceiveQueueLength = PbDefaultable.getDefault();
        private PbDefaultable<PbOptional<PbIntUnsigned>> maxServerTransactions = PbDefaultable.getDefault();
        private PbDefaultable<PbOptional<PbIntUnsigned>> maxRequestIriLength = PbDefaultable.getDefault();
        private PbDefaultable<PbIntUnsigned> timerAMin = PbDefaultable.getDefault();
        private PbDefaultable<PbIntUnsigned> timerAMax = PbDefaultable.getDefault();
        private PbDefaultable<PbIntUnsigned> timerB = PbDefaultable.getDefault();
        private PbDefaultable<PbIntUnsigned> timerD = PbDefaultable.getDefault();
        private PbDefaultable<PbIntUnsigned> timerEMin = PbDefaultable.getDefault();
        private PbDefaultable<PbIntUnsigned> timerEMax = PbDefaultable.getDefault();
        private PbDefaultable<PbIntUnsigned> timerF = PbDefaultable.getDefault();
        private PbDefaultable<PbIntUnsigned> timerGMin = PbDefaultable.getDefault();
        private PbDefaultable<PbIntUnsigned> timerGMax = PbDefaultable.getDefault();
        private PbDefaultable<PbIntUnsigned> timerH = PbDefaultable.getDefault();
        private PbDefaultable<PbIntUnsigned> timerJ = PbDefaultable.getDefault();
        private PbDefaultable<PbIntUnsigned> timerInviteProceeding = PbDefaultable.getDefault();

        /**
         * Creates new builder instance.
         *
         * @see Builder#newInstance()
         */
        private Builder() {
        }

        /**
         * Creates new builder instance containing the values of an already created instance.
         *
         * @param source already created instance
         * @see Builder#copyOf(SiptaOptions)
         */
        private Builder(SiptaOptions source) {
            // This copies references only. The PbDefaultable values are shared between the source
            // options and the new builder, and the source stays unaffected by later setter calls,
            // which replace the references.
            PbArguments.checkNotNull(source, "source");
            maxReceiveQueueLength = source.maxReceiveQueueLength;
            maxServerTransactions = source.maxServerTransactions;
            maxRequestIriLength = source.maxRequestIriLength;
            timerAMin = source.timerAMin;
            timerAMax = source.timerAMax;
            timerB = source.timerB;
            timerD = source.timerD;
            timerEMin = source.timerEMin;
            timerEMax = source.timerEMax;
            timerF = source.timerF;
            timerGMin = source.timerGMin;
            timerGMax = source.timerGMax;
            timerH = source.timerH;
            timerJ = source.timerJ;
            timerInviteProceeding = source.timerInviteProceeding;
        }

        /**
         * Gets the {@code maxReceiveQueueLength} value of this instance being built.
         *
         * @return {@code maxReceiveQueueLength} value
         */
        public PbDefaultable<PbOptional<PbIntUnsigned>> getMaxReceiveQueueLength() {
            return maxReceiveQueueLength;
        }

        /**
         * Sets the {@code maxReceiveQueueLength} value of this instance being built.
         * <p>
         * The value represents the maximum length of the receive queue. An empty value is stored as {@code -1}.
         *
         * @param maxReceiveQueueLength the value to set
         * @return builder
         */
        public Builder setMaxReceiveQueueLength(PbDefaultable<PbOptional<PbIntUnsigned>> maxReceiveQueueLength) {
            // Null is rejected. To clear an explicit value, pass PbDefaultable.getDefault(). To
            // mean "no limit", pass an empty optional, which is a different state.
            PbArguments.checkNotNull(maxReceiveQueueLength, "maxReceiveQueueLength");
            this.maxReceiveQueueLength = maxReceiveQueueLength;
            return this;
        }

        /**
         * Sets unconditionally the {@code maxReceiveQueueLength} value of this instance being built.
         *
         * @param maxReceiveQueueLength the value to set
         * @return builder
         * @see #setMaxReceiveQueueLength(PbDefaultable)
         */
        public Builder setMaxReceiveQueueLength(PbOptional<PbIntUnsigned> maxReceiveQueueLength) {
            // Wrapping with PbDefaultable.of marks the value as explicitly set. Even an empty
            // optional is then written by store(false), as -1.
            return setMaxReceiveQueueLength(PbDefaultable.of(maxReceiveQueueLength));
        }

        /**
         * Sets unconditionally the {@code maxReceiveQueueLength} value of this instance being built.
         *
         * @param maxReceiveQueueLength the value to set
         * @return builder
         * @see #setMaxReceiveQueueLength(PbDefaultable)
         */
        public Builder setMaxReceiveQueueLength(PbIntUnsigned maxReceiveQueueLength) {
            return setMaxReceiveQueueLength(PbOptional.of(maxReceiveQueueLength));
        }

        /**
         * Sets unconditionally the {@code maxReceiveQueueLength} value of this instance being built.
         *
         * @param maxReceiveQueueLength the value to set as unsigned int
         * @return builder
         * @see #setMaxReceiveQueueLength(PbDefaultable)
         */
        public Builder setMaxReceiveQueueLength(int maxReceiveQueueLength) {
            // The int is converted through PbIntUnsigned.valueOf. Whatever that conversion does
            // with negative input decides how this overload behaves.
            return setMaxReceiveQueueLength(PbIntUnsigned.valueOf(maxReceiveQueueLength));
        }

        /**
         * Gets the {@code maxServerTransactions} value of this instance being built.
         *
         * @return {@code maxServerTransactions} value
         */
        public PbDefaultable<PbOptional<PbIntUnsigned>> getMaxServerTransactions() {
            return maxServerTransactions;
        }

        /**
         * Sets the {@code maxServerTransactions} value of this instance being built.
         * <p>
         * The value represents the maximum number of server transactions. An empty value is stored as {@code -1}.
         *
         * @param maxServerTransactions the value to set
         * @return builder
         */
        public Builder setMaxServerTransactions(PbDefaultable<PbOptional<PbIntUnsigned>> maxServerTransactions) {
            PbArguments.checkNotNull(maxServerTransactions, "maxServerTransactions");
            this.maxServerTransactions = maxServerTransactions;
            return this;
        }

        /**
         * Sets unconditionally the {@code maxServerTransactions} value of this instance being built.
         *
         * @param maxServerTransactions the value to set
         * @return builder
         * @see #setMaxServerTransactions(PbDefaultable)
         */
        public Builder setMaxServerTransactions(PbOptional<PbIntUnsigned> maxServerTransactions) {
            return setMaxServerTransactions(PbDefaultable.of(maxServerTransactions));
        }

        /**
         * Sets unconditionally the {@code maxServerTransactions} value of this instance being built.
         *
         * @param maxServerTransactions the value to set
         * @return builder
         * @see #setMaxServerTransactions(PbDefaultable)
         */
        public Builder setMaxServerTransactions(PbIntUnsigned maxServerTransactions) {
            return setMaxServerTransactions(PbOptional.of(maxServerTransactions));
        }

        /**
         * Sets unconditionally the {@code maxServerTransactions} value of this instance being built.
         *
         * @param maxServerTransactions the value to set as unsigned int
         * @return builder
         * @see #setMaxServerTransactions(PbDefaultable)
         */
        public Builder setMaxServerTransactions(int maxServerTransactions) {
            return setMaxServerTransactions(PbIntUnsigned.valueOf(maxServerTransactions));
        }

        /**
         * Gets the {@code maxRequestIriLength} value of this instance being built.
         *
         * @return {@code maxRequestIriLength} value
         */
        public PbDefaultable<PbOptional<PbIntUnsigned>> getMaxRequestIriLength() {
            return maxRequestIriLength;
        }

        /**
         * Sets the {@code maxRequestIriLength} value of this instance being built.
         * <p>
         * The value represents the maximum length of the request IRI. An empty value is stored as {@code -1}.
         *
         * @param maxRequestIriLength the value to set
         * @return builder
         */
        public Builder setMaxRequestIriLength(PbDefaultable<PbOptional<PbIntUnsigned>> maxRequestIriLength) {
            PbArguments.checkNotNull(maxRequestIriLength, "maxRequestIriLength");
            this.maxRequestIriLength = maxRequestIriLength;
            return this;
        }

        /**
         * Sets unconditionally the {@code maxRequestIriLength} value of this instance being built.
         *
         * @param maxRequestIriLength the value to set
         * @return builder
         * @see #setMaxRequestIriLength(PbDefaultable)
         */
        public Builder setMaxRequestIriLength(PbOptional<PbIntUnsigned> maxRequestIriLength) {
            return setMaxRequestIriLength(PbDefaultable.of(maxRequestIriLength));
        }

        /**
         * Sets unconditionally the {@code maxRequestIriLength} value of this instance being built.
         *
         * @param maxRequestIriLength the value to set
         * @return builder
         * @see #setMaxRequestIriLength(PbDefaultable)
         */
        public Builder setMaxRequestIriLength(PbIntUnsigned maxRequestIriLength) {
            return setMaxRequestIriLength(PbOptional.of(maxRequestIriLength));
        }

        /**
         * Sets unconditionally the {@code maxRequestIriLength} value of this instance being built.
         *
         * @param maxRequestIriLength the value to set as unsigned int
         * @return builder
         * @see #setMaxRequestIriLength(PbDefaultable)
         */
        public Builder setMaxRequestIriLength(int maxRequestIriLength) {
            return setMaxRequestIriLength(PbIntUnsigned.valueOf(maxRequestIriLength));
        }

        /**
         * Gets the {@code timerAMin} value of this instance being built.
         *
         * @return {@code timerAMin} value
         */
        public PbDefaultable<PbIntUnsigned> getTimerAMin() {
            return timerAMin;
        }

        /**
         * Sets the {@code timerAMin} value of this instance being built.
         * <p>
         * The value represents the lower limit of the interval for the timer {@code A}.
         *
         * @param timerAMin the value to set
         * @return builder
         */
        public Builder setTimerAMin(PbDefaultable<PbIntUnsigned> timerAMin) {
            PbArguments.checkNotNull(timerAMin, "timerAMin");
            this.timerAMin = timerAMin;
            return this;
        }

        /**
         * Sets unconditionally the {@code timerAMin} value of this instance being built.
         *
         * @param timerAMin the value to set
         * @return builder
         * @see #setTimerAMin(PbDefaultable)
         */
        public Builder setTimerAMin(PbIntUnsigned timerAMin) {
            return setTimerAMin(PbDefaultable.of(timerAMin));
        }

        /**
         * Sets unconditionally the {@code timerAMin} value of this instance being built.
         *
         * @param timerAMin the value to set as unsigned int
         * @return builder
         * @see #setTimerAMin(PbDefaultable)
         */
        public Builder setTimerAMin(int timerAMin) {
            // Like the other int overloads, this wraps the value, so it counts as explicitly set
            // even when it equals the default of 500.
            return setTimerAMin(PbIntUnsigned.valueOf(timerAMin));
        }

        /**
         * Gets the {@code timerAMax} value of this instance being built.
         *
         * @return {@code timerAMax} value
         */
        public PbDefaultable<PbIntUnsigned> getTimerAMax() {
            return timerAMax;
        }

        /**
         * Sets the {@code timerAMax} value of this instance being built.
         * <p>
         * The value represents the upper limit of the interval for the timer {@code A}.
         *
         * @param timerAMax the value to set
         * @return builder
         */
        public Builder setTimerAMax(PbDefaultable<PbIntUnsigned> timerAMax) {
            PbArguments.checkNotNull(timerAMax, "timerAMax");
            this.timerAMax = timerAMax;
            return this;
        }

        /**
         * Sets unconditionally the {@code timerAMax} value of this instance being built.
         *
         * @param timerAMax the value to set
         * @return builder
         * @see #setTimerAMax(PbDefaultable)
         */
        public Builder setTimerAMax(PbIntUnsigned timerAMax) {
            return setTimerAMax(PbDefaultable.of(timerAMax));
        }

        /**
         * Sets unconditionally the {@code timerAMax} value of this instance being built.
         *
         * @param timerAMax the value to set as unsigned int
         * @return builder
         * @see #setTimerAMax(PbDefaultable)
         */
        public Builder setTimerAMax(int timerAMax) {
            return setTimerAMax(PbIntUnsigned.valueOf(timerAMax));
        }

        /**
         * Gets the {@code timerB} value of this instance being built.
         *
         * @return {@code timerB} value
         */
        public PbDefaultable<PbIntUnsigned> getTimerB() {
            return timerB;
        }

        /**
         * Sets the {@code timerB} value of this instance being built.
         * <p>
         * The value represents the timeout value for the timer {@code B}.
         *
         * @param timerB the value to set
         * @return builder
         */
        public Builder setTimerB(PbDefaultable<PbIntUnsigned> timerB) {
            PbArguments.checkNotNull(timerB, "timerB");
            this.timerB = timerB;
            return this;
        }

        /**
         * Sets unconditionally the {@code timerB} value of this instance being built.
         *
         * @param timerB the value to set
         * @return builder
         * @see #setTimerB(PbDefaultable)
         */
        public Builder setTimerB(PbIntUnsigned timerB) {
            return setTimerB(PbDefaultable.of(timerB));
        }

        /**
         * Sets unconditionally the {@code timerB} value of this instance being built.
         *
         * @param timerB the value to set as unsigned int
         * @return builder
         * @see #setTimerB(PbDefaultable)
         */
        public Builder setTimerB(int timerB) {
            return setTimerB(PbIntUnsigned.valueOf(timerB));
        }

        /**
         * Gets the {@code timerD} value of this instance being built.
         *
         * @return {@code timerD} value
         */
        public PbDefaultable<PbIntUnsigned> getTimerD() {
            return timerD;
        }

        /**
         * Sets the {@code timerD} value of this instance being built.
         * <p>
         * The value represents the timeout value for the timer {@code D}.
         *
         * @param timerD the value to set
         * @return builder
         */
        public Builder setTimerD(PbDefaultable<PbIntUnsigned> timerD) {
            PbArguments.checkNotNull(timerD, "timerD");
            this.timerD = timerD;
            return this;
        }

        /**
         * Sets unconditionally the {@code timerD} value of this instance being built.
         *
         * @param timerD the value to set
         * @return builder
         * @see #setTimerD(PbDefaultable)
         */
        public Builder setTimerD(PbIntUnsigned timerD) {
            return setTimerD(PbDefaultable.of(timerD));
        }

        /**
         * Sets unconditionally the {@code timerD} value of this instance being built.
         *
         * @param timerD the value to set as unsigned int
         * @return builder
         * @see #setTimerD(PbDefaultable)
         */
        public Builder setTimerD(int timerD) {
            return setTimerD(PbIntUnsigned.valueOf(timerD));
        }

        /**
         * Gets the {@code timerEMin} value of this instance being built.
         *
         * @return {@code timerEMin} value
         */
        public PbDefaultable<PbIntUnsigned> getTimerEMin() {
            return timerEMin;
        }

        /**
         * Sets the {@code timerEMin} value of this instance being built.
         * <p>
         * The value represents the lower limit of the interval for the timer {@code E}.
         *
         * @param timerEMin the value to set
         * @return builder
         */
        public Builder setTimerEMin(PbDefaultable<PbIntUnsigned> timerEMin) {
            PbArguments.checkNotNull(timerEMin, "timerEMin");
            this.timerEMin = timerEMin;
            return this;
        }

        /**
         * Sets unconditionally the {@code timerEMin} value of this instance being built.
         *
         * @param timerEMin the value to set
         * @return builder
         * @see #setTimerEMin(PbDefaultable)
         */
        public Builder setTimerEMin(PbIntUnsigned timerEMin) {
            return setTimerEMin(PbDefaultable.of(timerEMin));
        }

        /**
         * Sets unconditionally the {@code timerEMin} value of this instance being built.
         *
         * @param timerEMin the value to set as unsigned int
         * @return builder
         * @see #setTimerEMin(PbDefaultable)
         */
        public Builder setTimerEMin(int timerEMin) {
            return setTimerEMin(PbIntUnsigned.valueOf(timerEMin));
        }

        /**
         * Gets the {@code timerEMax} value of this instance being built.
         *
         * @return {@code timerEMax} value
         */
        public PbDefaultable<PbIntUnsigned> getTimerEMax() {
            return timerEMax;
        }

        /**
         * Sets the {@code timerEMax} value of this instance being built.
         * <p>
         * The value represents the upper limit of the interval for the timer {@code E}.
         *
         * @param timerEMax the value to set
         * @return builder
         */
        public Builder setTimerEMax(PbDefaultable<PbIntUnsigned> timerEMax) {
            PbArguments.checkNotNull(timerEMax, "timerEMax");
            this.timerEMax = timerEMax;
            return this;
        }

        /**
         * Sets unconditionally the {@code timerEMax} value of this instance being built.
         *
         * @param timerEMax the value to set
         * @return builder
         * @see #setTimerEMax(PbDefaultable)
         */
        public Builder setTimerEMax(PbIntUnsigned timerEMax) {
            return setTimerEMax(PbDefaultable.of(timerEMax));
        }

        /**
         * Sets unconditionally the {@code timerEMax} value of this instance being built.
         *
         * @param timerEMax the value to set as unsigned int
         * @return builder
         * @see #setTimerEMax(PbDefaultable)
         */
        public Builder setTimerEMax(int timerEMax) {
            return setTimerEMax(PbIntUnsigned.valueOf(timerEMax));
        }

        /**
         * Gets the {@code timerF} value of this instance being built.
         *
         * @return {@code timerF} value
         */
        public PbDefaultable<PbIntUnsigned> getTimerF() {
            return timerF;
        }

        /**
         * Sets the {@code timerF} value of this instance being built.
         * <p>
         * The value represents the timeout value for the timer {@code F}.
         *
         * @param timerF the value to set
         * @return builder
         */
        public Builder setTimerF(PbDefaultable<PbIntUnsigned> timerF) {
            PbArguments.checkNotNull(timerF, "timerF");
            this.timerF = timerF;
            return this;
        }

        /**
         * Sets unconditionally the {@code timerF} value of this instance being built.
         *
         * @param timerF the value to set
         * @return builder
         * @see #setTimerF(PbDefaultable)
         */
        public Builder setTimerF(PbIntUnsigned timerF) {
            return setTimerF(PbDefaultable.of(timerF));
        }

        /**
         * Sets unconditionally the {@code timerF} value of this instance being built.
         *
         * @param timerF the value to set as unsigned int
         * @return builder
         * @see #setTimerF(PbDefaultable)
         */
        public Builder setTimerF(int timerF) {
            return setTimerF(PbIntUnsigned.valueOf(timerF));
        }

        /**
         * Gets the {@code timerGMin} value of this instance being built.
         *
         * @return {@code timerGMin} value
         */
        public PbDefaultable<PbIntUnsigned> getTimerGMin() {
            return timerGMin;
        }

        /**
         * Sets the {@code timerGMin} value of this instance being built.
         * <p>
         * The value represents the lower limit of the interval for the timer {@code G}.
         *
         * @param timerGMin the value to set
         * @return builder
         */
        public Builder setTimerGMin(PbDefaultable<PbIntUnsigned> timerGMin) {
            PbArguments.checkNotNull(timerGMin, "timerGMin");
            this.timerGMin = timerGMin;
            return this;
        }

        /**
         * Sets unconditionally the {@code timerGMin} value of this instance being built.
         *
         * @param timerGMin the value to set
         * @return builder
         * @see #setTimerGMin(PbDefaultable)
         */
        public Builder setTimerGMin(PbIntUnsigned timerGMin) {
            return setTimerGMin(PbDefaultable.of(timerGMin));
        }

        /**
         * Sets unconditionally the {@code timerGMin} value of this instance being built.
         *
         * @param timerGMin the value to set as unsigned int
         * @return builder
         * @see #setTimerGMin(PbDefaultable)
         */
        public Builder setTimerGMin(int timerGMin) {
            return setTimerGMin(PbIntUnsigned.valueOf(timerGMin));
        }

        /**
         * Gets the {@code timerGMax} value of this instance being built.
         *
         * @return {@code timerGMax} value
         */
        public PbDefaultable<PbIntUnsigned> getTimerGMax() {
            return timerGMax;
        }

        /**
         * Sets the {@code timerGMax} value of this instance being built.
         * <p>
         * The value represents the upper limit of the interval for the timer {@code G}.
         *
         * @param timerGMax the value to set
         * @return builder
         */
        public Builder setTimerGMax(PbDefaultable<PbIntUnsigned> timerGMax) {
            PbArguments.checkNotNull(timerGMax, "timerGMax");
            this.timerGMax = timerGMax;
            return this;
        }

        /**
         * Sets unconditionally the {@code timerGMax} value of this instance being built.
         *
         * @param timerGMax the value to set
         * @return builder
         * @see #setTimerGMax(PbDefaultable)
         */
        public Builder setTimerGMax(PbIntUnsigned timerGMax) {
            return setTimerGMax(PbDefaultable.of(timerGMax));
        }

        /**
         * Sets unconditionally the {@code timerGMax} value of this instance being built.
         *
         * @param timerGMax the value to set as unsigned int
         * @return builder
         * @see #setTimerGMax(PbDefaultable)
         */
        public Builder setTimerGMax(int timerGMax) {
            return setTimerGMax(PbIntUnsigned.valueOf(timerGMax));
        }

        /**
         * Gets the {@code timerH} value of this instance being built.
         *
         * @return {@code timerH} value
         */
        public PbDefaultable<PbIntUnsigned> getTimerH() {
            return timerH;
        }

        /**
         * Sets the {@code timerH} value of this instance being built.
         * <p>
         * The value represents the timeout value for the timer {@code H}.
         *
         * @param timerH the value to set
         * @return builder
         */
        public Builder setTimerH(PbDefaultable<PbIntUnsigned> timerH) {
            PbArguments.checkNotNull(timerH, "timerH");
            this.timerH = timerH;
            return this;
        }

        /**
         * Sets unconditionally the {@code timerH} value of this instance being built.
         *
         * @param timerH the value to set
         * @return builder
         * @see #setTimerH(PbDefaultable)
         */
        public Builder setTimerH(PbIntUnsigned timerH) {
            return setTimerH(PbDefaultable.of(timerH));
        }

        /**
         * Sets unconditionally the {@code timerH} value of this instance being built.
         *
         * @param timerH the value to set as unsigned int
         * @return builder
         * @see #setTimerH(PbDefaultable)
         */
        public Builder setTimerH(int timerH) {
            return setTimerH(PbIntUnsigned.valueOf(timerH));
        }

        /**
         * Gets the {@code timerJ} value of this instance being built.
         *
         * @return {@code timerJ} value
         */
        public PbDefaultable<PbIntUnsigned> getTimerJ() {
            return timerJ;
        }

        /**
         * Sets the {@code timerJ} value of this instance being built.
         * <p>
         * The value represents the timeout value for the timer {@code J}.
         *
         * @param timerJ the value to set
         * @return builder
         */
        public Builder setTimerJ(PbDefaultable<PbIntUnsigned> timerJ) {
            PbArguments.checkNotNull(timerJ, "timerJ");
            this.timerJ = timerJ;
            return this;
        }

        /**
         * Sets unconditionally the {@code timerJ} value of this instance being built.
         *
         * @param timerJ the value to set
         * @return builder
         * @see #setTimerJ(PbDefaultable)
         */
        public Builder setTimerJ(PbIntUnsigned timerJ) {
            return setTimerJ(PbDefaultable.of(timerJ));
        }

        /**
         * Sets unconditionally the {@code timerJ} value of this instance being built.
         *
         * @param timerJ the value to set as unsigned int
         * @return builder
         * @see #setTimerJ(PbDefaultable)
         */
        public Builder setTimerJ(int timerJ) {
            return setTimerJ(PbIntUnsigned.valueOf(timerJ));
        }

        /**
         * Gets the {@code timerInviteProceeding} value of this instance being built.
         *
         * @return {@code timerInviteProceeding} value
         */
        public PbDefaultable<PbIntUnsigned> getTimerInviteProceeding() {
            return timerInviteProceeding;
        }

        /**
         * Sets the {@code timerInviteProceeding} value of this instance being built.
         * <p>
         * The value represents the timeout value for the INVITE proceeding timer.
         *
         * @param timerInviteProceeding the value to set
         * @return builder
         */
        public Builder setTimerInviteProceeding(PbDefaultable<PbIntUnsigned> timerInviteProceeding) {
            PbArguments.checkNotNull(timerInviteProceeding, "timerInviteProceeding");
            this.timerInviteProceeding = timerInviteProceeding;
            return this;
        }

        /**
         * Sets unconditionally the {@code timerInviteProceeding} value of this instance being built.
         *
         * @param timerInviteProceeding the value to set
         * @return builder
         * @see #setTimerInviteProceeding(PbDefaultable)
         */
        public Builder setTimerInviteProceeding(PbIntUnsigned timerInviteProceeding) {
            return setTimerInviteProceeding(PbDefaultable.of(timerInviteProceeding));
        }

        /**
         * Sets unconditionally the {@code timerInviteProceeding} value of this instance being built.
         *
         * @param timerInviteProceeding the value to set as unsigned int
         * @return builder
         * @see #setTimerInviteProceeding(PbDefaultable)
         */
        public Builder setTimerInviteProceeding(int timerInviteProceeding) {
            return setTimerInviteProceeding(PbIntUnsigned.valueOf(timerInviteProceeding));
        }

        /**
         * Builds an instance of {@link SiptaOptions} with the current values.
         *
         * @return built instance
         */
        public SiptaOptions build() {
            // Each call yields a new immutable instance from the current values, so the builder
            // can be reused and changed afterwards.
            return new SiptaOptions(this);
        }

        /**
         * Returns a {@link PbStore} representation of {@link #build()}.
         *
         * @param includeDefaults flag if include defaults or not
         * @return {@link PbStore} representation
         */
        public PbStore store(boolean includeDefaults) {
            // This builds a snapshot first, so the output matches what build().store would give at
            // this moment.
            return build().store(includeDefaults);
        }

        /**
         * A builder hashes, compares and prints through a fresh build() each time. Its results
         * therefore follow the values currently set, and change after any setter call. Two
         * builders are equal exactly when the options they would build are equal.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            } else if (!(obj instanceof Builder)) {
                return false;
            }
            Builder other = (Builder) obj;
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * This enum holds the store key of every scalar option. Builder.restore, store and
     * restoreUnknownOptions all rely on this list, so a new option needs a constant here or it is
     * neither written, read, nor excluded from the unknown options.
     */
    private static enum Values implements PbStoreField {
        MAX_RECEIVE_QUEUE_LENGTH("maxReceiveQueueLength"),
        MAX_SERVER_TRANSACTIONS("maxServerTransactions"),
        MAX_REQUEST_IRI_LENGTH("maxRequestIriLength"),
        TIMER_A_MIN("timerAMin"),
        TIMER_A_MAX("timerAMax"),
        TIMER_B("timerB"),
        TIMER_D("timerD"),
        TIMER_E_MIN("timerEMin"),
        TIMER_E_MAX("timerEMax"),
        TIMER_F("timerF"),
        TIMER_G_MIN("timerGMin"),
        TIMER_G_MAX("timerGMax"),
        TIMER_H("timerH"),
        TIMER_J("timerJ"),
        TIMER_INVITE_PROCEEDING("timerInviteProceeding");

        private final PbStoreAddress address;

        private Values(String address) {
            PbArguments.checkNotNull(address, "address");
            // The address is built once per constant when the enum is initialised, and then shared
            // by every read and write.
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * This lists nested store addresses owned by this class. It is kept in enum form even though
     * it is empty, so restoreUnknownOptions can treat values and stores alike.
     */
    private static enum Stores implements PbStoreField {
        /*
         * ensures that enum syntax is used
         */
        ;

        private final PbStoreAddress address;

        private Stores(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * Gets the valid {@code empty} default value for {@link #getMaxReceiveQueueLength()}.
     *
     * @return empty default
     */
    public static PbOptional<PbIntUnsigned> getMaxReceiveQueueLengthDefault() {
        return MAX_RECEIVE_QUEUE_LENGTH_DEFAULT;
    }

    /**
     * Gets the valid {@code empty} default value for {@link #getMaxServerTransactions()}.
     *
     * @return empty default
     */
    public static PbOptional<PbIntUnsigned> getMaxServerTransactionsDefault() {
        return MAX_SERVER_TRANSACTIONS_DEFAULT;
    }

    /**
     * Gets the valid {@code empty} default value for {@link #getMaxRequestIriLength()}.
     *
     * @return empty default
     */
    public static PbOptional<PbIntUnsigned> getMaxRequestIriLengthDefault() {
        return MAX_REQUEST_IRI_LENGTH_DEFAULT;
    }

    /**
     * Gets the valid default value for {@link #getTimerAMin()}.
     *
     * @return default
     */
    public static PbIntUnsigned getTimerAMinDefault() {
        return TIMER_A_MIN_DEFAULT;
    }

    /**
     * Gets the valid default value for {@link #getTimerAMax()}.
     *
     * @return default
     */
    public static PbIntUnsigned getTimerAMaxDefault() {
        return TIMER_A_MAX_DEFAULT;
    }

    /**
     * Gets the valid default value for {@link #getTimerB()}.
     *
     * @return default
     */
    public static PbIntUnsigned getTimerBDefault() {
        return TIMER_B_DEFAULT;
    }

    /**
     * Gets the valid default value for {@link #getTimerD()}.
     *
     * @return default
     */
    public static PbIntUnsigned getTimerDDefault() {
        return TIMER_D_DEFAULT;
    }

    /**
     * Gets the valid default value for {@link #getTimerEMin()}.
     *
     * @return default
     */
    public static PbIntUnsigned getTimerEMinDefault() {
        return TIMER_E_MIN_DEFAULT;
    }

    /**
     * Gets the valid default value for {@link #getTimerEMax()}.
     *
     * @return default
     */
    public static PbIntUnsigned getTimerEMaxDefault() {
        return TIMER_E_MAX_DEFAULT;
    }

    /**
     * Gets the valid default value for {@link #getTimerF()}.
     *
     * @return default
     */
    public static PbIntUnsigned getTimerFDefault() {
        return TIMER_F_DEFAULT;
    }

    /**
     * Gets the valid default value for {@link #getTimerGMin()}.
     *
     * @return default
     */
    public static PbIntUnsigned getTimerGMinDefault() {
        return TIMER_G_MIN_DEFAULT;
    }

    /**
     * Gets the valid default value for {@link #getTimerGMax()}.
     *
     * @return default
     */
    public static PbIntUnsigned getTimerGMaxDefault() {
        return TIMER_G_MAX_DEFAULT;
    }

    /**
     * Gets the valid default value for {@link #getTimerH()}.
     *
     * @return default
     */
    public static PbIntUnsigned getTimerHDefault() {
        return TIMER_H_DEFAULT;
    }

    /**
     * Gets the valid default value for {@link #getTimerJ()}.
     *
     * @return default
     */
    public static PbIntUnsigned getTimerJDefault() {
        return TIMER_J_DEFAULT;
    }

    /**
     * Gets the valid default value for {@link #getTimerInviteProceeding()}.
     *
     * @return default
     */
    public static PbIntUnsigned getTimerInviteProceedingDefault() {
        return TIMER_INVITE_PROCEEDING_DEFAULT;
    }

    /**
     * The three limits default to empty, meaning no limit is set. When defaults are included,
     * store() writes them as -1.
     */
    private static final PbOptional<PbIntUnsigned> MAX_RECEIVE_QUEUE_LENGTH_DEFAULT = PbOptional.empty();
    private static final PbOptional<PbIntUnsigned> MAX_SERVER_TRANSACTIONS_DEFAULT = PbOptional.empty();
    private static final PbOptional<PbIntUnsigned> MAX_REQUEST_IRI_LENGTH_DEFAULT = PbOptional.empty();

    /**
     * Timer defaults. The min/max pairs of A, E and G share the range 500 to 4,000. B, F, H and J
     * share 32,000, D is 60,000 and INVITE proceeding is 300,000, all in the same unit
     * as the values set through the builder.
     */
    private static final PbIntUnsigned TIMER_A_MIN_DEFAULT = PbIntUnsigned.valueOf(500);

    private static final PbIntUnsigned TIMER_A_MAX_DEFAULT = PbIntUnsigned.valueOf(4_000);

    private static final PbIntUnsigned TIMER_B_DEFAULT = PbIntUnsigned.valueOf(32_000);

    private static final PbIntUnsigned TIMER_D_DEFAULT = PbIntUnsigned.valueOf(60_000);

    private static final PbIntUnsigned TIMER_E_MIN_DEFAULT = PbIntUnsigned.valueOf(500);

    private static final PbIntUnsigned TIMER_E_MAX_DEFAULT = PbIntUnsigned.valueOf(4_000);

    private static final PbIntUnsigned TIMER_F_DEFAULT = PbIntUnsigned.valueOf(32_000);

    private static final PbIntUnsigned TIMER_G_MIN_DEFAULT = PbIntUnsigned.valueOf(500);

    private static final PbIntUnsigned TIMER_G_MAX_DEFAULT = PbIntUnsigned.valueOf(4_000);

    private static final PbIntUnsigned TIMER_H_DEFAULT = PbIntUnsigned.valueOf(32_000);

    private static final PbIntUnsigned TIMER_J_DEFAULT = PbIntUnsigned.valueOf(32_000);

    private static final PbIntUnsigned TIMER_INVITE_PROCEEDING_DEFAULT = PbIntUnsigned.valueOf(300_000);

    /**
     * Gets the default instance of {@link SiptaOptions}, in which every value is the default.
     *
     * @return the default instance
     * @see #getMaxReceiveQueueLengthDefault()
     * @see #getMaxServerTransactionsDefault()
     * @see #getMaxRequestIriLengthDefault()
     * @see #getTimerAMinDefault()
     * @see #getTimerAMaxDefault()
     * @see #getTimerBDefault()
     * @see #getTimerDDefault()
     * @see #getTimerEMinDefault()
     * @see #getTimerEMaxDefault()
     * @see #getTimerFDefault()
     * @see #getTimerGMinDefault()
     * @see #getTimerGMaxDefault()
     * @see #getTimerHDefault()
     * @see #getTimerJDefault()
     * @see #getTimerInviteProceedingDefault()
     */
    public static SiptaOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Restores the instance values from a given source in {@link PbStore} format to a new instance.
     *
     * @param store source
     * @return restored instance
     */
    public static SiptaOptions restore(PbStore store) {
        // This delegates to Builder.restore. A null store is rejected there, and unreadable
        // entries fall back to defaults.
        return Builder.restore(store).build();
    }

    /**
     * Restores unknown options from a given source in {@link PbStore} format to a new {@link PbStore} instance, by
     * removing all known values and stores.
     *
     * @param store source
     * @return restored unknown options
     */
    public static PbStore restoreUnknownOptions(PbStore store) {
        // This starts from a copy of the whole store and deletes every address this class reads.
        // What remains is only the entries this class does not know, which lets callers carry them
        // along unchanged.
        PbArguments.checkNotNull(store, "store");
        PbStore.Builder unknownOptionsBuilder = store.newBuilder();
        for (PbStoreField field : Values.values()) {
            unknownOptionsBuilder.delValue(field.getAddress());
        }
        // Stores has no constants, so this loop removes nothing today. Adding a nested store
        // address to Stores makes it excluded automatically.
        for (PbStoreField field : Stores.values()) {
            unknownOptionsBuilder.delStore(field.getAddress());
        }
        return unknownOptionsBuilder.build();
    }

    /**
     * This is built from an empty builder, so every field holds PbDefaultable.getDefault(). It
     * must be declared after the *_DEFAULT constants it does not read. It reads only Builder
     * state, so its position among static initialisers is not sensitive.
     */
    private static final SiptaOptions DEFAULT_INSTANCE = new SiptaOptions(Builder.newInstance());

    private final PbDefaultable<PbOptional<PbIntUnsigned>> maxReceiveQueueLength;
    private final PbDefaultable<PbOptional<PbIntUnsigned>> maxServerTransactions;
    private final PbDefaultable<PbOptional<PbIntUnsigned>> maxRequestIriLength;
    private final PbDefaultable<PbIntUnsigned> timerAMin;
    private final PbDefaultable<PbIntUnsigned> timerAMax;
    private final PbDefaultable<PbIntUnsigned> timerB;
    private final PbDefaultable<PbIntUnsigned> timerD;
    private final PbDefaultable<PbIntUnsigned> timerEMin;
    private final PbDefaultable<PbIntUnsigned> timerEMax;
    private final PbDefaultable<PbIntUnsigned> timerF;
    private final PbDefaultable<PbIntUnsigned> timerGMin;
    private final PbDefaultable<PbIntUnsigned> timerGMax;
    private final PbDefaultable<PbIntUnsigned> timerH;
    private final PbDefaultable<PbIntUnsigned> timerJ;
    private final PbDefaultable<PbIntUnsigned> timerInviteProceeding;
    private int hash;

    /**
     * Creates new instance using an instance of {@link Builder}.
     *
     * @param builder source
     * @see Builder
     */
    private SiptaOptions(Builder builder) {
        // The fields are copied from the builder at construction. Later changes to the builder do
        // not affect the built instance.
        PbArguments.checkNotNull(builder, "builder");
        maxReceiveQueueLength = builder.maxReceiveQueueLength;
        maxServerTransactions = builder.maxServerTransactions;
        maxRequestIriLength = builder.maxRequestIriLength;
        timerAMin = builder.timerAMin;
        timerAMax = builder.timerAMax;
        timerB = builder.timerB;
        timerD = builder.timerD;
        timerEMin = builder.timerEMin;
        timerEMax = builder.timerEMax;
        timerF = builder.timerF;
        timerGMin = builder.timerGMin;
        timerGMax = builder.timerGMax;
        timerH = builder.timerH;
        timerJ = builder.timerJ;
        timerInviteProceeding = builder.timerInviteProceeding;
    }

    /**
     * Gets value for member attribute {@code maxReceiveQueueLength}.
     * <p>
     * This is the representation of the {@link PbOptional} instance containing the {@code empty} value, or containing
     * the real value, but <b>not</b> containing the default value for the {@code empty} case.
     *
     * @return {@code maxReceiveQueueLength} value
     * @see Builder#setMaxReceiveQueueLength(PbDefaultable)
     */
    public PbDefaultable<PbOptional<PbIntUnsigned>> getMaxReceiveQueueLength() {
        // This returns the raw defaultable. Callers must apply getMaxReceiveQueueLengthDefault()
        // themselves when the field is unset, and an empty optional inside means "no limit" rather
        // than "unset".
        return maxReceiveQueueLength;
    }

    /**
     * Gets value for member attribute {@code maxServerTransactions}.
     * <p>
     * This is the representation of the {@link PbOptional} instance containing the {@code empty} value, or containing
     * the real value, but <b>not</b> containing the default value for the {@code empty} case.
     *
     * @return {@code maxServerTransactions} value
     * @see Builder#setMaxServerTransactions(PbDefaultable)
     */
    public PbDefaultable<PbOptional<PbIntUnsigned>> getMaxServerTransactions() {
        return maxServerTransactions;
    }

    /**
     * Gets value for member attribute {@code maxRequestIriLength}.
     * <p>
     * This is the representation of the {@link PbOptional} instance containing the {@code empty} value, or containing
     * the real value, but <b>not</b> containing the default value for the {@code empty} case.
     *
     * @return {@code maxRequestIriLength} value
     * @see Builder#setMaxRequestIriLength(PbDefaultable)
     */
    public PbDefaultable<PbOptional<PbIntUnsigned>> getMaxRequestIriLength() {
        return maxRequestIriLength;
    }

    /**
     * Gets value for member attribute {@code timerAMin}.
     * <p>
     * This is the representation of the default instance containing the real value, or the default value.
     *
     * @return {@code timerAMin} value
     * @see Builder#setTimerAMin(PbDefaultable)
     */
    public PbDefaultable<PbIntUnsigned> getTimerAMin() {
        // This returns the raw defaultable. Use orDefault(getTimerAMinDefault()) to get the
        // effective value.
        return timerAMin;
    }

    /**
     * Gets value for member attribute {@code timerAMax}.
     * <p>
     * This is the representation of the default instance containing the real value, or the default value.
     *
     * @return {@code timerAMax} value
     * @see Builder#setTimerAMax(PbDefaultable)
     */
    public PbDefaultable<PbIntUnsigned> getTimerAMax() {
        return timerAMax;
    }

    /**
     * Gets value for member attribute {@code timerB}.
     * <p>
     * This is the representation of the default instance containing the real value, or the default value.
     *
     * @return {@code timerB} value
     * @see Builder#setTimerB(PbDefaultable)
     */
    public PbDefaultable<PbIntUnsigned> getTimerB() {
        return timerB;
    }

    /**
     * Gets value for member attribute {@code timerD}.
     * <p>
     * This is the representation of the default instance containing the real value, or the default value.
     *
     * @return {@code timerD} value
     * @see Builder#setTimerD(PbDefaultable)
     */
    public PbDefaultable<PbIntUnsigned> getTimerD() {
        return timerD;
    }

    /**
     * Gets value for member attribute {@code timerEMin}.
     * <p>
     * This is the representation of the default instance containing the real value, or the default value.
     *
     * @return {@code timerEMin} value
     * @see Builder#setTimerEMin(PbDefaultable)
     */
    public PbDefaultable<PbIntUnsigned> getTimerEMin() {
        return timerEMin;
    }

    /**
     * Gets value for member attribute {@code timerEMax}.
     * <p>
     * This is the representation of the default instance containing the real value, or the default value.
     *
     * @return {@code timerEMax} value
     * @see Builder#setTimerEMax(PbDefaultable)
     */
    public PbDefaultable<PbIntUnsigned> getTimerEMax() {
        return timerEMax;
    }

    /**
     * Gets value for member attribute {@code timerF}.
     * <p>
     * This is the representation of the default instance containing the real value, or the default value.
     *
     * @return {@code timerF} value
     * @see Builder#setTimerF(PbDefaultable)
     */
    public PbDefaultable<PbIntUnsigned> getTimerF() {
        return timerF;
    }

    /**
     * Gets value for member attribute {@code timerGMin}.
     * <p>
     * This is the representation of the default instance containing the real value, or the default value.
     *
     * @return {@code timerGMin} value
     * @see Builder#setTimerGMin(PbDefaultable)
     */
    public PbDefaultable<PbIntUnsigned> getTimerGMin() {
        return timerGMin;
    }

    /**
     * Gets value for member attribute {@code timerGMax}.
     * <p>
     * This is the representation of the default instance containing the real value, or the default value.
     *
     * @return {@code timerGMax} value
     * @see Builder#setTimerGMax(PbDefaultable)
     */
    public PbDefaultable<PbIntUnsigned> getTimerGMax() {
        return timerGMax;
    }

    /**
     * Gets value for member attribute {@code timerH}.
     * <p>
     * This is the representation of the default instance containing the real value, or the default value.
     *
     * @return {@code timerH} value
     * @see Builder#setTimerH(PbDefaultable)
     */
    public PbDefaultable<PbIntUnsigned> getTimerH() {
        return timerH;
    }

    /**
     * Gets value for member attribute {@code timerJ}.
     * <p>
     * This is the representation of the default instance containing the real value, or the default value.
     *
     * @return {@code timerJ} value
     * @see Builder#setTimerJ(PbDefaultable)
     */
    public PbDefaultable<PbIntUnsigned> getTimerJ() {
        return timerJ;
    }

    /**
     * Gets value for member attribute {@code timerInviteProceeding}.
     * <p>
     * This is the representation of the default instance containing the real value, or the default value.
     *
     * @return {@code timerInviteProceeding} value
     * @see Builder#setTimerInviteProceeding(PbDefaultable)
     */
    public PbDefaultable<PbIntUnsigned> getTimerInviteProceeding() {
        return timerInviteProceeding;
    }

    /**
     * Builds the {@link PbStore} representation of current object including defaults only if {@code includeDefaults}
     * is {@code true}.
     *
     * @param includeDefaults flag if include defaults or not
     * @return {@link PbStore} representation
     */
    public PbStore store(boolean includeDefaults) {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // The value is written when it was set explicitly, or when defaults are requested. When
        // written, an unset field is filled with the static default, so store(true) produces a
        // complete record.
        if (!maxReceiveQueueLength.isDefault() || includeDefaults) {
            PbOptional<PbIntUnsigned> value = maxReceiveQueueLength.orDefault(getMaxReceiveQueueLengthDefault());
            if (value.isPresent()) {
                // intValue() puts the unsigned value into a signed int slot. restore reads the
                // same slot back through PbIntUnsigned.fromInt.
                storeBuilder.setValueInt(Values.MAX_RECEIVE_QUEUE_LENGTH.getAddress(), value.get().intValue());
            } else {
                // An empty optional, whether explicitly set or the empty default, is written as
                // -1. Builder.restore reads -1 back as explicitly empty.
                storeBuilder.setValueInt(Values.MAX_RECEIVE_QUEUE_LENGTH.getAddress(), -1);
            }
        }
        if (!maxServerTransactions.isDefault() || includeDefaults) {
            PbOptional<PbIntUnsigned> value = maxServerTransactions.orDefault(getMaxServerTransactionsDefault());
            if (value.isPresent()) {
                storeBuilder.setValueInt(Values.MAX_SERVER_TRANSACTIONS.getAddress(), value.get().intValue());
            } else {
                storeBuilder.setValueInt(Values.MAX_SERVER_TRANSACTIONS.getAddress(), -1);
            }
        }
        if (!maxRequestIriLength.isDefault() || includeDefaults) {
            PbOptional<PbIntUnsigned> value = maxRequestIriLength.orDefault(getMaxRequestIriLengthDefault());
            if (value.isPresent()) {
                storeBuilder.setValueInt(Values.MAX_REQUEST_IRI_LENGTH.getAddress(), value.get().intValue());
            } else {
                storeBuilder.setValueInt(Values.MAX_REQUEST_IRI_LENGTH.getAddress(), -1);
            }
        }
        // The timers have non-empty defaults, so store(true) writes concrete numbers for all of
        // them, such as 500 for timerAMin when it is unset.
        if (!timerAMin.isDefault() || includeDefaults) {
            storeBuilder.setValueInt(Values.TIMER_A_MIN.getAddress(), timerAMin.orDefault(getTimerAMinDefault()).intValue());
        }
        if (!timerAMax.isDefault() || includeDefaults) {
            storeBuilder.setValueInt(Values.TIMER_A_MAX.getAddress(), timerAMax.orDefault(getTimerAMaxDefault()).intValue());
        }
        if (!timerB.isDefault() || includeDefaults) {
            storeBuilder.setValueInt(Values.TIMER_B.getAddress(), timerB.orDefault(getTimerBDefault()).intValue());
        }
        if (!timerD.isDefault() || includeDefaults) {
            storeBuilder.setValueInt(Values.TIMER_D.getAddress(), timerD.orDefault(getTimerDDefault()).intValue());
        }
        if (!timerEMin.isDefault() || includeDefaults) {
            storeBuilder.setValueInt(Values.TIMER_E_MIN.getAddress(), timerEMin.orDefault(getTimerEMinDefault()).intValue());
        }
        if (!timerEMax.isDefault() || includeDefaults) {
            storeBuilder.setValueInt(Values.TIMER_E_MAX.getAddress(), timerEMax.orDefault(getTimerEMaxDefault()).intValue());
        }
        if (!timerF.isDefault() || includeDefaults) {
            storeBuilder.setValueInt(Values.TIMER_F.getAddress(), timerF.orDefault(getTimerFDefault()).intValue());
        }
        if (!timerGMin.isDefault() || includeDefaults) {
            storeBuilder.setValueInt(Values.TIMER_G_MIN.getAddress(), timerGMin.orDefault(getTimerGMinDefault()).intValue());
        }
        if (!timerGMax.isDefault() || includeDefaults) {
            storeBuilder.setValueInt(Values.TIMER_G_MAX.getAddress(), timerGMax.orDefault(getTimerGMaxDefault()).intValue());
        }
        if (!timerH.isDefault() || includeDefaults) {
            storeBuilder.setValueInt(Values.TIMER_H.getAddress(), timerH.orDefault(getTimerHDefault()).intValue());
        }
        if (!timerJ.isDefault() || includeDefaults) {
            storeBuilder.setValueInt(Values.TIMER_J.getAddress(), timerJ.orDefault(getTimerJDefault()).intValue());
        }
        if (!timerInviteProceeding.isDefault() || includeDefaults) {
            storeBuilder.setValueInt(Values.TIMER_INVITE_PROCEEDING.getAddress(), timerInviteProceeding.orDefault(getTimerInviteProceedingDefault()).intValue());
        }
        return storeBuilder.build();
    }

    /**
     * Creates new {@link Builder} instance containing the values of this instance.
     *
     * @return builder
     * @see Builder#copyOf(SiptaOptions)
     */
    public Builder newBuilder() {
        // The new builder starts with this instance's values, and changing it leaves this instance
        // untouched.
        return Builder.copyOf(this);
    }

    /**
     * The hash is cached in a plain field. A result of 0 doubles as "not yet computed", so options
     * whose real hash is 0 are hashed again on every call. Unsynchronised writes from several
     * threads are harmless here: every field is final, so every thread computes and stores the
     * same value.
     */
    @Override
    public int hashCode() {
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            // The fields combine in the usual multiply-by-31 pattern, in declaration order.
            // Changing the order changes hash values but not equality.
            result = prime * result + maxReceiveQueueLength.hashCode();
            result = prime * result + maxServerTransactions.hashCode();
            result = prime * result + maxRequestIriLength.hashCode();
            result = prime * result + timerAMin.hashCode();
            result = prime * result + timerAMax.hashCode();
            result = prime * result + timerB.hashCode();
            result = prime * result + timerD.hashCode();
            result = prime * result + timerEMin.hashCode();
            result = prime * result + timerEMax.hashCode();
            result = prime * result + timerF.hashCode();
            result = prime * result + timerGMin.hashCode();
            result = prime * result + timerGMax.hashCode();
            result = prime * result + timerH.hashCode();
            result = prime * result + timerJ.hashCode();
            result = prime * result + timerInviteProceeding.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof SiptaOptions)) {
            return false;
        }
        SiptaOptions other = (SiptaOptions) obj;
        // This is a fast rejection using cached hashes. It applies only when both sides have
        // already computed a non-zero hash. Otherwise the field-by-field comparison below decides,
        // so equality never depends on whether hashCode was called first.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        } else if (!maxReceiveQueueLength.equals(other.maxReceiveQueueLength)) {
            return false;
        } else if (!maxServerTransactions.equals(other.maxServerTransactions)) {
            return false;
        } else if (!maxRequestIriLength.equals(other.maxRequestIriLength)) {
            return false;
        } else if (!timerAMin.equals(other.timerAMin)) {
            return false;
        } else if (!timerAMax.equals(other.timerAMax)) {
            return false;
        } else if (!timerB.equals(other.timerB)) {
            return false;
        } else if (!timerD.equals(other.timerD)) {
            return false;
        } else if (!timerEMin.equals(other.timerEMin)) {
            return false;
        } else if (!timerEMax.equals(other.timerEMax)) {
            return false;
        } else if (!timerF.equals(other.timerF)) {
            return false;
        } else if (!timerGMin.equals(other.timerGMin)) {
            return false;
        } else if (!timerGMax.equals(other.timerGMax)) {
            return false;
        } else if (!timerH.equals(other.timerH)) {
            return false;
        } else if (!timerJ.equals(other.timerJ)) {
            return false;
        } else if (!timerInviteProceeding.equals(other.timerInviteProceeding)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // The text form lists only explicitly set fields, because store(false) omits untouched
        // ones. Instances that differ only in unset fields print the same, and the default
        // instance prints as an empty store.
        return store(false).toString();
    }
}

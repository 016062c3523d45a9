package de.galberex.base;

import de.galberex.pb.PbArguments;

/**
 * State machine.
 */
public final class StateMachine {

    /**
     * State.
     */
    public static abstract class State {

        /**
         * Called when the state has been assigned into the state machine.
         */
        public void enter() {
            // Nothing to do
        }

        /**
         * Called repeatedly.
         */
        public abstract void execute();

        /**
         * Called when the next state has been assigned into the state machine.
         */
        public void leave() {
            // Nothing to do
        }

        /**
         * Returns the TRS name of the state.
         *
         * @return Returns the TRS name of the state
         */
        public final String getTrsName() {
            return getClass().getSimpleName();
        }
    }

    /**
     * Returns a new instance.
     *
     * @return Returns a new instance
     */
    public static StateMachine newInstance() {
        return new StateMachine();
    }

    /**
     * Null until start or startAndProceed runs; non-null from then on, because no method clears
     * it.
     */
    private State state;

    /**
     * Constructor.
     */
    private StateMachine() {
        // Nothing to do
    }

    /**
     * Returns true if the state machine has already been started, else false.
     *
     * @return Returns true if the state machine has already been started, else
     * false
     */
    public boolean isStarted() {
        return state != null;
    }

    /**
     * Starts the state machine with a state.
     *
     * @param state A state
     */
    public void start(final State state) {
        // A machine can be started only once; calling start again throws, even with the same
        // state.
        PbArguments.checkNotNull(state, "state");

        if (this.state != null) {
            throw new IllegalStateException(
                    "State machine has already been started.");
        }

        this.state = state;
        // enter() runs after the field is set, so the entered state already sees itself as
        // current.
        this.state.enter();
    }

    /**
     * Starts the state machine with a state and lets the state machine process
     * until an execution leaves the state unchanged.
     * <br>
     * The state machine will stop to process, if the following statement
     * becomes true: {@code thisStateWithNoTransition.equals(thisStateAgain)}
     *
     * @param state A state
     */
    public void startAndProceed(final State state) {
        // Same rule as start: starting a second time throws IllegalStateException.
        PbArguments.checkNotNull(state, "state");

        if (this.state != null) {
            throw new IllegalStateException(
                    "State machine has already been started.");
        }

        this.state = state;
        this.state.enter();

        State oldState;
        // Runs execute() at least once, then repeats while execute() moved the machine to another
        // state. A state that always assigns a new state loops without end.
        do {
            oldState = this.state;

            this.state.execute();
        } while (!oldState.equals(this.state));
    }

    /**
     * Sets a new state, only if the state machine is not already in a state
     * of the same class.
     *
     * @param state A state
     *
     * @return Returns true, if the new state has set, else false
     */
    public boolean assignState(final State state) {
        PbArguments.checkNotNull(state, "state");
        checkStarted();

        // Compares exact classes, so the same class is refused even for a new instance, while a
        // subclass of the current state's class counts as a different state.
        if (isInImpl(state.getClass())) {
            return false;
        }

        // leave() on the old state runs before the swap and enter() on the new one runs after it,
        // so each hook sees the matching current state.
        this.state.leave();

        this.state = state;
        this.state.enter();

        return true;
    }

    /**
     * Returns true if the state machine is in the given state, else false.
     *
     * @param state A state
     *
     * @return Returns true if the state machine is in the given state, else
     * false
     */
    public boolean isIn(final Class<? extends State> state) {
        PbArguments.checkNotNull(state, "state");
        // Asking before the machine is started throws instead of returning false.
        checkStarted();

        return isInImpl(state);
    }

    /**
     * Returns true if the state machine is in one of the given states, else
     * false.
     *
     * @param state0 A state
     * @param state1 A state
     *
     * @return Returns true if the state machine is in one of the given states,
     * else false
     */
    public boolean isIn(
            final Class<? extends State> state0,
            final Class<? extends State> state1)
    {
        PbArguments.checkNotNull(state0, "state0");
        PbArguments.checkNotNull(state1, "state1");
        checkStarted();

        // Stops at the first match, so later classes are not looked at.
        return isInImpl(state0)
                || isInImpl(state1);
    }

    /**
     * Returns true if the state machine is in one of the given states, else
     * false.
     *
     * @param state0 A state
     * @param state1 A state
     * @param state2 A state
     *
     * @return Returns true if the state machine is in one of the given states,
     * else false
     */
    public boolean isIn(
            final Class<? extends State> state0,
            final Class<? extends State> state1,
            final Class<? extends State> state2)
    {
        PbArguments.checkNotNull(state0, "state0");
        PbArguments.checkNotNull(state1, "state1");
        PbArguments.checkNotNull(state2, "state2");
        checkStarted();

        return isInImpl(state0)
                || isInImpl(state1)
                || isInImpl(state2);
    }

    /**
     * Returns true if the state machine is in one of the given states, else
     * false.
     *
     * @param state0 A state
     * @param state1 A state
     * @param state2 A state
     * @param state3 A state
     *
     * @return Returns true if the state machine is in one of the given states,
     * else false
     */
    public boolean isIn(
            final Class<? extends State> state0,
            final Class<? extends State> state1,
            final Class<? extends State> state2,
            final Class<? extends State> state3)
    {
        PbArguments.checkNotNull(state0, "state0");
        PbArguments.checkNotNull(state1, "state1");
        PbArguments.checkNotNull(state2, "state2");
        PbArguments.checkNotNull(state3, "state3");
        checkStarted();

        return isInImpl(state0)
                || isInImpl(state1)
                || isInImpl(state2)
                || isInImpl(state3);
    }

    /**
     * Returns true if the state machine is in one of the given states, else
     * false.
     *
     * @param state0 A state
     * @param state1 A state
     * @param state2 A state
     * @param state3 A state
     * @param state4 A state
     *
     * @return Returns true if the state machine is in one of the given states,
     * else false
     */
    public boolean isIn(
            final Class<? extends State> state0,
            final Class<? extends State> state1,
            final Class<? extends State> state2,
            final Class<? extends State> state3,
            final Class<? extends State> state4)
    {
        PbArguments.checkNotNull(state0, "state0");
        PbArguments.checkNotNull(state1, "state1");
        PbArguments.checkNotNull(state2, "state2");
        PbArguments.checkNotNull(state3, "state3");
        PbArguments.checkNotNull(state4, "state4");
        checkStarted();

        return isInImpl(state0)
                || isInImpl(state1)
                || isInImpl(state2)
                || isInImpl(state3)
                || isInImpl(state4);
    }

    /**
     * Returns true if the state machine is in one of the given states, else
     * false.
     *
     * @param state0 A state
     * @param state1 A state
     * @param state2 A state
     * @param state3 A state
     * @param state4 A state
     * @param state5 A state
     *
     * @return Returns true if the state machine is in one of the given states,
     * else false
     */
    public boolean isIn(
            final Class<? extends State> state0,
            final Class<? extends State> state1,
            final Class<? extends State> state2,
            final Class<? extends State> state3,
            final Class<? extends State> state4,
            final Class<? extends State> state5)
    {
        PbArguments.checkNotNull(state0, "state0");
        PbArguments.checkNotNull(state1, "state1");
        PbArguments.checkNotNull(state2, "state2");
        PbArguments.checkNotNull(state3, "state3");
        PbArguments.checkNotNull(state4, "state4");
        PbArguments.checkNotNull(state5, "state5");
        checkStarted();

        return isInImpl(state0)
                || isInImpl(state1)
                || isInImpl(state2)
                || isInImpl(state3)
                || isInImpl(state4)
                || isInImpl(state5);
    }

    /**
     * Lets the state machine proceed until an execution leaves the state
     * unchanged.
     * <br>
     * The state machine will stop to proceed, if the following statement
     * becomes true: {@code thisStateWithNoTransition.equals(thisStateAgain)}
     */
    public void proceed() {
        checkStarted();

        State oldState;
        // Same loop as startAndProceed: at least one execute(), then more until a run leaves the
        // state equal to the one before.
        do {
            oldState = state;

            state.execute();
        } while (!oldState.equals(state));
    }

    /**
     * Returns the TRS name of the current state.
     *
     * @return Returns the TRS name of the current state
     */
    public String getStateTrsName() {
        if (state != null) {
            return state.getTrsName();
        }

        // Placeholder shown before start, so this method, unlike the others, does not throw on an
        // unstarted machine.
        return "-";
    }

    /**
     * Checks if the state machine has already been started, if not it throws an
     * {@link IllegalStateException}.
     */
    private void checkStarted() {
        if (state == null) {
            throw new IllegalStateException(
                    "State machine has not been started yet.");
        }
    }

    /**
     * Returns true if the state machine is in the given state, else false.
     *
     * @param state A state
     *
     * @return Returns true if the state machine is in the given state, else
     * false
     */
    private boolean isInImpl(final Class<? extends State> state) {
        PbArguments.checkNotNull(state, "state");

        // Exact class match: a subclass of the given class does not count as being in it.
        return this.state.getClass().equals(state);
    }
}

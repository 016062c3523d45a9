/*
 * Holds one current State object and moves between states. start sets the first state and calls
 * its enter hook; assignState calls leave on the old state and then enter on the new one. proceed
 * keeps calling execute on the current state until a call leaves the current state unchanged. A
 * machine can be started only once, and the queries and transitions throw IllegalStateException
 * before that.
 */
package de.galberex.pb;

public final class PbStateMachine {
    
    /**
     * Subclasses implement execute; enter and leave are no-op hooks called around each transition
     * made by start and assignState.
     */
    public static abstract class State {
        
        public void enter() {
            // Empty.
        }
        
        public abstract void execute();
        
        public void leave() {
            // Empty.
        }
        
        /**
         * Uses the runtime class's simple name, which is empty for an anonymous subclass.
         */
        public final String getTrsName() {
            return getClass().getSimpleName();
        }
        
    }
    
    public static PbStateMachine newInstance() {
        return new PbStateMachine();
    }
    
    /**
     * Null until start or startAndProceed, and nothing here sets it back to null.
     */
    private State state;
    
    private PbStateMachine() {
        // Empty.
    }
    
    public boolean isStarted() {
        return state != null;
    }
    
    public void start(State state) {
        PbArguments.checkNotNull(state, "state");
        
        if (this.state != null) throw new IllegalStateException("State machine has already been started.");
        
        this.state = state;
        
        this.state.enter();
    }
    
    public void startAndProceed(State state) {
        PbArguments.checkNotNull(state, "state");
        
        if (this.state != null) throw new IllegalStateException("State machine has already been started.");
        
        this.state = state;
        
        this.state.enter();
        
        State oldState;
        
        // If A.execute assigns B, the loop runs B.execute next; once B.execute makes no
        // transition, B stays current and the loop ends. A chain of transitions that never settles
        // keeps this loop running.
        do {
            oldState = this.state;
            
            this.state.execute();
        } while (!oldState.equals(this.state));
    }
    
    public boolean assignState(State state) {
        PbArguments.checkNotNull(state, "state");
        
        checkStarted();
        
        // Compares runtime classes, so assigning a new instance of the current state's class is
        // ignored: no leave or enter, and false is returned.
        if (isInImpl(state.getClass())) return false;
        
        this.state.leave();
        this.state = state;
        this.state.enter();
        
        return true;
    }
    
    /**
     * Matches the exact runtime class only; a subclass of the given class does not count as a
     * match.
     */
    public boolean isIn(Class<? extends State> state) {
        PbArguments.checkNotNull(state, "state");
        
        checkStarted();
        
        return isInImpl(state);
    }
    
    /**
     * Each overload checks all arguments for null first, then tests the classes in order and stops
     * at the first match.
     */
    public boolean isIn(Class<? extends State> state0, Class<? extends State> state1) {
        PbArguments.checkNotNull(state0, "state0");
        PbArguments.checkNotNull(state1, "state1");
        
        checkStarted();
        
        return isInImpl(state0) || isInImpl(state1);
    }
    
    public boolean isIn(Class<? extends State> state0, Class<? extends State> state1, Class<? extends State> state2) {
        PbArguments.checkNotNull(state0, "state0");
        PbArguments.checkNotNull(state1, "state1");
        PbArguments.checkNotNull(state2, "state2");
        
        checkStarted();
        
        return isInImpl(state0) || isInImpl(state1) || isInImpl(state2);
    }
    
    public boolean isIn(Class<? extends State> state0, Class<? extends State> state1, Class<? extends State> state2,
            Class<? extends State> state3) {
        PbArguments.checkNotNull(state0, "state0");
        PbArguments.checkNotNull(state1, "state1");
        PbArguments.checkNotNull(state2, "state2");
        PbArguments.checkNotNull(state3, "state3");
        
        checkStarted();
        
        return isInImpl(state0) || isInImpl(state1) || isInImpl(state2) || isInImpl(state3);
    }
    
    public boolean isIn(Class<? extends State> state0, Class<? extends State> state1, Class<? extends State> state2,
            Class<? extends State> state3, Class<? extends State> state4) {
        PbArguments.checkNotNull(state0, "state0");
        PbArguments.checkNotNull(state1, "state1");
        PbArguments.checkNotNull(state2, "state2");
        PbArguments.checkNotNull(state3, "state3");
        PbArguments.checkNotNull(state4, "state4");
        
        checkStarted();
        
        return isInImpl(state0) || isInImpl(state1) || isInImpl(state2) || isInImpl(state3) || isInImpl(state4);
    }
    
    public boolean isIn(Class<? extends State> state0, Class<? extends State> state1, Class<? extends State> state2,
            Class<? extends State> state3, Class<? extends State> state4, Class<? extends State> state5) {
        PbArguments.checkNotNull(state0, "state0");
        PbArguments.checkNotNull(state1, "state1");
        PbArguments.checkNotNull(state2, "state2");
        PbArguments.checkNotNull(state3, "state3");
        PbArguments.checkNotNull(state4, "state4");
        PbArguments.checkNotNull(state5, "state5");
        
        checkStarted();
        
        return isInImpl(state0) || isInImpl(state1) || isInImpl(state2) || isInImpl(state3) || isInImpl(state4)
                || isInImpl(state5);
    }
    
    /**
     * Comparison uses State.equals, which is identity unless a subclass overrides it.
     */
    public void proceed() {
        checkStarted();
        
        State oldState;
        
        do {
            oldState = state;
            
            state.execute();
        } while (!oldState.equals(state));
    }
    
    public String getStateTrsName() {
        // Gives "-" before the machine is started instead of throwing.
        if (state != null) return state.getTrsName();
        else return "-";
    }
    
    private void checkStarted() {
        if (state == null) throw new IllegalStateException("State machine has not been started yet.");
    }
    
    private boolean isInImpl(Class<? extends State> state) {
        PbArguments.checkNotNull(state, "state");
        
        return this.state.getClass().equals(state);
    }
    
}

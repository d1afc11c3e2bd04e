package app.skip;

/**
 * A shoe's sport state frame: sport, elevation, storage and time states.
 */
public class SportState {
    public int sportState;
    public int elvationState;
    public int normalStoreState;
    public int runStoreState;
    public int timeState;
}

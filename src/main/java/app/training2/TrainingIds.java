/*
 * Holds the zero id that the binder mapper treats as no layout.
 */
package app.training2;

public class TrainingIds {

    public static final int DEFAULT_ID = 0;

}

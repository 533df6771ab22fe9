/*
 * Declares an empty model class with no fields, methods or behavior.
 */
package pipi.weightlimit.model.base;

public class PiPiTask {
}

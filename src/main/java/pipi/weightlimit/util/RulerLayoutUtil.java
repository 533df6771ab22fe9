/*
 * Declares an empty public class with no declared members.
 */
package pipi.weightlimit.util;

public class RulerLayoutUtil {
}

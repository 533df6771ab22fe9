/*
 * Declares an empty class with no fields or methods.
 */
package pipi.weightlimit.bean;

public class WeightrankingList {
}

/*
 * Stand-in for the RandomIntGenerator class of an outside book library that no registry serves.
 * Only the members that GA calls.
 */
package corejava;

import java.util.Random;

/** Draws whole numbers from low to high, both included. */
public class RandomIntGenerator {

    private static final Random RANDOM = new Random();

    private final int low;
    private final int high;

    public RandomIntGenerator(int low, int high) {
        this.low = low;
        this.high = high;
    }

    public int draw() {
        return low + RANDOM.nextInt(high - low + 1);
    }
}

/*
 * Stand-in for part of an outside charting library that no registry serves: only the members
 * that the trainer's Graphics and Interfata classes call, drawn as a small line chart.
 */
package net.sourceforge.chart2d;

/** Values by data set, category (one a label) and item. */
public class Dataset {

    private final float[][][] values;

    public Dataset(int numSets, int numCats, int numItems) {
        values = new float[numSets][numCats][numItems];
    }

    public void set(int set, int cat, int item, float value) {
        values[set][cat][item] = value;
    }

    float get(int set, int cat, int item) {
        return values[set][cat][item];
    }

    int getNumSets() {
        return values.length;
    }

    int getNumCats() {
        return values.length == 0 ? 0 : values[0].length;
    }
}

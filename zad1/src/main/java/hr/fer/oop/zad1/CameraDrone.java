/*
 * An Aircraft that also implements Unmanned, rated by the average quality of its camera's
 * elements; it keeps the caller's array itself, so later changes to it affect the status.
 */
package hr.fer.oop.zad1;

import java.util.Arrays;

class CameraDrone extends Aircraft implements Unmanned {
    private final int range;
    private int[] qualities;

    public CameraDrone(String model, String dateProduced, int range, int[] qualities) {
        super(model, dateProduced);
        this.range = range;
        this.qualities = qualities;
    }

    public int getRange() {
        return range;
    }

    public int[] getQualities() {
        return qualities;
    }

    public void setQualities(int[] qualities) {
        this.qualities = qualities;
    }

    /**
     * The result is range times the factor, taken as a double, so any Number subtype works.
     */
    public double coverArea(Number factor) {
        return range * factor.doubleValue();
    }

    // by the average quality of the camera's elements
    @Override
    public Status aircraftStatus() {
        // With qualities {90, 70} the average is 80, giving FUNCTIONAL. With {60, 40} it is 50,
        // giving NEED_CHECK. An empty array averages to 0, giving OUT_OF_SERVICE.
        double average = Arrays.stream(qualities).average().orElse(0);
        if (average >= 80) {
            return Status.FUNCTIONAL;
        }
        return average >= 50 ? Status.NEED_CHECK : Status.OUT_OF_SERVICE;
    }

    @Override
    public String toString() {
        return super.toString() + qualities.length + " elements.";
    }
}

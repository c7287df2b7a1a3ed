/*
 * An Aircraft with a passenger capacity, rated by its weakest motor; the motor array is kept as
 * passed in.
 */
package hr.fer.oop.zad1;

import java.util.Arrays;

class Plane extends Aircraft {
    private int capacity;
    private int[] motorsStatus;

    public Plane(String model, String dateProduced, int capacity, int[] motorsStatus) {
        super(model, dateProduced);
        this.capacity = capacity;
        this.motorsStatus = motorsStatus;
    }

    public int getCapacity() {
        return capacity;
    }

    public int[] getMotorsStatus() {
        return motorsStatus;
    }

    public void setMotorsStatus(int[] motorsStatus) {
        this.motorsStatus = motorsStatus;
    }

    // by the weakest motor
    @Override
    public Status aircraftStatus() {
        // With motors {100, 95} the weakest is 95, giving NEED_CHECK. Only when all motors are 100
        // is the plane FUNCTIONAL. With no motors, min falls back to 0, giving OUT_OF_SERVICE.
        int weakest = Arrays.stream(motorsStatus).min().orElse(0);
        if (weakest == 100) {
            return Status.FUNCTIONAL;
        }
        return weakest >= 90 ? Status.NEED_CHECK : Status.OUT_OF_SERVICE;
    }

    @Override
    public String toString() {
        return super.toString() + motorsStatus.length + " motors and capacity of " + capacity + ".";
    }
}

/*
 * Base for aircraft that keeps model and production date as text and leaves status to each
 * subclass.
 */
package hr.fer.oop.zad1;

abstract class Aircraft {
    private final String model;
    private final String dateProduced;

    public Aircraft(String model, String dateProduced) {
        this.model = model;
        this.dateProduced = dateProduced;
    }

    public String getModel() {
        return model;
    }

    public String getDateProduced() {
        return dateProduced;
    }

    public abstract Status aircraftStatus();

    @Override
    public String toString() {
        // The text ends mid-sentence; subclasses append their own detail and closing period.
        return "Aircraft model " + model + " is produced " + dateProduced + " and has ";
    }
}

/*
 * Three condition levels, each aircraft subclass picking one from its measurements.
 */
package hr.fer.oop.zad1;

public enum Status {
    FUNCTIONAL, NEED_CHECK, OUT_OF_SERVICE
}

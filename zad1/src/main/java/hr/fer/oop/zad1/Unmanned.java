/*
 * Marker type with no methods; CameraDrone implements it, Plane does not.
 */
package hr.fer.oop.zad1;

public interface Unmanned {
}

package jlr.sharedlib.model;

/**
 * A vehicle model: the string id of its brand, the drawable id of its image, and its type name.
 */
public interface Vehicle {

    int getBrand();

    int getImage();

    String getType();
}

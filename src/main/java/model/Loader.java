package model;

// Turns a model into the data a decoder reads.
public interface Loader {
}

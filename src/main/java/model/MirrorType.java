package model;

/** The two families of mirror effects: flat reflections and reflections with a 3D overlay. */
public enum MirrorType {
    TWO_D, THREE_D
}

/*
 * Empty marker class with no fields or methods.
 */
package app.liveness.camera;

public class ConstructorToken {}

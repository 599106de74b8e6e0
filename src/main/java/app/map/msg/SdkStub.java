/*
 * Declares an empty public class with no fields or methods.
 */
package app.map.msg;

public class SdkStub {
}

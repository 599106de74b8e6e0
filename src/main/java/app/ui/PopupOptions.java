/*
 * Empty type, taken as the options parameter of PopupDialog's second constructor.
 */
package app.ui;

public class PopupOptions {

}

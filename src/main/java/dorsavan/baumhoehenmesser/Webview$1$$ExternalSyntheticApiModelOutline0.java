/*
 * Declares an empty final class with no members.
 */
package dorsavan.baumhoehenmesser;

public final class Webview$1$$ExternalSyntheticApiModelOutline0 {}

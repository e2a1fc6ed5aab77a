/*
 * Empty type that declares nothing, neither fields nor methods, so it carries no state.
 */
package com.ixnezo.clib;

public class AirPlugSmartSleep {

}

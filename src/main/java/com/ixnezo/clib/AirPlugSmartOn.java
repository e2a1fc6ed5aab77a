/*
 * Empty type with no fields or methods, so an instance holds no data.
 */
package com.ixnezo.clib;

public class AirPlugSmartOn {

}

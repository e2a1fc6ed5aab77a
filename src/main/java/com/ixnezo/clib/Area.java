/*
 * Empty type that declares no fields or methods, so its instances carry nothing.
 */
package com.ixnezo.clib;

public class Area {

}

/*
 * Declares no fields or methods, so its instances carry no data.
 */
package com.ixnezo.clib;

public class Scene {

}

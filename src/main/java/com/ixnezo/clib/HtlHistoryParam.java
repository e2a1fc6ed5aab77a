/*
 * Empty type that declares no fields or methods, so it carries no data.
 */
package com.ixnezo.clib;

public class HtlHistoryParam {

}

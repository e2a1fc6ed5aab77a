package com.ixnezo.utils;

public class LocationUtils {
}

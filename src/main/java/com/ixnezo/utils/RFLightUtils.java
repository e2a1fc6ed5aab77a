package com.ixnezo.utils;

public class RFLightUtils {
}

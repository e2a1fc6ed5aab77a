package com.ixnezo.utils;

public class LocalSlaveInfoUtils {
}

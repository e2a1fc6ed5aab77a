package com.ixnezo.utils;

public class ObjLocalInfoUtil {
}

package com.ixnezo.reflect;

/** Resources of a skin package reached by reflection (see GetOtherApkRes); no member is used yet. */
public class ReflectResource {
}

package com.ixnezo.utils;

public class NewFeatureGuideUtils {
}

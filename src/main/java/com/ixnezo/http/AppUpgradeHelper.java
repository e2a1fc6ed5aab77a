package com.ixnezo.http;

public class AppUpgradeHelper {
}

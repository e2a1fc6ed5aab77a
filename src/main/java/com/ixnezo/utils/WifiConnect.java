package com.ixnezo.utils;

public class WifiConnect {
}

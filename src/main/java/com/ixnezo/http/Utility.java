package com.ixnezo.http;

public class Utility {
}

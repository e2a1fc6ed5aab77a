package com.ixnezo.http;

public class HttpParameters {
}

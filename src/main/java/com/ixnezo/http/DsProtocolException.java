package com.ixnezo.http;

public class DsProtocolException extends Exception {
}

package com.ixnezo.http;

public class AsyncRunner {
}

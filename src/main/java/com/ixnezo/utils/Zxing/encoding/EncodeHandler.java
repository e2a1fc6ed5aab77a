package com.ixnezo.utils.Zxing.encoding;

public class EncodeHandler {
}

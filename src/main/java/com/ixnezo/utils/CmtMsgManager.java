package com.ixnezo.utils;

public class CmtMsgManager {
}

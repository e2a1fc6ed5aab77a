package com.ixnezo.xutils.sqlite;

public class Selector {
}

package com.ixnezo.devtype;

public class ZhCurtainDev {
}

package com.ixnezo.upperclass;

public class AdvImgDown {
}

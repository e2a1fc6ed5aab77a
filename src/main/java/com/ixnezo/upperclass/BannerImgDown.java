package com.ixnezo.upperclass;

public class BannerImgDown {
}

package com.ixnezo.upperclass;

public class GridItem {
}

package com.ixnezo.utils;

public class CellIdInfoService {
}

package com.ixnezo.utils;

public class MonthPower {
}

package com.ixnezo.utils;

public class NoticeNode {
}

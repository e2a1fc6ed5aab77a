package com.ixnezo.reflect;

public class ReflectResource {
}

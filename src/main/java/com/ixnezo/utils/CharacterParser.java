package com.ixnezo.utils;

public class CharacterParser {
}

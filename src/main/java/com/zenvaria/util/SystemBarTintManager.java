package com.zenvaria.util;

/**
 * Status-bar tint helper; the app only declares a field of this type and never creates one.
 */
public class SystemBarTintManager {
}

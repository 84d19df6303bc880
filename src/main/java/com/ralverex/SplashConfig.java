package com.ralverex;

/**
 * Configuration handed to a splash screen by BaseActivity before it launches.
 */
public class SplashConfig {
}

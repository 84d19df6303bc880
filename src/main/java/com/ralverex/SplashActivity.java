package com.ralverex;

/**
 * The launcher activity.
 */
public class SplashActivity extends SplashBaseActivity {
}

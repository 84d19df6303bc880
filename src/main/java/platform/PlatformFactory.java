/*
 * Each call builds a new NativeCallbackHandler; no instance is kept or shared.
 */
package platform;

import app.feedback.NativeCallbackHandler;

public abstract class PlatformFactory {
    public static Platform getPlatform() {
        return new NativeCallbackHandler();
    }
}

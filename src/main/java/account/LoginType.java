package account;

/**
 * How the user signed in; Autologin keeps it to sign in again on the next start.
 */
public enum LoginType {
    Mail,
    Facebook,
    Google,
    Apple
}

// Stand-in for the Facebook SDK (y0.D_2 = LoginManager): nobody is signed in, so logging out has nothing to do.
package y0;

public class D_2 {
    private static final D_2 instance = new D_2();

    /** = getInstance() */
    public static D_2 m() {
        return instance;
    }

    /** = logOut() */
    public void s() {
    }
}

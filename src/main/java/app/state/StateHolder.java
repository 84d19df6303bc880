package app.state;

import Q3.E_2;

public abstract class StateHolder {
    private static final State instance;

    static {
        // Built once when the class loads; getInstance always returns this same object.
        instance = new DefaultState(E_2.e(), E_2.e(), E_2.e(), E_2.e(), E_2.e(), false);
    }

    public static final State getInstance() {
        return instance;
    }
}

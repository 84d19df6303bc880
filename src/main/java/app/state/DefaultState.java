package app.state;

import java.util.List;

/**
 * A state made of five lists and a flag; StateHolder builds the shared one with every list empty.
 */
public final class DefaultState implements State {
    private final List<?> first;
    private final List<?> second;
    private final List<?> third;
    private final List<?> fourth;
    private final List<?> fifth;
    private final boolean flag;

    public DefaultState(List<?> first, List<?> second, List<?> third, List<?> fourth, List<?> fifth, boolean flag) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
        this.flag = flag;
    }
}

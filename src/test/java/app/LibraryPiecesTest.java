package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import app.datastore.ImmutableValue;
import app.datastore.UnsetValue;
import app.state.DefaultState;
import app.state.StateHolder;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class LibraryPiecesTest {

    @Test
    public void checkImmutableThrowsOnlyForAValueMutatedAfterCapture() {
        List<String> value = new ArrayList<>(List.of("a"));
        ImmutableValue captured = new ImmutableValue(value, value.hashCode(), 3);
        captured.checkImmutable();
        new ImmutableValue(null, 0, 3).checkImmutable();

        value.add("b");
        assertThrows(IllegalStateException.class, captured::checkImmutable);
    }

    @Test
    public void unsetValueHasVersionMinusOne() {
        assertEquals(-1, UnsetValue.UNSET.getVersion());
    }

    @Test
    public void stateHolderSharesOneDefaultState() {
        assertTrue(StateHolder.getInstance() instanceof DefaultState);
        assertSame(StateHolder.getInstance(), StateHolder.getInstance());
    }
}

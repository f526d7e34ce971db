package app.util;

import static org.junit.Assert.*;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class UniqueIdGeneratorTest {

    @Test
    public void idsWithinOneMillisecondStayDistinct() {
        Set<String> ids = new HashSet<>();
        boolean sameMillisecond = false;
        for (int i = 0; i < 2000; i++) {
            String id = UniqueIdGenerator.nextId();
            assertTrue(id, ids.add(id));
            sameMillisecond |= id.endsWith(".0");
        }
        assertTrue(sameMillisecond);
    }
}

package app.util;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.Test;

public class UniqueIdGeneratorTest {

    @Test
    public void idsWithinOneMillisecondStayDistinct() {
        Set<String> ids = new HashSet<>();
        boolean sameMillisecond = false;
        for (int i = 0; i < 2000; i++) {
            String id = UniqueIdGenerator.nextId();
            // add is false for a repeat, which fails with the repeated id as the message.
            assertTrue(id, ids.add(id));
            // The test also needs some id ending in ".0".
            sameMillisecond |= id.endsWith(".0");
        }
        assertTrue(sameMillisecond);
    }

    @Test
    public void idsFromSeveralThreadsStayDistinct() throws InterruptedException {
        Set<String> ids = ConcurrentHashMap.newKeySet();
        List<Thread> threads = new ArrayList<>();
        for (int t = 0; t < 4; t++) {
            threads.add(new Thread(() -> {
                for (int i = 0; i < 20000; i++) {
                    ids.add(UniqueIdGenerator.nextId());
                }
            }));
        }
        threads.forEach(Thread::start);
        for (Thread thread : threads) {
            thread.join();
        }
        // 4 threads × 20000 ids = 80000, so any repeat across threads leaves the set smaller.
        assertEquals(80000, ids.size());
    }
}

/*
 * Runs a task on the shared AppExecutor's disk-IO pool that records whether it is on the main
 * thread, posts a second check there, then counts down the latch; since the post comes before the
 * count-down, idling the main looper after the wait always finds it queued and runs it.
 */
package app.executor;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AppExecutorTest {
    @Test
    public void runsWorkOffTheMainThreadAndPostsBackToIt() throws Exception {
        AppExecutor executor = AppExecutor.getInstance();
        // Each slot starts opposite to what is asserted, so a task that never ran fails the test.
        boolean[] onMain = {true, false};
        CountDownLatch done = new CountDownLatch(1);
        executor.executeOnDiskIO(() -> {
            onMain[0] = executor.isMainThread();
            executor.postToMainThread(() -> onMain[1] = executor.isMainThread());
            done.countDown();
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(onMain[0]);
        assertTrue(onMain[1]);
    }
}

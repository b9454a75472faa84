package cn.com.valneren.tlab;

import cn.com.valneren.tlab.ui.main.AeonApplication;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import butterknife.internal.DebouncingOnClickListener;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.robolectric.TestLifecycleApplication;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The app as the tests run it (robolectric.properties names it): AeonApplication, tidied after each
 * test so that nothing of one test reaches the next one in the same JVM. Its request queue is
 * cancelled and stopped and its AsyncTasks, all run on one pool, are let finish (a late reply or a
 * late database write would land in the next test's database), and ButterKnife's static click guard
 * is opened again (a click whose re-enable post died with the test's looper would swallow the next
 * test's clicks).
 */
public class TestAeonApplication extends AeonApplication implements TestLifecycleApplication {

    private final ExecutorService mTasks = Executors.newCachedThreadPool();

    @Override
    public void beforeTest(Method method) {
        ShadowPausedAsyncTask.overrideExecutor(mTasks);
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        RequestQueue queue = getReqQueue();
        if (queue != null) {
            queue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return true;
                }
            });
            queue.stop();
        }
        mTasks.shutdown();
        try {
            mTasks.awaitTermination(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        try {
            Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.set(null, true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}

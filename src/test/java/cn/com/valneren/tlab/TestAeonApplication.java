package cn.com.valneren.tlab;

import cn.com.valneren.tlab.ui.main.AeonApplication;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import butterknife.internal.DebouncingOnClickListener;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.robolectric.TestLifecycleApplication;

/**
 * The app as the tests run it (robolectric.properties names it): AeonApplication, tidied after each
 * test so that nothing of one test reaches the next one in the same JVM. Its request queue is
 * cancelled and stopped (a late reply would write into the next test's database), and ButterKnife's
 * static click guard is opened again (a click whose re-enable post died with the test's looper
 * would swallow the next test's clicks).
 */
public class TestAeonApplication extends AeonApplication implements TestLifecycleApplication {

    @Override
    public void beforeTest(Method method) {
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
        try {
            Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.set(null, true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}

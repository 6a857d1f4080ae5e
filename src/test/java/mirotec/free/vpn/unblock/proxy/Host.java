/*
 * Acts as the Android system for tests. Host keeps its own back stack of activity controllers and
 * a map of service controllers keyed by class name. pump calls carryOut around each 50 ms step of
 * the main looper, and carryOut turns the services and activities the app asked to start, and the
 * activities that finished, into lifecycle calls on those controllers. Activities outside the
 * app's package are recorded in externalIntents instead of being started. close tears everything
 * down and clears static singletons so the next Host starts fresh.
 */
package mirotec.free.vpn.unblock.proxy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.blankj.utilcode.util.SPUtils;
import com.google.ads.consent.ConsentInformation;
import com.valtavo.allconnect.AppConfigStore;
import com.valtavo.allconnect.service.AllConnectService;
import com.valtavo.allconnect.service.AllStateService;
import com.valtavo.allconnect.service.LoadDataService;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowVpnService;

/**
 * Plays Android's part under Robolectric: carries out the activities and services the app starts,
 * hands bound services their binders, grants the VPN permission (request 2000), delivers results,
 * and runs the main looper in real time so network and ping threads can report back.
 */
public class Host {

    /**
     * One back-stack entry. The request code is -1 for activities started through launch; finish
     * delivers a result only when the code is zero or more.
     */
    private static class Screen {
        final ActivityController<? extends Activity> controller;
        final int requestCode;

        Screen(ActivityController<? extends Activity> controller, int requestCode) {
            this.controller = controller;
            this.requestCode = requestCode;
        }
    }

    public final Application app = RuntimeEnvironment.getApplication();
    /**
     * Intents that resolved to no activity of this package, in the order they were started; tests
     * read them to see what the app opened outside itself.
     */
    public final List<Intent> externalIntents = new ArrayList<>();
    private final ShadowApplication shadowApp = shadowOf(app);
    /**
     * Back stack with the top last; top, start and finish all index from the end.
     */
    private final List<Screen> stack = new ArrayList<>();
    /**
     * One controller per service class, created on first use and reused, so every start intent for
     * a class reaches the same instance.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Shared counter across all services, so each onStartCommand gets a new, increasing start id.
     */
    private int startId;

    /**
     * Registers the binders before any activity exists, so the first bindService from the app
     * already gets them.
     */
    public Host() {
        bindable(AllStateService.class);
        bindable(LoadDataService.class);
    }

    /** Ends what a test left running (its screens, any VPN attempt or connection), its settings and singletons. */
    public void close() {
        // Pops from the top down, so activities are torn down in reverse order of starting.
        while (!stack.isEmpty()) {
            Screen screen = stack.remove(stack.size() - 1);
            screen.controller.pause().stop().destroy();
        }
        try {
            // Reads AllConnectService's static session by reflection. If one is left, its private
            // cancel(true) is called and the field is reset to null. A missing field or method
            // becomes an IllegalStateException.
            Field field = AllConnectService.class.getDeclaredField("session");
            field.setAccessible(true);
            Object session = field.get(null);
            if (session != null) {
                Method cancel = session.getClass().getDeclaredMethod("cancel", boolean.class);
                cancel.setAccessible(true);
                cancel.invoke(session, true);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // Clears utilcode's default preferences, including key_guide_completed written by
        // AppTest.main.
        SPUtils.getInstance().clear();
        forget(AppConfigStore.class, "instance");
        forget(ConsentInformation.class, "instance");
        forget(EventBus.class, "defaultInstance");
    }

    /** Singletons outlive a Robolectric test; each test starts with new ones, as a new process would. */
    private static void forget(Class<?> cls, String name) {
        try {
            Field field = cls.getDeclaredField(name);
            field.setAccessible(true);
            // Null receiver because the field is static.
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Creates or reuses the service's controller, calls onBind once, and tells Robolectric to
     * return that binder for bindService intents naming cls.
     */
    private void bindable(Class<? extends Service> cls) {
        Service service = service(cls.getName()).get();
        shadowApp.setComponentNameAndServiceForBindServiceForIntent(new Intent(app, cls), new ComponentName(app, cls), service.onBind(new Intent(app, cls)));
    }

    @SuppressWarnings("unchecked")
    private ServiceController<? extends Service> service(String className) {
        // The class is loaded by name because start intents carry only the class name. Only
        // create() runs here; onStartCommand is left to carryOut.
        return services.computeIfAbsent(className, name -> {
            try {
                return Robolectric.buildService((Class<? extends Service>) Class.forName(name)).create();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    @SuppressWarnings("unchecked")
    public <T extends Service> T service(Class<T> cls) {
        // The same instance that the app's start intents reach, so tests can inspect it.
        return (T) service(cls.getName()).get();
    }

    public <T extends Activity> T launch(Class<T> cls) {
        return launch(cls, new Intent(app, cls));
    }

    public <T extends Activity> T launch(Class<T> cls, Intent intent) {
        // setup takes the activity through to resumed and visible; it is stored with code -1, so
        // finishing it delivers no result.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        stack.add(new Screen(controller, -1));
        pump(0);
        return controller.get();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    /** Carries out what the app asked for, then runs the looper for about ms milliseconds. */
    public void pump(long ms) {
        long end = System.currentTimeMillis() + ms;
        // do-while, so pump(0) still makes one round: requests carried out and 50 ms of looper
        // time run, with no real sleep.
        do {
            carryOut();
            // Advances the looper's clock 50 ms and runs what falls due. carryOut runs before and
            // after so that requests posted by those tasks are handled in the same round.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            carryOut();
            // A real 20 ms sleep per round lets background threads make progress. The loop repeats
            // until the wall clock passes end.
            sleep(ms > 0 ? 20 : 0);
        } while (System.currentTimeMillis() < end);
    }

    /** Pumps until the condition holds or ms milliseconds pass; answers the condition. */
    public boolean waitFor(BooleanSupplier condition, long ms) {
        long end = System.currentTimeMillis() + ms;
        // Checked before each pump, so a condition that already holds returns at once without
        // pumping.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            pump(100);
        }
        // Evaluated again so the answer reflects state after the last pump, also on timeout.
        return condition.getAsBoolean();
    }

    public void carryOut() {
        // Drains every started-service intent, routing each to its class's shared controller with
        // the next start id.
        for (Intent intent; (intent = shadowApp.getNextStartedService()) != null; ) {
            ServiceController<? extends Service> controller = service(intent.getComponent().getClassName());
            controller.withIntent(intent).startCommand(0, ++startId);
        }
        // Drains the started activities Robolectric recorded and starts each in turn.
        for (IntentForResult started; (started = shadowApp.getNextStartedActivityForResult()) != null; ) {
            start(started.intent, started.requestCode);
        }
        // Walks backwards so removing an index does not shift entries not yet checked.
        for (int i = stack.size() - 1; i >= 0; i--) {
            Screen screen = stack.get(i);
            if (screen.controller.get().isFinishing()) {
                finish(i);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent, int requestCode) {
        // The VPN permission dialog's intent names nothing under Robolectric; it is not the app's.
        boolean named = intent.getComponent() != null || intent.getAction() != null;
        // Unnamed intents skip resolution; resolveActivity gives null for intents that nothing in
        // the package manager handles.
        ResolveInfo info = named ? app.getPackageManager().resolveActivity(intent, 0) : null;
        // Anything that resolves to no activity of this package is recorded rather than started.
        if (info == null || !app.getPackageName().equals(info.activityInfo.packageName)) {
            externalIntents.add(intent);
            // Request 2000 is answered as granted: prepare is made to return null and the top
            // activity receives RESULT_OK at once.
            if (requestCode == 2000 && top() != null) {
                ShadowVpnService.setPrepareResult(null);
                shadowOf(top()).receiveResult(intent, Activity.RESULT_OK, null);
            }
            return;
        }
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
            // The activity below is paused before the new one is created and stopped after it is
            // set up, the order Android uses when one activity covers another.
            Screen below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
            if (below != null) {
                below.controller.pause();
            }
            // Keeps the request code so finish can send the result back to the activity below.
            stack.add(new Screen(Robolectric.buildActivity(cls, intent).setup(), requestCode));
            if (below != null) {
                below.controller.stop();
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void finish(int index) {
        Screen screen = stack.remove(index);
        // Index equals the new size only when the removed entry was the last one, that is, the
        // top.
        boolean wasTop = index == stack.size();
        Activity activity = screen.controller.get();
        screen.controller.pause();
        if (wasTop && !stack.isEmpty()) {
            ActivityController<? extends Activity> below = stack.get(stack.size() - 1).controller;
            // Only activities started for a result (code zero or more) report back. The one below
            // receives the finished activity's result code and result intent.
            if (screen.requestCode >= 0) {
                shadowOf(below.get()).receiveResult(activity.getIntent(), shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
            }
            // Brings the activity below back to the front before the finished one is stopped and
            // destroyed.
            below.restart().resume();
        }
        screen.controller.stop().destroy();
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that Thread.sleep cleared.
            Thread.currentThread().interrupt();
        }
    }
}

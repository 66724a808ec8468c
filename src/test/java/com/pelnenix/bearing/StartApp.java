/*
 * Runs the app under Robolectric as one test. It first makes the messaging service reachable
 * through bindService, then builds and starts each activity and prints every visible line of text.
 * Other tests reuse bindMessagingService and shownText.
 */
package com.pelnenix.bearing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnenix.bearing.client.eventguide.EventGuideActivity;
import com.pelnenix.bearing.client.eventguide.messaging.service.MessagingService;
import com.pelnenix.bearing.game.MyProgressActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Starts the app in Robolectric, its host here (mvn -q test -Dtest=StartApp): does the host's part,
 * launches the event guide and My Progress, and prints the text each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        bindMessagingService(RuntimeEnvironment.getApplication());
        print(Robolectric.buildActivity(EventGuideActivity.class).setup().get());
        print(Robolectric.buildActivity(MyProgressActivity.class).setup().get());
    }

    /**
     * The host's part: Robolectric's bindService hands out the binder given here.
     */
    public static MessagingService bindMessagingService(Application app) {
        // setupService creates the service and runs its onCreate, so the binder handed out below
        // belongs to a live instance that tests can inspect.
        MessagingService service = Robolectric.setupService(MessagingService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MessagingService.class),
                service.onBind(new Intent(app, MessagingService.class)));
        return service;
    }

    private static void print(Activity activity) {
        // Advancing the paused main looper by one second of simulated time lets posted and delayed
        // work run before the screen is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        System.out.println("== " + activity.getLocalClassName() + "\n" + shownText(activity.getWindow().getDecorView()));
    }

    /**
     * The text of every shown TextView, one per line.
     */
    public static String shownText(View view) {
        // A view that is INVISIBLE or GONE hides the text of all its descendants as well.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        // Buttons are TextViews, so their labels are included; the children of a TextView are not
        // visited.
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder text = new StringBuilder();
        // Views that are neither text views nor groups add nothing. A group's children are read
        // depth first, in index order.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text.append(shownText(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }
}

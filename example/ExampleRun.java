package example;

import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.SignInService;
import vn.belretro.openidsdk.Page;

/**
 * Runs the example host app against the sign-in service stand-in and plays its user:
 * mvn -q test -Dtest=ExampleRun -Dusername=lan
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
    @Test
    public void run() throws Exception {
        SignInService.start();
        String username = System.getProperty("username", "lan");
        ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class).setup();
        ExampleActivity activity = controller.get();
        System.out.println("Start: " + activity.status.getText());
        click(activity, activity.login, username, "Log in as '" + username + "'");
        click(activity, activity.login, username, "Log in again");
        click(activity, activity.logout, username, "Log out");
        controller.destroy();
    }

    /** Clicks button, signs username in when a login page opens, and prints the screen's answer. */
    private static void click(final ExampleActivity activity, Button button, String username, String step)
            throws Exception {
        activity.status.setText("");
        button.performClick();
        Page.signIn(activity, username);
        Page.await(() -> activity.status.length() > 0);
        System.out.println(step + ": " + activity.status.getText());
    }
}

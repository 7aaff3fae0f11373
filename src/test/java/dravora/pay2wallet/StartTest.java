/*
 * Starts the app the way the launcher would and checks its first screen, then walks the bottom bar
 * of a logged-in MainActivity. describe turns a screen into one line per shown text, field or
 * icon, which both prints the screen and lets the assertions match fields by id and hint.
 */
package dravora.pay2wallet;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import dravora.pay2wallet.Activity.LoginActivity;
import dravora.pay2wallet.Activity.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTestCase {

    /** The README's start command: starts the manifest's launcher activity and prints its screen. */
    @Test
    public void launcherShowsLoginForm() throws Exception {
        // The launch intent comes from the manifest, so the test follows whichever activity is
        // declared as launcher.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("dravora.pay2wallet");
        Activity start = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        String screen = describe(start.getWindow().getDecorView());
        // Prints the screen, so a run shows what opened and which backend URL the app used.
        System.out.println(start.getClass().getSimpleName() + " (backend stand-in at " + System.getProperty("pay2wallet.base_url") + ")\n" + screen);
        assertTrue(start instanceof LoginActivity);
        assertTrue(screen, screen.contains("EditText et_username: [Mobile Number]"));
        assertTrue(screen, screen.contains("EditText et_password: [Password]"));
        assertTrue(screen, screen.contains("Button btn_login: Login"));
    }

    @Test
    public void bottomBarShowsEachTabAndBackReturnsToServices() throws Exception {
        MainActivity main = newUser();
        View root = root(main);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("SERVICES_FRAGMENT").isVisible());

        click(root, R.id.profile);
        assertEquals("Ravi Kumar", ((TextView) root.findViewById(R.id.tv_name)).getText().toString());
        click(root, R.id.settings);
        // Settings replaces the profile view, so its name field is gone from the tree, not just
        // hidden.
        assertNull(root.findViewById(R.id.tv_name));
        assertTrue(root.findViewById(R.id.tv_change_password).isShown());

        // The first back returns from a side tab to the tab fragment with services selected; a
        // second back finishes the activity.
        main.onBackPressed();
        idle();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("TAB_FRAGMENT").isVisible());
        assertNull(root.findViewById(R.id.tv_change_password));
        assertTrue(root.findViewById(R.id.services).isSelected());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /** One line a shown text, field (its hint in brackets) or icon (its description). */
    private static String describe(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(describe(((ViewGroup) view).getChildAt(i)));
            }
        } else if (view.isShown() && (view instanceof TextView || view instanceof ImageView)) {
            CharSequence text = view instanceof ImageView ? view.getContentDescription() : ((TextView) view).getText();
            if (text == null || text.length() == 0) {
                // An empty text falls back to the hint in brackets, e.g. an empty mobile field
                // prints as [Mobile Number].
                text = "[" + ((TextView) view).getHint() + "]";
            }
            // Views without an id print no id part; the rest add their resource entry name, e.g.
            // et_username.
            String id = view.getId() == View.NO_ID ? "" : " " + view.getResources().getResourceEntryName(view.getId());
            out.append("  ").append(view.getClass().getSimpleName()).append(id).append(": ").append(text).append('\n');
        }
        return out.toString();
    }
}

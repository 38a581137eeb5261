package com.jalmelio.authlib.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.jalmelio.account.jalmelio.JalmelioAccount;
import com.jalmelio.authlib.AuthFacade;
import com.jalmelio.authlib.AuthSdk;
import com.jalmelio.authlib.R;
import com.jalmelio.authlib.StubBackend;
import com.jalmelio.authlib.srv.AuthRepository;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import start.Phone;

/**
 * Runs with Phone's device qualifiers, so the layouts resolve as they do on a phone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = Phone.QUALIFIERS)
public class ProfileActivityTest {
    @Rule
    public final StubBackend backend = new StubBackend();

    private Application app;

    @Before
    public void setUp() {
        StubBackend.start();
        app = RuntimeEnvironment.getApplication();
        // Points the native library directory at the JVM's temp directory before Fresco.initialize
        // is called.
        app.getApplicationInfo().nativeLibraryDir = System.getProperty("java.io.tmpdir");
        Fresco.initialize(app);
        AuthSdk.getInstance(app);
        JalmelioAccount.init(app, false);
        AuthFacade.logout(app);
        // The call is subscribed with no handlers; the wait below polls the sign-in state.
        AuthRepository.getInstance(app).loginByUsername("13800000004", "password4").subscribe();
        StubBackend.waitFor(() -> AuthFacade.isLoggedIn(app));
    }

    /**
     * Counts exact matches in the server's log, which grows during a test, so callers compare
     * against a count taken beforehand.
     */
    private static long updates() {
        return StubBackend.start().log().stream().filter("POST api.authservice.example /app/v2/user/update 200"::equals).count();
    }

    @Test
    public void editsNicknameInTheEditorAndGenderInPlace() {
        ActivityController<ProfileActivity> controller = Robolectric.buildActivity(ProfileActivity.class).setup();
        ProfileActivity profile = controller.get();
        // Nickname and gender each add one update below, so the expected total is before + 2.
        long before = updates();
        TextView nickname = profile.findViewById(R.id.itemNickName);
        StubBackend.waitFor(() -> "Mia".contentEquals(nickname.getText()));
        assertEquals("Mia", nickname.getText().toString());
        assertTrue("the values readable", Phone.contrast(nickname) >= 3);

        profile.findViewById(R.id.lineNickname).performClick();
        // The profile starts the editor for a result. The test builds the editor from that intent.
        Intent editorIntent = shadowOf(profile).getNextStartedActivityForResult().intent;
        ProfileEditorActivity editor = Robolectric.buildActivity(ProfileEditorActivity.class, editorIntent).setup().get();
        StubBackend.waitFor(() -> editor.findViewById(R.id.nickname) != null);
        // The editor's back button is only checked for layout; the returned view is not used.
        backButton(editor);
        ((EditText) editor.findViewById(R.id.nickname)).setText("Mia2");
        editor.findViewById(R.id.toolbarSubmit).performClick();
        StubBackend.waitFor(editor::isFinishing);
        assertTrue(StubBackend.logged("POST api.authservice.example /app/v2/user/update 200"));
        // Hands the editor's result back to the profile by hand, because the two activities were
        // built separately.
        shadowOf(profile).receiveResult(editorIntent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        assertEquals("Mia2", nickname.getText().toString());
        assertEquals("Mia2", AuthFacade.getUserAuthInfo(app).getUser().nickname);

        profile.findViewById(R.id.lineGender).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Index 2 is the third item, which the profile is expected to show as 女.
        shadowOf(dialog).clickOnItem(2);
        assertEquals("女", ((TextView) profile.findViewById(R.id.itemGender)).getText().toString());
        // The gender change is saved in place, with one more update POST.
        StubBackend.waitFor(() -> updates() == before + 2);
        assertEquals(before + 2, updates());

        // A click on the toolbar back button finishes the profile.
        backButton(profile).performClick();
        assertTrue(profile.isFinishing());
    }

    @Test
    public void picksABirthdayForAUserWhoHasNone() {
        AuthFacade.logout(app);
        AuthRepository.getInstance(app).loginByWechat("wxnobday.nonce").subscribe();
        StubBackend.waitFor(() -> AuthFacade.isLoggedIn(app));
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        TextView nickname = profile.findViewById(R.id.itemNickName), birthday = profile.findViewById(R.id.itemBirthday);
        StubBackend.waitFor(() -> "wechat_wxnobd".contentEquals(nickname.getText()));
        assertEquals("", birthday.getText().toString());
        long before = updates();

        profile.findViewById(R.id.lineBirthday).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so 5 is June, and the row shows 2001-06-15.
        dialog.updateDate(2001, 5, 15);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the date listener's update reach the text view before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2001-06-15", birthday.getText().toString());
        StubBackend.waitFor(() -> updates() == before + 1);
        assertEquals(before + 1, updates());
    }

    /** The toolbar's back button, laid out whole in the toolbar as on a phone. */
    private static View backButton(Activity screen) {
        // Idles the main looper so that the toolbar is laid out before its bounds are read.
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar toolbar = screen.findViewById(R.id.toolbar);
        View back = null;
        // Keeps the last ImageButton child of the toolbar, or null if it has none.
        for (int i = 0; i < toolbar.getChildCount(); i++) if (toolbar.getChildAt(i) instanceof ImageButton) back = toolbar.getChildAt(i);
        Rect bar = Phone.bounds(toolbar), button = back == null ? null : Phone.bounds(back);
        // Fails unless the button was found, has some height and lies entirely within the
        // toolbar's bounds; the message shows both rectangles.
        assertTrue(button + " whole in " + bar, button != null && button.height() > 0 && bar.contains(button));
        return back;
    }
}

package com.taobao.reader.login.activity;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.taobao.reader.R;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/** Signs the stand-in's user in through the login screen, as a user does, for the user screens' tests. */
public final class SignedIn {

    private SignedIn() {
    }

    /** Runs the main looper with short real sleeps until done holds or about five seconds pass. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public static LoginActivity signIn(String name, String password) throws InterruptedException {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edittext_username)).setText(name);
        ((EditText) activity.findViewById(R.id.edittext_password)).setText(password);
        activity.findViewById(R.id.button_login).performClick();
        waitFor(() -> activity.isFinishing() || org.robolectric.shadows.ShadowToast.getLatestToast() != null);
        return activity;
    }

    public static void signIn() throws InterruptedException {
        signIn("reader", "reader123");
    }
}

package com.velbeto.kheladhulabd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.velbeto.kheladhulabd.Activity.LoginPage;
import com.velbeto.kheladhulabd.Activity.SplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest extends AppTestSupport {
    @Test
    public void splashGoesToLogin() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof KDApplication);
        SplashScreen splash = launch(SplashScreen.class);
        Intent next = nextStarted(splash);
        assertEquals(LoginPage.class.getName(), next.getComponent().getClassName());
        assertEquals("Ready to login", ((TextView) splash.findViewById(R.id.status_text)).getText().toString());
    }
}

package com.dalvetro.jimmyency;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dalvetro.jimmyency.support.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(Backend.Runner.class)
public class HubTest {

    private toolbar_home launch() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertTrue(welcome.isFinishing());
        assertEquals(toolbar_home.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(toolbar_home.class, next).setup().get();
    }

    @Test
    public void launchShowsTilesAndCategories() {
        toolbar_home hub = launch();
        RecyclerView list = hub.findViewById(R.id.home_toolbar_recyclerView);
        assertTrue(Backend.waitFor(() -> list.getAdapter().getItemCount() > 6));
        assertEquals("点击登录", ((TextView) hub.findViewById(R.id.home_toolbar_login)).getText().toString());
    }
}

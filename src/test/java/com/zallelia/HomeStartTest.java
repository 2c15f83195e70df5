package com.zallelia;

import com.zallelia.activity.HomeActivity;
import com.zallelia.fragment.DiscoverFragment;

import org.junit.Test;

public class HomeStartTest extends AppTest {

    @Test
    public void signedInUserGetsDiscover() throws Exception {
        HomeActivity home = home();
        waitForTop(home, DiscoverFragment.class);
    }
}

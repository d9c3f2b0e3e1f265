package com.dornezo.trackcar;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A test of the app against the fixture: the tracking server stand-in, the login and the phone. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected Fixture fixture;

    @Before
    public void startFixture() throws Exception {
        fixture = new Fixture();
    }

    @After
    public void closeFixture() {
        fixture.close();
    }
}

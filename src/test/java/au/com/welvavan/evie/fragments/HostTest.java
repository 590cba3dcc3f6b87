package au.com.welvavan.evie.fragments;

import androidx.fragment.app.Fragment;

import au.com.welvavan.evie.Core.activities.ContentHost;

import device.StartRunner;

import org.junit.After;
import org.junit.Before;

import server.StubServer;

/** A test of pages opened from the launcher, with the stub server on a free port. */
abstract class HostTest {

    StubServer server;
    ContentHost host;

    @Before
    public void start() throws Exception {
        server = StartRunner.startServer(0);
        host = StartRunner.launch();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Opens the page of that name from the launcher's list; returns its fragment. */
    @SuppressWarnings("unchecked")
    <T extends Fragment> T open(String name) {
        StartRunner.openPage(host, name);
        return (T) host.getSupportFragmentManager().getFragments().get(0);
    }
}

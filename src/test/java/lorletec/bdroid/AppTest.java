package lorletec.bdroid;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;

import java.io.File;
import java.lang.reflect.Field;

import lorletec.bdroid.dataprovider.BuschenschankContent;

/**
 * Each test starts as a new process would: a fresh BuschenschankContent (it outlives a test in
 * Robolectric's sandbox), the feed server's stand-in from stubs/ serving its data file.
 */
public abstract class AppTest {

    protected HttpServer server;

    @Before
    public void newProcess() throws Exception {
        Field inst = BuschenschankContent.class.getDeclaredField("inst");
        inst.setAccessible(true);
        inst.set(null, null);
        server = ListStart.serve(new File("stubs/feed.xml"));
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Starts the list as the launcher does, on 5.12.2026, and waits for its fetch. */
    protected BuschenschankListActivity startList() throws Exception {
        BuschenschankContent.getInstance().setCurrentOpenDate(2026, 11, 5);
        return ListStart.launch();
    }
}

package ca.solredor.realtor;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import stubserver.ApiServer;

/**
 * The README's start command: starts the replacement API server on port 8080 of this machine (the
 * port the app's default settings point at), then the app under Robolectric, its host here.
 */
public class AppStart {

    public static void main(String[] args) throws Exception {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        ApiServer server = ApiServer.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        Result result = JUnitCore.runClasses(AppHost.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}

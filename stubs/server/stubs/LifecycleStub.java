/* Stand-in for the lifecycle service (lifecycle.example): records each start-up request. */
package stubs;

import java.util.ArrayList;
import java.util.List;

public final class LifecycleStub {

    private static final List<String> STARTS = new ArrayList<>();

    private LifecycleStub() {
    }

    static void register() {
        StubServers.route("lifecycle.example", "/lifecycle/start", exchange -> {
            if (!"POST".equals(exchange.getRequestMethod())) {
                StubServers.send(exchange, 405, "text/plain", "POST only");
                return;
            }
            String body = StubServers.body(exchange);
            if (!body.contains("app=")) {
                StubServers.send(exchange, 400, "text/plain", "no app");
                return;
            }
            int count;
            synchronized (STARTS) {
                STARTS.add(body);
                count = STARTS.size();
            }
            StubServers.send(exchange, 200, "application/json", "{\"starts\":" + count + "}");
        });
    }

    /** The bodies of the start-up requests received so far. */
    public static List<String> starts() {
        synchronized (STARTS) {
            return new ArrayList<>(STARTS);
        }
    }
}

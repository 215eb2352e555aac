/* Stand-in server: see StubServers. */
package stubs;

final class LifecycleStub {

    private LifecycleStub() {
    }

    static void register() {
    }
}

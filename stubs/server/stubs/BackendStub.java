/* Stand-in server: see StubServers. */
package stubs;

final class BackendStub {

    private BackendStub() {
    }

    static void register() {
    }
}

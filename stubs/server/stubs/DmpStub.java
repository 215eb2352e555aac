/* Stand-in server: see StubServers. */
package stubs;

final class DmpStub {

    private DmpStub() {
    }

    static void register() {
    }
}

/* Stand-in server: see StubServers. */
package stubs;

final class WeatherStub {

    private WeatherStub() {
    }

    static void register() {
    }
}

/*
 * Stand-in for the config service: the configv3 JSON on config.example and cctv.ixtato.cn and the
 * configv1 JSON over https on cctv.ixtato.cn, with every Uris key pointing at this server's own endpoints.
 */
package server;

public final class Config {

    private Config() {
    }

    static void register() {
        StubServer.Handler config = request -> StubServer.Reply.json(StubServer.read("config.json"));
        StubServer.route("config.example", "/json/qita/configv3/index.json", config);
        StubServer.route("cctv.ixtato.cn", "/json/qita/configv3/index.json", config);
        StubServer.route("cctv.ixtato.cn", "/json/qita/configv1/index.json", config);
    }
}

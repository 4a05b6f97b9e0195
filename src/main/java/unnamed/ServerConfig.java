package unnamed;

import android.text.TextUtils;

/**
 * Address of the chat socket server (from the login reply's ss_config).
 */
public class ServerConfig {

    public final String ip;
    public final int port;

    public ServerConfig(String ip, int port) {
        this.ip = ip;
        this.port = port;
    }

    /**
     * An address is set and the port is in 1..65535.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(ip) && port > 0 && port <= 65535;
    }

    @Override
    public String toString() {
        return ip + ":" + port;
    }
}

/*
 * Static scheme and host strings that any code can read and overwrite.
 */
package app.network;

public class ServerConfig {

    static public String scheme = "https://";
    static public String host = "api.server.example";
}

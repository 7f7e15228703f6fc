// Stand-in for the game's order/subscription server (billing2.BillingBase.BASE_URL): the four routes
// the billing client calls, on the loopback GameServer. It always answers "not subscribed"
// (expire_in_seconds 0), from order-unpaid.json beside this file.
package standin.server;

import java.util.concurrent.atomic.AtomicInteger;

final class OrderRoutes {
    private static final AtomicInteger ORDERS = new AtomicInteger();

    private OrderRoutes() {
    }

    static void register() {
        // S1: subscription state of this user
        GameServer.route("/user/subscription", (method, query, body) -> GameServer.dataFile("order-unpaid.json"));
        // S2: verify a Play purchase
        GameServer.route("/order/verify", (method, query, body) -> GameServer.dataFile("order-unpaid.json"));
        // S3: the header (Bearer) token
        GameServer.route("/user/register", (method, query, body) ->
                "{\"code\":200,\"message\":\"ok\",\"req_id\":\"standin\",\"data\":{\"token\":\"standin-header-token\"}}");
        // S4: an order token before the purchase page opens
        GameServer.route("/order/generate", (method, query, body) ->
                "{\"code\":200,\"message\":\"ok\",\"req_id\":\"standin\",\"data\":{\"token\":\"standin-order-" + ORDERS.incrementAndGet() + "\"}}");
    }
}

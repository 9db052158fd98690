/*
 * Server stand-in: the route sets that StubServer installs when it starts, one line each.
 */
package host;

class Servers {
    static void install() {
        LcmServer.install();
        MenubarServer.install();
        BankServer.install();
        ServicesServer.install();
        GameRoutes.install();
        StoreServer.install();
    }
}

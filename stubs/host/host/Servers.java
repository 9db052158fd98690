/*
 * Server stand-in: the route sets that StubServer installs when it starts, one line each.
 */
package host;

class Servers {
    static void install() {
        AccountServer.install();
        MenubarServer.install();
        BankServer.install();
        LcmServer.install();
        StoreServer.install();
        ServicesServer.install();
        GameRoutes.install();
    }
}

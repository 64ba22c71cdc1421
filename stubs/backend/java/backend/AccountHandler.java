/*
 * Stand-in for the program's back end (not served here): the account servers below
 * <base>/account/ and <base>/account-vip/ (ServerUrls index 0 and 1).
 */
package backend;

/**
 * Placeholder of the sign-in servers: the start needs none of their calls, so every path answers
 * 404 for now. The sign-in work extends this class with the calls of its web-service interfaces
 * (ServiceEndPointInterface, CasAuthService...), answering from the catalogue's accounts.
 */
public class AccountHandler implements Handler {

    protected final Catalog catalog;

    public AccountHandler(Catalog catalog) {
        this.catalog = catalog;
    }

    @Override
    public Answer answer(Request r) {
        return null;
    }
}

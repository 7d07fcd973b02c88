package io.realm;

/**
 * In-memory stand-in for Realm 0.89's API (not the Realm library): what Realm shares with the
 * proxies. A Realm here is not bound to a thread; Realm checks only that it is not closed.
 */
public abstract class BaseRealm {

    final long threadId;
    private final String path;

    BaseRealm(RealmConfiguration configuration) {
        this.threadId = Thread.currentThread().getId();
        this.path = configuration.getPath();
    }

    protected void checkIfValid() {
    }

    public String getPath() {
        return path;
    }
}

// Stand-in for androidx.credentials.
package androidx.credentials;

public class PasswordCredential extends Credential {
    private final String id;

    /**
     * Omits the library's password.
     */
    public PasswordCredential(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}

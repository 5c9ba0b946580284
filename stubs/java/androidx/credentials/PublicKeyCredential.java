// Stand-in for androidx.credentials.
package androidx.credentials;

public class PublicKeyCredential extends Credential {
    private final String json;

    public PublicKeyCredential(String json) {
        // No library empty-JSON check.
        this.json = json;
    }

    public String getAuthenticationResponseJson() {
        return json;
    }
}

// Stand-in for androidx.credentials CredentialOption: an option turns the picked account into its credential.
package androidx.credentials;

public abstract class CredentialOption {
    protected abstract Credential credentialFor(String account);
}

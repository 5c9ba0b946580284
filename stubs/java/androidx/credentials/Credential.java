// Stand-in for androidx.credentials.
package androidx.credentials;

public abstract class Credential {
}

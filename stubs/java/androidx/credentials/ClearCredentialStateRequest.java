// Stand-in for androidx.credentials.
package androidx.credentials;

public class ClearCredentialStateRequest {
}

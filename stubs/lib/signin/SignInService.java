// Stand-in for the log sign-in service, which is not rebuilt here: it refuses every account.
package signin;

public class SignInService {

    public boolean signIn(String email, String password) {
        return false;
    }
}

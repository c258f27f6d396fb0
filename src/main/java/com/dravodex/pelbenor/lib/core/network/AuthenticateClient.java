/*
 * Runs a sign-in request through CustomAsyncTask and reports the outcome to a caller-supplied
 * listener. An input holder carries the credentials and listener into the task, and an output
 * holder carries the user id, email and code back. The int returned by executeAsync is passed to
 * both callbacks, so a caller can match replies to requests.
 */
package com.dravodex.pelbenor.lib.core.network;

import com.dravodex.pelbenor.lib.core.helper.CustomAsyncTask;
import com.dravodex.pelbenor.lib.core.network.proxy.ServiceCommonProxy;

public class AuthenticateClient {

    /**
     * Rejects a null listener up front, because both onOk and onError call it without checking.
     * Returns the token that executeAsync gives.
     */
    public static int asyncAuthenticate(String email, String password, AuthenticateClientListener authenticateClientListener) {
        if (authenticateClientListener == null) {
            throw new RuntimeException("authenticateClientListener cannot be null");
        }

        AuthenticateTaskInput input = new AuthenticateTaskInput();
        input.email = email;
        input.password = password;
        input.authenticateClientListener = authenticateClientListener;

        return new AuthenticateTask().executeAsync(input);
    }

    /**
     * Each callback receives the token of the request it answers.
     */
    public interface AuthenticateClientListener {
        public void onAuthenticateOk(int token, int userId, String email, String code);
        public void onAuthenticateError(int token);
    }

    private static class AuthenticateTaskInput {
        String email;
        String password;
        AuthenticateClientListener authenticateClientListener;
    }

    private static class AuthenticateTaskOutput {
        int userId;
        String email;
        String code;
    }

    private static class AuthenticateTask extends CustomAsyncTask<AuthenticateTaskInput, AuthenticateTaskOutput> {

        @Override
        protected AuthenticateTaskOutput executeInBackground(AuthenticateTaskInput input) throws Throwable {
            AuthenticateTaskOutput output = new AuthenticateTaskOutput();

            ServiceCommonProxy.Authenticate2Result serviceOutput = ServiceCommonProxy.authenticate2(input.email, input.password);
            output.userId = serviceOutput.userId;
            output.email = serviceOutput.email;
            output.code = serviceOutput.code;

            return output;
        }

        @Override
        protected void onError(int token, AuthenticateTaskInput input, Throwable t) {
            input.authenticateClientListener.onAuthenticateError(token);
        }

        @Override
        protected void onOk(int token, AuthenticateTaskInput input, AuthenticateTaskOutput output) {
            input.authenticateClientListener.onAuthenticateOk(token, output.userId, output.email, output.code);
        }
    }

}

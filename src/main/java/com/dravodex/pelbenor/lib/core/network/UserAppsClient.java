/*
 * Fetches a user's app list through CustomAsyncTask and reports it to a caller-supplied listener.
 * An input holder carries the user id, email, code and listener into the task, and an output
 * holder carries the list back. The token returned by executeAsync is passed to both callbacks, so
 * a caller can match each reply to its request.
 */
package com.dravodex.pelbenor.lib.core.network;

import com.dravodex.pelbenor.lib.core.helper.CustomAsyncTask;
import com.dravodex.pelbenor.lib.core.model.AppDescriptionSummary;
import com.dravodex.pelbenor.lib.core.network.proxy.ServiceCommonProxy;

import java.util.List;

public class UserAppsClient {

    /**
     * Rejects a null listener up front, because both onOk and onError call it without checking.
     * Returns the token that executeAsync gives.
     */
    public static int asyncUserApps(int userId, String email, String code, UserAppsClientListener userAppsClientListener) {
        if (userAppsClientListener == null) {
            throw new RuntimeException("userAppsClientListener cannot be null");
        }

        UserAppsTaskInput input = new UserAppsTaskInput();
        input.userId = userId;
        input.email = email;
        input.code = code;
        input.userAppsClientListener = userAppsClientListener;

        return new UserAppsTask().executeAsync(input);
    }

    /**
     * Each callback receives the token of the request it answers.
     */
    public interface UserAppsClientListener {
        public void onUserAppsOk(int token, List<AppDescriptionSummary> appDescriptionSummaryList);
        public void onUserAppsError(int token);
    }

    private static class UserAppsTaskInput {
        int userId;
        String email;
        String code;
        UserAppsClientListener userAppsClientListener;
    }

    private static class UserAppsTaskOutput {
        List<AppDescriptionSummary> appDescriptionSummaryList;
    }

    private static class UserAppsTask extends CustomAsyncTask<UserAppsTaskInput, UserAppsTaskOutput> {

        @Override
        protected UserAppsTaskOutput executeInBackground(UserAppsTaskInput input) throws Throwable {
            UserAppsTaskOutput output = new UserAppsTaskOutput();

            List<AppDescriptionSummary> serviceOutput = ServiceCommonProxy.userApps2(input.userId, input.email, input.code);
            output.appDescriptionSummaryList = serviceOutput;

            return output;
        }

        @Override
        protected void onError(int token, UserAppsTaskInput input, Throwable t) {
            input.userAppsClientListener.onUserAppsError(token);
        }

        @Override
        protected void onOk(int token, UserAppsTaskInput input, UserAppsTaskOutput output) {
            input.userAppsClientListener.onUserAppsOk(token, output.appDescriptionSummaryList);
        }
    }

}

/*
 * Placeholder Authentication whose b only logs an error and returns null, without any network
 * request.
 */
package app.auth.methods;

import android.os.Bundle;
import android.util.Log;

import com.sangfor.ssl.service.auth.Authentication;

public class NullAuth extends Authentication {

    public NullAuth() {
        super(-1);
    }

    @Override
    public String b(String baseUrl, Bundle args) {
        Log.e("EmptyAuth", "Don't call EmptyAuth.authenticate(), it will surely crash!");
        return null;
    }
}

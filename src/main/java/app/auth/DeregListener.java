/*
 * Logs the callbacks of the TEE request that RegHandler.processTeeData sends: the final result
 * code in onResult and each status value in onStatus.
 */
package app.auth;

import app.log.Logger2;
import sdk.tee.client.auth.TeeCallback;
import sdk.tee.client.auth.model.TeeResult;

public class DeregListener implements TeeCallback {
    
    public final RegHandler regHandler;

    public DeregListener(RegHandler regHandler) {
        this.regHandler = regHandler;
    }
    
    @Override
    public void onResult(TeeResult result) {
        Logger2.info(">> DRG FINISH : " + result.getResult());
    }

    @Override
    public void onStatus(int status) {
        Logger2.debug("dereg onStatus: " + status);
    }
}

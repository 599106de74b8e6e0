package app.auth;

import app.log.Logger2;
import sdk.tee.client.auth.TeeCallback;
import sdk.tee.client.auth.model.TeeResult;

public class DeregListener implements TeeCallback {
    
    public final RegHandler regHandler;

    public DeregListener(RegHandler h) {
        this.regHandler = h;
    }
    
    @Override
    public void onResult(TeeResult authSession) {
        Logger2.info(">> DRG FINISH : " + authSession.getResult());
    }

    @Override
    public void onStatus(int i) {
        Logger2.debug("dereg onStatus: " + i);
    }
}

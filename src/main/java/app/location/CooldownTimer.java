/*
 * Counts down for the given duration and on finishing sets the owner's countdownDone back to true,
 * which lets the detector trigger again; each tick does nothing.
 */
package app.location;

import android.os.CountDownTimer;

public final class CooldownTimer extends CountDownTimer {
    public final BelveRaContext owner;

    public CooldownTimer(BelveRaContext owner, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);

        this.owner = owner;
    }

    @Override
    public void onFinish() {
        owner.countdownDone = true;
    }

    @Override
    public void onTick(long millisUntilFinished) {}
}

/*
 * Dispatches one reply on kind. The target's type depends on kind and is only cast when send runs.
 */
package lambdas;

import callbacks.ReplyHandler;
import errors.ApiError;
import java.util.List;
import reply.Reply;

/**
 * Kinds 3 and 4 turn the peer's reply to onError and onGeocode into an outcome for their ReplyHandler:
 * null when it succeeded, an ApiError for an error list or no reply at all. Kind 0, a deferred provider's
 * pending handler, hands the provider it is sent on to the waiting consumer, its target Reply. Other kinds
 * only carry kind.
 */
public final class BoundCallback implements Reply {
    public final Object target;
    public final int kind;

    public BoundCallback(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void send(Object reply) {
        if (kind == 0) {
            ((Reply) target).send(reply);
            return;
        }
        if (kind != 3 && kind != 4) {
            return;
        }
        Object outcome = null;
        if (reply == null) {
            // A null reply means the peer never answered, so it is reported as a channel error
            // with empty details.
            outcome = new ApiError("channel-error", "Unable to establish connection on channel.", "");
        } else if (reply instanceof List && ((List<?>) reply).size() > 1) {
            List<?> error = (List<?>) reply;
            outcome = new ApiError((String) error.get(0), (String) error.get(1), error.size() > 2 ? error.get(2) : null);
        }
        ((ReplyHandler) target).accept(outcome);
    }
}

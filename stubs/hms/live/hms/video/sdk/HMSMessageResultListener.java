// Stand-in for the 100ms live video SDK (not rebuilt): the outcome of sending a message to the room.
package live.hms.video.sdk;

import live.hms.video.error.HMSException;
import live.hms.video.sdk.models.HMSMessage;

public interface HMSMessageResultListener {
    void onError(HMSException error);

    void onSuccess(HMSMessage hmsMessage);
}

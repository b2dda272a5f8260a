// Stand-in for the 100ms live video SDK (not rebuilt): the outcome of an action such as a role change.
package live.hms.video.sdk;

import live.hms.video.error.HMSException;

public interface HMSActionResultListener {
    void onError(HMSException error);

    void onSuccess();
}

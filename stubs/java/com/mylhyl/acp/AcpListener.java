package com.mylhyl.acp;

import java.util.List;

/**
 * Stand-in for the Acp permission library (com.mylhyl.acp): the result of a permission request.
 */
public interface AcpListener {

    /** Every requested permission is granted. */
    void onGranted();

    /** permissions: the requested permissions that are not granted. */
    void onDenied(List<String> permissions);
}

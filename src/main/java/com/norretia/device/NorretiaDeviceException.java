/*
 * Checked exception for device control failures, carrying an optional message.
 */
package com.norretia.device;

public class NorretiaDeviceException extends Exception {

    private static final long serialVersionUID = 1L;

    public NorretiaDeviceException() {
        // Delegates with a null message.
        this(null);
    }

    public NorretiaDeviceException(String errorMessage) {
        super(errorMessage);
    }

}

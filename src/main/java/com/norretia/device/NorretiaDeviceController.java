/*
 * Contract for device controllers: they take coded commands and hold one event callback.
 */
package com.norretia.device;

public interface NorretiaDeviceController {

    Response action(Parameter parameter) throws NorretiaDeviceException;

    void registerCallback(NorretiaDeviceCallback callback);

}

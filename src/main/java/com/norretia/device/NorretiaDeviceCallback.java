/*
 * Interface for receiving device events as a coded Parameter and answering with a Response.
 */
package com.norretia.device;

public interface NorretiaDeviceCallback {

    Response action(Parameter parameter) throws NorretiaDeviceException;

}

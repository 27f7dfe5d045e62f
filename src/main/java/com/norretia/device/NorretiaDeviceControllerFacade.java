/*
 * Empty abstract base class for the static device facades such as KaluControllerFacade.
 */
package com.norretia.device;

public abstract class NorretiaDeviceControllerFacade {

}

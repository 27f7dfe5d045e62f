/*
 * Implements the controller interface with no behavior: action returns null rather than a
 * Response, and registerCallback keeps nothing.
 */
package com.norretia.device.kalu;

import com.norretia.device.NorretiaDeviceCallback;
import com.norretia.device.NorretiaDeviceController;
import com.norretia.device.NorretiaDeviceException;
import com.norretia.device.Parameter;
import com.norretia.device.Response;

public class KaluController_bak implements NorretiaDeviceController {
	@Override
	public Response action(Parameter parameter) throws NorretiaDeviceException {
		return null;
	}

	@Override
	public void registerCallback(NorretiaDeviceCallback callback) {

	}
}

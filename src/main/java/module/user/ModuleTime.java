/*
 * Response bean holding one module session's user, module, unit, start, end, duration, app version
 * and state, all as strings.
 */
package module.user;

import module.common.bean.ResponseData;

public class ModuleTime extends ResponseData {

	public String userId, moduleId, unitId, serverStartTime, endTime, duration,
			appVersion, state;

	@Override
	public void release() {
		userId = null;
		moduleId = null;
		unitId = null;
		serverStartTime = null;
		endTime = null;
		duration = null;
		appVersion = null;
		state = null;
		super.release();
		callGC();
	}

}
